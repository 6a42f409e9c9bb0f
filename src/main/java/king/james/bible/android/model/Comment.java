/*
 * Holds one reading as loaded: its id, its chapter, its title and HTML text, and its marks grouped
 * by paragraph position.
 */
package king.james.bible.android.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One reading (a row of comments): its HTML text and its spans keyed by paragraph position. */
public class Comment {
    private long id;
    private long chapterId;
    private String title;
    private String text;
    /**
     * Starts empty, so a reading with no marks gives an empty map rather than null unless
     * setBookSpanPositionMap is passed null; each key is a paragraph position, mapped to that
     * paragraph's BookSpans.
     */
    private Map<Integer, List<BookSpan>> bookSpanPositionMap = new HashMap<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<Integer, List<BookSpan>> getBookSpanPositionMap() {
        return bookSpanPositionMap;
    }

    public void setBookSpanPositionMap(Map<Integer, List<BookSpan>> bookSpanPositionMap) {
        this.bookSpanPositionMap = bookSpanPositionMap;
    }
}
