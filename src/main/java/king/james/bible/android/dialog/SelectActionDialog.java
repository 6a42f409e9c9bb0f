/*
 * Offers the actions that can be applied to a selected span of verses. Each button maps to one
 * DialogActions value, which is handed with the selection data to a SelectActionDialogListener
 * before the dialog closes. When built with a DialogDataBookmark, initBookmark also lists that
 * book's stored bookmarks whose verse range covers any selected verse. Tapping one of those
 * switches preferences to devotional mode at that entry's page, posts OpenBookBibleEvent and
 * closes. The listener must be set before a click for the action to reach anyone; without it the
 * dialog only dismisses.
 */
package king.james.bible.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.adapter.DialogBookmarkAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.event.OpenBookBibleEvent;
import king.james.bible.android.model.BookmarkDialogItem;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.BiblePreferences;

import org.greenrobot.eventbus.EventBus;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class SelectActionDialog extends BaseDialog implements View.OnClickListener {


    /**
     * Start of the text selection on the page; -1 until setPageSelStart is called. A value above
     * zero makes onClick build a fresh DialogDataBookmark from it instead of using the one passed
     * to the constructor.
     */
    private float pageSelStart = -1;

    public enum DialogActions {
        bookmark, note, blue, yellow, red, green, uline, off, copy, share,
    }

    public SelectActionDialog(Context context) {
        super(context);

    }

    /**
     * Keeps the bookmark data so onCreate can look up bookmarks that overlap its selected verses.
     */
    public SelectActionDialog(Context context, DialogDataBookmark bookmark) {
        super(context);

        mDataBookmark = bookmark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BiblePreferences prefs = BiblePreferences.getInstance();
        setContentView(prefs.isNightMode() ? R.layout.select_action_dialog_n : R.layout.select_action_dialog);

        findViewById(R.id.action_add_bookmark_btn).setOnClickListener(this);
        findViewById(R.id.action_add_note_btn).setOnClickListener(this);
        findViewById(R.id.action_blue_back_btn).setOnClickListener(this);
        findViewById(R.id.action_yellow_back_btn).setOnClickListener(this);
        findViewById(R.id.action_red_back_btn).setOnClickListener(this);
        findViewById(R.id.action_green_back_btn).setOnClickListener(this);
        findViewById(R.id.action_uline_btn).setOnClickListener(this);
        findViewById(R.id.action_off_btn).setOnClickListener(this);
        findViewById(R.id.action_copy_btn).setOnClickListener(this);
        findViewById(R.id.action_share_btn).setOnClickListener(this);

        PowerManagerService.getInstance().start();

        initBookmark();
    }

    private void initBookmark() {
        RelativeLayout llList = findViewById(R.id.llList);
        // The list area starts hidden and stays hidden when there is no bookmark data or the book
        // has no bookmarks.
        llList.setVisibility(View.GONE);

        if (mDataBookmark == null){
            return;
        }

        BibleDataBase db = BibleDataBase.getInstance();
        List<BookmarkDialogItem> bookmarks = db.getBookmarkBook(mDataBookmark);
        if (bookmarks.isEmpty()){
            return;
        }

        ProgressBar progress = findViewById(R.id.pbList);
        final ListView lvBookmarks = findViewById(R.id.lvBookmarks);
        llList.setVisibility(View.VISIBLE);

        progress.setVisibility(View.VISIBLE);
        List<BookmarkDialogItem> verseBookmark = new ArrayList<>();

        for (BookmarkDialogItem bookmarkDialogItem : bookmarks) {
            String title = bookmarkDialogItem.getTitle();
            // Entries titled exactly Introduction are skipped rather than parsed as a range.
            if (title.equals("Introduction")) {
                continue;
            }

            int[] result = getMinMax(title);
            int minVerse = result[0];
            int maxVerse = result[1];
            // Drops titles that did not give a usable range, such as {-1, -1} from unparseable
            // text or a reversed range like 9-4.
            if (minVerse < 0 || maxVerse < 1 || maxVerse < minVerse) {
                continue;
            }

            // An item is added once if at least one selected verse lies inside its range; with
            // range 3-5 and selection {4, 8}, verse 4 matches and 8 is ignored.
            for (Integer verse : mDataBookmark.getSelectedSet()) {
                if (verse < minVerse || verse > maxVerse) {
                    continue;
                }
                if (!verseBookmark.contains(bookmarkDialogItem)) {
                    verseBookmark.add(bookmarkDialogItem);
                }
            }

        }

        final BookmarkDialogItem[] list = new BookmarkDialogItem[verseBookmark.size()];
        verseBookmark.toArray(list);

        lvBookmarks.setAdapter(new DialogBookmarkAdapter(getContext(), R.layout.item_bookmark_dialog, list));

        lvBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BiblePreferences prefs = BiblePreferences.getInstance();

                prefs.setAppMode(BiblePreferences.AppMode.DEVOTIONAL);
                // The tapped entry's id is turned into a page position, and the stored scroll
                // offsets are reset to -1 item and 0 line.
                prefs.setCurrentPageBook(BibleDataBase.getInstance().readCommentPosition(list[position].getId()));
                prefs.setFirstVisibleItemPositionBook(-1);
                prefs.setFirstVisibleLinePositionBook(0f);

                prefs.setNeedToBackMode(true);
                // Settings are persisted before the event is posted, so the new page and mode are
                // already stored when OpenBookBibleEvent is handled.
                prefs.save();
                EventBus.getDefault().post(new OpenBookBibleEvent());

                //closing dialog
                if (selectActionDialogListener != null){
                    selectActionDialogListener.actionDismiss();
                }
                dismiss();
            }
        });

        progress.setVisibility(View.GONE);
    }

    /**
     * Parses a bookmark title into an inclusive verse range {min, max}. It removes the word Verse,
     * every lowercase s and all spaces, then splits on a dash to take the first and last numbers.
     * Example: Verses 3-5 becomes 3-5, giving {3, 5}, and Verse 7 becomes 7, giving {7, 7}. Any
     * parse failure leaves the entries not yet set at -1.
     */
    private  int[] getMinMax(String item) {
        int[] result = {-1, -1};
        String temp = item.replace("Verse", "").replace("s", "").replace(" ", "");
        try {
            if (temp.contains("-")) {
                String[] s = temp.split("-");
                result[0] = Integer.parseInt(s[0]);
                result[1] = Integer.parseInt(s[s.length - 1]);

            } else {
                result[1] = result[0] = Integer.parseInt(temp);
            }
        } catch (Exception e) {
        }

        return result;
    }

    DialogDataBookmark mDataBookmark;
    SelectActionDialogListener selectActionDialogListener;

    public void setPageSelStart(float pageSelStart) {
        this.pageSelStart = pageSelStart;
    }

    @Override
    public void onClick(View v) {
        // Unknown ids fall through with bookmark as the action.
        DialogActions action = DialogActions.bookmark;

        switch (v.getId()) {
            case R.id.action_add_bookmark_btn:
                action = DialogActions.bookmark;
                break;
            case R.id.action_add_note_btn:
                action = DialogActions.note;
                break;
            case R.id.action_blue_back_btn:
                action = DialogActions.blue;
                break;
            case R.id.action_yellow_back_btn:
                action = DialogActions.yellow;
                break;
            case R.id.action_red_back_btn:
                action = DialogActions.red;
                break;
            case R.id.action_green_back_btn:
                action = DialogActions.green;
                break;
            case R.id.action_uline_btn:
                action = DialogActions.uline;
                break;
            case R.id.action_off_btn:
                action = DialogActions.off;
                break;
            case R.id.action_copy_btn:
                action = DialogActions.copy;
                break;
            case R.id.action_share_btn:
                action = DialogActions.share;
                break;
        }

        if (selectActionDialogListener != null){
            // A positive selection start replaces any bookmark given to the constructor; with no
            // bookmark and no start, the data is built from -1.
            if (mDataBookmark == null || pageSelStart > 0) {
                mDataBookmark = new DialogDataBookmark(pageSelStart);
            }

            selectActionDialogListener.actionSelected(action, mDataBookmark);
        }

        // The dialog closes on every click, whether or not a listener is set.
        dismiss();
        PowerManagerService.getInstance().start();

    }

    public void setSelectActionDialogListener(SelectActionDialogListener selectActionDialogListener) {
        this.selectActionDialogListener = selectActionDialogListener;
    }

    public interface SelectActionDialogListener {

        void actionSelected(DialogActions action, DialogDataBookmark mDataBookmark);

        void actionDismiss();
    }

}
