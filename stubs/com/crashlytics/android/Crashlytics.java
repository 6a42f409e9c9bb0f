// Stand-in for the crash-reporting service, which isn't served: it only logs what it is given.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    /**
     * This stub only writes to the Android log; real Crashlytics records a non-fatal report.
     */
    public static void logException(Throwable t) {
        Log.e("Crashlytics", "logged exception", t);
    }
}
