package king.james.bible.android.db.book;

import android.database.Cursor;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import king.james.bible.android.db.BaseDataBase;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.db.book.search.SearchChaptersHelper;
import king.james.bible.android.event.UpdateListProgressEvent;
import king.james.bible.android.event.UpdateProgressEvent;
import king.james.bible.android.model.CChapterFind;

import org.greenrobot.eventbus.EventBus;

/**
 * Searches the readings root chapter by root chapter. The rows go out sorted by id (as
 * CChapterFindComparator sorts them), then one UpdateProgressEvent per row, the last complete.
 */
public class FindAsyncHelper {
    /** The search that may go on; stopChapterSearch() or a newer search ends the others. */
    private volatile long mSearchId = -1;

    /**
     * Matching root chapters are posted as one list first, so the receiver can lay out every row
     * before any row's result arrives.
     */
    public void getFindItemChapter(Set<Long> chapterIds, int mode, String query, boolean exactPhrase,
                                   boolean titleSearch, long searchId) {
        // Set first, so a search already running sees a different id and stops at its next check.
        mSearchId = searchId;
        List<CChapterFind> rows = new ArrayList<>();
        for (CChapterFind root : SearchChaptersHelper.getCChapterFindList(mode)) {
            if (chapterIds.contains(root.getId())) {
                rows.add(root);
            }
        }
        EventBus.getDefault().post(new UpdateListProgressEvent(new ArrayList<>(rows), searchId));
        // Without an exact phrase, each space-separated word must appear somewhere. Two spaces in
        // a row give an empty word, which every text contains.
        String[] words = exactPhrase ? new String[]{query} : query.split(" ");
        // The id is checked per row and per comment row, so a stop takes effect mid-root.
        for (int i = 0; i < rows.size() && mSearchId == searchId; i++) {
            CChapterFind find = new CChapterFind(rows.get(i).getId(), rows.get(i).getTitle());
            String id = String.valueOf(find.getId());
            Cursor cursor = BaseDataBase.rawQuery(BibleDataBase.getInstance().getDataBase(),
                    "SELECT _id, " + (titleSearch ? "title" : "text") + " FROM comments WHERE chapter_id = ?"
                            + " OR chapter_id IN (SELECT _id FROM cchapters WHERE parent_id = ?) ORDER BY _id",
                    new String[]{id, id});
            // Each current row is read before moving, so this relies on rawQuery leaving the
            // cursor on its first row. A null cursor still reports the root, with no matches.
            if (cursor != null) {
                do {
                    if (matches(cursor.getString(1), words)) {
                        find.getChapters().add(cursor.getInt(0));
                    }
                } while (cursor.moveToNext() && mSearchId == searchId);
                cursor.close();
            }
            if (mSearchId == searchId) {
                // complete is true only for the last index. An empty row list posts no progress
                // event at all.
                EventBus.getDefault().post(new UpdateProgressEvent(searchId, i, find, find.getTitle(), i == rows.size() - 1));
            }
        }
    }

    /** Every word (or the whole phrase) in the shown text, case aside, as the page highlights them. */
    static boolean matches(String html, String[] words) {
        // Tags are stripped and entities decoded, so markup never matches a word. Locale.ROOT
        // keeps case folding the same on every device locale.
        String text = Html.fromHtml(html).toString().toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!text.contains(word.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    public void stopChapterSearch() {
        // Any loop started with an id other than -1 now fails its check and stops.
        mSearchId = -1;
    }
}
