/*
 * Shows a wheel of days 1 to dayCount that the caller reads back through getValue. onFinishInflate
 * finds the picker, so init must run after inflation and before setModels, whose labels apply only
 * when there is one per day. The done and cancel buttons get their handlers from the caller.
 * stopObservable marks the dialog closed, so a day list that arrives later is ignored.
 */
package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * The start-day picker of a reading plan: a day wheel, labelled by the day list once it loads.
 */
public class SelectPlanDialogView extends LinearLayout {

    private NumberPicker dayPicker;

    private boolean stopped;

    public SelectPlanDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayPicker = findViewById(R.id.planDayPicker);
    }

    /**
     * Days count from 1, so getValue returns a 1-based day; with wrapping off, the wheel stops at
     * the first and last day.
     */
    public void init(int dayCount) {
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(dayCount);
        dayPicker.setWrapSelectorWheel(false);
    }

    /**
     * With the minimum at 1, getMaxValue equals the day count, so this check keeps exactly one
     * label per day: a 30-day plan needs 30 models, each shown by its String.valueOf. A list of
     * any other length leaves the plain numbers.
     */
    public void setModels(List<?> models) {
        // The day list may arrive after the dialog closed; then there is nothing to label.
        if (stopped || models.size() != dayPicker.getMaxValue()) {
            return;
        }
        String[] values = new String[models.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(models.get(i));
        }
        dayPicker.setDisplayedValues(values);
    }

    public int getValue() {
        return dayPicker.getValue();
    }

    public void setOnDoneListener(View.OnClickListener listener) {
        findViewById(R.id.planDoneButton).setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        findViewById(R.id.planCancelButton).setOnClickListener(listener);
    }

    /**
     * Only sets the flag and nothing clears it, so every later setModels on this view returns at
     * once.
     */
    public void stopObservable() {
        stopped = true;
    }
}
