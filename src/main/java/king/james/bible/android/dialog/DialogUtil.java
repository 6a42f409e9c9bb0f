/*
 * Static helpers that build, configure and show the reading page's dialogs; only the select action
 * dialog is kept, in a static field, so isShowSelectedAction can report whether it is on screen.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import king.james.bible.android.dialog.listener.AddANoteDialogListener;

/** Opens the reading page's dialogs; keeps the open action dialog so taps can tell it is up. */
public class DialogUtil {

    /**
     * Replaced by each showSelectActionDialog and nulled only by clearSelectActionDialog; a
     * dismissed dialog can stay referenced here.
     */
    private static SelectActionDialog selectActionDialog;

    public static void showSelectActionDialog(Activity activity, float pageSelStart,
                                              SelectActionDialog.SelectActionDialogListener listener,
                                              DialogInterface.OnDismissListener dismissListener) {
        selectActionDialog = new SelectActionDialog(activity);
        selectActionDialog.setPageSelStart(pageSelStart);
        selectActionDialog.setSelectActionDialogListener(listener);
        selectActionDialog.setOnDismissListener(dismissListener);
        selectActionDialog.show();
    }

    public static boolean isShowSelectedAction() {
        // False before any show or after clearSelectActionDialog, and also once the kept dialog is
        // no longer showing.
        return selectActionDialog != null && selectActionDialog.isShowing();
    }

    public static void clearSelectActionDialog() {
        selectActionDialog = null;
    }

    public static void showAddANoteDialog(Activity activity, long id, String title, float pageSelStart,
                                          AddANoteDialogListener listener, int min, int max) {
        // Unlike the action dialog, this dialog is not kept, so nothing can query or close it
        // later.
        AddANoteBookDialog dialog = new AddANoteBookDialog(activity, id, title, min, max);
        dialog.setPageSelStart(pageSelStart);
        dialog.setAddANoteDialogListener(listener);
        dialog.show();
    }

    public static void showSelectBookChaptersDialog(Activity activity, int mode,
                                                    SelectBookChaptersDialog.SelectBookChaptersListener listener) {
        SelectBookChaptersDialog dialog = new SelectBookChaptersDialog(activity);
        dialog.setSelectBookChaptersListener(listener);
        // The mode goes to show rather than to the constructor.
        dialog.show(mode);
    }
}
