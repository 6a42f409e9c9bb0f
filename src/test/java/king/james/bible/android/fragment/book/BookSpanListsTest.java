/*
 * Robolectric tests of the bookmarks, highlights and notes lists that open from
 * MainFragmentActivity's side menu. Each test first writes BookSpan rows straight into
 * BibleDataBase with add, then opens a list through its menu item. open and the later checks poll
 * with waitFor, because the list and its rows appear only after real time passes. Rows are read
 * through row and text, and tapping a row is checked through paragraph, which finds the reading
 * view the pager returns to. Native graphics lets the highlight tint be read back from drawn
 * pixels.
 */
package king.james.bible.android.fragment.book;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import king.james.bible.android.activity.MainFragmentActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.AddANoteBookDialog;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.utils.DateUtil;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookSpanListsTest {

    /**
     * Set by open and read by the row, text and paragraph helpers.
     */
    private MainFragmentActivity activity;
    private ListView list;

    /**
     * Every span is put on chapter 4 under root 1. commentId picks the reading and position picks
     * the paragraph, with -1 being the form the page-header bookmark takes. The date is a fixed
     * base plus one second per comment id, so each row's time is known.
     */
    private static BookSpan add(long commentId, int position, int start, int end, String text, BookSpanType type) {
        BookSpan span = new BookSpan();
        span.setCommentId(commentId);
        span.setChapterId(4);
        span.setChapterRootId(1);
        span.setPosition(position);
        span.setDate(1700000000000L + commentId * 1000);
        span.setStartPosition(start);
        span.setEndPosition(end);
        span.setText(text);
        span.setBookSpanType(type);
        BibleDataBase.getInstance().createBookSpan(span);
        return span;
    }

    /**
     * Up to 500 rounds of a 10 ms real sleep and 10 ms of looper time, about 5 s in all, stopping
     * as soon as the condition holds. The final assert fails the test if it never does.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app and opens a list from the side menu, as a user does. */
    private void open(int menuId, int listId, int rows) {
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        activity.findViewById(menuId).performClick();
        // The list view is added only after the click, so it is awaited before its rows are.
        waitFor(() -> activity.findViewById(listId) != null);
        list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
    }

    /** A paragraph row of the reading the pager shows, or null while another page is shown. */
    private View paragraph(int page, int index) {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        View view = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        // Returns null while the pager shows another page or the fragment has no view yet, so
        // waitFor can keep polling it.
        return pager.getCurrentItem() != page || view == null ? null
                : ((ViewGroup) view.findViewById(R.id.pageLinearLayout)).getChildAt(index);
    }

    private View row(int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    private String text(int i, int id) {
        return ((TextView) row(i, id)).getText().toString();
    }

    @Test
    public void bookmarksShowTitleTimeAndText() {
        BookSpan range = add(1, 1, 0, 6, "", BookSpanType.Bookmark);
        add(2, -1, 0, 0, "", BookSpanType.Bookmark);
        open(R.id.menu_bookmarks, R.id.lv_bookmarks_result, 2);
        // Row 0 is comment 2's whole-reading bookmark and row 1 is comment 1's; each title is the
        // reading's header, not the paragraph.
        assertEquals("Verse 3", text(0, R.id.bookmark_item_title).trim());
        assertEquals("Verses 1-2", text(1, R.id.bookmark_item_title).trim());
        // The time string is built by DateUtil from the stored date, and the text is the marked
        // slice 0 to 6 of paragraph 1.
        assertEquals(DateUtil.getInstance().getBookmarkTime(range.getDate(), activity), text(1, R.id.bookmark_item_time));
        assertEquals("Before", text(1, R.id.bookmark_item_text));
        // With rows present, the empty-list notice is INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_entries_bookmarks).getVisibility());
    }

    @Test
    public void highlightsAreTintedAndFilteredByColour() {
        add(1, 0, 0, 5, "", BookSpanType.BackgroundBlue);
        add(2, 0, 6, 10, "", BookSpanType.Underline);
        add(3, 2, 46, 56, "", BookSpanType.BackgroundPink);
        open(R.id.menu_highlights, R.id.lv_highlights_result, 3);
        // Row 2 is the blue span; the first pixel inside its text view must carry
        // highlight_color1.
        View blue = row(2, R.id.bookmark_item_text);
        Bitmap bitmap = Bitmap.createBitmap(blue.getWidth(), blue.getHeight(), Bitmap.Config.ARGB_8888);
        blue.draw(new Canvas(bitmap));
        int tint = activity.getResources().getColor(R.color.highlight_color1);
        assertEquals(tint, bitmap.getPixel(1, blue.getPaddingTop() + 1));
        // a mark running to its paragraph's end keeps its last letter
        assertEquals("a promise.", text(0, R.id.bookmark_item_text));
        // a mark in a paragraph's middle is underlined over all its words
        Spanned underlined = (Spanned) ((TextView) row(1, R.id.bookmark_item_text)).getText();
        assertEquals("came", underlined.toString());
        UnderlineSpan[] lines = underlined.getSpans(0, 4, UnderlineSpan.class);
        assertEquals(1, lines.length);
        assertEquals(0, underlined.getSpanStart(lines[0]));
        assertEquals(4, underlined.getSpanEnd(lines[0]));

        // The blue filter leaves one row, and "all" brings back all three.
        activity.findViewById(R.id.highlights_radio_blue).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Every", text(0, R.id.bookmark_item_text));
        activity.findViewById(R.id.highlights_radio_all).performClick();
        waitFor(() -> list.getChildCount() == 3);
    }

    @Test
    public void tappingANoteOpensItsReadingAtTheNote() {
        // A note with text on comment 2, paragraph 1.
        add(2, 1, 3, 4, "Call a friend", BookSpanType.Note);
        open(R.id.menu_notes, R.id.lv_notes_result, 1);
        assertEquals("Call a friend", text(0, R.id.bookmark_item_text));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the note opens its reading at paragraph 1 and then the note dialog with the
        // stored text, and the list is gone.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddANoteBookDialog);
        assertNotNull(paragraph(1, 1));
        assertEquals("Call a friend", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.add_a_note_edit)).getText().toString());
        assertNull(activity.findViewById(R.id.lv_notes_result));
    }

    @Test
    public void searchFiltersByTitleInBold() {
        add(1, 0, 0, 5, "", BookSpanType.Bookmark);
        add(2, 0, 0, 5, "", BookSpanType.Bookmark);
        open(R.id.menu_bookmarks, R.id.lv_bookmarks_result, 2);
        activity.findViewById(R.id.span_page_search_btn).performClick();
        // 600 ms of looper time lets the search bar finish showing before its margin is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View slider = activity.findViewById(R.id.span_search_slider);
        assertEquals(5, ((LinearLayout.LayoutParams) slider.getLayoutParams()).rightMargin);
        ((EditText) activity.findViewById(R.id.span_page_search_text)).setText("Verse 3");
        waitFor(() -> list.getChildCount() == 1);
        Spanned title = (Spanned) ((TextView) row(0, R.id.bookmark_item_title)).getText();
        assertEquals("Verse 3", title.toString().trim());
        // The matched part of the title carries one StyleSpan.
        assertEquals(1, title.getSpans(0, title.length(), StyleSpan.class).length);
        // a row deleted from the filtered list leaves it
        list.getChildAt(0).performLongClick();
        row(0, R.id.span_item_delete).performClick();
        waitFor(() -> list.getChildCount() == 0);
        // Only the matched bookmark was deleted, so one remains in the database.
        assertEquals(1, BibleDataBase.getInstance().getAllBookmarks().size());
    }

    @Test
    public void longPressOrSwipeShowsDeleteBarAndDeleteRemovesTheMark() {
        add(3, 2, 0, 4, "", BookSpanType.BackgroundGreen);
        open(R.id.menu_highlights, R.id.lv_highlights_result, 1);
        View bar = row(0, R.id.bookmark_item_del_layout);
        // A long press shows the row's delete bar, and cancel hides it.
        list.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        row(0, R.id.span_item_cancel).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // and it stays hidden when the list draws its rows again
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(0, R.id.bookmark_item_del_layout).getVisibility());

        // A horizontal drag from x 20 to 300 across the middle of the first row works as a swipe
        // and shows the delete bar too.
        float y = list.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Delete removes the span from the database, and with no rows left the empty notice
        // becomes VISIBLE.
        row(0, R.id.span_item_delete).performClick();
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(BibleDataBase.getInstance().getAllHighlights().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_entries_highlights).getVisibility());
    }

    @Test
    public void tappingARowOpensItsParagraphAndBackClosesTheList() {
        add(3, 2, 5, 12, "", BookSpanType.Bookmark);
        open(R.id.menu_bookmarks, R.id.lv_bookmarks_result, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // the flash paints the marked paragraph's background
        waitFor(() -> paragraph(2, 2) != null && paragraph(2, 2).getBackground() instanceof ColorDrawable);
        // The list closes once a row is opened.
        assertNull(activity.findViewById(R.id.lv_bookmarks_result));

        // An empty notes list; its back button closes the list and the pager is shown again.
        open(R.id.menu_notes, R.id.lv_notes_result, 0);
        activity.findViewById(R.id.span_page_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.lv_notes_result));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_pager).getVisibility());
    }
}
