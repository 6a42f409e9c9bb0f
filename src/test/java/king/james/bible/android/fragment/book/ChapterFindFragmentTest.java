/*
 * Drives chapter search end to end under Robolectric. openSearch builds the activity, puts the
 * pager on its first page and opens the search screen. search types a query, clicks a scope radio
 * and returns the chapter-choice dialog, if one appears. ok confirms that dialog and waits for the
 * progress overlay to hide. The class also subscribes to the default EventBus: it collects
 * UpdateProgressEvent instances in progress, and it can use the two latches to hold a running
 * search. searchRules calls BookDataBase directly to check matching per chapter, and tearDown
 * destroys whichever activity openSearch created last.
 */
package king.james.bible.android.fragment.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import king.james.bible.android.activity.MainFragmentActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.db.book.BookDataBase;
import king.james.bible.android.event.UpdateListProgressEvent;
import king.james.bible.android.event.UpdateProgressEvent;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.AutoCompleteCustomTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/** Search (issue 7) through the real activity, its search button and ChapterFindFragment. */
@RunWith(RobolectricTestRunner.class)
public class ChapterFindFragmentTest {
    /**
     * Set by openSearch; tearDown destroys it, so each test must call openSearch at most once
     * before rebuilding through it.
     */
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity activity;
    private AutoCompleteCustomTextView field;
    /**
     * Filled by the UpdateProgressEvent subscriber; counts clears it before each query.
     */
    private final List<UpdateProgressEvent> progress = new ArrayList<>();
    /**
     * Counted down when a list-progress event arrives, so the waiting test thread knows the search
     * has reached that point.
     */
    private CountDownLatch listSeen;
    /**
     * While non-null, the list-progress subscriber blocks on it, which holds the posting search
     * thread until the test counts it down; it stays null in the other tests, so they never block.
     */
    private CountDownLatch leave;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Subscribers use EventBus's default posting mode, so they run on whichever thread posts the
     * event.
     */
    @Subscribe
    public void onEvent(UpdateProgressEvent event) {
        progress.add(event);
    }

    /**
     * Awaiting here stops the thread that posted the event, not the main looper, so the test
     * thread can still press back while the search is held.
     */
    @Subscribe
    public void onEvent(UpdateListProgressEvent event) throws InterruptedException {
        if (leave != null) {
            listSeen.countDown();
            leave.await();
        }
    }

    /**
     * Polls up to 300 times: each pass sleeps 10 ms so background threads run, then advances the
     * paused main looper by 10 ms so their posted UI work runs too; after about 3 s the final
     * assert fails.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * setup() takes the activity through create, start and resume; the pager is set without smooth
     * scrolling so the current page is fixed at once, and the field is looked up only after it
     * exists.
     */
    private void openSearch() {
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        activity = controller.get();
        // the first reading (in Genesis), whatever today's is
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(0, false);
        activity.findViewById(R.id.main_search_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.search_page_search_text) != null);
        field = activity.findViewById(R.id.search_page_search_text);
    }

    /**
     * Resetting ShadowDialog first makes getLatestDialog return null when the radio click shows no
     * dialog, which the one-letter and current-scope cases rely on; idle runs the posted work that
     * shows it.
     */
    private Dialog search(String text, int radio) {
        field.setText(text);
        ShadowDialog.reset();
        activity.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The overlay going back to GONE is taken as the end of the search.
     */
    private void ok(Dialog dialog) {
        dialog.findViewById(R.id.okButton).performClick();
        waitFor(() -> activity.findViewById(R.id.rootProgressLayout).getVisibility() == View.GONE);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.lv_search_result);
    }

    /**
     * Joins title and count with one space, for example "Genesis 2"; the row must already be laid
     * out, or the view holder lookup returns null.
     */
    private String row(int i) {
        View row = list().findViewHolderForAdapterPosition(i).itemView;
        return ((TextView) row.findViewById(R.id.chapterTitle)).getText() + " "
                + ((TextView) row.findViewById(R.id.chapterCount)).getText();
    }

    /**
     * A one-letter query opens no dialog. The old-testament scope offers 1 of 1 chapters. All
     * scopes offers 3, and unchecking the first leaves 2/3 and rows that include a zero count.
     * Cancel leaves the empty notice. The current scope searches without a dialog.
     */
    @Test
    public void scopesChooseChaptersAndListCounts() {
        openSearch();
        assertNull(search("l", R.id.search_radio_all));
        Dialog dialog = search("LIGHT", R.id.search_radio_ot);
        assertEquals("1/1", ((TextView) dialog.findViewById(R.id.selectCountTextView)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        // Checked before the looper is idled, so the overlay is caught while the search is still
        // running.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootProgressLayout).getVisibility());
        waitFor(() -> activity.findViewById(R.id.rootProgressLayout).getVisibility() == View.GONE);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Genesis 2", row(0));

        dialog = search("light", R.id.search_radio_all);
        RecyclerView chapters = dialog.findViewById(R.id.chapterList);
        chapters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chapterCheckBox).performClick();
        assertEquals("2/3", ((TextView) dialog.findViewById(R.id.selectCountTextView)).getText().toString());
        ok(dialog);
        assertEquals("John 1", row(0));
        assertEquals("Wisdom 0", row(1));

        search("light", R.id.search_radio_nt).findViewById(R.id.cancelButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_entries_notes).getVisibility());

        // With no dialog the search starts from the radio click itself, so the test waits for both
        // the single row and the hidden overlay.
        assertNull(search("light", R.id.search_radio_current));
        waitFor(() -> list().getAdapter().getItemCount() == 1
                && activity.findViewById(R.id.rootProgressLayout).getVisibility() == View.GONE);
        assertEquals("Genesis 2", row(0));
    }

    /**
     * Loose words match two chapters. Clicking the exact-phrase box shows the dialog again, and
     * the confirmed search leaves Genesis at 0. After restore() the preference still reads true.
     */
    @Test
    public void exactPhraseNeedsTheWordsTogetherAndIsSaved() {
        openSearch();
        ok(search("light dark", R.id.search_radio_all));
        assertEquals("Genesis 1", row(0));
        assertEquals("John 1", row(1));
        ShadowDialog.reset();
        activity.findViewById(R.id.exactPhraseCheckBox).performClick();
        ok(ShadowDialog.getLatestDialog());
        assertEquals("Genesis 0", row(0));
        BiblePreferences.getInstance().restore();
        assertTrue(BiblePreferences.getInstance().isExactPhrase());
    }

    /**
     * A result row opens a popup listing its readings. Picking one pops the back stack, moves the
     * pager to the page the database gives for readCommentPosition(4), and shows the word
     * highlighted.
     */
    @Test
    public void tappingAReadingOpensItHighlighted() {
        openSearch();
        ok(search("seventh", R.id.search_radio_all));
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        ListView readings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_search_result);
        assertEquals(1, readings.getCount());
        readings.performItemClick(null, 0, 0);
        int page = BibleDataBase.getInstance().readCommentPosition(4);
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0
                && ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem() == page
                && highlighted("seventh"));
    }

    /**
     * True only when a shown TextView has a BackgroundColorSpan covering exactly the word; a span
     * over more or less text does not count.
     */
    private boolean highlighted(String word) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            CharSequence text = ((TextView) view).getText();
            if (view.isShown() && text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                for (BackgroundColorSpan span : spanned.getSpans(0, text.length(), BackgroundColorSpan.class)) {
                    if (word.equals(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The first activity goes through pause, stop and destroy before a second is built, so the
     * prefilled query must outlive it. Typing "car" narrows the suggestions to one, and completing
     * that entry brings up the search dialog.
     */
    @Test
    public void historyIsKeptAndOfferedAndPickingSearches() {
        openSearch();
        ok(search("careful", R.id.search_radio_all));
        controller.pause().stop().destroy();
        openSearch();
        assertEquals("careful", field.getText().toString());
        field.setText("car");
        waitFor(() -> field.getAdapter().getCount() == 1);
        assertEquals("careful", field.getAdapter().getItem(0));
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        field.setListSelection(0);
        ShadowDialog.reset();
        field.performCompletion();
        ok(ShadowDialog.getLatestDialog());
        assertEquals("John 1", row(1));
    }

    /**
     * The clear button empties the field. A current-scope search is then held at its first list
     * event, the back button leaves the search screen, and the search is released. No
     * UpdateProgressEvent may arrive afterwards.
     */
    @Test
    public void clearBackAndLeavingMidSearchStopsIt() throws InterruptedException {
        openSearch();
        field.setText("light");
        activity.findViewById(R.id.search_cancel_btn).performClick();
        assertEquals("", field.getText().toString());
        EventBus.getDefault().register(this);
        listSeen = new CountDownLatch(1);
        leave = new CountDownLatch(1);
        search("light", R.id.search_radio_current);
        // Blocks until the search thread is parked inside the subscriber.
        listSeen.await();
        activity.findViewById(R.id.search_page_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        leave.countDown();
        // Gives the released search thread time to post any progress it would before the check.
        Thread.sleep(200);
        EventBus.getDefault().unregister(this);
        assertTrue(progress.isEmpty());
    }

    /**
     * Uses chapter ids 1 to 3 and reads one count per chapter. Matching ignores case and repeated
     * spaces. Exact mode needs the words adjacent and in order, so "light dark" finds nothing
     * while "AT THE LIGHT" matches chapter 1.
     */
    @Test
    public void searchRules() {
        EventBus.getDefault().register(this);
        assertEquals(Arrays.asList(2, 1, 0), counts("LIGHT", false));
        assertEquals(Arrays.asList(1, 1, 0), counts("dark  light", false));
        assertEquals(Arrays.asList(0, 0, 0), counts("light dark", true));
        assertEquals(Arrays.asList(1, 0, 0), counts("AT THE LIGHT", true));
        assertEquals(Arrays.asList(0, 0, 0), counts("href", false));
        assertEquals(Arrays.asList("John"), titles(BookDataBase.getCChapterFindList(2)));
        assertEquals(Arrays.asList("Genesis", "John", "Wisdom"), titles(BookDataBase.getCChapterFindList(-1)));
        EventBus.getDefault().unregister(this);
    }

    /**
     * Works only because events reach the posting-mode subscriber on this thread before the call
     * returns; the third event must carry the completion flag.
     */
    private List<Integer> counts(String query, boolean exact) {
        progress.clear();
        BookDataBase.getFindCursorItemChapter(new HashSet<>(Arrays.asList(1L, 2L, 3L)), -1, query, exact, false, 7);
        List<Integer> counts = new ArrayList<>();
        for (UpdateProgressEvent event : progress) {
            counts.add(event.getValueFind().getCount());
        }
        assertTrue(progress.get(2).isComplete());
        return counts;
    }

    private static List<String> titles(List<king.james.bible.android.model.CChapterFind> finds) {
        List<String> titles = new ArrayList<>();
        for (king.james.bible.android.model.CChapterFind find : finds) {
            titles.add(find.getTitle());
        }
        return titles;
    }
}
