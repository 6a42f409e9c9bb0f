/*
 * Lists the book's chapter entries by long name and maps a tapped row to that entry's chapter id
 * instead of its row index.
 */
package king.james.bible.android.fragment.book;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.contents.ContentsFragment;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;

/**
 * First contents level for the book: its root chapters.
 */
public class ContentsBookFragment extends ContentsFragment {
    /**
     * Kept from getItemsList so that row i and mModes.get(i) are the same entry; getChapterId
     * relies on getItemsList having run first, which onCreateView does.
     */
    private List<ChapterShortNameAndMode> mModes;

    @Override
    protected List<String> getItemsList() {
        mModes = BibleDataBase.getInstance().getChaptersBookList(0);
        List<String> items = new ArrayList<>();
        for (ChapterShortNameAndMode mode : mModes) {
            items.add(mode.getLongName());
        }
        return items;
    }

    @Override
    protected int getChapterId(int position) {
        return mModes.get(position).getChapterID();
    }
}
