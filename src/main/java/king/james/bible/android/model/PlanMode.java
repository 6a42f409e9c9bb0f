package king.james.bible.android.model;

/** A reading plan's mode: its id and how many days it runs. */
public class PlanMode {
    private long id;
    private int dayCount;

    /**
     * id and dayCount are set only here.
     */
    public PlanMode(long id, int dayCount) {
        this.id = id;
        this.dayCount = dayCount;
    }

    public long getId() {
        return id;
    }

    public int getDayCount() {
        return dayCount;
    }
}
