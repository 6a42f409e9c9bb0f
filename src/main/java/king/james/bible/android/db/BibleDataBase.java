/*
 * Lazily created singleton that must receive init(context), which BibleApplication does, before
 * any query. On first open, the helper builds the database by running the bible.sql asset
 * statement by statement. Most methods forward to BookDataBase, using the shared handle for reads
 * and a newly opened handle for each write. The Bible-mode queries are written here over the
 * texts, cchapters, daily_verses and comments tables, and number pages by the PAGES list of
 * chapter pairs. Returned cursors come from BaseDataBase.rawQuery, so they sit on their first row
 * or are null, and the caller closes them.
 */
package king.james.bible.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import king.james.bible.android.db.book.BookDataBase;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.BookmarkDialogItem;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.model.contents.ContentComment;

/**
 * The app's one database. Reads share the helper's handle; each write gets a handle of its own,
 * since BookDataBase closes the handle it writes with.
 */
public class BibleDataBase {
    /**
     * The database file name, and the asset holding the script that creates it.
     */
    private static final String DB_NAME = "bible.db";
    private static final String DB_SQL = "bible.sql";
    // One Bible page per chapter, in book then chapter order.
    private static final String PAGES = "SELECT chapter_id, chapter_num FROM texts"
            + " GROUP BY chapter_id, chapter_num ORDER BY chapter_id, chapter_num";
    private static BibleDataBase instance;

    private SQLiteOpenHelper mHelper;

    /**
     * Created on the first call; init must follow before any query, because mHelper starts out
     * null.
     */
    public static BibleDataBase getInstance() {
        if (instance == null) {
            instance = new BibleDataBase();
        }
        return instance;
    }

    public void init(final Context context) {
        // A new Application (each Robolectric test) lets go of the previous one's database.
        if (mHelper != null) {
            mHelper.close();
        }
        // Version 1 with an empty onUpgrade: onCreate runs only when the database file does not
        // exist yet.
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The script must end each statement with ';' directly followed by '\n'. Blank
                // pieces, such as the text after the last statement, are skipped, since execSQL
                // runs a single statement.
                for (String sql : readAsset(context).split(";\n")) {
                    if (!sql.trim().isEmpty()) {
                        db.execSQL(sql);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static String readAsset(Context context) {
        try (InputStream in = context.getAssets().open(DB_SQL)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // The script is decoded as UTF-8 after the whole asset has been read.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, so creating the
            // database fails.
            throw new IllegalStateException(e);
        }
    }

    /** The shared read handle; do not close it. */
    public SQLiteDatabase getDataBase() {
        // The helper opens the database once, running onCreate if the file is new, and returns the
        // same open handle afterwards.
        return mHelper.getWritableDatabase();
    }

    private SQLiteDatabase getWriteDataBase() {
        // A second connection to the same file, opened by path, so closing it leaves the shared
        // handle open.
        return SQLiteDatabase.openDatabase(getDataBase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public Comment readCommentByPosition(long position) {
        return BookDataBase.readCommentByPosition(getDataBase(), position);
    }

    public CChapter readRootParentByPosition(long position) {
        return BookDataBase.readRootParentByPosition(getDataBase(), position);
    }

    public CChapter readRootParentByChapterId(long chapterId) {
        return BookDataBase.readRootParentByChapterId(getDataBase(), chapterId);
    }

    public Comment readCommentById(long commentId) {
        return BookDataBase.readCommentById(getDataBase(), commentId);
    }

    public int readCommentPosition(long commentId) {
        return BookDataBase.readCommentPosition(getDataBase(), commentId);
    }

    public String readCommentTitleByPosition(long position) {
        return BookDataBase.readCommentTitleByPosition(getDataBase(), position);
    }

    public long getBookSpanRoot(long commentId) {
        return BookDataBase.getBookSpanRoot(getDataBase(), commentId);
    }

    public long createBookSpan(BookSpan span) {
        return BookDataBase.createBookSpan(getWriteDataBase(), span);
    }

    public long updateBookSpan(BookSpan span) {
        return BookDataBase.updateBookSpan(getWriteDataBase(), span);
    }

    public void deleteBookSpan(long spanId, long commentId) {
        BookDataBase.deleteBookSpan(getWriteDataBase(), spanId, commentId);
    }

    public void deleteBookSpanByIds(Collection<Long> ids) {
        BookDataBase.deleteBookSpanByIds(getWriteDataBase(), ids);
    }

    public BookSpan getBookSpan(long spanId) {
        return BookDataBase.getBookSpan(getDataBase(), spanId);
    }

    public List<BookSpan> getAllBookmarks() {
        return BookDataBase.getAllBookmarks(getDataBase());
    }

    public List<BookSpan> getAllHighlights() {
        return BookDataBase.getAllHighlights(getDataBase());
    }

    public List<BookSpan> getAllNotes() {
        return BookDataBase.getAllNotes(getDataBase());
    }

    public List<ChapterShortNameAndMode> getChaptersBookList(long parentId) {
        return BookDataBase.getChaptersBookList(getDataBase(), parentId);
    }

    public ContentComment getChapterCommentCount(long chapterId) {
        return BookDataBase.getChapterCommentCount(getDataBase(), chapterId);
    }

    public List<Comment> getCommentList(long chapterId) {
        return BookDataBase.getCommentList(getDataBase(), chapterId);
    }

    public List<CChapterFind> getCChapterFindList(int mode) {
        return BookDataBase.getCChapterFindList(mode);
    }

    public Cursor getListItemSearch(List<Integer> ids) {
        return BookDataBase.getListItemSearch(getDataBase(), ids);
    }

    public Map<Integer, String> getBookChapterAllNameMap() {
        return BookDataBase.getChapterNameMap(getDataBase());
    }

    public void stopChapterSearch() {
        BookDataBase.stopChapterSearch();
    }

    public int getBookTotalPagesCount() {
        return BookDataBase.getBookTotalPagesCount(getDataBase());
    }

    public int getSermonPagePosition() {
        return BookDataBase.getSermonPagePosition(getDataBase());
    }

    /** The note dialog's title: the chapter ("Genesis 1") and the reading ("Verse 3"). */
    public String getTitleName(long chapterId, long commentId) {
        CChapter root = readRootParentByChapterId(chapterId);
        Comment comment = readCommentById(commentId);
        // Example: a root titled "Genesis 1" with a reading "Verse 3" gives "Genesis 1, Verse 3".
        // A missing root gives just "Verse 3", and if both are missing the result is "".
        return (root == null ? "" : root.getToolbarTitle() + ", ") + (comment == null ? "" : comment.getTitle());
    }

    /** The verses the link names, first to last (or the one verse). */
    public Cursor getText(BookUrl bookUrl) {
        String[] positions = bookUrl.getPositions();
        // Heading rows are excluded (head = 0), and the book is matched by title among root
        // chapters. One position gives the same value for both BETWEEN bounds; no match returns
        // null.
        return BaseDataBase.rawQuery(getDataBase(), "SELECT * FROM texts WHERE head = 0"
                        + " AND chapter_id = (SELECT _id FROM cchapters WHERE parent_id = 0 AND title = ?)"
                        + " AND chapter_num = ? AND position BETWEEN ? AND ? ORDER BY _id",
                new String[]{bookUrl.getChapter(), bookUrl.getChapterNum(), positions[0],
                        positions[positions.length - 1]});
    }

    /** The Bible page of a book's chapter (0 when the data has no such book). */
    public int readTextsPosition(String bookTitle, String chapterNum) {
        // Counts the pages before the target: every page of a book with a smaller _id, plus the
        // book's own chapters numbered below chapterNum. Example: 50 pages before book 2, then
        // chapter "3" gives 50 + 2 = 52, the zero-based page. CAST compares the number as a
        // number, so "10" sorts after "9".
        return getCount("SELECT COUNT(*) FROM (" + PAGES + ") p, cchapters b"
                        + " WHERE b.parent_id = 0 AND b.title = ? AND (p.chapter_id < b._id"
                        + " OR (p.chapter_id = b._id AND p.chapter_num < CAST(? AS INTEGER)))",
                new String[]{bookTitle, chapterNum});
    }

    public int getBibleChapterCount() {
        // Each distinct (chapter_id, chapter_num) pair is one page.
        return getCount("SELECT COUNT(*) FROM (" + PAGES + ")", null);
    }

    /** The rows of one Bible page: its heading row, then its verses. */
    public Cursor getBibleChapterText(int page) {
        // LIMIT 1 OFFSET page picks the zero-based page'th pair, and the join brings back all of
        // that chapter's rows; a page out of range gives null.
        return BaseDataBase.rawQuery(getDataBase(), "SELECT t.* FROM texts t JOIN (" + PAGES
                        + " LIMIT 1 OFFSET ?) p ON t.chapter_id = p.chapter_id AND t.chapter_num = p.chapter_num"
                        + " ORDER BY t._id", new String[]{String.valueOf(page)});
    }

    public String getBibleBookTitle(int page) {
        Cursor cursor = BaseDataBase.rawQuery(getDataBase(), "SELECT b.title FROM (" + PAGES
                + " LIMIT 1 OFFSET ?) p JOIN cchapters b ON b._id = p.chapter_id", new String[]{String.valueOf(page)});
        // A page out of range gives an empty title.
        if (cursor == null) {
            return "";
        }
        String title = cursor.getString(0);
        cursor.close();
        return title;
    }

    /** Today's verse from the daily verse list, one a day in turn. */
    public BookUrl getDailyVerse() {
        int count = getCount("SELECT COUNT(*) FROM daily_verses", null);
        // Example: day of year 40 with 30 verses gives index 10. Math.max keeps the divisor at
        // least 1 for an empty table; the query then finds no row and null is returned.
        int index = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % Math.max(count, 1);
        Cursor cursor = BaseDataBase.rawQuery(getDataBase(), "SELECT b.title, v.chapter_num, v.first, v.last"
                        + " FROM daily_verses v JOIN cchapters b ON b._id = v.chapter_id ORDER BY v._id LIMIT 1 OFFSET ?",
                new String[]{String.valueOf(index)});
        if (cursor == null) {
            return null;
        }
        BookUrl bookUrl = new BookUrl();
        bookUrl.setChapter(cursor.getString(0));
        bookUrl.setChapterNum(cursor.getString(1));
        String first = cursor.getString(2);
        String last = cursor.getString(3);
        cursor.close();
        // Equal bounds give one position and a label like "Psalms 23:1"; otherwise two positions
        // and "Psalms 23:1-3".
        boolean one = first.equals(last);
        bookUrl.setPositions(one ? new String[]{first} : new String[]{first, last});
        bookUrl.setRword(bookUrl.getChapter() + " " + bookUrl.getChapterNum() + ":" + first + (one ? "" : "-" + last));
        return bookUrl;
    }

    /** The readings on the Bible chapter of the picked verses. */
    public List<BookmarkDialogItem> getBookmarkBook(DialogDataBookmark dataBookmark) {
        List<BookmarkDialogItem> result = new ArrayList<>();
        // Finds the readings whose chapter is titled "Chapter N" under the root book with the
        // picked title; an empty list is returned when none match.
        Cursor cursor = BaseDataBase.rawQuery(getDataBase(), "SELECT c._id, c.title FROM comments c"
                        + " JOIN cchapters ch ON ch._id = c.chapter_id JOIN cchapters b ON b._id = ch.parent_id"
                        + " WHERE b.parent_id = 0 AND b.title = ? AND ch.title = ? ORDER BY c._id",
                new String[]{dataBookmark.getBookTitle(), "Chapter " + dataBookmark.getChapterNum()});
        if (cursor == null) {
            return result;
        }
        // do-while, because rawQuery has already moved to the first row.
        do {
            result.add(new BookmarkDialogItem(cursor.getLong(0), cursor.getString(1)));
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    private int getCount(String sql, String[] args) {
        Cursor cursor = BaseDataBase.rawQuery(getDataBase(), sql, args);
        // COUNT(*) always yields one row, so the cursor here is never null.
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
