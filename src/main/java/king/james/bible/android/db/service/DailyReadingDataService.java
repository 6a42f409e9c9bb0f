package king.james.bible.android.db.service;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.db.BaseDataBase;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.PlanMode;

/** The reading plan: one Bible chapter (page) a day. */
public class DailyReadingDataService {
    public static final long PLAN_ID = 1;

    public PlanMode getPlanMode(long planId) {
        // Only the lowest mode_id is returned, with that mode's day count. Null means the plan has
        // no days.
        Cursor cursor = BaseDataBase.rawQuery(BibleDataBase.getInstance().getDataBase(),
                "SELECT mode_id, COUNT(*) FROM plan_days WHERE plan_id = ? GROUP BY mode_id ORDER BY mode_id LIMIT 1",
                new String[]{String.valueOf(planId)});
        if (cursor == null) {
            return null;
        }
        PlanMode planMode = new PlanMode(cursor.getLong(0), cursor.getInt(1));
        cursor.close();
        return planMode;
    }

    /** The plan's days in order, e.g. "Day 1: Genesis 1"; item i is day i + 1. */
    public List<String> getDaysStartPlan(long planId, long modeId) {
        List<String> days = new ArrayList<>();
        Cursor cursor = getPlanDays(planId, modeId, 0);
        if (cursor == null) {
            return days;
        }
        do {
            // Columns come in the order day, title, chapter_num, as getPlanDays selects them.
            days.add("Day " + cursor.getInt(0) + ": " + cursor.getString(1) + " " + cursor.getInt(2));
        } while (cursor.moveToNext());
        cursor.close();
        return days;
    }

    /** The Bible page a plan day (1-based) reads, or -1 when the plan has no such day. */
    public int getPlanDayPage(long planId, long modeId, int day) {
        Cursor cursor = getPlanDays(planId, modeId, day);
        if (cursor == null) {
            return -1;
        }
        String title = cursor.getString(1);
        String chapterNum = cursor.getString(2);
        cursor.close();
        // chapter_num is passed on as text, the way it was read.
        return BibleDataBase.getInstance().readTextsPosition(title, chapterNum);
    }

    /** The plan's days, or just the given day when it is not 0. */
    private Cursor getPlanDays(long planId, long modeId, int day) {
        // The day is compared as text, and both placeholders get the same value. For example, day
        // 0 gives '0' = '0', which matches every day; day 5 matches only p.day = 5.
        String dayString = String.valueOf(day);
        return BaseDataBase.rawQuery(BibleDataBase.getInstance().getDataBase(),
                "SELECT p.day, b.title, p.chapter_num FROM plan_days p JOIN cchapters b ON b._id = p.chapter_id"
                        + " WHERE p.plan_id = ? AND p.mode_id = ? AND (? = '0' OR p.day = ?) ORDER BY p.day",
                new String[]{String.valueOf(planId), String.valueOf(modeId), dayString, dayString});
    }
}
