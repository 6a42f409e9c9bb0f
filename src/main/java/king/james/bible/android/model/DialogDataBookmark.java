package king.james.bible.android.model;

import java.util.Set;
import java.util.TreeSet;

/**
 * What the select action dialog acts on. The Bible reader also sets the book title, chapter number
 * and the selected verse numbers, so the dialog can offer the readings on those verses.
 */
public class DialogDataBookmark {
    /**
     * Fixed when the object is built.
     */
    private float pageSelStart;
    private String bookTitle;
    /**
     * chapterNum stays 0 and bookTitle null unless the Bible reader sets them.
     */
    private int chapterNum;
    /**
     * TreeSet keeps the verse numbers ascending with no duplicates.
     */
    private Set<Integer> selectedSet = new TreeSet<>();

    public DialogDataBookmark(float pageSelStart) {
        this.pageSelStart = pageSelStart;
    }

    public float getPageSelStart() {
        return pageSelStart;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    /** The selected verse numbers; add to it. */
    public Set<Integer> getSelectedSet() {
        return selectedSet;
    }
}
