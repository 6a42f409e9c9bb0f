package king.james.bible.android.event;

import java.util.List;

import king.james.bible.android.model.CChapterFind;

/** The search's row list (empty slots null), for the search with this id. */
public class UpdateListProgressEvent {
    private List<CChapterFind> list;
    private long unicId;

    public UpdateListProgressEvent(List<CChapterFind> list, long unicId) {
        this.list = list;
        this.unicId = unicId;
    }

    public List<CChapterFind> getList() {
        return list;
    }

    public long getUnicId() {
        return unicId;
    }
}
