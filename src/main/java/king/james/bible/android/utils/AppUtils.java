package king.james.bible.android.utils;

public class AppUtils {

    /**
     * Replaces in text each range where search occurs in searchIn (same length as text), ignoring
     * case, by replacement; e.g. a title with its matches wrapped in &lt;b&gt;.
     */
    public static String replaceOnBoldSearch(String text, String searchIn, String search, String replacement) {
        String lowerIn = searchIn.toLowerCase();
        String lowerSearch = search.toLowerCase();
        StringBuilder result = new StringBuilder();
        int start = 0;
        // Matches never overlap: searching "aa" in "aaa" with replacement "X" gives "Xa".
        int index = lowerIn.indexOf(lowerSearch);
        while (index >= 0) {
            // Copies from text, not searchIn, so only the matched ranges change.
            result.append(text, start, index).append(replacement);
            start = index + search.length();
            index = lowerIn.indexOf(lowerSearch, start);
        }
        return result.append(text.substring(start)).toString();
    }
}
