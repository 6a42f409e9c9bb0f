/*
 * Holds one scroll request for a book page: the target place, the wait before scrolling, and
 * whether to animate and move to a note. All values are set only by the constructor and read
 * through getters.
 */
package king.james.bible.android.model.navigation;

/** Where BookPageFragment.scrollToPosition goes, after delay ms, and what it does there. */
public class BookPageScrollModel {
    /**
     * The target on the page, as a child index plus a fraction of the next child's height.
     */
    private PositionReturn positionReturn;
    private long delay;
    private boolean animShow;
    private boolean scrollToNote;
    private long noteId;

    /**
     * The caller supplies every value at once; there are no setters to change it later.
     */
    public BookPageScrollModel(PositionReturn positionReturn, long delay, boolean animShow,
                               boolean scrollToNote, long noteId) {
        this.positionReturn = positionReturn;
        this.delay = delay;
        this.animShow = animShow;
        this.scrollToNote = scrollToNote;
        this.noteId = noteId;
    }

    public PositionReturn getPositionReturn() {
        return positionReturn;
    }

    public long getDelay() {
        return delay;
    }

    public boolean isAnimShow() {
        return animShow;
    }

    public boolean isScrollToNote() {
        return scrollToNote;
    }

    public long getNoteId() {
        return noteId;
    }
}
