package king.james.bible.android.view.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Watches a list's touches and remembers whether the last gesture was a horizontal swipe. It never
 * consumes the event, so the list still delivers the click that follows.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * The distance is in dp and scaled by density: 60 dp at density 3 is 180 px.
     */
    private static final int MIN_DISTANCE_DP = 60;

    private float mDownX;
    private boolean mSwipe;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Only horizontal travel counts. Once set, the flag stays true until the next
                // down, even if the finger returns.
                if (Math.abs(event.getX() - mDownX) > MIN_DISTANCE_DP * v.getResources().getDisplayMetrics().density) {
                    mSwipe = true;
                }
                break;
        }
        // Returning false leaves the event to the list, so its click still fires.
        return false;
    }

    public boolean swipeDetected() {
        return mSwipe;
    }
}
