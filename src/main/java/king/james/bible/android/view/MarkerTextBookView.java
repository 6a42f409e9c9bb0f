/*
 * The host calls init() with the line height and two span lists, and updateNoColorList() to
 * replace the markers; both trigger a redraw. onDraw fills coloured rectangles line by line before
 * the TextView draws its glyphs, so highlights sit behind the text. Touch and selection callbacks
 * report line-start offsets and a y value in the parent's coordinates.
 */
package king.james.bible.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * Selectable paragraph text. It paints the background colours of its colour spans behind the text
 * itself (ranges shifted by the marker characters shown before and inside them) and reports taps
 * and selection changes to its OnSelectionListener.
 */
public class MarkerTextBookView extends TextView {

    private OnSelectionListener listener;
    /**
     * Spans to paint; only the four background types get a colour.
     */
    private List<BookSpan> spans = new ArrayList<>();
    /**
     * Bookmark and note markers. Each one that ends inside a span adds one to that span's painted
     * end.
     */
    private List<BookSpan> markers = new ArrayList<>();
    /**
     * Caps the height of each painted rectangle, so extra line spacing below a line is not filled.
     */
    private int lineHeight;
    /**
     * Whether the last reported state had a non-empty selection; this lets a cleared selection be
     * reported once.
     */
    private boolean selected;
    /**
     * Read only in init(), so a theme change is painted in the new colours only after another
     * init.
     */
    private boolean nightMode;
    /**
     * One Paint is reused for every rectangle, and its colour is reset for each span.
     */
    private final Paint paint = new Paint();

    public interface OnSelectionListener {
        void onClickChanged(int position, int line);

        void onSelectionChanged(int positionLineRoot, int positionLineEndRoot, int y);
    }

    public MarkerTextBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextIsSelectable(true);
    }

    public void setOnSelectionViewListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    public void init(int lineHeight, int imageWidth, List<BookSpan> spans, List<BookSpan> markers) {
        this.lineHeight = lineHeight;
        this.spans = spans;
        this.markers = markers;
        nightMode = BiblePreferences.getInstance().isNightMode();
        invalidate();
    }

    public void updateNoColorList(List<BookSpan> markers) {
        this.markers = markers;
        invalidate();
    }

    /** Offset of the start of the line holding offset, or -1 before layout. */
    public int getPositionLineStart(int offset) {
        Layout layout = getLayout();
        if (layout == null || offset < 0) {
            return -1;
        }
        return layout.getLineStart(layout.getLineForOffset(offset));
    }

    /** True when both offsets are on the same line. */
    public boolean isAligned(int a, int b) {
        return getPositionLineStart(a) == getPositionLineStart(b);
    }

    /** Top of the line holding offset, in the parent's coordinates. */
    private int getLineY(int offset) {
        // Adds the view's top and top padding, so the y value is relative to the parent rather
        // than the text layout.
        return getTop() + getTotalPaddingTop() + getLayout().getLineTop(getLayout().getLineForOffset(offset));
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Events that arrive before layout, or with a negative start, are ignored.
        if (listener == null || getLayout() == null || selStart < 0) {
            return;
        }
        boolean wasSelected = selected;
        selected = selStart != selEnd;
        if (selected) {
            int start = Math.min(selStart, selEnd);
            // The ends come reversed when a selection is dragged backwards, so min and max are
            // taken. The y value is the top of the first selected line.
            listener.onSelectionChanged(getPositionLineStart(start), getPositionLineStart(Math.max(selStart, selEnd)), getLineY(start));
        } else if (wasSelected) {
            // Sent only on the change from a selection to none, with -1 as the end line.
            listener.onSelectionChanged(getPositionLineStart(selStart), -1, getLineY(selStart));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // super runs first so the selection state is current. Only an ACTION_UP that leaves no
        // selection counts as a click.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && !hasSelection() && getLayout() != null) {
            // Maps the touch point to the nearest character offset in the text.
            int offset = getOffsetForPosition(event.getX(), event.getY());
            listener.onClickChanged(offset, getLineY(offset));
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Drawing before super.onDraw lets the glyphs paint over the backgrounds.
        if (layout != null && spans != null) {
            for (BookSpan span : spans) {
                int color = getColorId(span);
                // 0 means the span type has no colour, such as a bookmark or note span.
                if (color != 0) {
                    paint.setColor(getResources().getColor(color));
                    drawRange(canvas, layout, span);
                }
            }
        }
        super.onDraw(canvas);
    }

    private void drawRange(Canvas canvas, Layout layout, BookSpan span) {
        int inner = 0;
        // Counts markers that end strictly inside the span. For example, a span from 10 to 20 with
        // markers ending at 15 and 20 counts one (20 < 20 is false), so the painted end grows by
        // 1.
        for (BookSpan marker : markers) {
            if (marker.getEndPosition() > span.getStartPosition() && marker.getEndPosition() < span.getEndPosition()) {
                inner++;
            }
        }
        int length = getText().length();
        // Both ends are clamped to the text length, so the layout is never asked for an offset
        // past the text.
        int start = Math.min(span.getStartOffsetPosition(), length);
        int end = Math.min(span.getEndOffsetPosition() + inner, length);
        int firstLine = layout.getLineForOffset(start);
        int lastLine = layout.getLineForOffset(end);
        for (int line = firstLine; line <= lastLine; line++) {
            // The first line starts at the span's start and later lines at the line's left edge.
            // The last line ends at the span's end and earlier lines at the line's right edge.
            float left = line == firstLine ? layout.getPrimaryHorizontal(start) : layout.getLineLeft(line);
            float right = line == lastLine ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
            int top = layout.getLineTop(line);
            // E.g. a line from 0 to 60 px with lineHeight 48 is filled only down to 48.
            int bottom = Math.min(layout.getLineBottom(line), top + lineHeight);
            // Layout coordinates exclude padding, so the padding is added to every edge.
            canvas.drawRect(getTotalPaddingLeft() + left, getTotalPaddingTop() + top,
                    getTotalPaddingLeft() + right, getTotalPaddingTop() + bottom, paint);
        }
    }

    private int getColorId(BookSpan span) {
        // Night mode picks the _n variant of each of the four highlight colours.
        switch (span.getBookSpanType()) {
            case BackgroundBlue:
                return nightMode ? R.color.highlight_color1_n : R.color.highlight_color1;
            case BackgroundYellow:
                return nightMode ? R.color.highlight_color2_n : R.color.highlight_color2;
            case BackgroundPink:
                return nightMode ? R.color.highlight_color3_n : R.color.highlight_color3;
            case BackgroundGreen:
                return nightMode ? R.color.highlight_color4_n : R.color.highlight_color4;
            default:
                return 0;
        }
    }
}
