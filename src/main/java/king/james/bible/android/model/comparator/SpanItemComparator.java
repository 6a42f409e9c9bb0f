/*
 * Orders span items by their minimum position and breaks ties with the maximum, for sorting lists
 * of them.
 */
package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.SpanItem;

/** By the shown start, then the shown end. */
public class SpanItemComparator implements Comparator<SpanItem> {
    @Override
    public int compare(SpanItem a, SpanItem b) {
        // Equal minimums fall through to the maximum, e.g. (3,5) comes before (3,9), and (3,9)
        // comes before (4,4).
        if (a.getPositionMin() != b.getPositionMin()) {
            return Integer.compare(a.getPositionMin(), b.getPositionMin());
        }
        return Integer.compare(a.getPositionMax(), b.getPositionMax());
    }
}
