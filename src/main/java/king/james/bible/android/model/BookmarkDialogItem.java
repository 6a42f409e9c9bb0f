package king.james.bible.android.model;

/** A devotional reading offered in the select action dialog: comment id and title. */
public class BookmarkDialogItem {
    private long id;
    private String title;

    /**
     * Both fields are set only here.
     */
    public BookmarkDialogItem(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
