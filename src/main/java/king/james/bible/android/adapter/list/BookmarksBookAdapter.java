/*
 * Turns a list of bookmarked books into list rows. The constructor reads text size and line
 * spacing from the shared preferences once and works out how many text lines fit beside a 64sp
 * chapter marker. getView reuses or inflates a BookmarksBookRelativeLayout row, fills it from the
 * bookmark, and picks a highlight colour from the bookmark's span type and the current night mode.
 * It then attaches the delete label and handler given to the constructor.
 */
package king.james.bible.android.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import king.james.bible.android.fragment.book.DeleteHandler;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.item.BookmarksBookRelativeLayout;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class BookmarksBookAdapter extends ArrayAdapter<BookmarkBook> {

    private List<BookmarkBook> mBookmarkBooksList;
    private int textSizeSp;
    private float lineSpacing;
    private int chapterSizeSp;
    private int chapterLines;
    private int deleteTexResId;
    private DeleteHandler deleteHandler;
    private BiblePreferences mPreferences;

    public BookmarksBookAdapter(Context context, List<BookmarkBook> list, int deleteTexResId, DeleteHandler deleteHandler) {
        // No list is passed to ArrayAdapter, so its own storage stays empty; this class keeps the
        // list itself and overrides getCount to size it.
        super(context, R.layout.bookmarks_book_item_layout);
        mBookmarkBooksList = list;
        this.deleteTexResId = deleteTexResId;
        this.deleteHandler = deleteHandler;

        mPreferences = BiblePreferences.getInstance();
        mPreferences.restore();

        textSizeSp = mPreferences.getTextSize();
        chapterSizeSp = 64;
        lineSpacing = mPreferences.getSpacing();

        // Number of text lines that fit beside the chapter marker; at least one
        chapterLines = (int) (chapterSizeSp/(textSizeSp*lineSpacing));
        // The float division is truncated, so a text size of 18 with spacing 1.5 gives 64 / 27 ≈
        // 2.37, which becomes 2. Any line height above 64 would give 0, so the value is raised to
        // 1.
        chapterLines = chapterLines==0?1:chapterLines;
    }

    public BookmarkBook getModel(int index) {
        // Returns null when there is no list or the index is at or past its size.
        if (mBookmarkBooksList != null && mBookmarkBooksList.size() > index) {
            return mBookmarkBooksList.get(index);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mBookmarkBooksList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; a new row is inflated from the same layout, whose root
        // must be a BookmarksBookRelativeLayout for the cast.
        BookmarksBookRelativeLayout item = (BookmarksBookRelativeLayout) (convertView == null ? View.inflate(getContext(), R.layout.bookmarks_book_item_layout, null) : convertView);

        item.updateView(mBookmarkBooksList.get(position));

        // Setting colour 0 first clears any highlight left on a recycled row, since later span
        // types may set no colour.
        item.setup(0, chapterLines);

        // Night mode is read on each call, so rows redrawn after a mode change pick the matching
        // colour set.
        boolean isNightMode = mPreferences.isNightMode();
        int resId = 0;
        switch (mBookmarkBooksList.get(position).getBookSpan().getBookSpanType()) {
            case BackgroundBlue:
                resId = isNightMode?R.color.highlight_color1_n:R.color.highlight_color1;

                break;
            case BackgroundYellow:
                resId = isNightMode?R.color.highlight_color2_n:R.color.highlight_color2;
                break;
            case BackgroundPink:
                resId = isNightMode?R.color.highlight_color3_n:R.color.highlight_color3;
                break;
            case BackgroundGreen:
                resId = isNightMode?R.color.highlight_color4_n:R.color.highlight_color4;
                break;
            // Any other span type leaves resId at 0, so the row keeps the cleared colour from the
            // first setup call.
            default:
                break;
        }

        if (resId != 0) item.setup(getContext().getResources().getColor(resId), chapterLines);

        item.setDeleteText(deleteTexResId);
        item.setDeleteHandler(deleteHandler);

        return item;
    }
}
