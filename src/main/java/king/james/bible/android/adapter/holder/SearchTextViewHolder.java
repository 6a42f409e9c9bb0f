/*
 * Fills a search field's drop-down with a snapshot of the stored search history, and turns a
 * picked suggestion into a new search through the handler.
 */
package king.james.bible.android.adapter.holder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import king.james.bible.android.holder.SearchItemSelectHandler;
import king.james.bible.android.service.SearchBookHistoryService;
import king.james.bible.android.view.AutoCompleteCustomTextView;

/** Offers the search history as the field's suggestions; picking one searches again. */
public class SearchTextViewHolder {

    public SearchTextViewHolder(AutoCompleteCustomTextView field, final SearchItemSelectHandler handler) {
        // The history is copied into a new list when the holder is made, so searches saved later
        // appear only in a holder made afterwards.
        field.setAdapter(new ArrayAdapter<>(field.getContext(), android.R.layout.simple_dropdown_item_1line,
                new ArrayList<>(SearchBookHistoryService.getInstance().getHistory())));
        // Suggestions appear from the first typed character.
        field.setThreshold(1);
        field.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked position is not passed on; makeSearchBySelectItem takes no arguments.
                handler.makeSearchBySelectItem();
            }
        });
    }
}
