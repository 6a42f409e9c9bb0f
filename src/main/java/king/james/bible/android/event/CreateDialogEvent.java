package king.james.bible.android.event;

import android.app.DialogFragment;

/** A dialog was shown; the activity may keep it to close it later. */
public class CreateDialogEvent {
    /**
     * The receiver gets the same fragment instance that was shown, not a copy.
     */
    private DialogFragment dialog;

    public CreateDialogEvent(DialogFragment dialog) {
        this.dialog = dialog;
    }

    public DialogFragment getDialog() {
        return dialog;
    }
}
