package king.james.bible.android.event;

import king.james.bible.android.model.CChapterFind;

/** One row's result (value = its sorted index) of the search with this id; the last is complete. */
public class UpdateProgressEvent {
    private long unicId;
    private int value;
    private CChapterFind valueFind;
    private String text;
    private boolean complete;

    public UpdateProgressEvent(long unicId, int value, CChapterFind valueFind, String text, boolean complete) {
        this.unicId = unicId;
        this.value = value;
        this.valueFind = valueFind;
        this.text = text;
        this.complete = complete;
    }

    public long getUnicId() {
        return unicId;
    }

    public int getValue() {
        return value;
    }

    public CChapterFind getValueFind() {
        return valueFind;
    }

    public String getText() {
        return text;
    }

    public boolean isComplete() {
        return complete;
    }
}
