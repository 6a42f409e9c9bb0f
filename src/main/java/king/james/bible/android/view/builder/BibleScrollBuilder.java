/*
 * Recolours a view's vertical scrollbar thumb. It uses reflection to reach the view's private
 * scroll cache and that cache's scrollbar, then passes the scrollbar's thumb setter a plain
 * rectangle filled with the given colour resource and sized to the scroll_width dimension. Any
 * failure along this chain is swallowed, so the view keeps the thumb it already had.
 */
package king.james.bible.android.view.builder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class BibleScrollBuilder {

    public static void prepareScrollView(View v, int colorId, Context context) {
        try {
            Field f = View.class.getDeclaredField("mScrollCache");
            f.setAccessible(true);
            Object scrollabilityCache = f.get(v);

            Field fScrollBar = scrollabilityCache.getClass().getDeclaredField("scrollBar");
            fScrollBar.setAccessible(true);
            Object scrollBar = fScrollBar.get(scrollabilityCache);

            Method m = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            m.setAccessible(true);
            ShapeDrawable shape = new ShapeDrawable(new RectShape());
            shape.getPaint().setColor(context.getResources().getColor(colorId));
            // getDimension returns pixels as a float, and rounding gives the integer intrinsic
            // width the drawable needs; for example, 5.6 px becomes 6.
            shape.setIntrinsicWidth(Math.round(context.getResources().getDimension(R.dimen.scroll_width)));
            m.invoke(scrollBar, shape);

        } catch (Exception ignored) {
        }
    }
}
