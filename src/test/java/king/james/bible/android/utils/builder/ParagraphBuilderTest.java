/*
 * Plain JUnit checks of three things: ParagraphBuilder.createModels splitting a comment's HTML
 * into paragraphs, BookSpan arithmetic between stored and shown positions, and BookSpanComparator
 * ordering.
 */
package king.james.bible.android.utils.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.SpanItem;
import king.james.bible.android.model.comparator.BookSpanComparator;

import org.junit.Test;

public class ParagraphBuilderTest {

    private static BookSpan span(BookSpanType type, int start, int end) {
        BookSpan span = new BookSpan();
        span.setBookSpanType(type);
        span.setStartPosition(start);
        span.setEndPosition(end);
        return span;
    }

    /**
     * Consecutive breaks yield no empty paragraph, so three paragraphs come out and the last has
     * position 2. Spans are handed out by position key. The root id comes from the argument 9, not
     * from the comment's chapter id. The no-color list keeps the bookmark and note but drops the
     * underline.
     */
    @Test
    public void splitsAtBreaksAndHandsEachParagraphTheSpansOfItsPosition() {
        Comment comment = new Comment();
        comment.setId(7);
        comment.setChapterId(3);
        comment.setText("First <b>words</b>.<br>Second part.<br/><br>Third.");
        BookSpan underline = span(BookSpanType.Underline, 0, 6);
        BookSpan bookmark = span(BookSpanType.Bookmark, 0, 6);
        BookSpan note = span(BookSpanType.Note, 1, 3);
        comment.getBookSpanPositionMap().put(1, new ArrayList<>(Arrays.asList(underline, bookmark)));
        comment.getBookSpanPositionMap().put(2, new ArrayList<>(Collections.singletonList(note)));

        List<Paragraph> paragraphs = ParagraphBuilder.createModels(comment, 9);

        assertEquals(3, paragraphs.size());
        assertEquals("Second part.", paragraphs.get(1).getText());
        assertEquals("Third.", paragraphs.get(2).getText());
        assertEquals(2, paragraphs.get(2).getPosition());
        assertEquals(9, paragraphs.get(1).getChapterRootId());
        assertEquals(7, paragraphs.get(1).getCommentId());
        assertTrue(paragraphs.get(0).getBookSpanList().isEmpty());
        assertEquals(Arrays.asList(underline, bookmark), paragraphs.get(1).getBookSpanList());
        assertEquals(1, paragraphs.get(1).getBookSpanListNoColor().size());
        assertSame(bookmark, paragraphs.get(1).getBookSpanListNoColor().get(0));
        assertSame(note, paragraphs.get(2).getBookSpanListNoColor().get(0));
    }

    @Test
    public void rangeReadOffTheShownTextGoesBackToStoredPositions() {
        // Shown 12..18 with two marker characters before it: stored 10..16.
        BookSpan span = span(BookSpanType.BackgroundBlue, 12, 18);
        // correctDownSpan subtracts the offset: 12 - 2 = 10 and 18 - 2 = 16.
        span.setOffsetPosition(2);
        span.correctDownSpan();
        assertEquals(10, span.getStartPosition());
        assertEquals(16, span.getEndPosition());

        span.setOffsetPosition(0);
        // From an offset of zero, upOffsetPosition makes the offset positions read 11 and 17.
        // SpanItem keeps those as its min and max, and the stored 10 and 16 as its span min and
        // max.
        span.upOffsetPosition();
        SpanItem item = new SpanItem(span, 1, span.getStartOffsetPosition(), span.getEndOffsetPosition());
        assertEquals(11, item.getPositionMin());
        assertEquals(17, item.getPositionMax());
        assertEquals(10, item.getPositionSpanMin());
        assertEquals(16, item.getPositionSpanMax());
        assertTrue(item.isColorSpan());
    }

    /**
     * Sorts ascending by end, so outer (ending at 30) is last. sameEnd and inner both end at 10,
     * and sameEnd comes before inner.
     */
    @Test
    public void markersSortByEndSoEachInsertsAfterThoseBeforeIt() {
        BookSpan outer = span(BookSpanType.Bookmark, 0, 30);
        BookSpan inner = span(BookSpanType.Note, 5, 10);
        BookSpan sameEnd = span(BookSpanType.Bookmark, 2, 10);
        List<BookSpan> markers = new ArrayList<>(Arrays.asList(outer, inner, sameEnd));
        Collections.sort(markers, new BookSpanComparator());
        assertEquals(Arrays.asList(sameEnd, inner, outer), markers);
    }
}
