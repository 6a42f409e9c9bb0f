/*
 * Maps database rows to Comment, BookSpan and CChapter models by column name, groups spans by
 * paragraph position, and trims chapter titles for the toolbar. Each create method reads only the
 * row the cursor stands on and neither moves nor closes it, so the caller positions the cursor
 * first and closes it afterwards. getColumnIndexOrThrow throws IllegalArgumentException when the
 * query did not select a named column.
 */
package king.james.bible.android.db.book;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.Comment;

public class BookModelBuilder {
    /**
     * Matched case-sensitively as a prefix by getToolbarTitle, which cuts its seven characters.
     */
    private static final String CHAPTER = "Chapter";

    public static Comment createComment(Cursor cursor) {
        Comment comment = new Comment();
        comment.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        comment.setChapterId(cursor.getLong(cursor.getColumnIndexOrThrow("chapter_id")));
        comment.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        comment.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")));
        return comment;
    }

    public static BookSpan createBookSpan(Cursor cursor) {
        BookSpan span = new BookSpan();
        span.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        span.setCommentId(cursor.getLong(cursor.getColumnIndexOrThrow("comment_id")));
        span.setChapterId(cursor.getLong(cursor.getColumnIndexOrThrow("chapter_id")));
        span.setChapterRootId(cursor.getLong(cursor.getColumnIndexOrThrow("chapter_root_id")));
        span.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
        span.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        span.setStartPosition(cursor.getInt(cursor.getColumnIndexOrThrow("start_position")));
        span.setEndPosition(cursor.getInt(cursor.getColumnIndexOrThrow("end_position")));
        // the text was stored with its "'" doubled and "?" as "/?" (ParagraphViewHolder.saveBookSpan)
        String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        // Undoes the stored escaping on read, e.g. "it''s /?" becomes "it's ?"; a null text stays
        // null instead of throwing.
        span.setText(text == null ? null : text.replace("/?", "?").replace("''", "'"));
        // Enum.valueOf throws IllegalArgumentException for a name not in BookSpanType and
        // NullPointerException for a null type_str.
        span.setBookSpanType(BookSpanType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type_str"))));
        return span;
    }

    public static CChapter createCchapter(Cursor cursor) {
        CChapter chapter = new CChapter();
        chapter.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        chapter.setParentId(cursor.getLong(cursor.getColumnIndexOrThrow("parent_id")));
        chapter.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        return chapter;
    }

    /** The spans grouped by their paragraph position. */
    public static Map<Integer, List<BookSpan>> createBookSpanPositionMap(List<BookSpan> spans) {
        Map<Integer, List<BookSpan>> map = new HashMap<>();
        for (BookSpan span : spans) {
            // Spans keep their input order inside each list; the HashMap gives no order across
            // positions, and a position with no spans has no key.
            List<BookSpan> list = map.get(span.getPosition());
            if (list == null) {
                list = new ArrayList<>();
                map.put(span.getPosition(), list);
            }
            list.add(span);
        }
        return map;
    }

    /** What a chapter adds to the toolbar title: "Chapter 3" gives " 3", a book's title stays. */
    public static String getToolbarTitle(String title) {
        // Any title starting with "Chapter" loses those characters, and a null title throws
        // NullPointerException.
        return title.startsWith(CHAPTER) ? title.substring(CHAPTER.length()) : title;
    }
}
