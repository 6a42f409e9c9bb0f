package king.james.bible.android.model;

import android.text.style.StyleSpan;

/** The display of a note: its text style and the marker image after it. */
public class NoteSpan {
    private final StyleSpan styleSpan;
    private final CenterImageSpan imageSpan;

    /**
     * Both fields are final and set only here.
     */
    public NoteSpan(StyleSpan styleSpan, CenterImageSpan imageSpan) {
        this.styleSpan = styleSpan;
        this.imageSpan = imageSpan;
    }
}
