/*
 * Holds the target for opening the reader: book and chapter ids, page position, paragraph and
 * search text, all fixed by the constructor and read through getters only.
 */
package king.james.bible.android.event;

/** Open the reader as FragmentCallbackListener.onFragmentResultOk(bookId, chapterId, ...) does. */
public class OpenFromContents3Event {
    private int bookId;
    private int chapterId;
    private int pagePosition;
    private int paragraph;
    private String searchText;

    /**
     * Argument order is book, chapter, page, paragraph, text; every value but the text is an int,
     * so swapped ints still compile.
     */
    public OpenFromContents3Event(int bookId, int chapterId, int pagePosition, int paragraph, String searchText) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.pagePosition = pagePosition;
        this.paragraph = paragraph;
        this.searchText = searchText;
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

    public String getSearchText() {
        return searchText;
    }
}
