/*
 * Holds a page position, a paragraph position within it and a selection start, set once in the
 * constructor; there are no setters.
 */
package king.james.bible.android.event;

/** A paragraph's spans changed: the page rereads that paragraph. */
public class UpdateHolderEvent {
    private int pagePosition;
    private int position;
    private float pageSelStart;

    /**
     * The page position comes first, then the paragraph.
     */
    public UpdateHolderEvent(int pagePosition, int position, float pageSelStart) {
        this.pagePosition = pagePosition;
        this.position = position;
        this.pageSelStart = pageSelStart;
    }

    public int getPagePosition() {
        return pagePosition;
    }

    public int getPosition() {
        return position;
    }

    public float getPageSelStart() {
        return pageSelStart;
    }
}
