package king.james.bible.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import king.james.bible.android.model.BookUrl;

public class UrlUtil {
    // "Genesis 1:3-5", "1 John 2:7": book, chapter, first verse, optional last verse.
    private static final Pattern URL_PATTERN = Pattern.compile("^\\s*(.+?)\\s+(\\d+):(\\d+)(?:-(\\d+))?\\s*$");

    /** The link in a reading's text as a BookUrl, or null when it names no verses. */
    public static BookUrl convertUrl(String url) {
        if (url == null) {
            return null;
        }
        // E.g. "1 John 2:7-9" gives chapter "1 John", number "2" and positions ["7", "9"]; without
        // "-9" it gives just ["7"].
        Matcher matcher = URL_PATTERN.matcher(url);
        // matches() needs the whole text to fit, so extra text after the verses gives null.
        if (!matcher.matches()) {
            return null;
        }
        BookUrl bookUrl = new BookUrl();
        bookUrl.setChapter(matcher.group(1));
        bookUrl.setChapterNum(matcher.group(2));
        bookUrl.setPositions(matcher.group(4) == null ? new String[]{matcher.group(3)}
                : new String[]{matcher.group(3), matcher.group(4)});
        bookUrl.setRword(url.trim());
        return bookUrl;
    }
}
