/*
 * Bundles the target of a reader navigation. The four location values are fixed at construction,
 * and optional extras are added afterwards through setters: scroll animation, a note to scroll to,
 * a selection start, and the search text with its modes. Extras that are never set keep the Java
 * defaults of false, 0 or null, so a caller that only needs a location can use the constructor
 * alone.
 */
package king.james.bible.android.model.navigation;

/**
 * A place to open in the reader: root chapter (bookId), chapter, the page (commentIndex) and the
 * paragraph (chapterIndex, -1 = the page itself), with what to do there.
 */
public class FragmentCallBackModel {
    private long bookId;
    private long chapterId;
    private int commentIndex;
    private int chapterIndex;
    private boolean animShow;
    private boolean scrollToNote;
    private long noteId;
    /**
     * Stays 0 unless setSelStart is called.
     */
    private int selStart;
    private String searchText;
    private boolean exactPhrase;
    private boolean searchTitle;

    public FragmentCallBackModel(long bookId, long chapterId, int commentIndex, int chapterIndex) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.commentIndex = commentIndex;
        this.chapterIndex = chapterIndex;
    }

    public long getBookId() {
        return bookId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public int getCommentIndex() {
        return commentIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public boolean isAnimShow() {
        return animShow;
    }

    public void setAnimShow(boolean animShow) {
        this.animShow = animShow;
    }

    public boolean isScrollToNote() {
        return scrollToNote;
    }

    public void setScrollToNote(boolean scrollToNote) {
        this.scrollToNote = scrollToNote;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getSelStart() {
        return selStart;
    }

    public void setSelStart(int selStart) {
        this.selStart = selStart;
    }

    /**
     * The three search fields are written only here, together, so the stored text always comes
     * with the modes of the same call.
     */
    public void setSearchText(String searchText, boolean exactPhrase, boolean searchTitle) {
        this.searchText = searchText;
        this.exactPhrase = exactPhrase;
        this.searchTitle = searchTitle;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isExactPhrase() {
        return exactPhrase;
    }

    public boolean isSearchTitle() {
        return searchTitle;
    }
}
