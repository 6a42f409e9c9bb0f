package king.james.bible.android.view.builder;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import king.james.bible.android.adapter.holder.ParagraphViewHolder;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * Builds the views of a reading page: the paragraph rows with their holders (sharing the marker
 * images), the header title and verse link, and the page's own bookmark span; measures where a
 * text position falls within a paragraph.
 */
public class BookParagraphBuilder {

    private Context context;
    private BiblePreferences preferences;
    private Bitmap bookmarkBm;
    private Bitmap noteBm;
    private Bitmap bookmarkNoteBm;

    public BookParagraphBuilder(Context context) {
        this.context = context;
        preferences = BiblePreferences.getInstance();
        // Loads the saved settings so the colours and sizes used below match them.
        preferences.restore();
    }

    /** A null paragraph gives an empty row of the default height, filled later by updateView. */
    public ParagraphViewHolder getParagraphItemHolder(Paragraph paragraph, int index, int pagePosition, String searchText,
                                                      boolean exactPhrase, FragmentManager fragmentManager) {
        // The marker images are decoded once, on first use, and shared by every holder until
        // destroy.
        if (bookmarkBm == null) {
            bookmarkBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_bookmark);
            noteBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_note);
            bookmarkNoteBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_bookmark_note);
        }
        // Inflated without a parent, the row has no layout params until the caller adds it. An
        // empty row gets its height below.
        View view = LayoutInflater.from(context).inflate(R.layout.paragraph_item_layout, null);
        TextView textView = view.findViewById(R.id.item_text);
        textView.setTextColor(context.getResources().getColor(preferences.isNightMode() ? R.color.main_text_color_n : R.color.main_text_color));
        ParagraphViewHolder holder = new ParagraphViewHolder(view, bookmarkBm, noteBm, bookmarkNoteBm, index, fragmentManager);
        holder.setPagePosition(pagePosition);
        holder.setSearchText(searchText, exactPhrase);
        if (paragraph == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemDefHeight()));
        } else {
            holder.updateView(paragraph);
        }
        return holder;
    }

    /**
     * The screen's height: an empty row this tall keeps the page scrollable, so scrolling fills the
     * rows still empty even when the filled ones would fit on the screen.
     */
    public int getItemDefHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The first paragraph holding the search text (or, without exactPhrase, one of its words),
     * given as the index before it and the fraction of its height where the match is.
     */
    public PositionReturn getPositionSearch(List<Paragraph> list, String searchText, int width, boolean exactPhrase,
                                            FragmentManager fragmentManager) {
        // Without exactPhrase, each space-separated word is tried in turn. Double spaces yield
        // empty words, which are skipped below.
        String[] words = exactPhrase ? new String[]{searchText} : searchText.split(" ");
        for (int i = 0; i < list.size(); i++) {
            // Matching runs on the text with markup removed and lower-cased. The resulting index
            // is an offset into the shown text, which is what the layout measures.
            String text = Html.fromHtml(list.get(i).getText()).toString().toLowerCase();
            for (String word : words) {
                // indexOf("") is 0, so an empty word would match the first paragraph.
                int index = word.isEmpty() ? -1 : text.indexOf(word.toLowerCase());
                if (index >= 0) {
                    // The first index is the paragraph before the match. A match in paragraph 0
                    // gives -1, like no match, but with a measured fraction.
                    return new PositionReturn(i - 1, getSearchOffsetCoefficient(list.get(i).getText(), index, width,
                            exactPhrase, fragmentManager));
                }
            }
        }
        return new PositionReturn(-1, 0);
    }

    /** The fraction of the paragraph's height above the line that holds position. */
    public float getSearchOffsetCoefficient(String text, int position, int width, boolean exactPhrase,
                                            FragmentManager fragmentManager) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(getTextSizePx());
        paint.setTypeface(preferences.getTypeface());
        // For example, 1080 px less a 144 px button and dp(16) = 48 px at density 3 gives 888 px.
        int textWidth = width - context.getResources().getDimensionPixelSize(R.dimen.button_size) - dp(16);
        CharSequence shown = Html.fromHtml(text);
        // StaticLayout rejects a negative width, which a narrow page would otherwise produce.
        StaticLayout layout = new StaticLayout(shown, paint, Math.max(textWidth, 1), Layout.Alignment.ALIGN_NORMAL,
                preferences.getSpacing(), 0, false);
        // The clamp keeps an offset past the end on the last line.
        int line = layout.getLineForOffset(Math.min(position, shown.length()));
        // For example, a line top of 120 in a 480 px layout gives 0.25.
        return (float) layout.getLineTop(line) / layout.getHeight();
    }

    /** The page's own bookmark: a Bookmark span at paragraph position -1. */
    public BookSpan createHeaderBookSpan(long commentId, long chapterId, long rootId) {
        BookSpan bookSpan = new BookSpan();
        bookSpan.setCommentId(commentId);
        bookSpan.setChapterId(chapterId);
        bookSpan.setChapterRootId(rootId);
        // -1 marks the page itself rather than a paragraph, so this span stays out of the
        // paragraph position map.
        bookSpan.setPosition(-1);
        bookSpan.setDate(new Date().getTime());
        bookSpan.setText("");
        bookSpan.setBookSpanType(BookSpanType.Bookmark);
        return bookSpan;
    }

    public void prepareHeaderText(TextView textView, String title) {
        textView.setText(Html.fromHtml(title));
        prepareHeaderTextView(textView);
    }

    /** The title in the reader's typeface, a third larger than the text, in the mode's title colour. */
    public void prepareHeaderTextView(TextView textView) {
        // Read again so headers follow settings changed since construction.
        preferences.restore();
        textView.setTypeface(preferences.getTypeface(), Typeface.BOLD);
        // For example, 18 sp at density 2 is 36 px, which gives a 48 px title.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePx() * 4 / 3);
        textView.setTextColor(context.getResources().getColor(preferences.isNightMode() ? R.color.night_title_book : R.color.day_title_book));
    }

    public TextView createHeaderLinkView(String html) {
        TextView textView = new TextView(context);
        textView.setText(Html.fromHtml(html));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePx());
        textView.setPadding(dp(16), 0, dp(16), 0);
        return textView;
    }

    /** Drops the marker images (views still showing them keep theirs). */
    public void destroy() {
        // Views still showing the images keep their own references. The next
        // getParagraphItemHolder decodes fresh copies.
        bookmarkBm = null;
        noteBm = null;
        bookmarkNoteBm = null;
    }

    private float getTextSizePx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, preferences.getTextSize(),
                context.getResources().getDisplayMetrics());
    }

    private int dp(int value) {
        // The result is truncated: 16 dp at density 2.625 gives 42, not 42.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
