package king.james.bible.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A marker image centred on the text of its line. It is centred on the font's own height, so the
 * extra room that the line spacing adds below the text does not push it down, and it does not make
 * the line taller.
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Context context, Bitmap bitmap, float lineSpacing) {
        super(context, bitmap);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is null when only the width is asked. Filling it with the font's own metrics keeps
        // the line no taller than its text.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // The width is the right edge, which assumes the bounds start at left 0.
        return getDrawable().getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline and ascent is negative, so y + (ascent + descent) / 2 is the text's
        // middle, and half the image height above it is the top. For example, ascent -30, descent
        // 8 and an image 20 high put the top at y - 21.
        int transY = y + (fm.ascent + fm.descent) / 2 - drawable.getBounds().bottom / 2;
        // save/restore keeps the translation from leaking into later drawing.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
