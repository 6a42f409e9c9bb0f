/*
 * Holds what one list row shows for a stored mark: the BookSpan it stands for, its title in plain
 * and display form, its text, and whether the row is in delete mode.
 */
package king.james.bible.android.model;

/** A row of the bookmark, highlight and note lists. titleView is the title as shown (search bold). */
public class BookmarkBook {
    private BookSpan bookSpan;
    /**
     * The plain title, kept apart from titleView so that the bolded display form does not replace
     * it.
     */
    private String title;
    private String titleView;
    private String text;
    private boolean deleteMode;

    public BookSpan getBookSpan() {
        return bookSpan;
    }

    public void setBookSpan(BookSpan bookSpan) {
        this.bookSpan = bookSpan;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleView() {
        return titleView;
    }

    public void setTitleView(String titleView) {
        this.titleView = titleView;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }
}
