package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes and the end of a touch scroll. The lock only stores
 * its state and position: the page reverts scroll changes while it is locked (it may be set from a
 * timer thread, so it only posts to the view).
 */
public class PageScrollView extends ScrollView {

    private OnScrollListener scrollListener;
    /**
     * Volatile because setEnableScrolling may be called off the main thread while the page reads
     * these fields on it.
     */
    private volatile boolean enableScrolling = true;
    private volatile int lockPositionY;

    public interface OnScrollListener {
        void onScrollChanged(PageScrollView view, int l, int t, int oldl, int oldt);

        void onEndScroll(PageScrollView view);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setEnableScrolling(boolean enabled, int lockY) {
        enableScrolling = enabled;
        lockPositionY = lockY;
        if (enabled) {
            // Only unlocking notifies. post() runs the runnable on the view's thread, so the
            // listener stays on the main thread even when this is called from a timer.
            post(mNotifyScroll);
        }
    }

    /**
     * Reports the current position as a scroll change, so the page fills rows that became due
     * without a scroll: after the lock ends or the content is laid out again.
     */
    private final Runnable mNotifyScroll = new Runnable() {
        @Override
        public void run() {
            // a page taken out of the pager has let its rows go
            if (scrollListener != null && isAttachedToWindow()) {
                // Old and new positions are equal: the listener sees the current position with no
                // movement.
                scrollListener.onScrollChanged(PageScrollView.this, getScrollX(), getScrollY(), getScrollX(), getScrollY());
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posted after every layout, the first included, so the notice comes once layout is
        // finished and rows due at the current position get filled.
        post(mNotifyScroll);
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public int getLockPositionY() {
        return lockPositionY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The end of a touch scroll is reported on lift or cancel. A fling may still be moving at
        // that point.
        boolean result = super.onTouchEvent(ev);
        if (scrollListener != null && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            scrollListener.onEndScroll(this);
        }
        return result;
    }
}
