/*
 * Swaps a ScrollView's vertical scrollbar thumb for the day or night drawable resource. It follows
 * the same reflective path through the view's private scroll cache to the scrollbar's thumb
 * setter. Exceptions are ignored, so the old thumb stays in place.
 */
package king.james.bible.android.view.builder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class BookScrollBuilder {

    public static void prepareScrollView(ScrollView v, boolean isDay) {
        try {
            Field f = View.class.getDeclaredField("mScrollCache");
            f.setAccessible(true);
            Object scrollabilityCache = f.get(v);

            Field fScrollBar = scrollabilityCache.getClass().getDeclaredField("scrollBar");
            fScrollBar.setAccessible(true);
            Object scrollBar = fScrollBar.get(scrollabilityCache);

            Method m = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            m.setAccessible(true);
            // When isDay is true the day_scroll_style drawable is used, and when it is false the
            // night_scroll_style drawable is used.
            m.invoke(scrollBar, v.getContext().getResources().getDrawable(isDay ? R.drawable.day_scroll_style : R.drawable.night_scroll_style));
        } catch (Exception ignored) {
        }
    }
}
