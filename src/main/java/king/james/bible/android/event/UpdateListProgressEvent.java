package king.james.bible.android.event;

import java.util.List;

import king.james.bible.android.model.CChapterFind;

/** The search's row list (empty slots null), for the search with this id. */
public class UpdateListProgressEvent {
    /**
     * Kept as given, not copied; FindAsyncHelper posts a fresh list for each search.
     */
    private List<CChapterFind> list;
    private long uniqueId;

    public UpdateListProgressEvent(List<CChapterFind> list, long uniqueId) {
        this.list = list;
        this.uniqueId = uniqueId;
    }

    public List<CChapterFind> getList() {
        return list;
    }

    public long getUniqueId() {
        return uniqueId;
    }
}
