package king.james.bible.android.model.chapter;

/** A child row of cchapters as the contents levels list it. */
public class ChapterShortNameAndMode {
    private String shortTitle;
    private String title;
    private int mode;
    private int id;

    /**
     * Stores the values as given; nothing is checked or copied.
     */
    public ChapterShortNameAndMode(String shortTitle, String title, int mode, int id) {
        this.shortTitle = shortTitle;
        this.title = title;
        this.mode = mode;
        this.id = id;
    }

    /**
     * Returns the full title, not shortTitle.
     */
    public String getLongName() {
        return title;
    }

    public int getChapterID() {
        return id;
    }
}
