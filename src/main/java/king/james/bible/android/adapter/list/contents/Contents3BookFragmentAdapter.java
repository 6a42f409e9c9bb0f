/*
 * Shows a list of strings as rows, one per string, using a row layout that differs from the other
 * contents adapter. The constructor chooses between the night and normal layout once, based on the
 * stored night-mode preference. getView inflates a row only when none is recycled, puts the item's
 * text into content_item_text and returns that view.
 */
package king.james.bible.android.adapter.list.contents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class Contents3BookFragmentAdapter extends BaseAdapter {

    private List<String> itemsList;
    private Context context;
    private int layoutId;
    private BiblePreferences preferences;

    public Contents3BookFragmentAdapter(List<String> list, Context context) {
        itemsList = list;
        this.context = context;
        this.preferences = BiblePreferences.getInstance();
        preferences.restore();
        if (preferences.isNightMode()) {
            // The choice holds for the adapter's life, so a later night-mode change needs a new
            // adapter.
            layoutId = R.layout.content_item_3_layout_n;
        } else {
            layoutId = R.layout.content_item_3_layout;
        }
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Each position reports the same id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View    view   = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The parent supplies layout params, but with attachToRoot false the row is not added
            // to it here.
            view = inflater.inflate(layoutId, parent, false);
        }
        TextView textView = view.findViewById(R.id.content_item_text);

        BiblePreferences.getInstance().isDevotional();

        // Concatenating with an empty string turns the Object item into text; a null entry would
        // show as "null".
        String s = "" + getItem(position);
        textView.setText(s);
        return  textView;
    }
}
