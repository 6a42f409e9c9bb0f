/*
 * Lazily created singleton that holds a weak reference to one activity and a Handler on the main
 * looper. Each start() sets the keep-screen-on window flag and restarts a five-minute timer whose
 * runnable clears the flag. The screen may therefore sleep five minutes after the last start()
 * call.
 */
package king.james.bible.android.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Keeps the screen of the current activity on for a while after each user action (start()).
 * The activity hands itself over with init(activity) in onCreate.
 */
public class PowerManagerService {
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final long KEEP_SCREEN_ON_MILLIS = 5 * 60 * 1000;
    private static PowerManagerService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so the singleton does not keep a finished activity alive. It starts empty, so start()
     * and the stop runnable do nothing before init().
     */
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = mActivity.get();
            if (activity != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    public static PowerManagerService getInstance() {
        if (instance == null) {
            instance = new PowerManagerService();
        }
        return instance;
    }

    public void init(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public void start() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removing the pending stop first lets repeated calls extend the timer, instead of an
        // earlier timer clearing the flag too soon.
        handler.removeCallbacks(stopRunnable);
        handler.postDelayed(stopRunnable, KEEP_SCREEN_ON_MILLIS);
    }
}
