package king.james.bible.android.model;

import android.text.style.StyleSpan;

/** The display of a bookmark: its text style and the marker image after it. */
public class BookmarkSpan {
    private final StyleSpan styleSpan;
    private final CenterImageSpan imageSpan;

    /**
     * Both fields are final and set only here.
     */
    public BookmarkSpan(StyleSpan styleSpan, CenterImageSpan imageSpan) {
        this.styleSpan = styleSpan;
        this.imageSpan = imageSpan;
    }
}
