/*
 * A single static helper that shows a string resource as a short Toast.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.widget.Toast;

public class BibleToast {

    public static void showShortDurationToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
