/*
 * Holds one paragraph of a reading: its text and index, the ids of its reading, chapter and root
 * chapter, and two lists of its marks.
 */
package king.james.bible.android.model;

import java.util.List;

/**
 * One paragraph of a reading. bookSpanList holds all its spans (colours, underlines, bookmarks,
 * notes); bookSpanListNoColor the same bookmark and note objects, which get a marker character.
 */
public class Paragraph {
    private String text;
    /**
     * The paragraph index that a BookSpan's position refers to.
     */
    private int position;
    private long commentId;
    private long chapterId;
    private long chapterRootId;
    /**
     * Both lists stay null until set.
     */
    private List<BookSpan> bookSpanList;
    /**
     * Because this list holds the same objects as bookSpanList, raising a span's offsetPosition
     * through it changes the span seen through bookSpanList as well.
     */
    private List<BookSpan> bookSpanListNoColor;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public long getChapterRootId() {
        return chapterRootId;
    }

    public void setChapterRootId(long chapterRootId) {
        this.chapterRootId = chapterRootId;
    }

    public List<BookSpan> getBookSpanList() {
        return bookSpanList;
    }

    public void setBookSpanList(List<BookSpan> bookSpanList) {
        this.bookSpanList = bookSpanList;
    }

    public List<BookSpan> getBookSpanListNoColor() {
        return bookSpanListNoColor;
    }

    public void setBookSpanListNoColor(List<BookSpan> bookSpanListNoColor) {
        this.bookSpanListNoColor = bookSpanListNoColor;
    }
}
