/*
 * Shows search results in a full-screen popup that lists verses loaded by id, and on a tap reports
 * the chosen chapter and paragraph to a fragment listener. showPopupWindow picks a day or night
 * layout, builds the window through preparePopup, queries the cursor synchronously through
 * FindItemCursorLoader and binds it to the adapter. The cursor and the lockEvents flag are shared
 * by the item click handler, the back button and dismiss. After a selection, events stay locked
 * for one second, then a delayed dismiss closes the window and its cursor.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import king.james.bible.android.adapter.SearchItemBookAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class ChapterFindResultPopup {
    private Activity mActivity;
    private Map<Integer, String> mChapterNameMap;
    private BiblePreferences mPreferences;
    private PopupWindow mPopupWindow;
    /**
     * Current results cursor, replaced on each showPopupWindow call and closed both before
     * replacement and in dismiss.
     */
    private Cursor sCursor;
    private BibleDataBase bibleDB;
    private FragmentCallbackListener mFragmentListener;
    private SearchItemBookAdapter searchAdapter;
    private PopupWindow.OnDismissListener mOnDismissListener;
    /**
     * While true, back-button and list clicks are ignored; it is set right after a selection and
     * cleared by the delayed runnable just before it dismisses the popup.
     */
    private boolean lockEvents = false;

    public ChapterFindResultPopup(Activity activity,
                                  Map<Integer, String> chapterNameMap,
                                  FragmentCallbackListener fragmentListener,
                                  PopupWindow.OnDismissListener onDismissListener) {
        mActivity = activity;
        mChapterNameMap = chapterNameMap;
        mFragmentListener = fragmentListener;
        mPreferences = BiblePreferences.getInstance();
        mPreferences.restore();
        bibleDB = BibleDataBase.getInstance();
        mOnDismissListener = onDismissListener;
    }


    /**
     * Creates the popup window and returns the center of the screen.
     */
    private Point preparePopup(View popupView, String title) {
        // Retrieve the display details
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        // Specify the center of the popup
        Point location = new Point();
        // Center of the display, e.g. a 1080x1920 screen gives (540, 960); the caller subtracts
        // each coordinate from itself, so this only ever produces zero offsets.
        location.x = size.x / 2;
        location.y = size.y / 2;

        // Create the popup window
        mPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setBackgroundDrawable(
                mActivity.getResources().getDrawable(R.drawable.transparent_box));

        mPopupWindow.setFocusable(true);

        TextView tv = popupView.findViewById(R.id.title);
        tv.setText(title);

        popupView.findViewById(R.id.search_page_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored during the post-selection delay so the user cannot dismiss twice;
                // otherwise dismiss closes the window and its cursor.
                if (lockEvents) return;
                dismiss();
            }
        });

        return location;
    }

    public void showPopupWindow(List<Integer> resultList,
                                String title,
                                long idParent,
                                String searchText,
                                boolean exactPhrase,
                                boolean searchTitle) {
        // Initialize the elements of our window, install the handler
        LinearLayout viewGroup = mActivity.findViewById(R.id.popup_element);
        LayoutInflater layoutInflater =
                (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Night mode selects the alternate layout; the scroll color chosen below follows the same
        // preference.
        int layout_id = mPreferences.isNightMode() ? R.layout.popup_search_n : R.layout.popup_search;
        final View popupView = layoutInflater.inflate(layout_id, viewGroup);

        Point p = preparePopup(popupView, title);
        ListView list = popupView.findViewById(R.id.lv_search_result);

        FindItemCursorLoader cursorLoader = new FindItemCursorLoader(mActivity, resultList);
        // loadInBackground is called directly, so the query runs on the calling thread before the
        // popup is shown. The previous popup's cursor is closed first.
        if (sCursor != null) {
            sCursor.close();
        }
        sCursor = cursorLoader.loadInBackground();

        // The adapter is backed by sCursor, so a list position is also a cursor row index in the
        // click handler.
        searchAdapter = SearchItemBookAdapter.create(mActivity, mChapterNameMap, sCursor);
        list.setAdapter(searchAdapter);

        // Prepare scroll
        BibleScrollBuilder.prepareScrollView(list,
                BiblePreferences.getInstance().isNightMode() ?
                        R.color.night_scroll_color :
                        R.color.day_scroll_color,
                mActivity);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (lockEvents) return;
                // getColumnIndexOrThrow throws if the query result lacks the chapter_id or _id
                // column; a position outside the cursor makes moveToPosition false and the tap
                // does nothing.
                if (sCursor.moveToPosition(position)) {
                    int chapter_id = sCursor.getInt(sCursor.getColumnIndexOrThrow(
                            "chapter_id"));
                    int verse_id = sCursor.getInt(sCursor.getColumnIndexOrThrow("_id"));
                    mActivity.onBackPressed();

                    // The verse id is turned into a paragraph position, which goes to the callback
                    // model with idParent, the chapter id and a trailing 0.
                    int paragraphPosition = bibleDB.readCommentPosition(verse_id);
                    // With no listener nothing is reported, but the popup is still locked and
                    // dismissed after the delay.
                    if (mFragmentListener != null) {
                        FragmentCallBackModel fragmentCallBackModel = new FragmentCallBackModel(
                                idParent, chapter_id, paragraphPosition, 0);
                        fragmentCallBackModel.setSearchText(searchText, exactPhrase,
                                searchTitle);
                        mFragmentListener.onFragmentResultOk(fragmentCallBackModel);
                    }

                    // Locking before the 1000 ms delay lets only the first tap send a result; taps
                    // and back presses in that second return early.
                    lockEvents = true;
                    popupView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lockEvents = false;
                            dismiss();
                        }
                    }, 1000);
                }
            }
        });

        mPopupWindow.setOnDismissListener(mOnDismissListener);

        // Finally, show the popup
        mPopupWindow.showAtLocation(popupView, Gravity.CENTER, p.x-p.x, p.y-p.y);

        // The same cursor the adapter was created with is swapped in again once the window is
        // shown.
        searchAdapter.swapCursor(sCursor);

        // Once results are on screen, any progress dialog and the soft keyboard are hidden.
        ProgressDialog.hideProgressDialog();
        ScreenUtil.hideKeyboard(mActivity);
    }


    public boolean isShowing() {
        // Reports false before the first popup has been built.
        return mPopupWindow == null ? false : mPopupWindow.isShowing();
    }

    public void dismiss() {
        // Does nothing if showPopupWindow was never called; otherwise the window is dismissed
        // before the cursor is closed.
        if (mPopupWindow == null) return;
        mPopupWindow.dismiss();
        if (sCursor != null) {
            sCursor.close();
        }
    }

    /**
     * Used only as a holder for its query: showPopupWindow calls loadInBackground directly on the
     * calling thread rather than starting the loader.
     */
    static class FindItemCursorLoader extends CursorLoader {
        /**
         * The empty initial list is always replaced by the constructor argument.
         */
        private List<Integer> idList = new ArrayList<>();
        BibleDataBase db = BibleDataBase.getInstance();

        public FindItemCursorLoader(Context context, List<Integer> idList) {
            super(context);
            this.idList = idList;
        }

        @Override
        public Cursor loadInBackground() {
            // Run query
            return db.getListItemSearch(idList);
        }
    }
}
