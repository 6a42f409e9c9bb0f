/*
 * Holds book id, chapter id, page position and paragraph, fixed in the constructor; like
 * OpenFromContents3Event but without search text.
 */
package king.james.bible.android.event;

/** Open the reader at a page chosen on the third contents level. */
public class UpdateMainFragmentEvent {
    private int bookId;
    private int chapterId;
    private int pagePosition;
    private int paragraph;

    /**
     * All four arguments are ints, so the compiler cannot catch a swapped order.
     */
    public UpdateMainFragmentEvent(int bookId, int chapterId, int pagePosition, int paragraph) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.pagePosition = pagePosition;
        this.paragraph = paragraph;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getPagePosition() {
        return pagePosition;
    }

    public int getParagraph() {
        return paragraph;
    }
}
