/*
 * Looks up today's comment id in the days table by calendar day and by which half of the day it
 * is.
 */
package king.james.bible.android.db.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Locale;

import king.james.bible.android.db.BaseDataBase;

public class DayService {

    /** Today's reading: the morning one before noon, the evening one after; -1 when there is none. */
    public static long getSermonId(SQLiteDatabase database) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: March 5 gives "03-05"; Locale.US keeps the
        // digits ASCII.
        String day = String.format(Locale.US, "%02d-%02d", now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        // Hours 0 to 11 give "1", hours 12 to 23 give "0".
        String me = now.get(Calendar.HOUR_OF_DAY) < 12 ? "1" : "0";
        Cursor cursor = BaseDataBase.rawQuery(database,
                "SELECT comment_id FROM days WHERE day = ? AND me = ?", new String[]{day, me});
        if (cursor == null) {
            return -1;
        }
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }
}
