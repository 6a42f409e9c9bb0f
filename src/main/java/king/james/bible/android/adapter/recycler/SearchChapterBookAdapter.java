/*
 * Builds the search-result list on the shared base adapter. Each holder is inflated from the day
 * or night row layout and shows a CChapterFind's title and its count of matching readings. Taps
 * reach the listener through the base adapter, which reports the row position. The caller then
 * maps that position back to its own list.
 */
package king.james.bible.android.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/** The search result rows: each root chapter with its number of matching readings. */
public class SearchChapterBookAdapter extends BaseRecyclerViewAdapter<CChapterFind> {

    public SearchChapterBookAdapter(List<CChapterFind> models, OnItemClickListener onItemClickListener) {
        super(models, onItemClickListener);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Night mode is read when a holder is created, so each row keeps the layout that was
        // current at that moment.
        int layout = BiblePreferences.getInstance().isNightMode() ? R.layout.search_chapter_item_n
                : R.layout.search_chapter_item;
        return new SearchChapterHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    /**
     * The fields are filled by mapViews from the base constructor and have no initializers, which
     * would otherwise reset them.
     */
    static class SearchChapterHolder extends BaseViewHolder {
        private TextView titleTextView;
        private TextView countTextView;

        SearchChapterHolder(View view) {
            super(view);
        }

        @Override
        protected void mapViews(View view) {
            titleTextView = view.findViewById(R.id.chapterTitle);
            countTextView = view.findViewById(R.id.chapterCount);
        }

        @Override
        public void updateView(Object model) {
            CChapterFind find = (CChapterFind) model;
            titleTextView.setText(find.getTitle());
            // Converted to text, because setText with an int would be treated as a string resource
            // id.
            countTextView.setText(String.valueOf(find.getCount()));
        }
    }
}
