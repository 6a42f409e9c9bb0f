/*
 * Shows one app-wide wait dialog at a time, held in a static field and themed for day or night
 * mode from saved preferences. showProgressDialog first clears any current dialog through
 * hideProgressDialog, then builds, labels and shows a new one. Whenever that dialog is dismissed,
 * whether by hideProgressDialog or by the user, a CancelProgressEvent is posted on the default
 * EventBus.
 */
package king.james.bible.android.dialog;

import android.content.Context;
import android.content.DialogInterface;

import king.james.bible.android.event.CancelProgressEvent;
import king.james.bible.android.utils.BiblePreferences;

import org.greenrobot.eventbus.EventBus;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class ProgressDialog {

    /**
     * Shared by every caller; null when no dialog is showing or when showing failed.
     */
    private static android.app.ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {

        // Only one progress dialog is kept; any earlier one is dismissed and dropped before a new
        // one is built, so a second call never stacks dialogs.
        hideProgressDialog();

        progressDialog = getNewDialog(context);

        try {
            progressDialog.setMessage(context.getResources().getString(R.string.wait));
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new CancelProgressEvent());
                }
            });
            progressDialog.show();
        } catch (Exception e) {

            // If setup or show throws, the dialog is dropped so a later hideProgressDialog does
            // nothing.
            progressDialog = null;
        }

    }


    private static android.app.ProgressDialog getNewDialog(Context context) {
        //getting preferences
        BiblePreferences preferences = BiblePreferences.getInstance();
        // Preferences are reloaded so the night-mode choice reflects the latest stored value.
        preferences.restore();

        int dialogStyle = preferences.isNightMode() ? R.style.DialogTheme_n : R.style.DialogTheme;

        return new android.app.ProgressDialog(context, dialogStyle);
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

                progressDialog = null;
            }
            progressDialog = null;
        }
    }
}
