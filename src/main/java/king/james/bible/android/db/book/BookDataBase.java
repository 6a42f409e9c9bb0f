/*
 * Reads and writes the Bible app's SQLite data: comments (pages), the cchapters tree that groups
 * them, and book_span rows that hold highlights, bookmarks and notes attached to a comment.
 * Readers build model objects through BookModelBuilder. Comments can be fetched by id or by page
 * position, and a chapter is resolved up to its root along with a combined toolbar title. Static
 * caches keep each comment's root span id and the chapter short-name lists per parent and per app
 * mode, and the write and delete methods update or drop those entries. Chapter search is handed to
 * one lazily created FindAsyncHelper.
 */
package king.james.bible.android.db.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.james.bible.android.db.BaseDataBase;
import king.james.bible.android.db.book.search.SearchChaptersHelper;
import king.james.bible.android.db.service.DayService;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.model.contents.ContentComment;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.StringsUtil;

/**
 * Every field and method is static, so the caches live as long as the class and are shared by all
 * callers.
 */
public class BookDataBase extends BaseDataBase {
    /**
     * Maps a comment id to the _id of its root span, the book_span row with position -1; filled by
     * getBookSpanRoot.
     */
    private static HashMap<Long, Long> listBookSpanRoot = new HashMap<>();
    /**
     * Chapter lists keyed by parent chapter id, used when the app is not in devotional mode.
     */
    private static Map<Long, List<ChapterShortNameAndMode>> chapterShortNameMap = new HashMap<>();
    /**
     * Same kind of cache as chapterShortNameMap, used in devotional mode so lists from the two
     * modes never mix.
     */
    private static Map<Long, List<ChapterShortNameAndMode>> chapterDevotionalsShortNameMap = new HashMap<>();
    /**
     * Created on first use by initFindAsyncHelper and reused by every later search and stop call.
     */
    private static FindAsyncHelper mFindHelper;

    /**
     * Position is a zero-based row offset, so position 0 reads the first row that the query
     * returns.
     */
    public static Comment readCommentByPosition (SQLiteDatabase database, long position) {
        String query = "SELECT * FROM " + getCommentsAppModeTable() + " LIMIT 1 OFFSET " + position;
        Cursor cursor = BookDataBase.rawQuery(database, query, null);
        if (cursor != null && !cursor.isClosed()) {
            Comment result = BookModelBuilder.createComment(cursor);
            if (result != null) {
                // Attaches only the comment's ordinary spans, because getSpanList(database,
                // commentId) filters out the root span.
                result.setBookSpanPositionMap(BookModelBuilder.createBookSpanPositionMap(getSpanList(database, result.getId())));
            }
            cursor.close();
            return result;
        }
        return null;
    }

    /**
     * Reads the current row before it advances, so it expects rawQuery to return a cursor already
     * on its first row, or null when there is none.
     */
    public static List<BookSpan> getSpanList(SQLiteDatabase database, long commentId) {
        List <BookSpan> spansList = new ArrayList<>();
        String query = "SELECT * FROM " + getBookSpanAppModeTable() +
                 " WHERE comment_id = ? AND position" + "> -1";
        String[] args = {Long.toString(commentId)};
        Cursor spansCursor = BookDataBase.rawQuery(database, query, args);
        if (spansCursor == null) {
            return spansList;
        }
        do {
            BookSpan span = BookModelBuilder.createBookSpan(spansCursor);
            spansList.add(span);
        } while (spansCursor.moveToNext());
        if (!spansCursor.isClosed()) {
            spansCursor.close();
        }
        return spansList;
    }

    public static CChapter readRootParentByPosition(SQLiteDatabase database, long position) {
        Comment comment = readCommentByPosition(database, position);
        // A chapter id of 0 means the comment belongs to no chapter, so there is no root to look
        // for.
        if (comment == null || comment.getChapterId() == 0l) {
            return null;
        }
        return readRootParentByChapterId(database, comment.getChapterId());
    }

    /**
     * Follows parent_id upward until it reaches a chapter whose parent is 0, and returns that root
     * chapter. It returns null if any chapter on the path is missing.
     */
    public static CChapter readRootParentByChapterId(SQLiteDatabase database,long cchapterId) {
        long childId = cchapterId;
        boolean isRoot = false;
        CChapter result = null;
        String toolbarTitle = "";
        while(!isRoot) {
            String query = "SELECT * FROM " + getCchaptersAppModeTable() + " WHERE _id = " + childId;
            Cursor cursor = BookDataBase.rawQuery(database, query, null);
            if (cursor == null) {
                return null;
            }
            CChapter chapter = BookModelBuilder.createCchapter(cursor);
            cursor.close();
            if (chapter == null) {
                return null;
            }
            long parentId = chapter.getParentId();
            String title = BookModelBuilder.getToolbarTitle(chapter.getTitle());
            // Each parent's title is put in front, so the final string runs from the root down.
            // For a path C to B to A: "c", then "bc", then "abc", each part passed through
            // getToolbarTitle first.
            toolbarTitle = title + toolbarTitle;
            if (parentId == 0) {
                isRoot = true;
                result = chapter;
            } else {
                isRoot = false;
                childId = parentId;
            }
        }
        if (result != null) {
            result.setToolbarTitle(toolbarTitle);
        }
        return result;
    }

    /**
     * Returns the cached root span id when there is one; otherwise it looks up the position -1
     * span and returns -1 if none is found.
     */
    public static long getBookSpanRoot(SQLiteDatabase mDataBase, long commentId) {
        if (listBookSpanRoot.size() > 0) {
            Long res =  listBookSpanRoot.get(commentId);
            if (res != null) {
                return res;
            }
        }

        String query = "SELECT * FROM " + getBookSpanAppModeTable() +
                " WHERE comment_id = ? AND position" + "= -1";
        String[] args = {Long.toString(commentId)};
        Cursor spansCursor = BookDataBase.rawQuery(mDataBase, query, args);
        if (spansCursor == null) {
            return -1;
        }
        long rootId = -1;
        try {
            rootId = spansCursor.getInt(spansCursor.getColumnIndexOrThrow("_id"));
        } catch (Exception ignored) {
            // A failed read returns -1 and does not cache it, so the next call runs the query
            // again.
            return rootId;
        }
        // Only ids that were read successfully are cached. Delete methods remove them again so the
        // cache does not point at rows that are gone.
        listBookSpanRoot.put(commentId, rootId);
        if (!spansCursor.isClosed()) {
            spansCursor.close();
        }
        return rootId;
    }

    public static int getDevotionalTotalPagesCount(SQLiteDatabase database) {
        // Counts the same comments table as getBookTotalPagesCount, so both modes report the same
        // page count.
        return getTableRecordsCount(database, "comments");
    }

    public static int getBookTotalPagesCount(SQLiteDatabase database) {
        return getTableRecordsCount(database, "comments");
    }

    /**
     * Returns 0 when the query gives no cursor or no row, or when reading the count throws.
     */
    private static int getTableRecordsCount(SQLiteDatabase database, String tableName) {
        Cursor cursor = null;
        int result = 0;
        try {
            String query = "SELECT COUNT (*) FROM " + tableName;
            cursor = BookDataBase.rawQuery(database, query, null);
            if (cursor == null || cursor.isClosed() || cursor.getCount() < 1) {
                return result;
            }
            result = cursor.getInt(0);
        } catch (Exception ignored) {
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    public static long createSpanBook(SQLiteDatabase mDataBase, BookSpan span) {
        return createBookSpan(mDataBase, span, "book_span");
    }

    public static long createBookSpan(SQLiteDatabase mDataBase, BookSpan span) {
        return createBookSpan(mDataBase, span, getBookSpanAppModeTable());
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, and that value is stored as the span's id. The
     * handle passed in is closed after the write, so the caller needs an open one for any later
     * call.
     */
    public static long createBookSpan(SQLiteDatabase mDataBase, BookSpan span, String tableName) {
        ContentValues values = getBookSpanContentValues(span);
        long id = mDataBase.insert(tableName, null, values);
        mDataBase.close();
        span.setId(id);
        return id;
    }

    // Both app modes share the same table.
    private static String getBookSpanAppModeTable() {
        BiblePreferences.getInstance().isDevotional();
        return "book_span";
    }

    private static ContentValues getBookSpanContentValues(BookSpan span) {
        ContentValues values = new ContentValues();
        values.put("comment_id", span.getCommentId());
        values.put("chapter_id", span.getChapterId());
        values.put("chapter_root_id", span.getChapterRootId());
        values.put("position", span.getPosition());
        values.put("date", span.getDate());
        values.put("start_position", span.getStartPosition());
        values.put("end_position", span.getEndPosition());
        values.put("text", span.getText());
        // The type is stored by its enum name, and the type filters in getListBookSpan compare
        // type_str against these strings.
        values.put("type_str", span.getBookSpanType().name());
        return values;
    }

    /**
     * Matches the row by span id, writes every column again and returns the number of rows
     * changed. The handle is closed afterwards.
     */
    public static long updateBookSpan (SQLiteDatabase mDataBase, BookSpan span) {
        ContentValues values = getBookSpanContentValues(span);
        long count = mDataBase.update(
                BookDataBase.getBookSpanAppModeTable(),
                values,
                "_id = ?",
                new String[] { String.valueOf(span.getId()) });
        mDataBase.close();
        return count;
    }

    public static void deleteBookSpanByIds (SQLiteDatabase mDataBase, Collection <Long> ids) {
        // Copies the ids into an array of strings so that each one binds to a ? placeholder in the
        // same order.
        String[] idsStrings = new String[ids.size()];
        int i = 0;
        Iterator<Long> iterator = ids.iterator();
        while (iterator.hasNext()) {
            idsStrings[i] = iterator.next().toString();
            i++;
        }
        mDataBase.delete(
                BookDataBase.getBookSpanAppModeTable(),
                "_id IN ("+makeMultipleRestriction(ids.size())+")",
                idsStrings);
        mDataBase.close();
        // Removes every cache entry whose cached root span id was among the deleted ids, whatever
        // comment it belongs to.
        listBookSpanRoot.values().removeAll(ids);
    }

    /**
     * Joins count question marks with commas: 3 gives ",?,?,?", and dropping the first comma
     * leaves "?,?,?". A count of 0 gives "".
     */
    protected static String makeMultipleRestriction(int count) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            stringBuilder.append(",").append("?");
        }
        return stringBuilder.toString().replaceFirst(",", "");
    }

    public static void deleteBookSpan(SQLiteDatabase mDataBase, long spanId,long commentId) {
        mDataBase.delete(BookDataBase.getBookSpanAppModeTable(), "_id = ?",
                new String[] { String.valueOf(spanId) });
        mDataBase.close();
        // The cache is cleared by comment id, not by span id, so deleting any span of a comment
        // makes its root be read again next time.
        listBookSpanRoot.remove(commentId);
    }

    public static BookSpan getBookSpan(SQLiteDatabase database, long spanId) {
        String query = "SELECT * FROM " + getBookSpanAppModeTable() +
                " WHERE _id = ?";
        String[] args = {Long.toString(spanId)};
        Cursor cursor = BookDataBase.rawQuery(database, query, args);
        BookSpan result = null;
        if (cursor == null) {
            return result;
        }
        // Reads only the cursor's current row, so if several rows came back, only one is used.
        result = BookModelBuilder.createBookSpan(cursor);
        if (!cursor.isClosed()) {
            cursor.close();
        }
            return result;
    }

    /**
     * Builds the comment the same way readCommentByPosition does but looks it up by _id, and
     * returns null if there is no cursor.
     */
    public static Comment readCommentById(SQLiteDatabase database, long commentId) {
        String query = "SELECT * FROM " + getCommentsAppModeTable() + " WHERE _id = " + commentId;
        Cursor cursor = BookDataBase.rawQuery(database, query, null);
        Comment result = null;
        if (cursor == null || cursor.isClosed()) {
            return result;
        }
        result = BookModelBuilder.createComment(cursor);
        if (result != null) {
            result.setBookSpanPositionMap(BookModelBuilder.createBookSpanPositionMap(getSpanList(database, result.getId())));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * Counts the comments with a smaller _id, giving a zero-based rank. With ids 5, 8 and 12,
     * comment 12 gives 2. It returns 0 when there is no cursor.
     */
    public static int readCommentPosition (SQLiteDatabase database, long commentId) {
        String query = "SELECT COUNT (*) FROM " + BookDataBase.getCommentsAppModeTable() +
                " WHERE _id < " + commentId;
        Cursor cursor = BookDataBase.rawQuery(database, query, null);
        if (cursor == null) {
            return 0;
        }
        int pos = cursor.getInt(0);
        if (!cursor.isClosed()) {
            cursor.close();
        }
            return pos;
    }

    private static String getCommentsAppModeTable() {
        BiblePreferences.getInstance().isDevotional();
        return "comments";
    }

    private static String getCchaptersAppModeTable() {
        BiblePreferences.getInstance().isDevotional();
        return "cchapters";
    }

    /**
     * Asks for every highlight type in one IN query, not one query per type.
     */
    public static List<BookSpan> getAllHighlights(SQLiteDatabase database) {
        String[] highlights = BookSpanType.getHighlights();
        return getListBookSpan(database, highlights);
    }

    private static List<BookSpan> getListBookSpan(SQLiteDatabase database, String[] types) {
        List<BookSpan> listSpan = new ArrayList<>();
        String query = "SELECT * FROM " + getBookSpanAppModeTable() +
                " WHERE type_str IN (" + makePlaceholders(types.length) +")";

        Cursor cursorSpan = BookDataBase.rawQuery(database, query, types);
        if (cursorSpan == null) {
            return listSpan;
        }
        do {
            BookSpan span = BookModelBuilder.createBookSpan(cursorSpan);
            listSpan.add(span);
        } while (cursorSpan.moveToNext());
        if (!cursorSpan.isClosed()) {
            cursorSpan.close();
        }
        return listSpan;
    }

    /**
     * Builds a list of len placeholders sized exactly: len 3 gives "?,?,?" in a buffer of 3*2-1 =
     * 5 chars. Callers with an empty list get this exception.
     */
    private static String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    public static List<BookSpan> getAllBookmarks(SQLiteDatabase database) {
        return getListBookSpan(database, BookSpanType.Bookmark);
    }

    private static List<BookSpan> getListBookSpan(SQLiteDatabase database,
                                                  BookSpanType elementType) {
        List<BookSpan> listSpan = new ArrayList<>();
        String query = "SELECT * FROM " + getBookSpanAppModeTable() +
                " WHERE type_str = ?";
        // Binds the type's string form, which must equal the enum name that
        // getBookSpanContentValues writes for rows to match.
        String[] args = {elementType + ""};

        Cursor cursorSpan = BookDataBase.rawQuery(database, query, args);
        if (cursorSpan == null) {
            return listSpan;
        }
        do {
            BookSpan span = BookModelBuilder.createBookSpan(cursorSpan);
            listSpan.add(span);
        } while (cursorSpan.moveToNext());

        if (!cursorSpan.isClosed()) {
            cursorSpan.close();
        }
        return listSpan;
    }

    public static List<BookSpan> getAllNotes(SQLiteDatabase database) {
        return getListBookSpan(database, BookSpanType.Note);
    }

    /**
     * Looks in the current mode's cache first, so a parent's list is read from the database only
     * once per mode. The list returned is the cached instance itself, so callers share it.
     */
    public static List<ChapterShortNameAndMode> getChaptersBookList(SQLiteDatabase database, long parentId) {
        if (BiblePreferences.getInstance().isDevotional()) {
            if (chapterDevotionalsShortNameMap.containsKey(parentId)) {
                return chapterDevotionalsShortNameMap.get(parentId);
            }
        } else {
            if (chapterShortNameMap.containsKey(parentId)) {
                return chapterShortNameMap.get(parentId);
            }
        }

        List<ChapterShortNameAndMode> result = new ArrayList<>();
        try {
            Cursor cursor = getChaptersBookListCursor(database, parentId);
            // An empty or missing result returns without caching, so that parent is queried again
            // on the next call.
            if (cursor == null || cursor.isClosed() || cursor.getCount() < 1) {
                return result;
            }
            do {
                String shortTitle = cursor.
                        getString(cursor.
                                getColumnIndexOrThrow("short_title"));
                String title = cursor.
                        getString(cursor.
                                getColumnIndexOrThrow("title"));
                int mode = cursor.getInt(cursor.getColumnIndexOrThrow("mode"));
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                result.add(new ChapterShortNameAndMode(shortTitle, title, mode, _id));
            } while (cursor.moveToNext());
            if (!cursor.isClosed()){
                cursor.close();
            }
        } catch (Exception ignored) {}
        // The mode is checked again here, so the list is stored under whichever mode is active at
        // this point.
        if (BiblePreferences.getInstance().isDevotional()) {
            chapterDevotionalsShortNameMap.put(parentId ,result);
        } else {
            chapterShortNameMap.put(parentId ,result);
        }
        return result;
    }

    /**
     * Replaces both caches with empty maps, then preloads only the top level (parent 0) for the
     * current mode.
     */
    public static void initChapterShortNameMap(SQLiteDatabase database) {
        chapterShortNameMap = new HashMap<>();
        chapterDevotionalsShortNameMap = new HashMap<>();
        getChaptersBookList(database, 0);
    }

    public static Cursor getChaptersBookListCursor(SQLiteDatabase database, long parentId) {
        String query = "SELECT * FROM " + getCchaptersAppModeTable() +
                " WHERE parent_id = ?";
        String[] args = {Long.toString(parentId)};
        return rawQuery(database, query, args);
    }

    /**
     * Returns the number of comments in the chapter, or null when there is no cursor. When the
     * count is exactly 1, the slider position is set to that comment's zero-based rank; otherwise
     * it stays as constructed.
     */
    public static ContentComment getChapterCommentCount(SQLiteDatabase database, long lastChapterId) {
        String query = "SELECT COUNT (*) FROM " + getCommentsAppModeTable() +
                " WHERE chapter_id = ?";
        String[] args = {Long.toString(lastChapterId)};
        Cursor cursor = rawQuery(database, query, args);
        if (cursor == null) {
            return null;
        }
        ContentComment contentComment = new ContentComment(0, 0);
        int count = cursor.getInt(0);
        if (!cursor.isClosed()) {
            cursor.close();
        }
        contentComment.setCount(count);

        if (count == 1) {
            long commentId = getFirstCommentId(database, lastChapterId);
            contentComment.setSliderPosition(readCommentPosition(database, commentId));
        }

        return contentComment;

    }
    /**
     * Returns the _id of one comment in the chapter, or 0 when no cursor comes back.
     */
    public static long getFirstCommentId(SQLiteDatabase database,long lastChapterId) {
        String query = "SELECT _id FROM " + getCommentsAppModeTable() +
                " WHERE chapter_id = ? LIMIT 1";
        String[] args = {Long.toString(lastChapterId)};
        Cursor cursor = rawQuery(database, query, args);
        if (cursor == null) {
            return 0;
        }
        long commentId = cursor.getLong(cursor.
                getColumnIndex("_id"));
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return commentId;
    }

    /**
     * Unlike readCommentById, this builds comments without their span maps and leaves out rows the
     * builder returns null for.
     */
    public static List<Comment> getCommentList (SQLiteDatabase database, long lastChapterId) {
        String query = "SELECT * FROM " + getCommentsAppModeTable() +
                " WHERE chapter_id = ?";
        String[] args = {Long.toString(lastChapterId)};
        List <Comment> commentList = new ArrayList<>();
        Cursor cursor = rawQuery(database, query, args);
        if (cursor == null || cursor.isClosed()) {
            return commentList;
        }
        do {
            Comment comment = BookModelBuilder.createComment(cursor);
            if (comment != null) {
                commentList.add(comment);
            }
        } while (cursor.moveToNext());
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return commentList;
    }

    public static void deleteAllSpanBook (SQLiteDatabase mDataBase) {
        deleteAllBookSpan(mDataBase, "book_span");
    }

    /**
     * Uses the same table as deleteAllSpanBook, so clearing either mode removes the spans of both.
     */
    public static void deleteAllSpanDevotional (SQLiteDatabase mDataBase) {
        deleteAllBookSpan(mDataBase, "book_span");
    }
    /**
     * Clears the root cache in full because every cached root id belonged to a deleted row. Unlike
     * the single-row writes, this does not close the handle.
     */
    public static void deleteAllBookSpan (SQLiteDatabase mDataBase, String spanTable) {
        mDataBase.execSQL("DELETE FROM " + spanTable);
        listBookSpanRoot.clear();
    }

    public static List<BookSpan> getSpanListBook(SQLiteDatabase database) {
        return getSpanList(database, "book_span");
    }

    /**
     * Returns every row in the table, root spans included. If a row fails to read, the spans read
     * before it are kept.
     */
    public static List<BookSpan> getSpanList(SQLiteDatabase database, String tableName) {
        String query = "SELECT * FROM " + tableName;
        String[] args = new String[0];
        List <BookSpan> spanList = new ArrayList<>();
        Cursor cursor = rawQuery(database, query, args);
        if (cursor == null) {
            return spanList;
        }
        try {
            do {
                BookSpan span = BookModelBuilder.createBookSpan(cursor);
                if (span != null) {
                    spanList.add(span);
                }
            } while(cursor.moveToNext());
        } catch (Exception ignored) {}
        if (!cursor.isClosed()){
            cursor.close();
        }
        return spanList;
    }

    public static List<CChapterFind> getCChapterFindList(int mode) {
        return SearchChaptersHelper.getCChapterFindList(mode);
    }


    /**
     * Returns nothing; the search is started on the shared helper, which is given the search id
     * along with the query settings.
     */
    public static void getFindCursorItemChapter(Set<Long> listCChapterId, int mode, String queryText,
                                                boolean exactPhrase, boolean titleSearch, long searchId) {
        initFindAsyncHelper();
        mFindHelper.getFindItemChapter(listCChapterId, mode, queryText, exactPhrase, titleSearch, searchId);
    }

    /**
     * The returned cursor belongs to the caller, who must close it. An empty id list throws in
     * makePlaceholders.
     */
    public static Cursor getListItemSearch(SQLiteDatabase database, List<Integer> listId) {
        String query = "SELECT _id, chapter_id, title FROM " + getCommentsAppModeTable() + " WHERE _id IN (" + makePlaceholders(listId.size()) + ")";
        String[] args = new String[listId.size()];
        for (int i = 0; i < listId.size(); i++) {
            args[i] = listId.get(i) + "";
        }
        return BookDataBase.rawQuery(database, query, args);
    }


    /**
     * Reads the cchapters table directly and maps each chapter's _id to its title.
     */
    public static Map<Integer, String> getChapterNameMap(SQLiteDatabase database) {
        Map<Integer, String> listTitle = new HashMap<>();
        Cursor cursor = BookDataBase.rawQuery(
                database, "SELECT * FROM cchapters", null);
        if (cursor == null) {
            return listTitle;
        }
        do {
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            listTitle.put(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), title);
        } while (cursor.moveToNext());
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return listTitle;
    }

    public static void stopChapterSearch() {
        initFindAsyncHelper();
        mFindHelper.stopChapterSearch();
    }

    private static void initFindAsyncHelper() {
        if (mFindHelper == null) {
            mFindHelper = new FindAsyncHelper();
        }
    }

    public static String readCommentTitleByPosition(SQLiteDatabase database, long position) {
        // Like readCommentByPosition, position is a zero-based offset into the comments table.
        String query = "SELECT * FROM comments LIMIT 1 OFFSET " + position;
        Cursor cursor = rawQuery(database, query, null);
        if (cursor == null) {
            return "";
        }
        String result = "";
        // If the title cannot be read, result stays empty and the morning or evening suffix is
        // still tried.
        try {
             result = cursor.getString(cursor.getColumnIndex("title"));
        } catch (Exception ignored) {
        }
        try {
            // A me value of 1 adds the morning string and any other value adds the evening one, so
            // "X" becomes "X (" + morning + ")". If the column is missing, the title is returned
            // without a suffix.
            int me = cursor.getInt(cursor.getColumnIndexOrThrow("me"));
            result += " (" + (me == 1 ? StringsUtil.getInstance().getMorningString() :
                    StringsUtil.getInstance().getEveningString()) + ")";

        } catch (Exception ignored) {
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    public static int getSermonPagePosition (SQLiteDatabase database) {
        long sermonId = DayService.getSermonId(database);
        // getCommentPosition is one-based, so subtracting 1 gives the zero-based page index used
        // by readCommentByPosition.
        return getCommentPosition(database, sermonId) - 1;
    }

    /**
     * Counts the comments with _id up to and including commentId, so the result is one-based. With
     * ids 5, 8 and 12, comment 12 gives 3. A negative id or an empty result gives 0.
     */
    public static int getCommentPosition(SQLiteDatabase mDataBase, long commentId) {
        if (commentId < 0) {
            return 0;
        }
        Cursor c = mDataBase.rawQuery("SELECT COUNT (*) FROM " + getCommentsAppModeTable() +
                " WHERE _id <= " + commentId, null);
        if (c != null) {
            // This calls SQLiteDatabase.rawQuery directly, not the base class helper, so the
            // cursor must be moved to its first row here before it is read.
            if (!c.isClosed() && c.moveToFirst()) {
                int position = c.getInt(0);
                c.close();
                return position;
            }
            c.close();
        }
        return 0;
    }
}
