/*
 * Lists bookmarks by filling in the hooks of BaseBookSpanFragment. The layout depends on night
 * mode, the list comes from the database, and each row's text is the bookmarked character range of
 * its paragraph after the HTML is rendered to plain text.
 */
package king.james.bible.android.fragment.book;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import king.james.bible.android.model.BookSpan;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * Loads and shows the bookmarks list.
 */
public class BookmarksBookFragment extends BaseBookSpanFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {


    @Override
    protected int getViewResId() {
        return mPreferences.isNightMode() ? R.layout.activity_bookmarks_n : R.layout.activity_bookmarks;
    }

    @Override
    protected void mapViews(View view) {
        mListView = view.findViewById(R.id.lv_bookmarks_result);
        noEntries = view.findViewById(R.id.no_entries_bookmarks);
    }

    @Override
    protected List<BookSpan> getBookSpanList() {
        return mBibleDataBase.getAllBookmarks();
    }

    @Override
    protected String getText(BookSpan bookSpan) {
        if (getParagraphList(bookSpan.getCommentId()).isEmpty()) {
            return "";
        }
        // A position above 0 picks that paragraph, otherwise the first one. The rendered text is
        // cut from start to end, so for "In the beginning" with 3 and 6 the row shows "the".
        return Html.fromHtml(bookSpan.getPosition() > 0 ? getParagraphList(bookSpan.getCommentId()).get(bookSpan.getPosition()).getText() : getParagraphList(bookSpan.getCommentId()).get(0).getText()).toString().substring(bookSpan.getStartPosition(), bookSpan.getEndPosition());
    }

    @Override
    protected int getDeleteTextResId() {
        return R.string.delete_bookmark;
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.bookmarks;
    }

}
