/*
 * Shows search results as list items. Each row's chapter_id is looked up in a supplied map to give
 * a bold chapter name, followed on a new line by the row's title. The row's _id is kept as the
 * view's tag. The create factory picks a day or night layout once.
 */
package king.james.bible.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Map;

import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class SearchItemBookAdapter extends SimpleCursorAdapter {
    // The layout to use for each item in the list.
    private int layout;
    // The id of the TextView on which to set the data.
    private int text1ID;
    private final LayoutInflater inflater;
    private BiblePreferences preferences;
    private Map<Integer, String> mChapterNameMap;

    /**
     * Reads the night mode flag after restore, so the layout reflects stored preferences when the
     * adapter is built. Since newView always inflates that layout, it stays fixed for this
     * adapter's lifetime.
     */
    public static SearchItemBookAdapter create(Context context, Map<Integer, String> chapterNameMap, Cursor bookList) {
        BiblePreferences prefs = BiblePreferences.getInstance();

        prefs.restore();
        int layout = prefs.isNightMode() ? R.layout.search_item_layout_n : R.layout.search_item_layout;

        return new SearchItemBookAdapter(
                context, chapterNameMap, layout, bookList, new String[]{"title"},
                new int[]{R.id.search_item_text1});
    }

    public SearchItemBookAdapter(Context context, Map<Integer, String> chapterNameMap, int layout, Cursor c,
                          String[] from, int[] to) {
        super(context, layout, c, from, to, 0);

        mChapterNameMap = chapterNameMap;
        text1ID = to[0];
        this.layout = layout;
        inflater = LayoutInflater.from(context);
        preferences = BiblePreferences.getInstance();
        preferences.restore();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return inflater.inflate(layout, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        System.gc();
        TextView chapterName = view
                .findViewById(text1ID);
        setupTextSettings(chapterName);

        // Unlike the layout, the text color is chosen on every bind from the current night mode
        // flag.
        chapterName.setTextColor(context.getResources().getColor(
                preferences.isNightMode() ? R.color.main_text_color_n : R.color.title_text));
        int chapterId = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id"));
        preferences.isNightMode();
        preferences.isNightMode();
        // A chapter_id missing from the map yields an empty bold name, so the item reads as a
        // blank first line followed by the title. This text replaces what the parent bound from
        // the title column.
        String chapterNameText = "<b>" + (mChapterNameMap.containsKey(chapterId) ? mChapterNameMap.get(chapterId) : "") +
                "</b><br>" + cursor.getString(cursor.getColumnIndexOrThrow("title"));
        SpannableString text = new SpannableString(Html.fromHtml(chapterNameText));

        chapterName.setText(text);

        // The tag holds the row's _id as an Integer, so code that gets hold of the view can find
        // the matching record.
        chapterName.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    }

    private void setupTextSettings(TextView chapterName) {

    }

}
