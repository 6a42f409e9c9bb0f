/*
 * Adapter for the search-scope chapter list. It inflates the day or night row layout and gives
 * every holder the same tick listener, so all tick changes reach one place. Row taps go separately
 * to the base adapter's click listener.
 */
package king.james.bible.android.adapter.recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import king.james.bible.android.adapter.holder.SelectBookChapterHolder;
import king.james.bible.android.model.SelectChapter;
import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class SelectBookChaptersAdapter extends BaseRecyclerViewAdapter<SelectChapter> {
    /**
     * Shared by every holder this adapter creates.
     */
    private SelectBookChapterHolder.ChapterHolderListener chapterHolderListener;

    public SelectBookChaptersAdapter(List<SelectChapter> models, OnItemClickListener onItemClickListener,
                                     SelectBookChapterHolder.ChapterHolderListener chapterHolderListener) {
        super(models, onItemClickListener);
        this.chapterHolderListener = chapterHolderListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen from night mode each time a holder is created.
        int layout = BiblePreferences.getInstance().isNightMode() ? R.layout.select_book_chapter_item_n
                : R.layout.select_book_chapter_item;
        return new SelectBookChapterHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false),
                chapterHolderListener);
    }
}
