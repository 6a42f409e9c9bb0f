/*
 * Shows one devotional entry, read from the database by pager position, as a vertical stack of
 * paragraph views inside a scroll view that is filled lazily. A background load reads preferences,
 * the database and the entry. initUI then runs on the UI thread, builds one holder per paragraph
 * and fills only the first. Further paragraphs are filled as the reader nears the end of the
 * filled content. Scroll positions travel as a PositionReturn (index of the last passed child plus
 * a fraction of the next child's height), converted to and from pixels by summing child heights. A
 * Timer-driven lock disables user scrolling for set periods around programmatic moves, and
 * main-thread EventBus events refresh holders, settings and which page is active.
 */
package king.james.bible.android.fragment.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import king.james.bible.android.adapter.holder.ParagraphViewHolder;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.SharePageDialog;
import king.james.bible.android.event.BookPageSelectedEvent;
import king.james.bible.android.event.CloseNoteDialogEvent;
import king.james.bible.android.event.DrawerOpenEvent;
import king.james.bible.android.event.UpdateHolderEvent;
import king.james.bible.android.event.UpdatePageBySettingsChangeEvent;
import king.james.bible.android.holder.BookPageHeaderHolder;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.navigation.BookPageScrollModel;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.ThreadLauncher;
import king.james.bible.android.utils.builder.ParagraphBuilder;
import king.james.bible.android.utils.listener.ThreadListener;
import king.james.bible.android.view.PageScrollView;
import king.james.bible.android.view.animator.ScreenSlidePageBackgroundAnimator;
import king.james.bible.android.view.builder.BookParagraphBuilder;
import king.james.bible.android.view.builder.BookScrollBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class BookPageFragment extends Fragment {

	private LinearLayout pageLinearLayout;
	private PageScrollView pageScrollView;
	private ProgressBar pbList;
	/**
	 * Entry being shown; replaced by updateFragment and cleared in onDestroy.
	 */
	private Comment mComment;

	private BookParagraphBuilder mBookParagraphBuilder;
	private BookPageHeaderHolder headerHolder;
	/**
	 * Id of the entry's root parent chapter, set as a side effect of getModel and used when
	 * splitting the entry into paragraphs and for the header.
	 */
	private long rootChapterId;
	/**
	 * HTML anchor built by getModel only for entries whose title contains "Verse"; stays null
	 * otherwise.
	 */
	private String linkText;
	private BookUrl bookUrl;
	private List<Paragraph> mParagraphList;
	private String searchText = "";
	private boolean exactPhrase;
	private Timer mTimer;

	private int mPagerPosition;
	private BiblePreferences preferences;
	private BibleDataBase bibleDB;
	/**
	 * Holders keyed by child index. Children 0 to mAddedParagraph-1 are the filled ones; the rest
	 * were created without a paragraph.
	 */
	private Map<Integer, ParagraphViewHolder> mParagraphViewHolders;
	private int mAddedParagraph = 0;
	private PageScrollView.OnScrollListener mOnScrollListener;

	/**
	 * Lets each new timer skip its immediate first tick.
	 */
	private boolean firstExecute = true;
    private boolean mActiveFragment = false;
    /**
     * Set once the active page has been snapped back from header height to 0; reset when the page
     * stops being active.
     */
    private boolean mScrollHeader = false;

    private ScrollHandler mScrollHandler = new ScrollHandler() {
        @Override
        public float getOffsetCoefficient(int position) {
            int height = 0;
            for (int i = 0; i < position; i++) {
                height += pageLinearLayout.getChildAt(i).getHeight();
            }

            return ((float) (pageScrollView.getScrollY() - height)) / pageLinearLayout.getChildAt(position).getHeight();
        }

        @Override
        public PositionReturn getPositionReturn() {
            return getFirstVisibleItemPositionBook();
        }
    };

	public interface ScrollHandler{
		float getOffsetCoefficient(int position);
		PositionReturn getPositionReturn();
	}

    public long getRootChapterId() {
        return rootChapterId;
    }

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_page, null);
		mapViews(view);
		
		// Unregistered in onDestroyView, so events reach this fragment only while its view exists.
		EventBus.getDefault().register(this);

		initActions();
		
		return view;
	}

    private void showProgress() {
		pbList.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
		pbList.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
        // Holders built after the view is recreated get an empty search text unless setSearchText
        // is called again.
        searchText = "";
		EventBus.getDefault().unregister(this);
		
		super.onDestroyView();
	}

	private void mapViews(View view) {
		pbList = view.findViewById(R.id.pbList);

		// The progress bar stays visible until the delayed runnable in setScrollListener or
		// scroll() hides it.
		showProgress();

        mBookParagraphBuilder = new BookParagraphBuilder(getActivity());

		pageLinearLayout = view.findViewById(R.id.pageLinearLayout);
		pageScrollView = view.findViewById(R.id.pageScrollView);
        RelativeLayout pageHeader = view.findViewById(R.id.pageHeader);
        headerHolder = new BookPageHeaderHolder(pageHeader, getActivity().getFragmentManager(), new BookPageHeaderHolder.HeaderBookPageListener() {
            @Override
            public void onShareClick() {
                sharePage();
            }
        });
	}

    private void sharePage(){
        try{
            SharePageDialog dialog = new SharePageDialog();
            // Any exception, such as an entry that has not loaded yet, is swallowed, so no dialog
            // appears.
            dialog.initData(bibleDB.readCommentTitleByPosition(mPagerPosition), mComment.getText());
            dialog.show(getActivity().getFragmentManager(), "");
        }catch (final Exception e){}
    }

	private void initActions() {
		if (getActivity() == null) {
			return;
		}

		loadModels();
	}

	/**
	 * Database work runs off the main thread. initUI relies on preferences, bibleDB and mComment,
	 * so it runs only in runInUI, after they are set.
	 */
	private void loadModels() {
		ThreadLauncher.runThread(getActivity(), new ThreadListener() {

			@Override
			public void runInBackground() {
                preferences = BiblePreferences.getInstance();
                preferences.restore();

				bibleDB = BibleDataBase.getInstance();
				// getModel also sets rootChapterId, bookUrl and linkText.
				mComment = getModel();
			}

			@Override
			public void runInUI() {
				// The fragment may have detached while the background work ran.
				if (getActivity() == null) {
					return;
				}
				initUI();
			}
		});

	}

	private void initUI() {
        BookScrollBuilder.prepareScrollView(pageScrollView, !preferences.isNightMode());

		initList();

		if (linkText == null) {
			getModel();
		}

        headerHolder.initHeader(mComment, rootChapterId);

		headerHolder.initLinkView(bookUrl, linkText, mPagerPosition);
        pageScrollView.setScrollY(0);

		setScrollListener();
	}

	private void setScrollListener() {
		// Taken right after initUI reset the scroll to 0. It is restored 500 ms later, once one
		// more paragraph has been filled.
		final int value = pageScrollView.getScrollY();
		// Keeps the user from scrolling for 1300 ms while the first paragraphs lay out.
		lockScroll(1300);

		pageScrollView.setScrollListener(mOnScrollListener);

		pageScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getActivity() == null){
					return;
				}

				loadNext();
				pageScrollView.setScrollY(value);
				hideProgress();
			}
		}, 500);
	}


	

	private void initList() {
		// With no entry the list stays null, and loadNext checks for that.
		if(mComment == null)
			return;

        mParagraphList = ParagraphBuilder.createModels(mComment, rootChapterId);
        mParagraphViewHolders = new ArrayMap<>();

        // only the first paragraph is filled now, the rest are loaded while scrolling
        for (int i = 0; i < mParagraphList.size(); i++) {
            if(i < 1){
                pageLinearLayout.addView(getItemView(mParagraphList.get(i), i));
				mAddedParagraph++;
            }else {
                pageLinearLayout.addView(getItemView(null, i));
            }
        }

		mOnScrollListener = new PageScrollView.OnScrollListener() {
			@Override
			public void onScrollChanged(PageScrollView view, int l, int t, int oldl, int oldt) {
				scrollChanged(view, t);
			}

			@Override
			public void onEndScroll(PageScrollView view) {

			}
		};
	}

	/**
	 * While locked, the view is pinned to the lock position. An inactive page is held at the top
	 * and fills one paragraph per event. The active page snaps back to 0 once, when the offset
	 * first equals the header height. Otherwise a paragraph is filled when less than two default
	 * item heights of filled content remain below the offset. For example, with 1000 px filled, a
	 * default item height of 150 and t 750, 250 < 300, so loadNext runs.
	 */
	private void scrollChanged(PageScrollView view, int t) {
		if(!view.isEnableScrolling()){
			view.setScrollY(view.getLockPositionY());
			return;
		}

        if(!mActiveFragment){
            view.setScrollY(0);
			loadNext();
			return;
        }else if(!mScrollHeader && t == headerHolder.getHeight()){
            mScrollHeader = true;
            view.setScrollY(0);
            return;
        }

		if(getTotalLoadHeight() - t < mBookParagraphBuilder.getItemDefHeight() * 2){
			loadNext();
		}
	}

	/**
	 * Sums the heights of the filled children only; it relies on a child existing for every filled
	 * index.
	 */
	private int getTotalLoadHeight(){
		int height = 0;
		for (int i = 0; i < mAddedParagraph; i++) {
			height += pageLinearLayout.getChildAt(i).getHeight();
		}

		return height;
	}

	private void loadNext(){
		loadNext(1);
	}

	/**
	 * Fills up to `add` more holders starting at mAddedParagraph, clamped to the list size. With 5
	 * paragraphs, 4 filled and add 3, last becomes 5 and one holder is filled. It needs a holder
	 * for every index, which initList creates.
	 */
	private void loadNext(int add){
        if(mParagraphList == null || mParagraphList.size() == mAddedParagraph)
            return;

        int last = mAddedParagraph + add;

        if(last > mParagraphList.size()){
            last = mParagraphList.size();
        }

		for (int i = mAddedParagraph; i < last; i++) {
			mParagraphViewHolders.get(i).updateView(mParagraphList.get(i));
		}

		mAddedParagraph = last;
	}

	private View getItemView(Paragraph paragraph, int i) {
		// A null paragraph gives an unfilled holder that loadNext later fills through updateView.
		ParagraphViewHolder holder = mBookParagraphBuilder.getParagraphItemHolder(paragraph, i, mPagerPosition, searchText, exactPhrase, getActivity().getFragmentManager());
		holder.setScrollHandler(mScrollHandler);
		
		mParagraphViewHolders.put(i, holder);
		
		return holder.itemView;
	}
	
	/**
	 * Rereads and re-splits the whole entry, but replaces only the paragraph at `position` and
	 * refreshes that holder with an empty search text. `position` must be a valid index in both
	 * the new and the stored list.
	 */
	public void updateFragment(int position) {
		mComment = getModel();

        if(mComment == null)
            return;
		List<Paragraph> list = ParagraphBuilder.createModels(mComment, rootChapterId);
		mParagraphList.set(position, list.get(position));
		mParagraphViewHolders.get(position).updateView(mParagraphList.get(position), "");
	}

	public void setPagerPosition(final int position) {
		this.mPagerPosition = position;
	}

    public void setSearchText(String searchText, boolean exactPhrase) {
		this.searchText = searchText;
		this.exactPhrase = exactPhrase;
	}

    public void setActiveFragment(boolean active) {
		mActiveFragment = active;
	}

	/**
	 * Returns null when the entry or its root parent is missing, or when the parent lookup throws.
	 * For a title such as "Verses 3-5", removing "Verse", spaces and every "s" leaves "3-5", and
	 * positions become ["3","5"]. With toolbar title "Genesis 1" and parent title "Genesis", the
	 * chapter number is "1" and rword is "Genesis 1:3-5".
	 */
	private Comment getModel() {
		Comment model = BibleDataBase.getInstance().readCommentByPosition(mPagerPosition);

		if(model == null){
			return null;
		}

		CChapter parent;
		try{
			parent = BibleDataBase.getInstance().readRootParentByPosition(mPagerPosition);
		}catch (Exception e){return null;}

		if(parent == null)
			return null;

		rootChapterId = parent.getId();
		
		if (model.getTitle().contains("Verse") && parent != null) {
			bookUrl = new BookUrl();
			bookUrl.setChapter(parent.getTitle());
			bookUrl.setChapterNum(parent.getToolbarTitle().replace(parent.getTitle(), "").replace(" ", ""));
			String positionString = model.getTitle().replace("Verse", "").replace(" ", "").replace("s", "");
			String[] positions = positionString.replace("-", ",").split(",");
			bookUrl.setPositions(positions);
			String rword = parent.getToolbarTitle() + ":" + positionString;
			bookUrl.setRword(rword);
			linkText = "<a href='activity-run://aah?'>" + rword + "</a><br/>";
		}

		return model;
	}

	/**
	 * Finds the first child whose cumulative bottom reaches scrollY and returns the index before
	 * it, so -1 means the first child is still visible. The fraction is how far scrollY lies into
	 * the following child. With heights 100, 200 and 300 and scrollY 250, the loop stops at i=1,
	 * giving position 0 and childHeight 100, then 150/200 = 0.75. Any exception yields (0, 0).
	 */
	public PositionReturn getFirstVisibleItemPositionBook() {
		if(pageScrollView == null || pageScrollView == null)
			return null;
		
		try {
			// Scrolling is enabled while measuring; lockScroll below disables it again for 300 ms.
			pageScrollView.setEnableScrolling(true, pageScrollView.getScrollY());

			int position = pageLinearLayout.getChildCount() < 1 ? -1 : 0;
			float offsetCoefficient = 0;
			int childHeight = 0;
			
			for (int i = 0; i < pageLinearLayout.getChildCount(); i++) {
				childHeight += pageLinearLayout.getChildAt(i).getHeight();
				if (childHeight >= pageScrollView.getScrollY()) {
					position = i - 1;
					childHeight -= pageLinearLayout.getChildAt(i).getHeight();
					break;
				}
			}

			lockScroll();

			int scrolled = pageScrollView.getScrollY() - childHeight;
			if(scrolled > 0 && pageLinearLayout != null && pageLinearLayout.getChildAt(position + 1) != null){
				offsetCoefficient = ((float)scrolled) / pageLinearLayout.getChildAt(position + 1).getHeight();
			}
			return new PositionReturn(position, offsetCoefficient);
		} catch (Exception e) {
		}
		
		return new PositionReturn(0, 0);
	}

	private void lockScroll() {
		lockScroll(300);
	}

	/**
	 * Public entry to a 1811 ms lock.
	 */
	public void lockScrollByEmptyPosition() {
		lockScroll(1811);
	}

	/**
	 * Replaces any running timer. It repeats every `delay` ms from 0, and its first run is
	 * skipped, so scrolling is re-enabled about `delay` ms later on the timer thread, after which
	 * the timer stops itself.
	 */
	public synchronized void startTimer(long delay) {
		stopTimer();

		firstExecute = true;
		mTimer = new Timer();

		// the first tick fires immediately and is skipped, scrolling is unlocked on the second one
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}

				if(firstExecute){
					firstExecute = false;
					return;
				}

				stopTimer();

				// onDestroy may clear the field on the main thread meanwhile
				PageScrollView scrollView = pageScrollView;
				if (getActivity() == null || scrollView == null) {
					return;
				}
				scrollView.setEnableScrolling(true, scrollView.getScrollY());
			}
		}, 0, delay);
	}

	private synchronized void stopTimer() {
		if(mTimer != null){
			mTimer.cancel();
		}
		mTimer = null;
	}

	/**
	 * Cancels any pending timer and enables scrolling at once.
	 */
	private void unlockScroll() {
		stopTimer();

		if (getActivity() == null) {
			return;
		}
		pageScrollView.setEnableScrolling(true, pageScrollView.getScrollY());
	}

	/**
	 * Records the current Y as the lock position, which scrollChanged pins the view to, then
	 * re-enables scrolling after lockTime. Does nothing when the fragment is detached.
	 */
	private void lockScroll(long lockTime) {
		if (getActivity() == null) {
			return;
		}
		
		pageScrollView.setEnableScrolling(false, pageScrollView.getScrollY());
		startTimer(lockTime);
	}

	public void scrollToPosition(final BookPageScrollModel scrollModel) {
		if (getActivity() == null) {
			return;
		}

		// Scrolls only once at least two paragraphs beyond the target index are filled. Otherwise
		// it fills the missing ones and retries after 300 ms, repeating until enough are filled or
		// the list runs out (or there is none).
		if (scrollModel.getPositionReturn().getLastFullLoadPosition() + 2 <= mAddedParagraph) {
			// The 650 ms runnable fires after this 500 ms lock, and unlockScroll also cancels the
			// timer if it is still pending.
			lockScroll(500);

			pageScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					unlockScroll();
					scroll(scrollModel);

				}
			}, 650);
		} else if (mParagraphList != null && mAddedParagraph < mParagraphList.size()) {
			// For a target index of 4 with 3 filled, this fills 3 more (indices 3 to 5), making 6
			// = 4 + 2.
			loadNext(scrollModel.getPositionReturn().getLastFullLoadPosition() + 2 - mAddedParagraph);
			pageScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToPosition(scrollModel);
				}
			}, 300);
		}

	}

	/**
	 * After the model's delay, converts the position to a pixel offset and scrolls there. It can
	 * then animate the target child (position + 1), or keep scrolling locked at that offset and
	 * open the note dialog of that child's holder with its current offset fraction.
	 */
	private void scroll(final BookPageScrollModel scrollModel) {
		if (getActivity() == null || getActivity().isFinishing() || pageScrollView == null) {
			return;
		}
		
		final int position = scrollModel.getPositionReturn().getLastFullLoadPosition();
		final float offset = scrollModel.getPositionReturn().getOffsetCoefficient();

		pageScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				
				int scrollY = getScrollYByPosition(position, offset);

				pageScrollView.setScrollY(scrollY);
                hideProgress();

				if(scrollModel.isAnimShow()) {
                    new ScreenSlidePageBackgroundAnimator(pageLinearLayout.getChildAt(position + 1)).start();
                }

                if(scrollModel.isScrollToNote()) {
                    // Stays disabled until a CloseNoteDialogEvent starts a 1000 ms lock, whose
                    // timer re-enables scrolling.
                    pageScrollView.setEnableScrolling(false, scrollY);
                    mParagraphViewHolders.get(position + 1).openNoteDialog(scrollModel.getNoteId(), mScrollHandler.getOffsetCoefficient(position + 1));
                }
			}
		}, scrollModel.getDelay());
	}

	/**
	 * Inverse of getFirstVisibleItemPositionBook: sums children 0 to position and adds the
	 * fraction of child position + 1. With heights 100 and 200, position 0 and offset 0.75, this
	 * gives 100 + 150 = 250. With no next child the offset part is 0, and position -1 gives only
	 * the offset.
	 */
	private int getScrollYByPosition(int position, float offset) {
		int scroll = 0;
		
		for (int i = 0; i <= position; i++) {
			scroll += pageLinearLayout.getChildAt(i).getHeight();
		}

		int offsetHeight = 0;

		try {
			offsetHeight = (int) (pageLinearLayout.getChildAt(position + 1).getHeight() * offset);
		} catch (Exception e) {
		}

		return scroll + offsetHeight;
	}

	@Override
	public void onDestroy() {
		// Stops the timer before the views are released below.
		stopTimer();
		if(pageLinearLayout.getChildCount() > 0)
			mParagraphViewHolders.get(0).closeDialog();
		mBookParagraphBuilder.destroy();
		pageLinearLayout.removeAllViews();
		pageLinearLayout = null;
		pageScrollView = null;

		if(mParagraphList != null){
			mParagraphList.clear();
		}
		mParagraphList = null;

		if(mComment != null){
			mComment.getBookSpanPositionMap().clear();
			mComment.setText(null);
		}
		mComment = null;

		super.onDestroy();

		System.gc();
	}

	public PositionReturn getPositionSearch() {
		return mBookParagraphBuilder.getPositionSearch(mParagraphList, searchText, pageLinearLayout.getWidth(), exactPhrase, getActivity().getFragmentManager());
	}

	/**
	 * Returns the passed index `id`, so the span lies in paragraph id + 1, which is the paragraph
	 * measured here. Any failure leaves the coefficient at 0.
	 */
	public PositionReturn getPositionBookSpan(int id, int position) {
		float coefficient = 0f;

		try{
		     coefficient =
				mBookParagraphBuilder.getSearchOffsetCoefficient(mParagraphList.get(id + 1).getText(),
                        position, pageLinearLayout.getWidth(), exactPhrase, getActivity().getFragmentManager());
        }catch (Exception e){}

		return new PositionReturn(id, coefficient);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UpdateHolderEvent event) {
        if(getActivity() == null)
            return;

		if(mPagerPosition != event.getPagePosition())
			return;

        // Only the page named by the event refreshes; it locks scrolling for 1000 ms first.
        lockScroll(1000);
		updateFragment(event.getPosition());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DrawerOpenEvent event) {
		hideTextSelection();
	}

	private void hideTextSelection() {
		if (getActivity() == null) {
			return;
		}

		if (mParagraphViewHolders == null || mParagraphViewHolders.isEmpty()) {
			return;
		}

		for (ParagraphViewHolder holder : mParagraphViewHolders.values()) {
			holder.hideTextSelection();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BookPageSelectedEvent event) {
		if (getActivity() == null) {
			return;
		}

        if(mComment == null) {
            return;
        }

        // Every page refreshes its header bookmark state, selected or not.
        headerHolder.setIdRoot(bibleDB.getBookSpanRoot(mComment.getId()));
        headerHolder.initBookmarkImage();

		if (event.getPosition() == mPagerPosition) {
			mActiveFragment = true;
            // Going to 1 and then 0 fires onScrollChanged even when the view is already at 0, so
            // scrollChanged runs as the active page.
            pageScrollView.setScrollY(1);
			pageScrollView.setScrollY(0);
		} else {
            mActiveFragment = false;
			// Reset so the header snap happens again when this page is selected later.
			mScrollHeader = false;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CloseNoteDialogEvent event) {
		lockScroll(1000);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UpdatePageBySettingsChangeEvent event) {
		if(mParagraphViewHolders == null)
			return;

		for (ParagraphViewHolder holder : mParagraphViewHolders.values()) {
			holder.updateView();
		}

        if(headerHolder != null)
            headerHolder.invalidate();
	}
}
