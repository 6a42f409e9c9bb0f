/*
 * Shows a list of strings as rows, one per string. The row layout is chosen once in the
 * constructor, a night variant or a normal one, depending on the stored night-mode preference.
 * getView inflates a row only when there is none to recycle, writes the string into its
 * content_item_text view and returns that view.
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

public class Contents2FragmentAdapter extends BaseAdapter {

    private List<String> itemsList;
    private Context context;
    private boolean contents2 = true;
    private int layoutId;
    private BiblePreferences preferences;

    public Contents2FragmentAdapter(List<String> list, Context context, boolean contents2) {
        itemsList = list;
        this.context = context;
        this.contents2 = contents2;
        this.preferences = BiblePreferences.getInstance();
        preferences.restore();
        // Because the layout is fixed here, a night-mode change only shows after a new adapter is
        // built.
        this.layoutId = preferences.isNightMode()?R.layout.content_item_layout_n:R.layout.content_item_layout;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public String getItem(int position) {
        return itemsList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View    view   = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating against parent with attachToRoot false keeps the parent's layout params
            // without adding the row to it.
            view = inflater.inflate(layoutId, parent, false);
        }
        TextView textView = view.findViewById(R.id.content_item_text);
        BiblePreferences.getInstance().isDevotional();

        // The row text is the list string at this position, unchanged.
        textView.setText(getItem(position));
        return  textView;
    }
}
