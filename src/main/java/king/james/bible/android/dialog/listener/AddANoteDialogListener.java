/*
 * Callbacks from a note dialog: add a note, delete one, or dismiss.
 */
package king.james.bible.android.dialog.listener;

public interface AddANoteDialogListener {

    void addANote(long id, String text, float pageSelStart, int min, int max);

    void delANote(long id, float pageSelStart);

    void dismiss();
}
