/*
 * Lists the user's notes from the database's note spans, reusing the base span list screen with
 * note layouts, title and delete prompt.
 */
package king.james.bible.android.fragment.book;

import android.view.View;

import java.util.List;

import king.james.bible.android.model.BookSpan;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class NotesBookFragment extends BaseBookSpanFragment {

    @Override
    protected int getViewResId() {
        return mPreferences.isNightMode() ? R.layout.activity_notes_n : R.layout.activity_notes;
    }

    @Override
    protected void mapViews(View v) {
        mListView = v.findViewById(R.id.lv_notes_result);
        noEntries = v.findViewById(R.id.no_entries_notes);
    }

    @Override
    protected List<BookSpan> getBookSpanList() {
        return mBibleDataBase.getAllNotes();
    }

    /**
     * Returns the note's own stored text, unlike highlights, which cut their text out of the
     * paragraph.
     */
    @Override
    protected String getText(BookSpan bookSpan) {
        return bookSpan.getText();
    }

    @Override
    protected int getDeleteTextResId() {
        return R.string.delete_note;
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.notes;
    }

    /**
     * Returns true, switching on the base class's scroll-to-note option for this list.
     */
    @Override
    protected boolean isScrollToNote() {
        return true;
    }
}
