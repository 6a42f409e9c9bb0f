package king.james.bible.android.model.navigation;

/**
 * A place on a page: the child before the one that holds it (-1 = the first child) and how far
 * into the next child it is, as a fraction of its height.
 */
public class PositionReturn {
    private int lastFullLoadPosition;
    private float offsetCoefficient;

    /**
     * E.g. (2, 0.5f) is halfway down the child at index 3, and (-1, 0f) is the top of the first
     * child.
     */
    public PositionReturn(int lastFullLoadPosition, float offsetCoefficient) {
        this.lastFullLoadPosition = lastFullLoadPosition;
        this.offsetCoefficient = offsetCoefficient;
    }

    public int getLastFullLoadPosition() {
        return lastFullLoadPosition;
    }

    public float getOffsetCoefficient() {
        return offsetCoefficient;
    }
}
