/*
 * Singleton that returns fixed English labels for the two parts of the day; the text does not come
 * from resources.
 */
package king.james.bible.android.utils;

public class StringsUtil {
    private static StringsUtil instance;

    public static StringsUtil getInstance() {
        if (instance == null) {
            instance = new StringsUtil();
        }
        return instance;
    }

    public String getMorningString() {
        return "Morning";
    }

    public String getEveningString() {
        return "Evening";
    }
}
