/*
 * Lists saved text spans that a subclass supplies, with a title search, row deletion and a jump
 * into the reader. onCreateView builds the shell and the subclass layout, then a background thread
 * reads each referenced comment once, caches its title and paragraphs, builds sorted BookmarkBook
 * models and hands over to the UI thread. There makeSearch filters the models and initList builds
 * the adapter off the UI thread before attaching it. A row tap sends a FragmentCallBackModel to
 * the host activity, while a long press or swipe puts the row into delete mode for onDelete.
 * Whether the search bar was open is kept in the activity intent extra "open_search" and read back
 * on the next onCreateView.
 */
package king.james.bible.android.fragment.book;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.james.bible.android.adapter.list.BookmarksBookAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.ProgressDialog;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.comparator.BookmarkBookComparator;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.AppUtils;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.utils.ThreadLauncher;
import king.james.bible.android.utils.builder.ParagraphBuilder;
import king.james.bible.android.utils.listener.ThreadListener;
import king.james.bible.android.view.item.BookmarksBookRelativeLayout;
import king.james.bible.android.view.listener.SwipeDetector;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public abstract class BaseBookSpanFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, DeleteHandler {

    protected LinearLayout noEntries;
    protected ListView mListView;
    protected BiblePreferences mPreferences;
    protected BibleDataBase mBibleDataBase;
    protected BookmarksBookAdapter mAdapter;
    protected FragmentCallbackListener mFragmentCallBackListener;
    protected ViewGroup mContainerView;
    /**
     * Full, sorted model list built by initModelList; search results are filtered from it, and
     * deletes remove from it.
     */
    protected List<BookmarkBook> mBookmarkBooks;
    /**
     * Current search text, never null unless setSearchText passes null; it may be set before the
     * view exists so the search is restored once loading ends.
     */
    protected String mSearchText = "";
    private LinearLayout mSliderLinearLayout;
    private EditText mSearchEditText;
    /**
     * Set to true only when the open animation finishes, and nothing shown sets it back, so once
     * opened the search bar reopens on every later onCreateView.
     */
    private boolean mOpenSearch = false;

    /**
     * Comment id to title and comment id to paragraph models; both stay null until initRootActions
     * runs on its background thread, which is why getParagraphList checks for null.
     */
    private Map<Long, String> mCommentTitleMap;
    private Map<Long,List<Paragraph>> mCommentMap;
    /**
     * Created anew in each initList UI callback and attached as the list's touch listener so
     * onItemClick can tell a swipe from a tap.
     */
    private SwipeDetector swipeDetector;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mPreferences = BiblePreferences.getInstance();
        mPreferences.restore();
        // Night mode picks the dark variant of the same shell layout.
        final View v = inflater.inflate(mPreferences.isNightMode() ? R.layout.activity_bookspan_n : R.layout.activity_bookspan, null);
        ProgressDialog.showProgressDialog(getActivity());
        initToolbar(v);
        // The subclass layout is inflated without a parent, its own action bar is removed because
        // the shell supplies the toolbar, and only then is it placed in the shell's container.
        mContainerView = (ViewGroup) inflater.inflate(getViewResId(), null);
        final View actionBar = mContainerView.findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setVisibility(View.GONE);
            mContainerView.removeView(actionBar);
        }
        final FrameLayout listContainer = v.findViewById(R.id.container);
        listContainer.addView(mContainerView);
        // noEntries and mListView are read by initList and postUpdateModels but never assigned in
        // this class, so mapViews is where they must be bound.
        mapViews(mContainerView);
        // Database reads run off the UI thread; the progress dialog shown above stays up until
        // initRootActionsView hides it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initRootActions();
            }
        }).start();
        PowerManagerService.getInstance().start();
        // Reopens the search bar at once if the previous instance had it open, as saved by onPause
        // or onConfigurationChanged.
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().getBooleanExtra("open_search", false)) {
                openSearch();
            }
        }
    return v ;
}

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        ProgressDialog.hideProgressDialog();
        super.onConfigurationChanged(newConfig);
        // Stores the open state so that a recreated fragment finds it in onCreateView.
        getActivity().getIntent().putExtra("open_search", mOpenSearch);
    }

    @Override
    public void onPause() {
        getActivity().getIntent().putExtra("open_search", mOpenSearch);
        super.onPause();
    }

    private void initToolbar(final View view) {
        mSliderLinearLayout = view.findViewById(R.id.span_search_slider);
        mSearchEditText = view.findViewById(R.id.span_page_search_text);
        final View backBtn = view.findViewById(R.id.span_page_back_btn);
        backBtn.setOnClickListener(this);
        final View searchBtn = view.findViewById(R.id.span_page_search_btn);
        searchBtn.setOnClickListener(this);
        final TextView title = view.findViewById(R.id.actionbar_title_text);
        title.setText(getToolbarTitleResId());
    }



    /**
     * Runs on a worker thread, so it touches no views itself and posts the view work with
     * runOnUiThread.
     */
    protected void initRootActions() {
        mBibleDataBase = BibleDataBase.getInstance();
        final List<BookSpan> bookSpans = getBookSpanList();
        mCommentTitleMap = new HashMap<Long, String>();
        mCommentMap = new HashMap<Long, List<Paragraph>>();
        // Deduplicating ids means each comment is read once; spans on comments 7, 7 and 9 give two
        // reads, not three.
        final Set<Long> commentIds = new HashSet<Long>();
        for (final BookSpan bookSpan : bookSpans) {
            commentIds.add(bookSpan.getCommentId());
        }
        final List<Long> commentIdList = new ArrayList<Long>(commentIds);
        for (final Long commentId : commentIdList) {
            final Comment comment = mBibleDataBase.readCommentById(commentId);
            mCommentTitleMap.put(commentId, comment.getTitle());
            // Paragraph models are cached per comment so that getParagraphList needs no further
            // database access.
            mCommentMap.put(commentId, ParagraphBuilder.createModels(comment, 0L));
        }
        // Models are built before the activity check, so the fields are filled even if the
        // fragment has been detached meanwhile.
        initModelList(bookSpans);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initRootActionsView();
            }
        });
    }

    protected void initRootActionsView() {
        // On this first pass no adapter exists yet, so this returns at once; the adapter comes
        // from initList, reached through makeSearch.
        postUpdateModels();
        initActions();
        ProgressDialog.hideProgressDialog();
        // With saved text, the bar opens and the box is filled before the TextWatcher below is
        // added, so setText does not fire a second filter; the plain call after it shows the full
        // list when the text is empty.
        makeSearch();
        makeSearch(mSearchText);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mSearchText = s.toString();
                if (mSearchText.length() < 1) {
                    mSearchText = "";
                }
                makeSearch(mSearchText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    protected abstract void mapViews(View containerView);

    protected void initActions() {
    }

    protected abstract List<BookSpan> getBookSpanList();

    protected abstract int getToolbarTitleResId();

    protected abstract int getDeleteTextResId();

    protected abstract String getText(BookSpan bookSpan);

    protected abstract int getViewResId();

    // "Intro." titles are shown as is, any other title gets a leading space.
    protected String getTitle(BookSpan bookSpan) {
        String commentTitle = "";
        String mergeText = "";
        // An id with no cached title yields an empty string.
        if (mCommentTitleMap.containsKey(bookSpan.getCommentId())) {
            final String title = mCommentTitleMap.get(bookSpan.getCommentId());
            if (!title.equals("Intro.")) {
                mergeText = " " + title;
            }
            if (mergeText.isEmpty()) {
                commentTitle = title;
            }

        }
        return commentTitle + mergeText;
    }

    /**
     * Returns a fresh empty list for unknown ids or before loading ends, never null.
     */
    protected List<Paragraph> getParagraphList(long commentId) {
        if (mCommentMap != null && mCommentMap.containsKey(commentId)) {
            return mCommentMap.get(commentId);
        }
        return new ArrayList<Paragraph>();
    }

    /**
     * The passed list is either the full list or the filtered one, so "no entries" also shows when
     * a search matches nothing.
     */
    protected void initList(final List<BookmarkBook> bookmarkBooks) {
        if (getActivity() == null) {
            return;
        }
        noEntries.setVisibility(bookmarkBooks.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        // The adapter is built in the background and attached in the UI callback; if building
        // throws, mAdapter keeps its previous value and that is what runInUI attaches.
        ThreadLauncher.runThread(getActivity(), new ThreadListener() {
            @Override
            public void runInBackground() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    mAdapter = new BookmarksBookAdapter(getActivity(), bookmarkBooks, getDeleteTextResId(), BaseBookSpanFragment.this);
                } catch (final Exception e) {
                }
            }

            @Override
            public void runInUI() {
                if (getActivity() == null) {
                    return;
                }
                if (mAdapter != null) {
                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemLongClickListener(BaseBookSpanFragment.this);
                    mListView.setOnItemClickListener(BaseBookSpanFragment.this);
                    // Listeners are set only once an adapter exists, so swipeDetector is non-null
                    // whenever a row can be clicked.
                    swipeDetector = new SwipeDetector();
                    mListView.setOnTouchListener(swipeDetector);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected void initModelList(final List<BookSpan> bookSpans) {
        mBookmarkBooks = new ArrayList<BookmarkBook>();
        for (BookSpan bookSpan : bookSpans) {
            mBookmarkBooks.add(createModel(bookSpan));
        }
        // Order comes entirely from BookmarkBookComparator; search results keep this order because
        // filtering walks the list in sequence.
        sortModelList(mBookmarkBooks);
    }

    protected void sortModelList(final List<BookmarkBook> models) {
		Collections.sort(models, new BookmarkBookComparator());
	}
    protected BookmarkBook createModel(BookSpan bookSpan) {
        BookmarkBook bookmarkBook = new BookmarkBook();
        bookmarkBook.setBookSpan(bookSpan);
        bookmarkBook.setText(getText(bookSpan));
        final String title = getTitle(bookSpan);
        bookmarkBook.setTitle(title);
        // Title keeps the plain text used for matching, while titleView is what is displayed and
        // gets bold markup during a search.
        bookmarkBook.setTitleView(title);
        return bookmarkBook;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragmentCallbackListener; any other activity makes
            // attach fail with a ClassCastException.
            mFragmentCallBackListener = (FragmentCallbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.span_page_back_btn:
                ScreenUtil.hideKeyboard(getActivity());
                getActivity().onBackPressed();
                break;
            case R.id.span_page_search_btn:
                openSearch();
                break;
        }
        // Runs on every click, including clicks on views that neither case handles.
        PowerManagerService.getInstance().start();
    }

    private void openSearch() {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSliderLinearLayout.getLayoutParams();
        // Slides the bar in by animating its right margin from the current value to 5 over 500 ms,
        // relaying out each frame; for example 300 falls to 5.
        ValueAnimator anim = ValueAnimator.ofInt(params.rightMargin, 5);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.rightMargin = (Integer) valueAnimator.getAnimatedValue();
                mSliderLinearLayout.requestLayout();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Focus and keyboard wait for the animation to end so the box is in place first.
                mOpenSearch = true;
                if(mSearchEditText != null) {
                    mSearchEditText.requestFocus();
                    ScreenUtil.showKeyboard(mSearchEditText);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's search action is consumed; returning false for others leaves their
        // default handling to the system.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            makeSearch(mSearchEditText.getText().toString());
            handled = true;
        }
        return handled;
    }

    /**
     * Restores a saved search: opens the bar, fills the box with the caret at the end, then
     * filters.
     */
    protected void makeSearch() {
        if (mSearchText != null && !mSearchText.isEmpty()) {
            openSearch();
            mSearchEditText.setText(mSearchText);
            mSearchEditText.setSelection(mSearchEditText.getText().length());
            makeSearch(mSearchText);
        }
    }

    /**
     * Overridable source for filtering; by default the full model list.
     */
    protected List<BookmarkBook> getSearchModels() {
        return mBookmarkBooks;
    }

    protected void makeSearch(String text) {
        List<BookmarkBook> models = getSearchModels();
        // An empty query clears bold markup from every model and shows the full list.
        if (text == null || text.isEmpty()) {
            for (BookmarkBook bookmarkBook : models) {
                bookmarkBook.setTitleView(bookmarkBook.getTitle());
            }
            initList(models);
            return;
        }
        List<BookmarkBook> searchModels = new ArrayList<BookmarkBook>();
        for (BookmarkBook bookmarkBook : models) {
            // Matching is a case-insensitive substring test on the title only: query "ps" matches
            // " Psalm 1" and " Lamps" but not "Intro.".
            if (bookmarkBook.getTitle().toLowerCase().contains(text.toLowerCase())) {
                // Models that fail the test keep their previous titleView, but they are not shown
                // until the next empty query resets them.
                bookmarkBook.setTitleView(AppUtils.replaceOnBoldSearch(bookmarkBook.getTitle(), bookmarkBook.getTitle(), text, "<b>"+text+"</b>"));
                searchModels.add(bookmarkBook);
            }
        }

        initList(searchModels);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, final long id) {
        // Returning true consumes the long press so onItemClick does not also fire for it.
        prepareItemViewForDelete(position, view);
        return true;
    }

    private void prepareItemViewForDelete(int position, View view) {
        final BookmarksBookRelativeLayout itemLayout = (BookmarksBookRelativeLayout) view;
        itemLayout.showDeleteView();
        // The flag is set on the model at that adapter position, so the row stays in delete mode
        // when views are recycled.
        mAdapter.getModel(position).setDeleteMode(true);
        PowerManagerService.getInstance().start();
    }

    @Override
    public void onDelete(final BookmarksBookRelativeLayout itemView) {
        // The span is removed from the database first, then from the in-memory list. Every
        // remaining row leaves delete mode, so only one row is ever left showing its delete view.
        // While a search filters the list, the filtered rows are built again without it.
        mBibleDataBase.deleteBookSpan(itemView.getModel().getBookSpan().getId(), itemView.getModel().getBookSpan().getCommentId());
        mBookmarkBooks.remove(itemView.getModel());
        for (final BookmarkBook model : mBookmarkBooks) {
            model.setDeleteMode(false);
        }
        if (mSearchText.isEmpty()) {
            postUpdateModels();
        } else {
            makeSearch(mSearchText);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A swipe on a row opens its delete view instead of navigating.
        if(swipeDetector.swipeDetected()){
            prepareItemViewForDelete(position, view);
            return;
        }
        if (mFragmentCallBackListener == null) {
            return;
        }
        PowerManagerService.getInstance().start();
        final BookmarksBookRelativeLayout itemLayout = (BookmarksBookRelativeLayout) view;
        final BookmarkBook bookmarkBook = itemLayout.getModel();
        ScreenUtil.hideKeyboard(getActivity());
        // chapterIndex is the span's stored position and commentIndex comes from the database;
        // both go into FragmentCallBackModel with the span's chapter root and chapter ids.
        int chapterIndex = bookmarkBook.getBookSpan().getPosition();
        int commentIndex = mBibleDataBase.readCommentPosition(bookmarkBook.getBookSpan().getCommentId());
        long bibleBookId = bookmarkBook.getBookSpan().getChapterRootId();
        long bibleChapterId = bookmarkBook.getBookSpan().getChapterId();
        // The start position is shifted down by one, so a stored start of 1 becomes 0.
        int selStart = bookmarkBook.getBookSpan().getStartPosition() - 1;
        FragmentCallBackModel fragmentCallBackModel = new FragmentCallBackModel(bibleBookId, bibleChapterId, commentIndex, chapterIndex);
        fragmentCallBackModel.setAnimShow(true);
        fragmentCallBackModel.setScrollToNote(isScrollToNote());
        if(fragmentCallBackModel.isScrollToNote()){
            fragmentCallBackModel.setNoteId(bookmarkBook.getBookSpan().getId());
        }
        fragmentCallBackModel.setSelStart(selStart);
        // This fragment is popped with a back press before the result reaches the host, so the
        // host handles it from the screen below.
        getActivity().onBackPressed();
        if (mFragmentCallBackListener == null) {
            return;
        }
        mFragmentCallBackListener.onFragmentResultOk(fragmentCallBackModel);
    }

    /**
     * Subclasses return true to make the reader scroll to this span's note, whose id is then put
     * in the callback model.
     */
    protected boolean isScrollToNote() {
        return false;
    }

    /**
     * Visibility follows the full list, not the search result, so a filter that matches nothing
     * still shows the list view here.
     */
    protected void postUpdateModels() {
        if (mAdapter == null) {
            return;
        }
        noEntries.setVisibility(mBookmarkBooks.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        mListView.setVisibility(mBookmarkBooks.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // Invalidating and then notifying makes the list drop and rebuild its rows, so models
        // changed in place, such as delete mode cleared by onDelete, are drawn again.
        mAdapter.notifyDataSetInvalidated();
        mAdapter.notifyDataSetChanged();
    }

    public String getSearchText() {
        return mSearchText;
    }

    /**
     * Setting this before onCreateView makes initRootActionsView reopen the search bar with the
     * text and filter by it.
     */
    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }
}
