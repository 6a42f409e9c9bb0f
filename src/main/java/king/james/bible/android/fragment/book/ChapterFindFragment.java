/*
 * Runs a text search over the books in a chosen scope, shows one row per book with its match
 * count, and opens a popup of matching chapters when a row is tapped. A query comes from the
 * keyboard, a scope radio button, the exact-phrase box or the search-text holder. It is cleaned by
 * setSearchText and then either searched at once or routed through a chapter-selection dialog,
 * whose answer comes back in selectChapters or cancelSelect. makeSearch starts a SearchMainTask
 * tagged with a fresh uniqueId. The EventBus handlers ignore events carrying any other id.
 * UpdateListProgressEvent installs the row list, and UpdateProgressEvent fills rows by index until
 * it reports completion.
 */
package king.james.bible.android.fragment.book;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import king.james.bible.android.adapter.holder.SearchTextViewHolder;
import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.adapter.recycler.SearchChapterBookAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.ChapterFindResultPopup;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.dialog.SelectBookChaptersDialog;
import king.james.bible.android.event.UpdateListProgressEvent;
import king.james.bible.android.event.UpdateProgressEvent;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.holder.SearchItemSelectHandler;
import king.james.bible.android.holder.SearchProgressHolder;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.model.comparator.CChapterFindComparator;
import king.james.bible.android.service.SearchBookHistoryService;
import king.james.bible.android.task.SearchMainTask;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.AutoCompleteCustomTextView;
import king.james.bible.android.view.builder.BibleScrollBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class ChapterFindFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
        SelectBookChaptersDialog.SelectBookChaptersListener, CompoundButton.OnCheckedChangeListener, SearchItemSelectHandler {
    /**
     * Values of mode above getMaxMode(), and 0 (the current book), skip the chapter-selection
     * dialog in checkSearchMode. The scopes set in onClick are -1, 1, 2 and 3, so the dialog is
     * shown for all of them.
     */
    public static class SearchMode {
        public static int getMaxMode() {
            return 3;
        }
    }

    protected RadioGroup searchRadioGroup;
    /**
     * Radio id of the chosen scope, starting at "all books"; makeSearch turns it into the numeric
     * mode passed to the task.
     */
    private int currentRG = R.id.search_radio_all;
    private CheckBox exactPhraseCheckBox;

    private RecyclerView searchListView;
    /**
     * Chapter id given through setChapter; onCreateView uses it to find the book offered by the
     * "current book" radio.
     */
    private int chapter;
    protected BiblePreferences preferences;
    private BibleDataBase bibleDB;
    private long currentBookId;
    private AutoCompleteCustomTextView searchEdit;

    /**
     * Token of the latest search, taken from System.nanoTime(); progress events whose id differs
     * are dropped, so results of a cancelled search cannot reach the list.
     */
    private long uniqueId;
    /**
     * Scope code: -1 all books, 0 current book, 1 to 3 for the other radio buttons. The
     * current-book click briefly stores a view id here, and makeSearch recomputes the value from
     * currentRG.
     */
    private int mode;
    private LinearLayout noEntriesNotes;

    /**
     * Rows shown by the adapter, one per book. Slots may be null until a progress event fills
     * them.
     */
    private List<CChapterFind> chapterFinds;
    private SearchChapterBookAdapter sAdapter = null;

    private ChapterFindResultPopup mChapterFindResultPopup;
    /**
     * Index of the row whose popup is open, or -1; onConfigurationChanged reopens only that row.
     */
    private int selectedPosition = -1;
    /**
     * Chapter ids to search, set by the selection dialog or, for the current-book scope, to the
     * single currentBookId.
     */
    private Set<Long> selectedChapters;


    private FragmentCallbackListener fragmentListener;
    private SearchMainTask searchMainTask;
    private SearchProgressHolder searchProgressHolder;
    private String mSearchText;

    public ChapterFindFragment() {
        super();
        this.uniqueId = -1;
        this.mode = -1;
        this.chapterFinds = new ArrayList<>();
        this.sAdapter = null;
        this.selectedPosition = -1;
        mSearchText = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the fragment's
        // whole life, including while its view is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // hideProgress also stops the database search. The task is cancelled before
        // super.onDestroy so it does not outlive the fragment.
        hideProgress();
        SearchBookHistoryService.getInstance().save();
        cancelTask();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SearchBookHistoryService.getInstance().restore();
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        bibleDB = BibleDataBase.getInstance();
        View view = inflater.inflate(preferences.isNightMode() ? R.layout.activity_search_book_n : R.layout.activity_search_book,
                null);
        view.findViewById(R.id.search_page_back_btn).setOnClickListener(this);
        view.findViewById(R.id.search_cancel_btn).setOnClickListener(this);
        searchListView = view.findViewById(R.id.lv_search_result);

        exactPhraseCheckBox = view.findViewById(R.id.exactPhraseCheckBox);


        RadioButton currentBookRadio = view
                .findViewById(R.id.search_radio_current);
        if (currentBookRadio != null) {
            currentBookRadio.setOnClickListener(this);
            // Looks up the book that contains the given chapter. If none is found, currentBookId
            // keeps its earlier value and the radio label is empty.
            CChapter chapterItem = bibleDB.readRootParentByChapterId(this.chapter);
            if (chapterItem != null) {
                currentBookId = chapterItem.getId();
            }
            currentBookRadio.setText(chapterItem != null ? chapterItem.getTitle() : "");
        }

        // default radio button
        RadioButton allBooksRadio = view.findViewById(R.id.search_radio_all);
        allBooksRadio.setOnClickListener(this);
        // Matches the initial currentRG, so the checked button and the stored scope agree.
        allBooksRadio.setChecked(true);
        searchRadioGroup = view
                .findViewById(R.id.search_radio_group);

        view.findViewById(R.id.search_radio_ot).setOnClickListener(this);

        view.findViewById(R.id.search_radio_nt).setOnClickListener(this);

        view.findViewById(R.id.search_radio_ap).setOnClickListener(this);

        noEntriesNotes = view.findViewById(R.id.no_entries_notes);
        noEntriesNotes.setVisibility(View.INVISIBLE);

        searchEdit = view
                .findViewById(R.id.search_page_search_text);
        searchEdit.setOnEditorActionListener(this);


        exactPhraseCheckBox.setChecked(preferences.isExactPhrase());
        exactPhraseCheckBox.setOnCheckedChangeListener(this);

        // fragmentListener is already set here because onAttach runs before onCreateView.
        mChapterFindResultPopup = new ChapterFindResultPopup(getActivity(),
                bibleDB.getBookChapterAllNameMap(),
                fragmentListener,
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing the index stops onConfigurationChanged from reopening a popup
                        // the user closed.
                        selectedPosition = -1;
                    }
                });

        searchListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        searchEdit.setText(SearchBookHistoryService.getInstance().getLastSearch());
        searchEdit.setSelection(searchEdit.length());
        // The holder receives this fragment as its SearchItemSelectHandler; makeSearchBySelectItem
        // then reruns checkSearchMode.
        new SearchTextViewHolder(searchEdit, this);

        searchProgressHolder = new SearchProgressHolder(view.findViewById(R.id.rootProgressLayout));
        searchProgressHolder.hideProgress();

        postPrepareMode(view);

        return view;
    }

    protected void postPrepareMode(View view){
        // Hook for subclasses; the default only raises the keyboard.
        ScreenUtil.showKeyboard(searchEdit);
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    private void cancelTask() {
        if (searchMainTask == null) {
            return;
        }
        // cancel(true) allows the running task to be interrupted. Clearing the reference makes a
        // second cancelTask call do nothing.
        searchMainTask.cancel(true);
        searchMainTask = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEdit.requestFocus();
        // The keyboard is shown after a 300 ms delay so the field has taken focus first.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenUtil.showKeyboard(searchEdit);
            }
        }, 300);
    }

    private String getSearchText() {
        return mSearchText;
    }

    private void setSearchText() {
        // Trims the text and strips every parenthesis, so " (grace) " becomes "grace". Every
        // caller then rejects results shorter than two characters.
        mSearchText = this.searchEdit.getText().toString().trim();
        mSearchText = mSearchText.replace("(", "");
        mSearchText = mSearchText.replace(")", "");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        preferences.setExactPhrase(isChecked);
        preferences.save();
        checkSearchMode();
    }

    protected void checkSearchMode() {
        // Any running database search is stopped before the next search is chosen, so old results
        // stop arriving.
        bibleDB.stopChapterSearch();
        setSearchText();
        if (getSearchText().length() < 2) {
            return;
        }
        // With the scopes set in onClick, only mode 0, which makeSearch sets for the current book,
        // searches directly. Other scopes open the selection dialog, whose choice arrives in
        // selectChapters.
        if (mode > SearchMode.getMaxMode() || mode == 0) {
            makeSearch();
        } else {
            DialogUtil.showSelectBookChaptersDialog(getActivity(), mode, this);
        }
    }

    @Override
    public void makeSearchBySelectItem() {
        checkSearchMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel_btn:
                searchEdit.setText("");
                break;
            case R.id.search_page_back_btn:
                searchPageBackButtonClick();
                break;

            case R.id.search_radio_current:
                // The current-book scope needs no dialog and searches at once; makeSearch maps
                // currentRG to mode 0 and the book id.
                currentRG = v.getId();
                mode = v.getId();
                makeSearch();
                break;
            case R.id.search_radio_ot:
                selectMode(v.getId(), 1);
                break;
            case R.id.search_radio_nt:
                selectMode(v.getId(), 2);
                break;
            case R.id.search_radio_all:
                selectMode(v.getId(), -1);
                break;
            case R.id.search_radio_ap:
                selectMode(v.getId(), 3);
                break;
        }
    }

    /**
     * The search is stopped and history is saved before the activity handles the back press.
     */
    private void searchPageBackButtonClick() {
        ScreenUtil.hideKeyboard(getActivity());
        bibleDB.stopChapterSearch();
        SearchBookHistoryService.getInstance().save();
        getActivity().onBackPressed();
    }

    /**
     * The parameter shadows the field. The scope is stored even when the text is too short, so a
     * later search uses it; the search itself starts only from the dialog callback.
     */
    private void selectMode(int radioId, int mode) {
        this.currentRG = radioId;
        this.mode = mode;
        bibleDB.stopChapterSearch();
        setSearchText();
        if (getSearchText().length() < 2) {
            return;
        }
        DialogUtil.showSelectBookChaptersDialog(getActivity(), mode, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragmentCallbackListener; if it does not, the cast
            // fails and is rethrown with a message.
            fragmentListener = (FragmentCallbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search action even for text under two characters, so the
        // keyboard action has no further effect.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            setSearchText();
            if (getSearchText().length() < 2) {
                return true;
            }
            // This uses the literal 4, while checkSearchMode compares against getMaxMode(), which
            // is 3.
            if (mode > 4 || mode == 0) {
                makeSearch();
            } else {
                DialogUtil.showSelectBookChaptersDialog(getActivity(), mode, this);
            }
            return true;
        }
        return false;
    }

    private void makeSearch() {
        // Without an attached activity the task and progress views cannot be used, so the call
        // does nothing.
        if (getActivity() == null) {
            return;
        }
        // Only one search task runs at a time; the previous one is cancelled before anything else.
        cancelTask();
        noEntriesNotes.setVisibility(View.INVISIBLE);
        setSearchText();
        if (getSearchText().length() < 2) {
            return;
        }

        searchProgressHolder.showProgress();
        searchProgressHolder.updateTitle(R.string.build_list);
        searchProgressHolder.updateMessage("");
        ScreenUtil.hideKeyboard(getActivity());
        // The clear happens only once an adapter exists, because updateAdapter creates it on first
        // use.
        if (sAdapter != null) {
            chapterFinds.clear();
            updateAdapter(chapterFinds);
        }
        // Mode is rebuilt from currentRG. Only the current-book scope replaces selectedChapters;
        // the other scopes keep the set chosen in the dialog.
        mode = -1;
        switch (currentRG) {
            case R.id.search_radio_current: {
                mode = 0;
                selectedChapters = new HashSet<>();
                selectedChapters.add(currentBookId);
                break;
            }
            case R.id.search_radio_ot:
                mode = 1;
                break;
            case R.id.search_radio_nt:
                mode = 2;
                break;
            case R.id.search_radio_ap:
                mode = 3;
                break;
            case R.id.search_radio_all:
                mode = -1;
                break;
            default:
                mode = -1;
        }
        // A new token for each search; onEvent compares it so results from earlier tasks are
        // ignored.
        uniqueId = System.nanoTime();
        String textSearch = getSearchText();

        // The query is added to history and saved before the task starts, so it survives even if
        // the search is interrupted.
        SearchBookHistoryService.getInstance().addSearch(textSearch);
        SearchBookHistoryService.getInstance().save();

        searchMainTask = new SearchMainTask(getActivity(),
                textSearch,
                exactPhraseCheckBox.isChecked(),
                isTitleSearch(),
                selectedChapters,
                mode,
                uniqueId,
                null);
        searchMainTask.executeAsyncTask();
    }

    /**
     * Subclasses override this to switch the task to title search.
     */
    protected boolean isTitleSearch() {
        return false;
    }

    @Override
    public void selectChapters(Set<Long> ids) {
        // An empty or null selection shows the no-entries note and an empty list without starting
        // a task.
        if (ids == null || ids.isEmpty()) {
            hideProgress();
            noEntriesNotes.setVisibility(View.VISIBLE);
            updateAdapter(new ArrayList<CChapterFind>());
            return;
        }
        selectedChapters = ids;
        makeSearch();
    }

    @Override
    public void cancelSelect() {
        hideProgress();
        // Cancelling the dialog clears both the chosen chapters and the shown rows.
        selectedChapters = new HashSet<>();
        updateAdapter(new ArrayList<CChapterFind>());
    }

    @Override
    public void onPause() {
        // Pausing stops the database search and prunes empty rows through completePostExecute.
        bibleDB.stopChapterSearch();
        completePostExecute();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final UpdateListProgressEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id check runs inside the posted Runnable, so a list from an older search is
                // dropped even if it arrives late.
                if (event.getUniqueId() == uniqueId) {
                    updateAdapter(event.getList());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(final UpdateProgressEvent event) {
        if (getActivity() == null || event.getUniqueId() != uniqueId) {
            return;
        }
        // event.getValue() is a row index and must lie inside the list installed by
        // UpdateListProgressEvent. An empty slot takes the find, and a filled slot merges it
        // through add.
        if (chapterFinds.get(event.getValue()) == null) {
            chapterFinds.set(event.getValue(), event.getValueFind());
        } else {
            chapterFinds.get(event.getValue()).add(event.getValueFind());
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchProgressHolder.updateMessage(event.getText());
                sAdapter.notifyItemChanged(event.getValue());
                // Only the final event hides the progress view and refreshes the whole list;
                // earlier ones refresh a single row.
                if (!event.isComplete()) {
                    return;
                }
                hideProgress();
                noEntriesNotes.setVisibility(View.INVISIBLE);
                sAdapter.notifyDataSetChanged();
                System.gc();
            }
        });
    }

    private void hideProgress() {
        bibleDB.stopChapterSearch();
        searchProgressHolder.hideProgress();
    }

    private void completePostExecute() {
        // Entries with a count of zero, and slots the search left unfilled, are dropped on pause,
        // so returning shows only books with matches.
        List<CChapterFind> deleteItems = new ArrayList<>();
        for (int i = 0; i < chapterFinds.size(); i++) {
            // Null slots and zero-count rows are collected, and removeAll drops them all, nulls
            // included.
            if (chapterFinds.get(i) == null || chapterFinds.get(i).getCount() == 0) {
                deleteItems.add(chapterFinds.get(i));
            }
        }
        if (!deleteItems.isEmpty()) {
            chapterFinds.removeAll(deleteItems);
            sAdapter.notifyDataSetChanged();
        }
        if (chapterFinds.isEmpty()) {
            noEntriesNotes.setVisibility(View.VISIBLE);
        } else {
            noEntriesNotes.setVisibility(View.GONE);
        }

        hideProgress();
        ScreenUtil.hideKeyboard(getActivity());
    }

    /**
     * Replaces the shown rows with the given list. When the current list itself is passed, as
     * makeSearch does, the clear below empties it first.
     */
    private void updateAdapter(List<CChapterFind> chapterFinds) {
        if (getActivity() == null) {
            return;
        }
        if (this.chapterFinds != null) {
            this.chapterFinds.clear();
        }
        if (this.sAdapter != null) {
            this.sAdapter.notifyDataSetChanged();
        }
        this.chapterFinds = chapterFinds;
        // The list is sorted before the adapter is built, so later progress events address rows in
        // this sorted order.
        Collections.sort(this.chapterFinds, new CChapterFindComparator());
        // A new adapter is built on each call and bound to this.chapterFinds, which the click
        // handler also reads.
        sAdapter = createAdapter();
        searchListView.setAdapter(sAdapter);
        searchListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sAdapter.notifyDataSetChanged();

        if (this.chapterFinds.isEmpty()) {
            this.chapterFinds.clear();
            sAdapter.notifyDataSetChanged();

            noEntriesNotes.setVisibility(View.VISIBLE);
        } else {
            noEntriesNotes.setVisibility(View.INVISIBLE);
        }
        // The scroll bar color follows night mode, like the layout chosen in onCreateView.
        int color_resource = preferences.isNightMode() ? R.color.night_scroll_color : R.color.day_scroll_color;
        BibleScrollBuilder.prepareScrollView(searchListView, color_resource, getActivity()
        );
    }

    private SearchChapterBookAdapter createAdapter() {
        return new SearchChapterBookAdapter(
                chapterFinds,
                new BaseRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // Taps are ignored while a popup is open, for indexes outside the list,
                        // and for rows with no matches.
                        if (mChapterFindResultPopup.isShowing()) {
                            return;
                        }
                        if (chapterFinds.isEmpty() || chapterFinds.size() <= position) {
                            return;
                        }
                        CChapterFind find = chapterFinds.get(position);
                        selectedPosition = position;
                        if (find.getCount() > 0) {
                            mChapterFindResultPopup.showPopupWindow(find.getChapters(),
                                    find.getTitle(),
                                    find.getId(),
                                    getSearchText(),
                                    preferences.isExactPhrase(),
                                    false);
                        }
                    }
                }
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the open popup is dismissed and shown again for the same row. Any
        // failure, such as a row removed by pruning, is ignored.
        if (selectedPosition == -1) {
            return;
        }
        try {
            CChapterFind find = this.chapterFinds.get(selectedPosition);
            mChapterFindResultPopup.dismiss();
            mChapterFindResultPopup.showPopupWindow(find.getChapters(),
                    find.getTitle(),
                    find.getId(),
                    getSearchText(),
                    preferences.isExactPhrase(),
                    false);
        } catch (Exception ignore) {
        }
    }
}
