package king.james.bible.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BaseDataBase {

    /** The query's cursor moved to its first row, or null (closed) when it has no rows. */
    public static Cursor rawQuery(SQLiteDatabase database, String sql, String[] args) {
        // Callers close a non-null result; it already sits on the first row, so read that row
        // before moveToNext.
        Cursor cursor = database.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }
}
