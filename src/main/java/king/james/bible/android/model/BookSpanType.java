package king.james.bible.android.model;

public enum BookSpanType {
    /**
     * Types are stored by name, so renaming a constant changes what stored rows match.
     */
    Empty, BackgroundBlue, BackgroundYellow, BackgroundPink, BackgroundGreen, Underline, Bookmark, Note;

    /** The stored names of the four background colours and the underline. */
    public static String[] getHighlights() {
        // Leaves out Empty, Bookmark and Note.
        return new String[]{BackgroundBlue.name(), BackgroundYellow.name(), BackgroundPink.name(),
                BackgroundGreen.name(), Underline.name()};
    }
}
