package king.james.bible.android.event;

/** The pager shows this page now. */
public class BookPageSelectedEvent {
    /**
     * Set once in the constructor; the event never changes after posting.
     */
    private int position;

    public BookPageSelectedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
