/*
 * A note-editing dialog for a book span: it shows a title, preloads the stored note text when
 * editing an existing span, and reports the user's choice through an AddANoteDialogListener. Every
 * button click ends the same way: the listener's dismiss, then closing the dialog, then posting a
 * CloseNoteDialogEvent. The listener must be set before a click for add or delete to reach it, and
 * the editor-backed accessors work only after onCreate has found the views.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.listener.AddANoteDialogListener;
import king.james.bible.android.event.CloseNoteDialogEvent;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.BibleToast;

import org.greenrobot.eventbus.EventBus;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class AddANoteBookDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;

    private long id;

    private String titleStr;

    private EditText noteText;

    /**
     * min and max are not used here; they are passed unchanged to the listener's addANote.
     */
    private int min;

    private int max;

    /**
     * Stored text of the existing note, used to skip saving when nothing changed; it stays null
     * for a new note (id not above zero).
     */
    private String noteRoot;

    private AddANoteDialogListener addANoteDialogListener;

    private boolean mShow;

    /**
     * Passed with every add or delete call; it stays 0 unless setPageSelStart is called.
     */
    private float pageSelStart = 0;

    public AddANoteBookDialog(final Activity activity, final long id, final String titleStr, final int min, final int max) {
        super(activity);

        this.activity = activity;

        this.id = id;

        this.min = min;

        this.max = max;

        this.titleStr = titleStr;

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are restored first so the night-mode check picks the current theme's layout.
        BiblePreferences biblePreferences = BiblePreferences.getInstance();
        biblePreferences.restore();

        setContentView(biblePreferences.isNightMode() ? R.layout.add_note_dialog_n : R.layout.add_note_dialog);

        findViewById(R.id.add_note_delete_btn).setOnClickListener(this);
        TextView delText = findViewById(R.id.txtDel);
        findViewById(R.id.add_note_done_btn).setOnClickListener(this);

        TextView textView = findViewById(R.id.note_dialog_title_text);

        BibleDataBase dataBase = BibleDataBase.getInstance();

        noteText = findViewById(R.id.add_a_note_edit);

        textView.setText(activity.getResources().getString(R.string.note) + ": " + titleStr);

        // A positive id means an existing span, so its text is loaded and the left button reads
        // Delete; otherwise it reads Cancel.
        if (id > 0) {
            final BookSpan span = dataBase.getBookSpan(id);
            // A missing span or a span with null text both leave noteRoot as "", so the comparison
            // in addNoteDoneButtonClick never sees null for an existing note.
            noteRoot = null == span ? "" : span.getText();

            if (null != noteRoot) {
                noteText.setText(noteRoot);
            } else {
                noteRoot = "";
            }
            delText.setText(getContext().getString(R.string.delete));
        } else {
            delText.setText(getContext().getString(R.string.cancel));
        }


    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_note_delete_btn:
                if (null != addANoteDialogListener) {
                    // The id is passed as is, so with a new note (label Cancel) the listener
                    // receives the non-positive id.
                    addANoteDialogListener.delANote(id, pageSelStart);
                }
                break;
            case R.id.add_note_done_btn:
                addNoteDoneButtonClick();
                break;
        }

        // Runs after either button, so the dialog also closes when Done only showed the empty-note
        // toast.
        if (null != addANoteDialogListener) {
            addANoteDialogListener.dismiss();
        }
        hideDialog();
        EventBus.getDefault().post(new CloseNoteDialogEvent());
    }

    private void addNoteDoneButtonClick() {
        // Input is trimmed before both checks: if the stored note is "Grace" and the user leaves "
        // Grace ", the texts match and addANote is not called.
        final String text = noteText.getText().toString().trim();
        if (text.isEmpty()) {
            BibleToast.showShortDurationToast(noteText.getContext(), R.string.note_toast_text);

        } else if (null != addANoteDialogListener && !text.equals(noteRoot)) {
            addANoteDialogListener.addANote(id, text, pageSelStart, min, max);
        }
    }

    public long getId() {
        return id;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean isShowing() {
        return mShow;
    }

    public void show() {
        mShow = true;
        super.show();
    }

    public void dismiss() {
        mShow = false;
        super.dismiss();
    }

    public void setPageSelStart(float pageSelStart) {
        this.pageSelStart = pageSelStart;
    }

    public float getPageSelStart() {
        return pageSelStart;
    }

    public String getText() {
        // Returns the untrimmed editor text, unlike the value sent on Done.
        return noteText.getText().toString();
    }

    public void setText(String text) {
        noteText.setText(text);
        // Moves the cursor to the end of the inserted text.
        noteText.setSelection(noteText.getText().length());
    }

    private void hideDialog() {
        dismiss();
        mShow = false;
    }

    public void hide() {
        mShow = false;
        super.hide();
    }

    public void setAddANoteDialogListener(AddANoteDialogListener addANoteDialogListener) {
        this.addANoteDialogListener = addANoteDialogListener;
    }

    public AddANoteDialogListener getAddANoteDialogListener() {
        return addANoteDialogListener;
    }

}
