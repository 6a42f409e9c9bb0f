package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.SelectChapter;

/** By id, the order of the books. */
public class SelectChapterComparator implements Comparator<SelectChapter> {
    @Override
    public int compare(SelectChapter a, SelectChapter b) {
        // Long.compare rather than subtraction, so large ids cannot overflow the int result.
        return Long.compare(a.getId(), b.getId());
    }
}
