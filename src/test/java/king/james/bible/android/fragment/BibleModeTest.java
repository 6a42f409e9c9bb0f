/*
 * Robolectric tests that drive MainFragmentActivity through both app modes, devotional and Bible.
 * Each test uses start to seed BiblePreferences with a mode and a Bible page, builds the activity,
 * and then clicks views and the latest dialog. It then checks the preferences, the pager's current
 * item and the class of the fragment the pager shows. Every click is followed by settle, so work
 * that needs real time to finish posts its results before the asserts run. The preferences and
 * database instances come from getInstance, and unpay clears the paid flag after each test.
 */
package king.james.bible.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import billing.BillingService;
import king.james.bible.android.activity.MainFragmentActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.db.service.DailyReadingDataService;
import king.james.bible.android.fragment.book.BookPageFragment;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.BiblePreferences.AppMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

@RunWith(RobolectricTestRunner.class)
public class BibleModeTest {
    /**
     * Read after each action to check the mode and pages, and written by start before the activity
     * is built.
     */
    private final BiblePreferences prefs = BiblePreferences.getInstance();
    private final BibleDataBase db = BibleDataBase.getInstance();

    /**
     * Runs after every test, so the paid state set in the no-advertising test does not carry into
     * later tests through the billing instance.
     */
    @After
    public void unpay() {
        BillingService.getInstance().setPaid(false);
    }

    /**
     * The order matters: mode and page are saved before the activity is created, so it starts in
     * that state. biblePage is a pager position, such as the value readTextsPosition("John", "3")
     * returns, not a chapter number.
     */
    private MainFragmentActivity start(AppMode mode, int biblePage) {
        prefs.setAppMode(mode);
        prefs.setCurrentPageBible(biblePage);
        prefs.save();
        // setup takes the activity through create, start and resume; settle then lets the first
        // pages load.
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Thirty rounds of a real 10 ms sleep followed by running main-looper tasks due within 100 ms,
     * so about 300 ms of wall time per call. The real sleep gives threads outside the looper time
     * to post their results, which idling alone would not do.
     */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Settles after the click, so any dialog or page change it triggers exists before the next
     * findViewById or getLatestDialog.
     */
    private static void click(View view) {
        view.performClick();
        settle();
    }

    private static ViewPager pager(MainFragmentActivity activity) {
        return (ViewPager) activity.findViewById(R.id.main_pager);
    }

    /**
     * Asks the adapter for the fragment at the current position; tests check its class
     * (BiblePageFragment or BookPageFragment) to tell which mode the pager is showing.
     */
    private static Fragment page(MainFragmentActivity activity) {
        ViewPager pager = pager(activity);
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /**
     * In Bible mode the page's root view is a ListView. row is an index among the list's child
     * views, not a verse number.
     */
    private static void tapVerse(MainFragmentActivity activity, int row) {
        ListView list = (ListView) page(activity).getView();
        list.performItemClick(list.getChildAt(row), row, 0);
        settle();
    }

    @Test
    public void readOpensBibleChapterAndBackReturns() {
        // Starts in devotional mode, jumps to a reading, follows its header link into the Bible
        // with Read, and then returns with Back.
        MainFragmentActivity activity = start(AppMode.DEVOTIONAL, 0);
        int reading = db.readCommentPosition(7); // John 3, "Verses 1-2": its header links John 3:1-2
        // Passing false turns off smooth scrolling, so the current item changes at once.
        pager(activity).setCurrentItem(reading, false);
        settle();
        ViewGroup links = page(activity).getView().findViewById(R.id.linksLinearLayout);
        // The first child of the links row opens the verse dialog; its Read button switches modes.
        click(links.getChildAt(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnRead));

        // After Read the mode is BIBLE, the pager stands at John 3 and holds one page per Bible
        // chapter.
        assertEquals(AppMode.BIBLE, prefs.getAppMode());
        assertEquals(db.readTextsPosition("John", "3"), pager(activity).getCurrentItem());
        assertTrue(page(activity) instanceof BiblePageFragment);
        assertEquals(db.getBibleChapterCount(), pager(activity).getAdapter().getCount());

        // Back returns to the same devotional reading instead of finishing the activity, and it
        // clears the back-mode flag on the way.
        activity.onBackPressed();
        settle();
        assertFalse(prefs.isNeedToBackMode());
        assertTrue(prefs.isDevotional());
        assertEquals(reading, pager(activity).getCurrentItem());
        assertTrue(page(activity) instanceof BookPageFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void verseOffersReadingsOnItCopiesAndOpensOne() {
        MainFragmentActivity activity = start(AppMode.BIBLE, 0); // Genesis 1
        tapVerse(activity, 4); // verse 3 (after the title and the heading row)
        // The verse dialog's copy button puts the reference followed by the verse text on the
        // clipboard.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.action_copy_btn));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Genesis 1:3 God said, Let there be light, and light came.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The same verse's dialog also lists the readings that cite it, exactly one here.
        tapVerse(activity, 4);
        ListView readings = ShadowDialog.getLatestDialog().findViewById(R.id.lvBookmarks);
        assertEquals(1, readings.getAdapter().getCount());
        // A null view is enough because the click goes by position 0. Choosing the reading
        // switches to devotional mode at the page that readCommentPosition(2) gives.
        readings.performItemClick(null, 0, 0);
        settle();
        assertTrue(prefs.isDevotional());
        assertEquals(db.readCommentPosition(2), pager(activity).getCurrentItem());
        assertTrue(page(activity) instanceof BookPageFragment);
    }

    @Test
    public void modeSwitchChangesMenuAndPages() {
        MainFragmentActivity activity = start(AppMode.DEVOTIONAL, 0);
        TextView title = activity.findViewById(R.id.menu_title);
        // In devotional mode the menu title is the devotional string and the daily-verses item is
        // hidden.
        assertEquals(activity.getString(R.string.devotional), title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.daily_verses).getVisibility());

        // Switching to Bible mode changes the title to the app name, shows the daily reading item
        // and the devotional switch, and puts Bible pages in the pager.
        click(activity.findViewById(R.id.bibleMode));
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.daily_reading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.devotionalMode).getVisibility());
        assertTrue(page(activity) instanceof BiblePageFragment);

        click(activity.findViewById(R.id.devotionalMode));
        assertEquals(activity.getString(R.string.devotional), title.getText().toString());
        assertTrue(page(activity) instanceof BookPageFragment);
    }

    @Test
    public void searchOffersTheBibleBookOnScreenAsTheCurrentBook() {
        // Starts on John 3, so the search screen's current-book option must name the book on
        // screen.
        MainFragmentActivity activity = start(AppMode.BIBLE, db.readTextsPosition("John", "3"));
        click(activity.findViewById(R.id.main_search_btn));
        assertEquals("John", ((TextView) activity.findViewById(R.id.search_radio_current)).getText().toString());
    }

    @Test
    public void dailyVersesShowsTodaysVerse() {
        MainFragmentActivity activity = start(AppMode.BIBLE, 0);
        click(activity.findViewById(R.id.daily_verses));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Compares the dialog title with whatever daily verse the database returns, not with a
        // fixed text.
        assertEquals(db.getDailyVerse().getRword(),
                ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(((ListView) dialog.findViewById(R.id.dialogList)).getAdapter().getCount() > 0);
    }

    @Test
    public void dailyReadingCancelClosesDoneOpensDaysChapter() throws InterruptedException {
        MainFragmentActivity activity = start(AppMode.BIBLE, 0);
        click(activity.findViewById(R.id.daily_reading));
        // Cancel must close the plan dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.planCancelButton));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Thread.sleep(600); // the dialog drops a second open within 500 ms
        click(activity.findViewById(R.id.daily_reading));
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker days = dialog.findViewById(R.id.planDayPicker);
        // Displayed values are zero-based, so index 3 holds day 4.
        assertEquals("Day 4: John 3", days.getDisplayedValues()[3]);
        days.setValue(4);
        click(dialog.findViewById(R.id.planDoneButton));
        assertFalse(dialog.isShowing());
        DailyReadingDataService service = new DailyReadingDataService();
        long mode = service.getPlanMode(DailyReadingDataService.PLAN_ID).getId();
        // The expected page is computed from DailyReadingDataService for the plan's current mode
        // and day 4, not hard-coded.
        assertEquals(service.getPlanDayPage(DailyReadingDataService.PLAN_ID, mode, 4), pager(activity).getCurrentItem());
        // The stored Bible page is checked as well as the pager position.
        assertEquals(3, prefs.getCurrentPageBible());
    }

    @Test
    public void noAdvertisingAsksBillingFeedbackMailsShareSendsLink() {
        MainFragmentActivity activity = start(AppMode.DEVOTIONAL, 0);
        View noAds = activity.findViewById(R.id.menu_no_advertising);
        click(noAds);
        // While unpaid, the no-advertising item only shows a toast and stays visible.
        assertEquals(activity.getString(R.string.no_advertising_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, noAds.getVisibility());
        BillingService.getInstance().setPaid(true);
        // Once paid, the same click hides the item and records the no-advertising preference.
        click(noAds);
        assertEquals(View.GONE, noAds.getVisibility());
        assertTrue(prefs.isNoAdvertising());

        // Feedback starts a SENDTO intent with a mailto URI. getNextStartedActivity reads the
        // intent without launching anything.
        click(activity.findViewById(R.id.menu_feedback));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Share wraps the send intent in a chooser. The inner intent's text is the KJB_app_url
        // string with the package name appended.
        click(activity.findViewById(R.id.shareMenu));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.KJB_app_url) + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
