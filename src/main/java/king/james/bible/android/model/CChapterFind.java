package king.james.bible.android.model;

import java.util.ArrayList;
import java.util.List;

/** A root chapter in the search: its title and the ids of its comments that match. */
public class CChapterFind {
    private long id;
    private String title;
    /**
     * Starts empty, never null; getCount is its size.
     */
    private List<Integer> chapters = new ArrayList<>();

    public CChapterFind(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The matching comment ids. */
    public List<Integer> getChapters() {
        // Returns the live list, not a copy, so changes show in getCount.
        return chapters;
    }

    public int getCount() {
        return chapters.size();
    }

    /** Takes in the matches another part of the search found for this chapter. */
    public void add(CChapterFind find) {
        // Appends without removing duplicates; an id found twice counts twice.
        chapters.addAll(find.getChapters());
    }
}
