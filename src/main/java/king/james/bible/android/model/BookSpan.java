package king.james.bible.android.model;

/**
 * A stored mark on one paragraph: a colour, an underline, a bookmark or a note. Start and end are
 * offsets in the paragraph's plain text; position is the paragraph index (-1 = the page's own
 * bookmark). offsetPosition is not stored: it counts the marker characters shown before the span.
 */
public class BookSpan {
    private long id;
    private long commentId;
    private long chapterId;
    private long chapterRootId;
    private int position;
    private long date;
    private int startPosition;
    private int endPosition;
    private String text;
    private BookSpanType bookSpanType;
    private int offsetPosition;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public BookSpanType getBookSpanType() {
        return bookSpanType;
    }

    public void setBookSpanType(BookSpanType bookSpanType) {
        this.bookSpanType = bookSpanType;
    }

    public int getOffsetPosition() {
        return offsetPosition;
    }

    public void setOffsetPosition(int offsetPosition) {
        this.offsetPosition = offsetPosition;
    }

    /**
     * Called once for each marker character placed before this span.
     */
    public void upOffsetPosition() {
        offsetPosition++;
    }

    /** Start as shown, after the marker characters inserted before it. */
    public int getStartOffsetPosition() {
        return startPosition + offsetPosition;
    }

    /**
     * End as shown. For example, end 10 with 2 markers before it is 12.
     */
    public int getEndOffsetPosition() {
        return endPosition + offsetPosition;
    }

    /**
     * The range was read off the shown text, which holds offsetPosition marker characters before
     * it: moves it back to plain text positions.
     */
    public void correctDownSpan() {
        // Clamped at 0 and at the new start, so the range never goes negative or ends before it
        // starts. For example, 5..9 with offset 2 gives 3..7, and 1..1 gives 0..0. offsetPosition
        // is kept, so a second call shifts again.
        startPosition = Math.max(0, startPosition - offsetPosition);
        endPosition = Math.max(startPosition, endPosition - offsetPosition);
    }
}
