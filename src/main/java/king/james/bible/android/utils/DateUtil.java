/*
 * Lazily created singleton that formats millisecond timestamps for display using the device's
 * locale and clock settings.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class DateUtil {
    private static DateUtil instance;

    public static DateUtil getInstance() {
        if (instance == null) {
            instance = new DateUtil();
        }
        return instance;
    }

    /** The date and time in the device's formats, e.g. "Jan 5, 2024 7:30 AM". */
    public String getBookmarkTime(long time, Context context) {
        // The medium date and the time are formatted separately and joined with a space. The time
        // format follows the device's 12- or 24-hour setting.
        Date date = new Date(time);
        return DateFormat.getMediumDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }
}
