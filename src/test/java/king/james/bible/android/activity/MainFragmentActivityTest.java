/*
 * Robolectric tests drive MainFragmentActivity through its buttons, lists and back key, then check
 * the pager's page, the shown title and the stored preferences against BibleDataBase. Each test
 * builds its activity with start, which keeps the controller so a test can reach the activity
 * recreated by a night-mode switch. After every action, settle lets background loads and posted
 * work finish before the checks run. page asks the pager's adapter for the fragment at the current
 * item and takes its view.
 */
package king.james.bible.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.book.BookPageFragment;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.utils.BiblePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
    private ActivityController<MainFragmentActivity> controller;

    /**
     * setup takes the activity through creation up to visible. The controller is kept in the field
     * because night mode recreates the activity, and only controller.get returns the new one.
     */
    private MainFragmentActivity start() {
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        settle();
        return controller.get();
    }

    /** Lets the pages load (background threads) and the delayed posts run. */
    private static void settle() {
        // Each of the thirty rounds gives the background threads 10 ms of real time, then advances
        // the paused main looper by 100 ms and runs what falls due. This lets a loader's post and
        // any delayed post queued after it both run.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void click(MainFragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * performItemClick needs the child view at the position, so the item must already be laid out.
     * The position indexes both the adapter and the children only while the grid shows its first
     * item at the top.
     */
    private static void pick(MainFragmentActivity activity, int gridId, int position) {
        AdapterView<?> view = (AdapterView<?>) activity.findViewById(gridId);
        view.performItemClick(view.getChildAt(position), position, 0);
        settle();
    }

    private static ViewPager pager(MainFragmentActivity activity) {
        return (ViewPager) activity.findViewById(R.id.main_pager);
    }

    private static View page(MainFragmentActivity activity) {
        ViewPager pager = pager(activity);
        return ((BookPageFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String title(MainFragmentActivity activity) {
        return ((TextView) page(activity).findViewById(R.id.headerTextView)).getText().toString();
    }

    @Test
    public void startShowsTodaysReading() {
        MainFragmentActivity activity = start();
        // getSermonPagePosition gives the page of the current day's reading, so the pager must
        // open on it and show its title.
        int today = BibleDataBase.getInstance().getSermonPagePosition();
        assertEquals(today, pager(activity).getCurrentItem());
        assertEquals(BibleDataBase.getInstance().readCommentByPosition(today).getTitle(), title(activity));
        // a reading shorter than the screen has all its paragraphs filled once its scroll lock ends
        try {
            // A real sleep lets the page's scroll lock run out on its timer. settle then runs the
            // posted scroll report that fills the rows still empty.
            Thread.sleep(1500);
        } catch (InterruptedException ignored) {
        }
        settle();
        LinearLayout rows = page(activity).findViewById(R.id.pageLinearLayout);
        // The last row must hold text; a row never filled would have an empty text view.
        assertTrue(((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.item_text)).length() > 0);
        // The pager has one page for each reading in the database.
        assertEquals(BibleDataBase.getInstance().getBookTotalPagesCount(), pager(activity).getAdapter().getCount());
    }

    @Test
    public void startWithoutTodaysReadingShowsSavedPage() {
        // With the days table emptied there is no reading for today, so the activity falls back to
        // the page saved in the preferences, which save must store before start.
        BibleDataBase.getInstance().getDataBase().execSQL("DELETE FROM days");
        BiblePreferences.getInstance().setCurrentPageBook(5);
        BiblePreferences.getInstance().save();
        assertEquals(5, pager(start()).getCurrentItem());
    }

    @Test
    public void contentsLeadsToReading() {
        MainFragmentActivity activity = start();
        click(activity, R.id.main_contents_btn);
        // Each pick goes one level down the contents grid: book, then chapter, then reading.
        pick(activity, R.id.contents_grid, 0); // Genesis
        pick(activity, R.id.contents_grid, 0); // Chapter 1: three readings
        pick(activity, R.id.contents_grid, 1); // Verse 3
        // Opening a reading pops every contents level off the back stack. Genesis 1 starts at page
        // 0, so its second reading is page 1.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals("Verse 3", title(activity));
    }

    @Test
    public void contentsChapterWithOneReadingOpensIt() {
        MainFragmentActivity activity = start();
        click(activity, R.id.main_contents_btn);
        pick(activity, R.id.contents_grid, 0); // Genesis
        // A chapter with a single reading skips the reading level. Genesis 1 fills pages 0 to 2,
        // so chapter 2's reading is page 3.
        pick(activity, R.id.contents_grid, 1); // Chapter 2: one reading
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(3, pager(activity).getCurrentItem());
    }

    @Test
    public void backClosesContentsLevelByLevelThenLeaves() {
        MainFragmentActivity activity = start();
        click(activity, R.id.main_contents_btn);
        pick(activity, R.id.contents_grid, 0);
        // Two levels are open here: the first back returns to the book grid, the second closes the
        // contents. Only a third back, with the stack empty, finishes the activity.
        activity.onBackPressed();
        settle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsChangeTextSizeOnOpenPage() {
        MainFragmentActivity activity = start();
        TextView text = (TextView) page(activity).findViewById(R.id.item_text);
        float before = text.getTextSize();
        click(activity, R.id.main_menu_btn);
        click(activity, R.id.menu_settings);
        SeekBar size = (SeekBar) activity.findViewById(R.id.settings_text_size);
        // The seek bar's end sets the largest size, 36, and the open page updates without
        // reopening. Twice the starting size, within half a pixel, holds only if the page began at
        // half that size.
        size.setProgress(size.getMax());
        settle();
        assertEquals(36, BiblePreferences.getInstance().getTextSize());
        assertEquals(before * 2, text.getTextSize(), 0.5f);
    }

    @Test
    public void nightModeSwitchesLayouts() {
        MainFragmentActivity activity = start();
        String title = title(activity);
        click(activity, R.id.main_menu_btn);
        // The switch recreates the activity, so the remaining checks use the instance from
        // controller.get, and the colours come from the night resources.
        click(activity, R.id.menu_day_night);
        MainFragmentActivity night = controller.get();
        settle();
        assertTrue(BiblePreferences.getInstance().isNightMode());
        assertEquals(activity.getColor(R.color.title_bar_color_n),
                ((ColorDrawable) night.findViewById(R.id.main_toolbar).getBackground()).getColor());
        // The same reading stays open across the recreation.
        assertEquals(title, title(night));
        click(night, R.id.main_contents_btn);
        assertEquals(activity.getColor(R.color.main_text_color_n),
                ((TextView) ((AdapterView<?>) night.findViewById(R.id.contents_grid)).getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void bookmarkFromListMovesPager() {
        // The bookmark is stored before the activity starts, so the bookmarks screen finds it when
        // it loads its list.
        BookSpan span = new BookSpan();
        span.setCommentId(6);
        span.setChapterId(7);
        span.setChapterRootId(2);
        span.setPosition(1);
        span.setDate(1);
        span.setStartPosition(0);
        span.setEndPosition(4);
        span.setText("");
        span.setBookSpanType(BookSpanType.Bookmark);
        BibleDataBase.getInstance().createBookSpan(span);
        MainFragmentActivity activity = start();
        click(activity, R.id.main_menu_btn);
        click(activity, R.id.menu_bookmarks);
        pick(activity, R.id.lv_bookmarks_result, 0);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Picking the row closes the list and moves the pager to the reading's page, looked up
        // from its comment id 6.
        assertEquals(BibleDataBase.getInstance().readCommentPosition(6), pager(activity).getCurrentItem());
    }
}
