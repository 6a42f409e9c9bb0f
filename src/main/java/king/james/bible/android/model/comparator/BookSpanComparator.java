package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.BookSpan;

/**
 * By end, then start: a paragraph's markers are inserted at end + index in this order, which is
 * right only when each earlier marker ends before or where this one does.
 */
public class BookSpanComparator implements Comparator<BookSpan> {
    @Override
    public int compare(BookSpan a, BookSpan b) {
        // Spans with equal ends fall back to start, e.g. (2..8) before (5..8); distinct ends
        // decide alone.
        if (a.getEndPosition() != b.getEndPosition()) {
            return Integer.compare(a.getEndPosition(), b.getEndPosition());
        }
        return Integer.compare(a.getStartPosition(), b.getStartPosition());
    }
}
