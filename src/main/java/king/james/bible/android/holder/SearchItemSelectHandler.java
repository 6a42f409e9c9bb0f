package king.james.bible.android.holder;

/** Searches again when a suggestion of the search field is picked. */
public interface SearchItemSelectHandler {
    /**
     * Takes no argument; the implementer decides what to search for.
     */
    void makeSearchBySelectItem();
}
