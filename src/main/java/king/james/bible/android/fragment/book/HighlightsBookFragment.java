/*
 * Lists the user's highlights, filtered by the mark type chosen with a row of radio buttons. Spans
 * come from the database's highlight list, and getCurrentModels filters the base class's
 * mBookmarkBooks by mSelectedType, or returns them all for Empty. Each button click stores the new
 * type, refreshes the list and reruns the search over the filtered models. The text shown for each
 * entry is cut from the stored paragraph HTML after it has been turned into plain text.
 */
package king.james.bible.android.fragment.book;

import android.text.Html;
import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.dialog.ProgressDialog;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookmarkBook;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class HighlightsBookFragment extends BaseBookSpanFragment {

    /**
     * Empty means no filter; it is the starting value and the value set by the all button.
     */
    private BookSpanType mSelectedType = BookSpanType.Empty;

    @Override
    protected int getViewResId() {
        return mPreferences.isNightMode() ? R.layout.activity_highlights_n : R.layout.activity_highlights;
    }

    @Override
    protected void mapViews(View v) {
        mListView = v.findViewById(R.id.lv_highlights_result);
        noEntries = v.findViewById(R.id.no_entries_highlights);

        // All six buttons are sent to onClick, which maps their ids to span types.
        v.findViewById(R.id.highlights_radio_all).setOnClickListener(this);
        v.findViewById(R.id.highlights_radio_blue).setOnClickListener(this);
        v.findViewById(R.id.highlights_radio_yellow).setOnClickListener(this);
        v.findViewById(R.id.highlights_radio_red).setOnClickListener(this);
        v.findViewById(R.id.highlights_radio_green).setOnClickListener(this);
        v.findViewById(R.id.highlights_radio_uline).setOnClickListener(this);
    }


    @Override
    protected void initActions() {
        // The radio state is restored from mSelectedType before the list is filled, so a type set
        // through setSelectedType before this runs shows as checked.
        setCheckType();
        initList(getCurrentModels());
        // The progress dialog is hidden only after the list has been filled.
        ProgressDialog.hideProgressDialog();
    }

    /**
     * Maps mSelectedType to its radio button; Empty and any type without a case fall back to the
     * all button.
     */
    private void setCheckType() {
        int btnId;
        switch (mSelectedType) {
            case BackgroundPink:
                btnId = R.id.highlights_radio_red;
                break;
            case BackgroundYellow:
                btnId = R.id.highlights_radio_yellow;
                break;
            case BackgroundGreen:
                btnId = R.id.highlights_radio_green;
                break;
            case BackgroundBlue:
                btnId = R.id.highlights_radio_blue;
                break;
            case Underline:
                btnId = R.id.highlights_radio_uline;
                break;
            case Empty:
            default:
                btnId = R.id.highlights_radio_all;
                break;
        }
        ((RadioButton) mContainerView.findViewById(btnId)).setChecked(true);
    }

    @Override
    protected List<BookmarkBook> getSearchModels() {
        return getCurrentModels();
    }

    @Override
    protected List<BookSpan> getBookSpanList() {
        return mBibleDataBase.getAllHighlights();
    }

    @Override
    protected void postUpdateModels() {
        initList(getCurrentModels());
    }

    @Override
    protected String getText(BookSpan bookSpan) {
        // Gives an empty string when the span's comment has no paragraphs; otherwise the span's
        // position picks the paragraph.
        if (getParagraphList(bookSpan.getCommentId()).isEmpty())
            return "";
        String paragraphHtml = getParagraphList(bookSpan.getCommentId()).get(bookSpan.getPosition()).getText();
        String paragraphText = Html.fromHtml(paragraphHtml).toString();

        // Example: for a plain text of 20 chars, a start of 25 or -1 becomes 0 and an end of 0
        // keeps 20, so the whole text is returned.
        int start = bookSpan.getStartPosition();
        if(start < 0 || start >= paragraphText.length()) {
            start = 0; //default
        }

        // With no valid end position the mark runs to the text's end.
        int end = paragraphText.length();
        // An end of 0 or less, or past the text, keeps that default; an end at the text's end is valid.
        if(bookSpan.getEndPosition() <= paragraphText.length() && bookSpan.getEndPosition() > 0) {
            end = bookSpan.getEndPosition(); //set end position only if it is valid
        }
        return paragraphText.substring(start, end);
    }

    @Override
    protected int getDeleteTextResId() {
        return R.string.delete_highlight;
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first. An id outside the six buttons leaves the filter
        // unchanged, but the list is still refreshed and the search rerun.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.highlights_radio_all:
                mSelectedType = BookSpanType.Empty;
                break;
            case R.id.highlights_radio_blue:
                mSelectedType = BookSpanType.BackgroundBlue;
                break;
            case R.id.highlights_radio_yellow:
                mSelectedType = BookSpanType.BackgroundYellow;
                break;
            case R.id.highlights_radio_red:
                mSelectedType = BookSpanType.BackgroundPink;
                break;
            case R.id.highlights_radio_green:
                mSelectedType = BookSpanType.BackgroundGreen;
                break;
            case R.id.highlights_radio_uline:
                mSelectedType = BookSpanType.Underline;
                break;
        }

        initList(getCurrentModels());
        makeSearch();
    }

    /**
     * For Empty it returns mBookmarkBooks itself, not a copy; otherwise it returns a new list of
     * the books whose span type equals mSelectedType, in their original order.
     */
    private List<BookmarkBook> getCurrentModels() {
        if (mSelectedType == BookSpanType.Empty)
            return mBookmarkBooks;
        List<BookmarkBook> filteredList = new ArrayList<>();
        for (BookmarkBook book : mBookmarkBooks) {
            if (book.getBookSpan().getBookSpanType() == mSelectedType) {
                filteredList.add(book);
            }
        }
        return filteredList;
    }

    public BookSpanType getSelectedType() {
        return mSelectedType;
    }

    public void setSelectedType(BookSpanType selectedType) {
        mSelectedType = selectedType;
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.highlights;
    }

}
