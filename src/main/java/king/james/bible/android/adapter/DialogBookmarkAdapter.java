/*
 * Supplies the rows of a bookmark dialog list: each row is inflated from a day or night layout,
 * and its title text is set from the matching BookmarkDialogItem.
 */
package king.james.bible.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import king.james.bible.android.model.BookmarkDialogItem;
import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class DialogBookmarkAdapter extends ArrayAdapter<BookmarkDialogItem> {
    private Context mContext;
    private BiblePreferences preferences;

    public DialogBookmarkAdapter(Context context, int resource, BookmarkDialogItem[] objects) {
        super(context, resource, objects);

        mContext = context;
        preferences = BiblePreferences.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The night or day layout is picked only when a new row view is inflated. A recycled
            // convertView keeps whichever layout it was first built with, and only its title is
            // rebound.
            convertView = inflater.inflate(preferences.isNightMode() ? R.layout.item_bookmark_dialog_n : R.layout.item_bookmark_dialog, parent, false);
        }

        BookmarkDialogItem item = getItem(position);

        TextView title = convertView.findViewById(R.id.title);
        title.setText(item.getTitle());

        return convertView;
    }
}
