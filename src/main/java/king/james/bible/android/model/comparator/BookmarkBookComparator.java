/*
 * Comparator for sorting BookmarkBook entries, reading the date through each entry's span.
 */
package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.BookmarkBook;

/** Newest first, by the span's date. */
public class BookmarkBookComparator implements Comparator<BookmarkBook> {
    @Override
    public int compare(BookmarkBook a, BookmarkBook b) {
        // Comparing b before a reverses the usual order, so a span dated 200 sorts ahead of one
        // dated 100.
        return Long.compare(b.getBookSpan().getDate(), a.getBookSpan().getDate());
    }
}
