package king.james.bible.android.model;

/** A Bible link: book title (chapter), chapter number, verse range and the link's words. */
public class BookUrl {
    private String chapter;
    /**
     * Held as text; nothing here parses it.
     */
    private String chapterNum;
    /**
     * One element for a single verse, two for a range, all as text.
     */
    private String[] positions;
    private String rword;

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(String chapterNum) {
        this.chapterNum = chapterNum;
    }

    /** First verse and, for a range, the last one. */
    public String[] getPositions() {
        return positions;
    }

    public void setPositions(String[] positions) {
        this.positions = positions;
    }

    public String getRword() {
        return rword;
    }

    public void setRword(String rword) {
        this.rword = rword;
    }
}
