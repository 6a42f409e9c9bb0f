/*
 * Reads the top-level chapters (parent_id 0) into CChapterFind rows ordered by _id, optionally
 * filtered by mode.
 */
package king.james.bible.android.db.book.search;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.db.BaseDataBase;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.CChapterFind;

public class SearchChaptersHelper {

    /** The root chapters of a scope: mode 1, 2, 3 by cchapters.mode; below 1 (-1 all, 0 current) every root. */
    public static List<CChapterFind> getCChapterFindList(int mode) {
        List<CChapterFind> result = new ArrayList<>();
        String query = "SELECT _id, title FROM cchapters WHERE parent_id = 0";
        String[] args = null;
        // Only a positive mode adds the filter, bound as a string argument, e.g. mode 2 gives
        // "mode = ?" with "2".
        if (mode > 0) {
            query += " AND mode = ?";
            args = new String[]{String.valueOf(mode)};
        }
        Cursor cursor = BaseDataBase.rawQuery(BibleDataBase.getInstance().getDataBase(), query + " ORDER BY _id", args);
        if (cursor == null) {
            return result;
        }
        // The do-while reads before moving, so the cursor must come back already on its first row;
        // a null cursor gives the empty list.
        do {
            result.add(new CChapterFind(cursor.getLong(0), cursor.getString(1)));
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }
}
