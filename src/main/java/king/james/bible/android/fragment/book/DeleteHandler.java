package king.james.bible.android.fragment.book;

import king.james.bible.android.view.item.BookmarksBookRelativeLayout;

/**
 * Called by a list row when its Delete button is pressed.
 */
public interface DeleteHandler {

    /**
     * Receives the row view itself, not its position in the list.
     */
    void onDelete(BookmarksBookRelativeLayout itemView);
}
