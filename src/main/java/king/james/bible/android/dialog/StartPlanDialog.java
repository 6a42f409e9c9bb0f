/*
 * Opens a non-cancelable picker for the start day of a reading plan and reports the chosen day to
 * a listener. A static timestamp drops calls made within 500 ms of the previous accepted one. The
 * picker is sized from the plan mode's day count and shown at once, while a background thread
 * loads the plan's start days and posts them to the view. Done and cancel both stop the view's
 * observable and dismiss; only done calls the listener.
 */
package king.james.bible.android.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import king.james.bible.android.db.service.DailyReadingDataService;
import king.james.bible.android.model.PlanMode;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.SelectPlanDialogView;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class StartPlanDialog {

    /**
     * Time in ms of the last accepted show call, shared by all callers.
     */
    private static long lastOpen;

    public interface StartPlanListener {
        void onSelectStartDay(int day);
    }

    public static void show(final Context context, final StartPlanListener listener,
                            final long idPlan, final PlanMode planMode) {

        // Debounce: with lastOpen 1000 and now 1400, 1500 > 1400 so the call is dropped; from 1500
        // on it proceeds.
        if (lastOpen + 500l > System.currentTimeMillis()) {
            return;
        }
        lastOpen = System.currentTimeMillis();
        // Day mode selects the plain layout, otherwise the _n variant; the layout root must be a
        // SelectPlanDialogView.
        final SelectPlanDialogView view = (SelectPlanDialogView)
                (LayoutInflater.from(context)).inflate(
                        BiblePreferences.getInstance().isDayMode()
                                ? R.layout.start_plan_dialog : R.layout.start_plan_dialog_n,
                        null,
                        false
                );

        try {
            view.init(planMode.getDayCount());

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            // Back and outside touches cannot close it; only the view's done or cancel buttons do.
            builder.setCancelable(false);
            final AlertDialog notifyDialog = builder.create();
            notifyDialog.show();

            view.setOnDoneListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.stopObservable();
                    notifyDialog.dismiss();
                    // The value is read after dismiss; a null listener just closes the dialog.
                    if (listener != null)
                        listener.onSelectStartDay(view.getValue());
                }
            });
            view.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.stopObservable();
                    notifyDialog.dismiss();
                }
            });

        } catch (Exception ex) {
            // If setup fails, no data load is started.
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; view.post moves setModels back to the view's thread,
                // as UI updates require.
                final List models =
                        new DailyReadingDataService().getDaysStartPlan(idPlan, planMode.getId());
                if (view != null && models != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setModels(models);
                        }
                    });
                }
            }
        }).start();
    }

}
