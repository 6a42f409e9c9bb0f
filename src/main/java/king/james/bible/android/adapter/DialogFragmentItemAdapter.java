/*
 * Binds cursor rows of chapter text to list items in the reader's stored font size, line spacing
 * and typeface, which the constructor loads and notifyDataSetChanged reloads. bindView lets the
 * parent fill the mapped view from the position column, then builds each row's text. Rows whose
 * head column is 0 are numbered, and their icon strip is shifted to suit the text size.
 */
package king.james.bible.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.SettingsTextUtil;
import king.james.bible.android.view.MarkerTextView;
import king.james.bible.android.view.SizeImageLinearLayout;
import king.james.bible.android.view.SizeImageView;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class DialogFragmentItemAdapter extends SimpleCursorAdapter {
    private int layout;
    private int text1ID;
    private int textSizeSp = 0;
    private float lineSpacing = 0f;
    private Context context;
    private int iconsTopMargin;
    private Typeface typeface;
    private final LayoutInflater inflater;
    private BiblePreferences preferences;

    public DialogFragmentItemAdapter(Context context, int layout, Cursor c, int[] to, int flags) {
        super(context, layout, c, new String[]{"position"}, to, flags);

        typeface = Typeface.SANS_SERIF;
        this.layout = layout;
        textSizeSp = context.getResources().getInteger(R.integer.def_font_size);
        text1ID = to[0];
        // The spacing resource is divided by 100 to give a multiplier, so a value of 150 would
        // mean 1.5 times the normal line height. These resource defaults are overwritten from
        // preferences just below.
        lineSpacing = context.getResources().getInteger(R.integer.def_font_spacing) / 100f;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        textSizeSp = preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layout, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        TextView text1 = view.findViewById(text1ID);
        MarkerTextView text2 = view.findViewById(R.id.item_text2);
        SizeImageLinearLayout icons = view.findViewById(R.id.text_item_icons);
        setupTextSettings(text2);
        SizeImageView bookmark = view.findViewById(R.id.text_item_bookmark);
        bookmark.setTextImageSize();
        SizeImageView note = view.findViewById(R.id.text_item_note);
        note.setTextImageSize();
        icons.setImageSize();

        // Each getColumnIndexOrThrow call throws if the cursor lacks that column, so the query
        // must return text, head, chapter_num, chapter_id and position.
        int textColumnIndex = cursor.getColumnIndexOrThrow("text");
        int headColumnIndex = cursor.getColumnIndexOrThrow("head");

        int chapterNumColumnIndex = cursor.getColumnIndexOrThrow("chapter_num");

        int chapterId = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id"));
        int chapterNum = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num"));
        int position = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
        String textFixed = SettingsTextUtil.prepareText(cursor.getString(textColumnIndex));
        SpannableString text;

        // Only the first row is parsed as HTML at this point. The last row, whichever it is, gets
        // a trailing break, and rows with head 0 are parsed again below together with the number
        // prefix.
        if (cursor.getPosition() == 0) {
            text = new SpannableString(
                    Html.fromHtml(textFixed + (cursor.getPosition() == cursor.getCount() - 1 ? "<br>" : "")));
        } else {
            text = new SpannableString(
                    textFixed + (cursor.getPosition() == cursor.getCount() - 1 ? "<br>" : ""));
        }
        text2.setup(0, 0f, 0);
        bookmark.setTextImageSize();
        if (cursor.getInt(headColumnIndex) == 0) {
            view.setTag(false);
            text2.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
            text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            text1.setVisibility(View.VISIBLE);
            // The view that the parent filled with the position is blanked and shrunk to 1sp,
            // because the number is shown inside text2 instead.
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1);

            text1.setText("");

            // The first row gets a leading break. In night mode the number is plain; otherwise it
            // is bold in a fixed font color. Two spaces follow it.
            if(preferences.isNightMode()) {
                text = new SpannableString(
                        Html.fromHtml((cursor.getPosition() == 0 ? "<br>" : "") + position + "  " + text));
            } else {
                text = new SpannableString(
                        Html.fromHtml((cursor.getPosition() == 0 ? "<br>" : "") + "<b><font color='#bf360c'>" + position + "</font></b>" + "  " + text));

            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icons
                    .getLayoutParams();
            // Scales a 6 dp base margin by the ratio of the current text size to the default, then
            // converts it to pixels. With text twice the default size and a density of 2, the
            // margin is 12 dp, or 24 px.
            iconsTopMargin = (int) (6f * textSizeSp / context.getResources()
                    .getInteger(R.integer.def_font_size));
            layoutParams.topMargin = (int) (iconsTopMargin * context.getResources()
                    .getDisplayMetrics().density);
            icons.setLayoutParams(layoutParams);
            icons.requestLayout();
        }
        text2.setText(text);
    }

    private void setupTextSettings(TextView text2) {
        text2.setTypeface(typeface);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        text2.setLineSpacing(0f, lineSpacing);
    }

    @Override
    public void notifyDataSetChanged() {
        // Settings are reloaded before the parent notifies observers, so rows rebound afterwards
        // use any changed size, spacing or typeface.
        preferences.restore();
        textSizeSp = preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
        super.notifyDataSetChanged();
    }
}
