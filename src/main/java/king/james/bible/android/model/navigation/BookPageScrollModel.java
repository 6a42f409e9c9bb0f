package king.james.bible.android.model.navigation;

/** Where BookPageFragment.scrollToPosition goes, after delay ms, and what it does there. */
public class BookPageScrollModel {
    private PositionReturn positionReturn;
    private long delay;
    private boolean aminShow;
    private boolean scrollToNote;
    private long noteId;

    public BookPageScrollModel(PositionReturn positionReturn, long delay, boolean aminShow,
                               boolean scrollToNote, long noteId) {
        this.positionReturn = positionReturn;
        this.delay = delay;
        this.aminShow = aminShow;
        this.scrollToNote = scrollToNote;
        this.noteId = noteId;
    }

    public PositionReturn getPositionReturn() {
        return positionReturn;
    }

    public long getDelay() {
        return delay;
    }

    public boolean isAminShow() {
        return aminShow;
    }

    public boolean isScrollToNote() {
        return scrollToNote;
    }

    public long getNoteId() {
        return noteId;
    }
}
