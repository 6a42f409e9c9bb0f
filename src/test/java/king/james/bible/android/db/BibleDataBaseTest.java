/*
 * Robolectric tests of BibleDataBase against its bundled data. They cover spans saved, read by
 * type and deleted; the reading's own bookmark and its cached id; the mapping between reading ids
 * and pager positions; chapter counts and titles; today's reading by the hour; and the verse links
 * inside a reading's text. The span helper builds a span on reading 2, chapter 4, root 1, covering
 * characters 0 to 5, at a given paragraph position and type.
 */
package king.james.bible.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import king.james.bible.android.db.book.BookDataBase;
import king.james.bible.android.db.book.BookModelBuilder;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.Comment;
import king.james.bible.android.utils.UrlUtil;

@RunWith(RobolectricTestRunner.class)
public class BibleDataBaseTest {
    private final BibleDataBase db = BibleDataBase.getInstance();

    private BookSpan span(int position, BookSpanType type) {
        BookSpan span = new BookSpan();
        span.setCommentId(2);
        span.setChapterId(4);
        span.setChapterRootId(1);
        span.setPosition(position);
        span.setStartPosition(0);
        span.setEndPosition(5);
        span.setText("kept");
        span.setBookSpanType(type);
        return span;
    }

    @Test
    public void spanIsSavedReadByTypeAndDeleted() {
        // A note lands under paragraph position 1 in reading 2's span map and in no highlight
        // list; once deleted, getBookSpan gives null for its id.
        long id = db.createBookSpan(span(1, BookSpanType.Note));
        List<BookSpan> notes = db.getAllNotes();
        assertEquals(1, notes.size());
        assertEquals("kept", notes.get(0).getText());
        assertTrue(db.getAllHighlights().isEmpty());
        assertEquals(1, db.readCommentById(2).getBookSpanPositionMap().get(1).size());

        db.deleteBookSpan(id, 2);
        assertTrue(db.getAllNotes().isEmpty());
        assertNull(db.getBookSpan(id));
    }

    @Test
    public void rootBookmarkIsCachedUntilDeleted() {
        // A Bookmark at position -1 is the reading's own bookmark: getBookSpanRoot returns its id,
        // or -1 without one, and the span stays out of the paragraph span map.
        assertEquals(-1, db.getBookSpanRoot(2));
        long id = db.createBookSpan(span(-1, BookSpanType.Bookmark));
        assertEquals(id, db.getBookSpanRoot(2));
        assertTrue(db.readCommentById(2).getBookSpanPositionMap().isEmpty());

        // Deleting by span id and reading id also clears the cached root, so the next lookup falls
        // back to -1.
        db.deleteBookSpan(id, 2);
        assertEquals(-1, db.getBookSpanRoot(2));

        // so are the roots among deleted ids, and all of them when every span goes
        id = db.createBookSpan(span(-1, BookSpanType.Bookmark));
        assertEquals(id, db.getBookSpanRoot(2));
        db.deleteBookSpanByIds(Collections.singletonList(id));
        assertEquals(-1, db.getBookSpanRoot(2));
        id = db.createBookSpan(span(-1, BookSpanType.Bookmark));
        assertEquals(id, db.getBookSpanRoot(2));
        BookDataBase.deleteAllSpanBook(db.getDataBase());
        assertEquals(-1, db.getBookSpanRoot(2));
    }

    @Test
    public void commentPositionsAndChapterCounts() {
        // Positions and ids differ by one here: position 4 holds reading id 5, and
        // readCommentPosition maps 5 back to 4.
        Comment comment = db.readCommentByPosition(4);
        assertEquals(5, comment.getId());
        assertEquals(4, db.readCommentPosition(5));
        // Chapter 4 holds three readings.
        assertEquals(3, db.getChapterCommentCount(4).getCount());
        // a chapter of one reading gives that reading's page
        assertEquals(3, db.getChapterCommentCount(5).getSliderPosition());
        // The title at position 4 carries the part of day in brackets.
        assertEquals("Verses 1-3 (Morning)", db.readCommentTitleByPosition(4));
    }

    @Test
    public void chapterWalksToItsBookWithToolbarTitle() {
        // Position 6 lies in a chapter of the book John. The toolbar title joins the book name
        // with the chapter number taken from "Chapter 3", which getToolbarTitle returns with its
        // leading space.
        CChapter root = db.readRootParentByPosition(6);
        assertEquals("John", root.getTitle());
        assertEquals("John 3", root.getToolbarTitle());
        assertEquals(" 3", BookModelBuilder.getToolbarTitle("Chapter 3"));
        // With ids 7 and 7 the name joins book and chapter, then a comma and the reading's title.
        assertEquals("John 3, Verses 1-2", db.getTitleName(7, 7));
    }

    @Test
    public void todaysReadingFollowsTheHour() {
        int page = db.getSermonPagePosition();
        // Hours 0 to 11 count as morning, so today's reading must end in "(Morning)" then and in
        // "(Evening)" from noon.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        assertTrue(db.readCommentTitleByPosition(page).endsWith(morning ? "(Morning)" : "(Evening)"));
    }

    @Test
    public void readingLinkNamesBibleVerses() {
        String text = db.readCommentById(2).getText();
        // The href runs from just after href=" (the six characters skipped by +6) to the first
        // closing quote and bracket.
        String href = text.substring(text.indexOf("href=\"") + 6, text.indexOf("\">"));
        BookUrl url = UrlUtil.convertUrl(href);
        // The link names a single verse, at position 5.
        Cursor verses = db.getText(url);
        assertEquals(1, verses.getCount());
        assertEquals(5, verses.getInt(verses.getColumnIndexOrThrow("position")));
        verses.close();

        // The link's book and chapter number give a page with seven rows, whose first row is
        // flagged as head, in the book John.
        int page = db.readTextsPosition(url.getChapter(), url.getChapterNum());
        Cursor chapter = db.getBibleChapterText(page);
        assertEquals(1, chapter.getInt(chapter.getColumnIndexOrThrow("head")));
        assertEquals(7, chapter.getCount());
        chapter.close();
        assertEquals("John", db.getBibleBookTitle(page));
    }
}
