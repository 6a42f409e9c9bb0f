package king.james.bible.android.utils;

import android.app.Activity;

import king.james.bible.android.utils.listener.ThreadListener;

public class ThreadLauncher {

    /**
     * Runs runInBackground() on a new thread, then runInUI() on the activity's UI thread unless the
     * activity is finishing or destroyed by then.
     */
    public static void runThread(final Activity activity, final ThreadListener listener) {
        // A new thread per call, so two calls may finish in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.runInBackground();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread just before running; the background work is
                        // done either way.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            listener.runInUI();
                        }
                    }
                });
            }
        }).start();
    }
}
