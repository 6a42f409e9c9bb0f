/*
 * Fades a view's background once over 1.5 seconds, from the highlight_color2 resource to
 * transparent, setting each frame's colour on the view.
 */
package king.james.bible.android.view.animator;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/** Flashes a view's background from the highlight yellow to clear, to point at it. */
public class ScreenSlidePageBackgroundAnimator {

    private final View view;

    public ScreenSlidePageBackgroundAnimator(View view) {
        this.view = view;
    }

    public void start() {
        // ofArgb blends each channel, alpha included, so the colour fades out instead of passing
        // through other hues. The end value is transparent, so any background the view had before
        // is replaced.
        ValueAnimator animator = ValueAnimator.ofArgb(view.getResources().getColor(R.color.highlight_color2), Color.TRANSPARENT);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
