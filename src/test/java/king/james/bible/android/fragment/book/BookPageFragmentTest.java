/*
 * Robolectric tests of BookPageFragment hosted alone in a bare FragmentActivity, with native
 * graphics so text layout and drawn pixels are real. open builds a fresh activity, adds the
 * fragment for one pager position and waits until its paragraph rows appear. select, act and tap
 * then mark text, press buttons in the latest dialog, or touch a character's screen position.
 * Results are read back from BibleDataBase, the clipboard, started intents, drawn bitmaps and, in
 * one test, a count of OpenBookBibleEvent posts received while the test is registered on the
 * default EventBus.
 */
package king.james.bible.android.fragment.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.AddANoteBookDialog;
import king.james.bible.android.event.OpenBookBibleEvent;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.MarkerTextBookView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/** The reading page's jobs (issue 4), through BookPageFragment and the views and dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFragmentTest {

    /**
     * Holds the current host activity. open and tearDown destroy it, so a page from an earlier
     * open does not linger.
     */
    private ActivityController<FragmentActivity> controller;
    private View root;
    private BookPageFragment fragment;
    private BibleDataBase db = BibleDataBase.getInstance();
    /**
     * Incremented by onEvent, and only while the test object is registered on the EventBus.
     */
    private int bibleEvents;

    @After
    public void tearDown() {
        // controller is null when a test has already destroyed the activity itself.
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Polls up to 300 times, with a 10 ms real sleep and a looper idle each round, until the page
     * has rows. It then runs one more second of looper time so delayed tasks have fired before the
     * test acts. Calling open again replaces the page with a freshly loaded one.
     */
    private void open(int page) throws InterruptedException {
        if (controller != null) {
            controller.destroy();
        }
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new BookPageFragment();
        // Both setters run before commitNow attaches the fragment, so its first view creation
        // already sees them.
        fragment.setPagerPosition(page);
        fragment.setActiveFragment(true);
        // commitNow adds the fragment synchronously, so getView returns its view on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        for (int i = 0; i < 300 && rows().getChildCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout rows() {
        return root.findViewById(R.id.pageLinearLayout);
    }

    private MarkerTextBookView text(int row) {
        return rows().getChildAt(row).findViewById(R.id.item_text);
    }

    /**
     * Focus comes first. The selection is then set on the view's Spannable text, and the row's
     * menu button is expected to follow it.
     */
    private void select(int row, int start, int end) {
        MarkerTextBookView view = text(row);
        view.requestFocus();
        Selection.setSelection((Spannable) view.getText(), start, end);
    }

    /** Selects [start, end) of a row, opens the action dialog and presses one of its buttons. */
    private void act(int row, int start, int end, int actionId) {
        select(row, start, end);
        menuButton(row).performClick();
        click(actionId);
    }

    private View menuButton(int row) {
        return rows().getChildAt(row).findViewById(R.id.text_item_menu_button);
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /**
     * Turns a character offset into view coordinates through the view's Layout. It adds padding
     * plus 1 px so the point falls inside the glyph, then sends a down event and an up event 50 ms
     * later at that point.
     */
    private void tap(MarkerTextBookView view, int offset) {
        float x = view.getTotalPaddingLeft() + view.getLayout().getPrimaryHorizontal(offset) + 1;
        float y = view.getTotalPaddingTop() + view.getLayout().getLineTop(view.getLayout().getLineForOffset(offset)) + 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Fails unless the list holds exactly one span, then returns it.
     */
    private BookSpan only(List<BookSpan> spans) {
        assertEquals(1, spans.size());
        return spans.get(0);
    }

    @Subscribe
    public void onEvent(OpenBookBibleEvent event) {
        bibleEvents++;
    }

    @Test
    public void readingOpensWithHeaderLinkAndParagraphsFilledOnScroll() throws Exception {
        // Page 0 is the first reading; its header, header link and first paragraph are fixed text.
        open(0);
        assertEquals("Verses 1-2", ((TextView) root.findViewById(R.id.headerTextView)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.sharePageContainer).getVisibility());
        LinearLayout links = root.findViewById(R.id.linksLinearLayout);
        assertEquals("Genesis 1:1-2", ((TextView) links.getChildAt(0)).getText().toString().trim());
        // Three paragraph rows are created at once, but the third stays empty until the page
        // scrolls.
        assertEquals(3, rows().getChildCount());
        assertTrue(text(0).getText().toString().startsWith("Every day opens"));
        assertEquals("", text(2).getText().toString());
        Thread.sleep(2000); // the page unlocks its scrolling on a timer
        // Any scroll, here one pixel, fills the remaining paragraphs.
        root.findViewById(R.id.pageScrollView).setScrollY(1);
        idle();
        assertTrue(text(2).getText().toString().startsWith("Give him the first hour"));
    }

    @Test
    public void headerBookmarkTogglesThePageBookmark() throws Exception {
        open(0);
        View button = root.findViewById(R.id.btnBookmark);
        button.performClick();
        BookSpan span = only(db.getAllBookmarks());
        // The header bookmark is stored with paragraph position -1, apart from paragraph
        // bookmarks.
        assertEquals(-1, span.getPosition());
        // getCreatedFromResId shows which drawable resource the button displays, here the
        // bookmarked state.
        assertEquals(R.drawable.bookmarks_root_on, shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(db.getAllBookmarks().isEmpty());
        assertEquals(-1, db.getBookSpanRoot(1));
    }

    @Test
    public void shareDialogCopiesAndSendsAsItsBoxesSay() throws Exception {
        open(0);
        root.findViewById(R.id.sharePageContainer).performClick();
        idle();
        // Toggling the link box before Copy leaves the store link out, which the details?id= check
        // confirms.
        click(R.id.addLinkCheckBox);
        click(R.id.copyView);
        Context context = controller.get();
        String copied = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("From Daily Devotional:\nVerses 1-2 (Morning) devotional reading\nEvery day opens"));
        assertTrue(copied.contains("Before the work of the morning starts"));
        assertFalse(copied.contains("details?id="));
        root.findViewById(R.id.sharePageContainer).performClick();
        idle();
        // In the second dialog the link box is left alone and the title box is toggled. The sent
        // text therefore starts without the "From Daily Devotional" line and ends with the share
        // link string.
        click(R.id.addTitleCheckBox);
        click(R.id.shareView);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sent.startsWith("Verses 1-2 (Morning) devotional reading\nEvery day opens"));
        assertTrue(sent.endsWith(context.getString(R.string.share_page_link_text, context.getString(R.string.KJB_app_url) + context.getPackageName())));
    }

    @Test
    public void verseLinksOpenTheVersesAndReadSwitchesToTheBible() throws Exception {
        // Registered for the whole test so onEvent counts posts. The finally block unregisters
        // even when an assertion fails.
        EventBus.getDefault().register(this);
        try {
            open(1);
            MarkerTextBookView linked = text(1);
            // The +2 places the tap inside the reference rather than on its first character.
            tap(linked, linked.getText().toString().indexOf("John 1:5") + 2);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("John 1:5", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
            // A single-verse reference lists one verse.
            assertEquals(1, ((ListView) dialog.findViewById(R.id.dialogList)).getAdapter().getCount());
            click(R.id.btnOk);
            assertFalse(dialog.isShowing());

            // Reopened on page 0, whose header link covers two verses.
            open(0);
            ((LinearLayout) root.findViewById(R.id.linksLinearLayout)).getChildAt(0).performClick();
            idle();
            assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogList)).getAdapter().getCount());
            click(R.id.btnRead);
            BiblePreferences preferences = BiblePreferences.getInstance();
            // restore is called before reading the values, so the saved mode, back flag and book
            // page are what gets checked. The event count shows Read posted exactly one
            // OpenBookBibleEvent.
            preferences.restore();
            assertEquals(BiblePreferences.AppMode.BIBLE, preferences.getAppMode());
            assertTrue(preferences.isNeedToBackMode());
            assertEquals(0, preferences.getCurrentPageBook());
            assertEquals(1, bibleEvents);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void markedTextIsStoredShownAgainAndOfferedOnTap() throws Exception {
        open(0);
        // Selecting characters 6 to 9 must show that row's menu button.
        select(0, 6, 9);
        assertEquals(View.VISIBLE, menuButton(0).getVisibility());
        menuButton(0).performClick();
        click(R.id.action_blue_back_btn);
        assertSpan(only(db.getAllHighlights()), "BackgroundBlue", 6, 9);
        // Reopening rebuilds the page from the database, so the colour checked next comes from the
        // stored span.
        open(0);
        MarkerTextBookView view = text(0);
        // Draws the view into a bitmap and reads the pixel 1 px right of character 6's left edge,
        // on the first line. It must be highlight_color1.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int x = (int) (view.getTotalPaddingLeft() + view.getLayout().getPrimaryHorizontal(6)) + 1;
        assertEquals(view.getResources().getColor(R.color.highlight_color1), bitmap.getPixel(x, view.getTotalPaddingTop() + 1));
        // A fresh page has no selection, so the menu button is hidden until a tap inside the
        // stored mark shows it.
        assertEquals(View.GONE, menuButton(0).getVisibility());
        tap(view, 7);
        assertEquals(View.VISIBLE, menuButton(0).getVisibility());
    }

    /**
     * Compares the span type by enum name, plus the stored start and end offsets.
     */
    private void assertSpan(BookSpan span, String type, int start, int end) {
        assertEquals(type, span.getBookSpanType().name());
        assertEquals(start, span.getStartPosition());
        assertEquals(end, span.getEndPosition());
    }

    @Test
    public void sameColourAgainRemovesItAndAnotherColourReplacesIt() throws Exception {
        open(0);
        act(0, 6, 9, R.id.action_blue_back_btn);
        // Another colour on the same range replaces the span instead of adding a second one. The
        // same colour again deletes it.
        act(0, 6, 9, R.id.action_yellow_back_btn);
        assertSpan(only(db.getAllHighlights()), "BackgroundYellow", 6, 9);
        act(0, 6, 9, R.id.action_yellow_back_btn);
        assertTrue(db.getAllHighlights().isEmpty());
    }

    @Test
    public void offClearsColoursAndUnderlinesInTheRangeButKeepsBookmarks() throws Exception {
        open(0);
        act(0, 0, 5, R.id.action_uline_btn);
        act(0, 10, 15, R.id.action_green_back_btn);
        act(0, 20, 25, R.id.action_add_bookmark_btn);
        // Off over 0 to 30 covers the underline, the green mark and the bookmark, but it removes
        // only the first two.
        act(0, 0, 30, R.id.action_off_btn);
        assertTrue(db.getAllHighlights().isEmpty());
        assertSpan(only(db.getAllBookmarks()), "Bookmark", 20, 25);
    }

    @Test
    public void markerCharacterShiftsLaterRangesAndIsLeftOutOfCopies() throws Exception {
        open(0);
        // A bookmark inserts a marker character right after its range, shown as '.' after "Every",
        // so the shown text grows by one.
        act(0, 0, 5, R.id.action_add_bookmark_btn);
        assertTrue(text(0).getText().toString().startsWith("Every. day opens"));
        act(0, 10, 15, R.id.action_blue_back_btn);
        // The highlight is selected at 10 to 15 in the shown text but stored at 9 to 14, with the
        // marker's one character taken off.
        assertSpan(only(db.getAllHighlights()), "BackgroundBlue", 9, 14);
        act(0, 0, 10, R.id.action_copy_btn);
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy leaves the marker out, giving "Every day", while share sends the selected text with
        // it.
        assertEquals("Every day", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        act(0, 0, 10, R.id.action_share_btn);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("Every. day", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noteIsAddedEditedAndDeletedAndAnEmptyOneIsRefused() throws Exception {
        open(0);
        act(0, 0, 5, R.id.action_add_note_btn);
        // Done with nothing typed shows the note toast and stores nothing.
        click(R.id.add_note_done_btn);
        assertEquals(controller.get().getString(R.string.note_toast_text), ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllNotes().isEmpty());
        act(0, 0, 5, R.id.action_add_note_btn);
        assertTrue(((AddANoteBookDialog) ShadowDialog.getLatestDialog()).isShowing());
        String first = "Which ones? Don't start them after six.";
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_a_note_edit)).setText(first);
        click(R.id.add_note_done_btn);
        assertEquals(first, only(db.getAllNotes()).getText());
        // its marker image stands on the character inserted right after the range
        idle();
        // The note adds its own marker, and its image span starts at offset 5, the end of the 0 to
        // 5 range.
        Spanned shown = (Spanned) text(0).getText();
        assertEquals(5, shown.getSpanStart(shown.getSpans(0, shown.length(), ImageSpan.class)[0]));
        // Acting on the same range again opens the stored note for editing instead of adding
        // another.
        act(0, 0, 5, R.id.action_add_note_btn);
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.add_a_note_edit);
        assertEquals(first, edit.getText().toString());
        edit.setText("second: 'why?'");
        click(R.id.add_note_done_btn);
        assertEquals("second: 'why?'", only(db.getAllNotes()).getText());
        act(0, 0, 5, R.id.action_add_note_btn);
        EditText edited = ShadowDialog.getLatestDialog().findViewById(R.id.add_a_note_edit);
        assertEquals("second: 'why?'", edited.getText().toString());
        // Delete in the note dialog removes the stored note.
        click(R.id.add_note_delete_btn);
        assertTrue(db.getAllNotes().isEmpty());
    }

    @Test
    public void noteOnABookmarkShiftedByAMarkerIsStoredAtTheBookmarksRange() throws Exception {
        open(0);
        // The first bookmark's marker shifts later text by one. The note selected at 11 to 16 is
        // therefore stored at 10 to 15, the second bookmark's range in the stored text.
        act(0, 0, 5, R.id.action_add_bookmark_btn);
        act(0, 11, 16, R.id.action_add_bookmark_btn);
        act(0, 11, 16, R.id.action_add_note_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_a_note_edit)).setText("a note");
        click(R.id.add_note_done_btn);
        assertSpan(only(db.getAllNotes()), "Note", 10, 15);
    }

    @Test
    public void closingThePageEndsItsScrollLockTimer() throws Exception {
        open(0);
        // Threads alive beforehand are recorded, so only a timer started by
        // lockScrollByEmptyPosition is checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        fragment.lockScrollByEmptyPosition();
        // java.util.Timer threads are named "Timer-" by default. Any new one must end within a
        // second of the activity being destroyed.
        controller.destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        controller = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
