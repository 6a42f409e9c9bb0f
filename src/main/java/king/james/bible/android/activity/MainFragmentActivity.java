/*
 * Runs the reading screen in one of two modes fixed by initPager: Bible chapters or devotional
 * readings, both counted and built from BibleDataBase through PagesAdapter. Preferences hold the
 * mode and each mode's current page, and the page is saved on every page change. Other screens go
 * onto the fragment back stack through showScreen; onBackStackChanged hides the pager while any
 * screen is open and rebuilds all pages once the last one closes. Results come back through
 * onFragmentResultOk, either called directly or from EventBus events. It switches to devotional
 * mode, stores the search for the target page, rebuilds the pages and scrolls once that page has
 * loaded.
 */
package king.james.bible.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import billing.BillingService;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.db.service.DailyReadingDataService;
import king.james.bible.android.dialog.BookDialog;
import king.james.bible.android.dialog.StartPlanDialog;
import king.james.bible.android.event.BookPageSelectedEvent;
import king.james.bible.android.event.ContentsMainBackEvent;
import king.james.bible.android.event.DrawerOpenEvent;
import king.james.bible.android.event.OpenBookBibleEvent;
import king.james.bible.android.event.OpenFromContents3Event;
import king.james.bible.android.event.UpdateMainFragmentEvent;
import king.james.bible.android.fragment.BiblePageFragment;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.fragment.book.BookPageFragment;
import king.james.bible.android.fragment.book.BookmarksBookFragment;
import king.james.bible.android.fragment.book.ChapterFindFragment;
import king.james.bible.android.fragment.book.ContentsBookMainFragment;
import king.james.bible.android.fragment.book.HighlightsBookFragment;
import king.james.bible.android.fragment.book.NotesBookFragment;
import king.james.bible.android.fragment.book.SettingsBookFragment;
import king.james.bible.android.holder.MenuAppModeHolder;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.PlanMode;
import king.james.bible.android.model.navigation.BookPageScrollModel;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.BiblePreferences.AppMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * The main screen: a pager of readings under a toolbar (menu, contents, search) and a side menu.
 * The other screens open over it on the fragment back stack; back closes them first.
 */
public class MainFragmentActivity extends AppCompatActivity implements FragmentCallbackListener,
        View.OnClickListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Argument key holding a devotional page's pager position; onCreate reads it back after the
     * activity is recreated.
     */
    private static final String PAGE = "page";
    /**
     * Back stack name given only to the contents screen, so onContentSelect can pop up to and
     * including it.
     */
    private static final String CONTENTS = "contents";

    private BiblePreferences preferences;
    private BibleDataBase bibleDB;
    private DrawerLayout drawerLayout;
    private View mainContent;
    private ViewPager viewPager;
    private MenuAppModeHolder menuHolder;
    /**
     * mSearchText, mExactPhrase and mSearchPage hold the last result's search. createPage passes
     * them to the page at mSearchPage each time that page is built again, until the next result
     * replaces them.
     */
    private String mSearchText;
    private boolean mExactPhrase;
    /**
     * -1 matches no page, so no search is passed on before the first result arrives.
     */
    private int mSearchPage = -1;
    /** Builds the pages again, so they show what a closed screen changed (e.g. a deleted note). */
    private final Runnable mRefreshPages = new Runnable() {
        @Override
        public void run() {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    };
    /**
     * Decides which preference field a page change writes, which fragment type createPage builds,
     * which page count is used and how the search button finds its chapter.
     */
    private boolean mBiblePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = BiblePreferences.getInstance();
        // Called before isNightMode() picks the layout and before any other getter below reads the
        // preferences.
        preferences.restore();
        bibleDB = BibleDataBase.getInstance();
        PowerManagerService.getInstance().init(this);
        // Night mode has a layout of its own; the day/night menu item calls recreate() so the
        // switch takes effect.
        setContentView(preferences.isNightMode() ? R.layout.main_activity_n : R.layout.main_activity);

        // Pages brought back by the fragment manager (after recreate()) lose what setPagerPosition set.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Bible pages are passed over; only BookPageFragment carries the PAGE argument that
            // createPage sets.
            if (fragment instanceof BookPageFragment) {
                ((BookPageFragment) fragment).setPagerPosition(fragment.getArguments().getInt(PAGE));
            }
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Posted each time the side menu finishes opening, for any subscriber that needs
                // it.
                EventBus.getDefault().post(new DrawerOpenEvent());
            }
        });
        menuHolder = new MenuAppModeHolder(this, this);
        menuHolder.prepareMenuMode();
        findViewById(R.id.main_menu_btn).setOnClickListener(this);
        findViewById(R.id.main_contents_btn).setOnClickListener(this);
        findViewById(R.id.main_search_btn).setOnClickListener(this);

        mainContent = findViewById(R.id.main_content);
        // After recreation the back stack can already hold a screen, so the pager starts hidden in
        // that case; later changes go through onBackStackChanged.
        mainContent.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.INVISIBLE : View.VISIBLE);
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        viewPager = findViewById(R.id.main_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PowerManagerService.getInstance().start();
                // Uses the mode the pages were built in, not the current preference, so each
                // position is stored under the field of the mode its pages belong to.
                if (mBiblePages) {
                    preferences.setCurrentPageBible(position);
                } else {
                    preferences.setCurrentPageBook(position);
                }
                // Saved on every page change, not only when the screen closes.
                preferences.save();
                EventBus.getDefault().post(new BookPageSelectedEvent(position));
            }
        });
        // Only a fresh start opens today's reading; after recreation, such as the day/night
        // switch, the saved page is kept.
        initPager(savedInstanceState == null);
        // Registered only after the pager exists, because the event handlers below use it;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Sets a new set of pages: today's reading when asked and there is one, else the saved page. */
    private void initPager(boolean today) {
        // the pages keep the mode they were made for until the next initPager
        mBiblePages = !preferences.isDevotional();
        // Example: devotional mode on a fresh start, with getSermonPagePosition() returning 42,
        // opens page 42. A negative value, or Bible mode, leaves -1, and the saved page is used
        // instead.
        int page = today && !mBiblePages ? bibleDB.getSermonPagePosition() : -1;
        ((TextView) findViewById(R.id.main_title)).setText(mBiblePages ? R.string.bible_to_bible : R.string.devotional);
        // Each call installs a new adapter, so mPrimaryPage starts empty and the page count is
        // read again for the new mode.
        viewPager.setAdapter(new PagesAdapter());
        // setCurrentItem is called with false so the pager jumps without the swipe animation; the
        // same holds for the other jumps in this class.
        if (mBiblePages) {
            viewPager.setCurrentItem(preferences.getCurrentPageBible(), false);
        } else {
            viewPager.setCurrentItem(page < 0 ? preferences.getCurrentPageBook() : page, false);
        }
    }

    /** The page at a position: a reading, or in the Bible mode a chapter. */
    private Fragment createPage(int position) {
        if (mBiblePages) {
            return BiblePageFragment.newInstance(position);
        }
        BookPageFragment page = new BookPageFragment();
        // The value given to setPagerPosition does not survive recreation, but the PAGE argument
        // does; onCreate copies it back.
        page.setPagerPosition(position);
        Bundle args = new Bundle();
        args.putInt(PAGE, position);
        page.setArguments(args);
        // Only the target page gets the search; mSearchText stays null until a result arrives.
        if (position == mSearchPage && mSearchText != null) {
            page.setSearchText(mSearchText, mExactPhrase);
        }
        return page;
    }

    /** The number of pages: readings, or in the Bible mode chapters. */
    private int getPageCount() {
        if (mBiblePages) {
            return bibleDB.getBibleChapterCount();
        }
        return bibleDB.getBookTotalPagesCount();
    }

    private class PagesAdapter extends FragmentStatePagerAdapter {
        private Object mPrimaryPage;

        PagesAdapter() {
            // Only the shown page is resumed; the neighbouring pages the pager keeps built stay
            // merely started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        /** Every page is built again on notifyDataSetChanged(). */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // setPrimaryItem is called again for the same page, so the active flags change only
            // when the primary page is a different object.
            if (object == mPrimaryPage) {
                return;
            }
            // Bible pages have no active flag and are left as they are.
            if (mPrimaryPage instanceof BookPageFragment) {
                ((BookPageFragment) mPrimaryPage).setActiveFragment(false);
            }
            if (object instanceof BookPageFragment) {
                ((BookPageFragment) object).setActiveFragment(true);
            }
            mPrimaryPage = object;
        }
    }

    @Override
    public void onClick(View v) {
        PowerManagerService.getInstance().start();
        switch (v.getId()) {
            case R.id.main_menu_btn:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.main_contents_btn:
                showScreen(new ContentsBookMainFragment(), CONTENTS);
                break;
            case R.id.main_search_btn:
                ChapterFindFragment findFragment = new ChapterFindFragment();
                if (mBiblePages) {
                    // a Bible page's rows name its book's root chapter
                    Cursor bibleText = bibleDB.getBibleChapterText(viewPager.getCurrentItem());
                    // The rawQuery cursor is already on its first row, the heading row. A page out
                    // of range gives null, and the search then opens with no chapter set.
                    if (bibleText != null) {
                        findFragment.setChapter(bibleText.getInt(bibleText.getColumnIndexOrThrow("chapter_id")));
                        bibleText.close();
                    }
                } else {
                    Comment comment = bibleDB.readCommentByPosition(viewPager.getCurrentItem());
                    // No reading at that position leaves the search with no chapter set.
                    if (comment != null) {
                        findFragment.setChapter((int) comment.getChapterId());
                    }
                }
                showScreen(findFragment, null);
                break;
            case R.id.menu_bookmarks:
                showScreen(new BookmarksBookFragment(), null);
                break;
            case R.id.menu_highlights:
                showScreen(new HighlightsBookFragment(), null);
                break;
            case R.id.menu_notes:
                showScreen(new NotesBookFragment(), null);
                break;
            case R.id.menu_settings:
                showScreen(new SettingsBookFragment(), null);
                break;
            case R.id.menu_day_night:
                preferences.setNightMode(!preferences.isNightMode());
                preferences.save();
                recreate();
                break;
            case R.id.bibleMode:
                switchMode(AppMode.BIBLE);
                break;
            case R.id.devotionalMode:
                switchMode(AppMode.DEVOTIONAL);
                break;
            case R.id.daily_verses:
                drawerLayout.closeDrawer(GravityCompat.START, false);
                BookDialog dialog = new BookDialog();
                // Read saves these as the devotional place to come back to
                dialog.initData(bibleDB.getDailyVerse(), null, new PositionReturn(
                        preferences.getFirstVisibleItemPositionBook(), preferences.getFirstVisibleLinePositionBook()));
                dialog.setPageCurrent(preferences.getCurrentPageBook());
                // Uses the framework fragment manager, not the support manager that the screens
                // use.
                dialog.show(getFragmentManager(), "");
                break;
            case R.id.daily_reading:
                drawerLayout.closeDrawer(GravityCompat.START, false);
                showStartPlanDialog();
                break;
            case R.id.menu_no_advertising:
                // The no-advertising flag is stored only when billing reports the purchase; the
                // menu is then prepared again to reflect it.
                if (BillingService.getInstance().isPaid()) {
                    preferences.setNoAdvertising(true);
                    preferences.save();
                    menuHolder.prepareMenuMode();
                } else {
                    BibleToast.showShortDurationToast(this, R.string.no_advertising_unpaid);
                }
                break;
            case R.id.menu_feedback:
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                try {
                    startActivity(mail);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            case R.id.shareMenu:
                Intent share = new Intent(Intent.ACTION_SEND);
                // The package name is appended to the app URL string from resources.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.KJB_app_url) + getPackageName());
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getString(R.string.share_app_text_chooser)));
                break;
        }
    }

    private void showStartPlanDialog() {
        final DailyReadingDataService service = new DailyReadingDataService();
        // The plan mode is read once, when the dialog opens, and the listener below keeps using
        // that value.
        final PlanMode planMode = service.getPlanMode(DailyReadingDataService.PLAN_ID);
        StartPlanDialog.show(this, new StartPlanDialog.StartPlanListener() {
            @Override
            public void onSelectStartDay(int day) {
                // Jumps straight to the page index the plan service returns for the chosen day, in
                // whatever mode the pages are in.
                viewPager.setCurrentItem(service.getPlanDayPage(DailyReadingDataService.PLAN_ID, planMode.getId(), day), false);
            }
        }, DailyReadingDataService.PLAN_ID, planMode);
    }

    private void switchMode(AppMode mode) {
        preferences.setAppMode(mode);
        // Picking a mode by hand clears the return-to-mode flag, so back no longer switches modes.
        preferences.setNeedToBackMode(false);
        preferences.save();
        drawerLayout.closeDrawer(GravityCompat.START, false);
        menuHolder.prepareMenuMode();
        // false: opens the saved page of the new mode, not today's reading.
        initPager(false);
    }

    /** Opens a screen over the main one; its own back stack (contents levels) is popped first. */
    private void showScreen(Fragment fragment, String name) {
        drawerLayout.closeDrawer(GravityCompat.START, false);
        // setPrimaryNavigationFragment sends back presses to the screen's child fragment manager
        // first. The name is null for every screen except contents, whose name onContentSelect
        // pops by.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .setPrimaryNavigationFragment(fragment)
                .addToBackStack(name)
                .commit();
    }

    @Override
    public void onBackStackChanged() {
        boolean screenOpen = getSupportFragmentManager().getBackStackEntryCount() > 0;
        mainContent.setVisibility(screenOpen ? View.INVISIBLE : View.VISIBLE);
        if (!screenOpen) {
            // Posted rather than run now, so the rebuild happens after the back stack change
            // completes; onFragmentResultOk cancels the pending post and runs the rebuild
            // directly.
            viewPager.post(mRefreshPages);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open side menu first, before any screen or mode change.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // a mode opened from the other one (a Bible link, a reading on a verse) goes back to it
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && preferences.isNeedToBackMode()) {
            preferences.setNeedToBackMode(false);
            // Switches to the mode opposite the shown pages and opens that mode's saved page.
            preferences.setAppMode(mBiblePages ? AppMode.DEVOTIONAL : AppMode.BIBLE);
            preferences.save();
            openModePage();
            return;
        }
        // Pops the top screen, or leaves the activity when no screen is open.
        super.onBackPressed();
    }

    /** Shows the mode and page the preferences hold; a devotional page scrolls to its saved place. */
    private void openModePage() {
        menuHolder.prepareMenuMode();
        initPager(false);
        if (mBiblePages) {
            return;
        }
        // FragmentStatePagerAdapter keeps one fragment per position, so this returns the page the
        // pager shows, creating it first if needed.
        final BookPageFragment page = (BookPageFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        final PositionReturn position = new PositionReturn(preferences.getFirstVisibleItemPositionBook(),
                preferences.getFirstVisibleLinePositionBook());
        whenLoaded(page, new Runnable() {
            @Override
            public void run() {
                page.scrollToPosition(new BookPageScrollModel(position, 100, false, false, 0));
            }
        });
    }

    /** Runs the action once the page has its paragraphs in (it hides its progress then). */
    private void whenLoaded(final BookPageFragment page, final Runnable action) {
        // The first check is delayed too, and later checks repeat every 100 ms until the page is
        // ready.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A page with no view at a check, whether destroyed or not created yet, ends the
                // polling and the action does not run.
                if (page.getView() == null) {
                    return;
                }
                // A visible progress bar means the page is still loading, so the check is posted
                // again.
                if (page.getView().findViewById(R.id.pbList).getVisibility() == View.VISIBLE) {
                    viewPager.postDelayed(this, 100);
                    return;
                }
                action.run();
            }
        }, 100);
    }

    public void onContentSelect() {
        // Pops the contents entry and every screen above it at once, so the reading opens with no
        // screen left over it.
        getSupportFragmentManager().popBackStackImmediate(CONTENTS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onFragmentResultOk(final FragmentCallBackModel model) {
        PowerManagerService.getInstance().start();
        // the lists, contents and search open devotional readings
        if (mBiblePages) {
            // switchMode also rebuilds the pager for devotional mode before the page index below
            // is used.
            switchMode(AppMode.DEVOTIONAL);
        }
        mSearchText = model.getSearchText();
        mExactPhrase = model.isExactPhrase();
        mSearchPage = model.getCommentIndex();
        // Cancels any pending posted rebuild and rebuilds now, so the target page is recreated
        // with the new search before openPage looks it up.
        viewPager.removeCallbacks(mRefreshPages);
        mRefreshPages.run();
        openPage(model);
    }

    @Override
    public void onFragmentResultOk(long bookId, long chapterId, int pagePosition, int paragraph, String searchText) {
        // Wraps the plain values into a model; exact-phrase comes from the preferences, and the
        // rest follows the model path.
        FragmentCallBackModel model = new FragmentCallBackModel(bookId, chapterId, pagePosition, paragraph);
        model.setSearchText(searchText, preferences.isExactPhrase(), false);
        onFragmentResultOk(model);
    }

    private void openPage(final FragmentCallBackModel model) {
        viewPager.setCurrentItem(model.getCommentIndex(), false);
        // gives the page already in the pager
        final BookPageFragment page = (BookPageFragment) viewPager.getAdapter().instantiateItem(viewPager, model.getCommentIndex());
        // With no search and no target paragraph (chapter index below 0) there is nothing to
        // scroll to. The page gets lockScrollByEmptyPosition and no waiting is set up.
        if (model.getSearchText() == null && model.getChapterIndex() < 0) {
            page.lockScrollByEmptyPosition();
            return;
        }
        whenLoaded(page, new Runnable() {
            @Override
            public void run() {
                // positions count from the paragraph before the target (-1 = the first one)
                PositionReturn position = model.getSearchText() != null ? page.getPositionSearch()
                        : page.getPositionBookSpan(model.getChapterIndex() - 1, model.getSelStart());
                // Example: chapter index 3 asks for the span position after paragraph 2, at
                // getSelStart(). A search ignores the index and uses the page's own search
                // position. The note flags and id pass through unchanged.
                page.scrollToPosition(new BookPageScrollModel(position, 100, model.isAnimShow(),
                        model.isScrollToNote(), model.getNoteId()));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenBookBibleEvent event) {
        openModePage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContentsMainBackEvent event) {
        onContentSelect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenFromContents3Event event) {
        // Passes the event's search text on, so the page opens at its match.
        onFragmentResultOk(event.getBookId(), event.getChapterId(), event.getPagePosition(), event.getParagraph(),
                event.getSearchText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateMainFragmentEvent event) {
        // With no search text, the page scrolls to the given paragraph instead.
        onFragmentResultOk(event.getBookId(), event.getChapterId(), event.getPagePosition(), event.getParagraph(), null);
    }
}
