/*
 * A dialog that lists the verses of a BookUrl from a database cursor and offers a button that
 * opens that passage in Bible mode. initData supplies the reference, dismiss listener and return
 * position before the views are mapped; without a BookUrl the dialog hides itself at once. Read
 * stores the current book position in BiblePreferences, switches the app mode and page, then posts
 * OpenBookBibleEvent. On dismiss the cursor is closed and the listener is told only when Read was
 * not used.
 */
package king.james.bible.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import king.james.bible.android.adapter.DialogFragmentItemAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.event.OpenBookBibleEvent;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.BiblePreferences;

import org.greenrobot.eventbus.EventBus;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class BookDialog extends BaseForegroundDialog implements View.OnClickListener {

    private ListView dialogList;

    private OnDismissListener listener;

    private DialogFragmentItemAdapter scAdapter;

    private PositionReturn positionReturn;

    private BookUrl bookUrl;

    /**
     * Set when Read is pressed, so onDismiss does not also call the dismiss listener.
     */
    private boolean existAction;

    private boolean mShow;

    private int pageCurrent;

    /**
     * Assigned in getLayoutResourceId and read later by initContent and readButtonClick.
     */
    private BiblePreferences preferences;

    private Button btnRead;

    private Button btnOk;

    private TextView txtTitle;

    public void initData(BookUrl bookUrl, OnDismissListener listener, PositionReturn positionReturn) {
        this.bookUrl = bookUrl;
        this.listener = listener;
        this.positionReturn = positionReturn;
    }

    /**
     * Copies reference, listener, current page and return position from another dialog so a new
     * instance can show the same passage and restore the same place.
     */
    public void initData(BookDialog dialog) {
        this.bookUrl = dialog.getBookUrl();
        this.listener = dialog.getListener();
        this.pageCurrent = dialog.getPageCurrent();
        this.positionReturn = dialog.getPositionReturn();
    }

    @Override
    protected int getLayoutResourceId() {
        // Preferences are restored before the night-mode check so the layout follows the saved
        // theme.
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        return preferences.isNightMode() ? R.layout.dialog_layout_n : R.layout.dialog_layout;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Reset on each creation so a dismiss without Read reaches the listener.
        existAction = false;

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested before the dialog shows its content, which Android
        // requires for window features.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;

    }

    public BookUrl getBookUrl() {
        return bookUrl;
    }

    public OnDismissListener getListener() {
        return listener;
    }

    public PositionReturn getPositionReturn() {
        return positionReturn;
    }

    @Override
    protected void mapViews(final View view) {
        dialogList = view.findViewById(R.id.dialogList);
        txtTitle = view.findViewById(R.id.txtTitle);
        btnRead = view.findViewById(R.id.btnRead);
        btnOk = view.findViewById(R.id.btnOk);
        initContent(view.getContext());
    }

    @Override
    protected void initActions() {
        btnRead.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    private void initContent(Context context) {

        // Without a reference there is nothing to query, so the dialog closes instead of showing
        // an empty list.
        if (null == bookUrl) {
            hideDialog();
            return;
        }

        txtTitle.setText(bookUrl.getRword());

        // Builds the label from the read string plus chapter and number; with chapter "John" and
        // number 3 the label ends in "John 3".
        btnRead.setText(context.getString(R.string.read) + bookUrl.getChapter() + " " + bookUrl.getChapterNum());

        final BibleDataBase bibleDataBase = BibleDataBase.getInstance();
        Cursor cursor = bibleDataBase.getText(bookUrl);

        // The item layout follows night mode; both adapters bind the cursor to the same text view.
        if (preferences.isNightMode()) {
            scAdapter = new DialogFragmentItemAdapter(context, R.layout.text_item_layout_n,
                    cursor, new int[]{R.id.item_text1}, 0);
        } else {
            scAdapter = new DialogFragmentItemAdapter(context, R.layout.text_item_layout,
                    cursor, new int[]{R.id.item_text1}, 0);
        }

        try {
            dialogList.setAdapter(scAdapter);
        } catch (Exception e) {

        }
    }

    public void setPageCurrent(int pageCurrent) {
        this.pageCurrent = pageCurrent;
    }

    public int getPageCurrent() {
        return pageCurrent;
    }

    public boolean isShowing() {
        return mShow;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                hideDialog();
                break;
            case R.id.btnRead:
                readButtonClick();
                break;
        }
    }

    private void readButtonClick() {
        // Set before the early return so that even the null-adapter path skips the dismiss
        // listener.
        existAction = true;

        if (null == scAdapter) {
            hideDialog();
            return;
        }

        // The book page, first visible item and line offset are saved together with the back-mode
        // flag so the book view can be restored later.
        preferences.setCurrentPageBook(pageCurrent);
        preferences.setFirstVisibleItemPositionBook(positionReturn.getLastFullLoadPosition());
        preferences.setFirstVisibleLinePositionBook(positionReturn.getOffsetCoefficient());
        preferences.setNeedToBackMode(true);
        preferences.save();

        // These settings are saved in a second call, after the book position has already been
        // written.
        preferences.setAppMode(BiblePreferences.AppMode.BIBLE);

        final BibleDataBase bibleDataBase = BibleDataBase.getInstance();
        // Converts the chapter and chapter number into the Bible page to open.
        final int current = bibleDataBase.readTextsPosition(bookUrl.getChapter(), bookUrl.getChapterNum());
        preferences.setCurrentPageBible(current);

        preferences.setLoadScreen(false);

        preferences.save();

        hideDialog();
        // Posted after the dialog is hidden, once the preferences have been saved for the Bible
        // view.
        EventBus.getDefault().post(new OpenBookBibleEvent());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // closes the verses' cursor
        if (scAdapter != null) {
            scAdapter.changeCursor(null);
        }

        if (!existAction && null != listener) {
            listener.onDismiss();
        }

    }

    private void hideDialog() {
        dismiss();
        mShow = false;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

}
