package king.james.bible.android.model;

/** A row of cchapters; toolbarTitle is filled for a root with the titles of the path below it. */
public class CChapter {
    private long id;
    /**
     * Links a row to the chapter above it.
     */
    private long parentId;
    private String title;
    /**
     * Stays null where it was not set, so check it before showing it.
     */
    private String toolbarTitle;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public void setToolbarTitle(String toolbarTitle) {
        this.toolbarTitle = toolbarTitle;
    }
}
