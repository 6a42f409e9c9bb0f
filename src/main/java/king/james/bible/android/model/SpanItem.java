/*
 * Pairs one BookSpan with the object that shows it. Each public constructor passes the span and
 * the shown range to the private one, then sets exactly one display kind, so the other kinds stay
 * 0 or null.
 */
package king.james.bible.android.model;

import android.text.style.UnderlineSpan;

/**
 * A BookSpan with what shows it: a colour code (1 blue, 2 yellow, 3 pink, 4 green), an underline,
 * a bookmark or a note. positionMin/Max is the range in the shown text (with markers);
 * positionSpanMin/Max the BookSpan's stored range.
 */
public class SpanItem {
    private BookSpan bookSpan;
    private int colorBackground;
    private UnderlineSpan spanUnderline;
    private BookmarkSpan spanBookmark;
    private NoteSpan spanNote;
    /**
     * Fixed at construction. Unlike getPositionSpanMin/Max, which read the BookSpan on each call,
     * these do not follow later changes such as correctDownSpan; for example, a span stored at 10
     * with two markers before it shows at 12.
     */
    private int positionMin;
    private int positionMax;

    /**
     * A colour code of 0 or less makes isColorSpan false, so only positive codes count as colour.
     */
    public SpanItem(BookSpan bookSpan, int colorBackground, int positionMin, int positionMax) {
        this(bookSpan, positionMin, positionMax);
        this.colorBackground = colorBackground;
    }

    public SpanItem(BookSpan bookSpan, UnderlineSpan spanUnderline, int positionMin, int positionMax) {
        this(bookSpan, positionMin, positionMax);
        this.spanUnderline = spanUnderline;
    }

    public SpanItem(BookSpan bookSpan, BookmarkSpan spanBookmark, int positionMin, int positionMax) {
        this(bookSpan, positionMin, positionMax);
        this.spanBookmark = spanBookmark;
    }

    public SpanItem(BookSpan bookSpan, NoteSpan spanNote, int positionMin, int positionMax) {
        this(bookSpan, positionMin, positionMax);
        this.spanNote = spanNote;
    }

    private SpanItem(BookSpan bookSpan, int positionMin, int positionMax) {
        this.bookSpan = bookSpan;
        this.positionMin = positionMin;
        this.positionMax = positionMax;
    }

    public BookSpan getBookSpan() {
        return bookSpan;
    }

    /**
     * Needs a non-null bookSpan, as do the span position getters.
     */
    public long getId() {
        return bookSpan.getId();
    }

    public boolean isColorSpan() {
        return colorBackground > 0;
    }

    public int getColorBackground() {
        return colorBackground;
    }

    public UnderlineSpan getSpanUnderline() {
        return spanUnderline;
    }

    public BookmarkSpan getSpanBookmark() {
        return spanBookmark;
    }

    public NoteSpan getSpanNote() {
        return spanNote;
    }

    public int getPositionMin() {
        return positionMin;
    }

    public int getPositionMax() {
        return positionMax;
    }

    public int getPositionSpanMin() {
        return bookSpan.getStartPosition();
    }

    public int getPositionSpanMax() {
        return bookSpan.getEndPosition();
    }
}
