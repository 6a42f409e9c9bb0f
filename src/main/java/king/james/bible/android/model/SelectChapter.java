/*
 * Pairs a root chapter's id and title with the scope dialog's selected flag, which is the only
 * mutable field and starts false.
 */
package king.james.bible.android.model;

/** A root chapter in the search scope dialog. */
public class SelectChapter {
    private long id;
    private String title;
    private boolean selected;

    public SelectChapter(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
