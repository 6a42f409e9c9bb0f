package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.CChapterFind;

/** By id, the order of the books. */
public class CChapterFindComparator implements Comparator<CChapterFind> {
    @Override
    public int compare(CChapterFind a, CChapterFind b) {
        // Long.compare rather than subtraction, so large ids cannot overflow the int result.
        return Long.compare(a.getId(), b.getId());
    }
}
