package king.james.bible.android.utils;

import android.util.TypedValue;
import android.widget.TextView;

public class SettingsTextUtil {

    /** The stored verse text, trimmed (an empty string for none). */
    public static String prepareText(String text) {
        return text == null ? "" : text.trim();
    }

    /** Applies the reader's text size, line spacing and typeface. */
    public static void setupTextViewSettings(TextView textView) {
        BiblePreferences preferences = BiblePreferences.getInstance();
        // Rereads the saved values first, so changes made through setters but not yet saved are
        // discarded here.
        preferences.restore();
        textView.setTypeface(preferences.getTypeface());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getTextSize());
        // No added pixels, only the multiplier.
        textView.setLineSpacing(0f, preferences.getSpacing());
    }
}
