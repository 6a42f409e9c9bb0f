package king.james.bible.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that paints a highlight colour behind each of its lines (0 paints nothing). The
 * first `lines` lines start textWidth further right, beside what sits at the row's start.
 */
public class MarkerTextView extends TextView {

    /**
     * A colour of 0 is transparent black; onDraw tests for it and then paints no rows at all.
     */
    private final Paint paint = new Paint();
    private float textWidth;
    private int lines;

    public MarkerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(int markerColor, float textWidth, int lines) {
        paint.setColor(markerColor);
        this.textWidth = textWidth;
        this.lines = lines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null && paint.getColor() != 0) {
            for (int line = 0; line < layout.getLineCount(); line++) {
                // In the first `lines` lines the highlight starts no further left than textWidth,
                // leaving the leading item uncovered. A line that already starts further right
                // keeps its own start.
                float left = line < lines ? Math.max(textWidth, layout.getLineLeft(line)) : layout.getLineLeft(line);
                canvas.drawRect(getTotalPaddingLeft() + left, getTotalPaddingTop() + layout.getLineTop(line),
                        getTotalPaddingLeft() + layout.getLineRight(line), getTotalPaddingTop() + layout.getLineBottom(line), paint);
            }
        }
        // The rectangles are painted before super.onDraw, so they sit under the text rather than
        // over it.
        super.onDraw(canvas);
    }
}
