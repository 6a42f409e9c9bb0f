/*
 * Holds one search row's result: FindAsyncHelper posts it with the search id, the row index as
 * value, the row as valueFind and its title as text.
 */
package king.james.bible.android.event;

import king.james.bible.android.model.CChapterFind;

/** One row's result (value = its sorted index) of the search with this id; the last is complete. */
public class UpdateProgressEvent {
    private long uniqueId;
    private int value;
    private CChapterFind valueFind;
    private String text;
    private boolean complete;

    public UpdateProgressEvent(long uniqueId, int value, CChapterFind valueFind, String text, boolean complete) {
        this.uniqueId = uniqueId;
        this.value = value;
        this.valueFind = valueFind;
        this.text = text;
        // complete is true only for the last row's event, so a receiver knows no further rows
        // follow for that id.
        this.complete = complete;
    }

    public long getUniqueId() {
        return uniqueId;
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
