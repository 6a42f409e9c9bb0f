package king.james.bible.android.model.contents;

/** How many comments a chapter has and, for one, its page position. */
public class ContentComment {
    /**
     * Both fields change through setters after creation, and no range is enforced, so count can go
     * below zero if a caller lowers it.
     */
    private int count;
    private int sliderPosition;

    public ContentComment(int count, int sliderPosition) {
        this.count = count;
        this.sliderPosition = sliderPosition;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSliderPosition() {
        return sliderPosition;
    }

    public void setSliderPosition(int sliderPosition) {
        this.sliderPosition = sliderPosition;
    }
}
