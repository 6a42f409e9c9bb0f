/*
 * Shows one Bible chapter as a ListView built in code: a centred title header from the book title
 * and the first row's chapter_num, then one row per cursor row through DialogFragmentItemAdapter,
 * coloured by the night mode setting. Tapping a row whose head column is 0 builds a
 * DialogDataBookmark and a plain-text verse line, stores the line in verseText and opens a
 * SelectActionDialog with this fragment as listener. actionSelected then copies or shares that
 * stored line, so it always acts on the last tapped verse.
 */
package king.james.bible.android.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import king.james.bible.android.adapter.DialogFragmentItemAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.SelectActionDialog;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * One Bible chapter of the Bible mode's pager: its verses in a list; tapping a verse opens the
 * select action dialog on it.
 */
public class BiblePageFragment extends Fragment implements AdapterView.OnItemClickListener,
        SelectActionDialog.SelectActionDialogListener {

    /**
     * Bundle key for the page number; onCreateView and onItemClick both read it back.
     */
    private static final String ARG_PAGE = "page";

    private DialogFragmentItemAdapter adapter;
    /**
     * Written by onItemClick, read by actionSelected; null until the first tap.
     */
    private String verseText;

    /**
     * The page goes in the arguments, which the system restores when it recreates the fragment.
     */
    public static BiblePageFragment newInstance(int page) {
        BiblePageFragment fragment = new BiblePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean night = BiblePreferences.getInstance().isNightMode();
        ListView listView = new ListView(getActivity());
        // Opaque ARGB colours: dark grey at night, white by day.
        listView.setBackgroundColor(night ? 0xFF212121 : 0xFFFFFFFF);
        int page = getArguments().getInt(ARG_PAGE);
        BibleDataBase bibleDB = BibleDataBase.getInstance();
        // The adapter takes this cursor and uses it until onDestroyView replaces it.
        Cursor cursor = bibleDB.getBibleChapterText(page);
        TextView title = new TextView(getActivity());
        // the cursor stands on its first row
        title.setText(bibleDB.getBibleBookTitle(page) + " " + cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num")));
        title.setTextColor(getResources().getColor(night ? R.color.night_title_book : R.color.day_title_book));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setGravity(Gravity.CENTER);
        // Not selectable, so taps on the title reach no handler; it still occupies list position
        // 0.
        listView.addHeaderView(title, null, false);
        adapter = new DialogFragmentItemAdapter(getActivity(),
                night ? R.layout.text_item_layout_n : R.layout.text_item_layout,
                cursor, new int[]{R.id.item_text1}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onDestroyView() {
        // Leaves the adapter without the chapter cursor once the view is gone.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition skips the header, mapping list position 1 to the cursor's first row.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        // Rows with a nonzero head open no dialog.
        if (cursor.getInt(cursor.getColumnIndexOrThrow("head")) != 0) {
            return;
        }
        int verse = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
        DialogDataBookmark data = new DialogDataBookmark(-1);
        data.setBookTitle(BibleDataBase.getInstance().getBibleBookTitle(getArguments().getInt(ARG_PAGE)));
        data.setChapterNum(cursor.getInt(cursor.getColumnIndexOrThrow("chapter_num")));
        data.getSelectedSet().add(verse);
        // E.g. book "Genesis", chapter 1, verse 3 gives "Genesis 1:3 " followed by the text with
        // its HTML tags dropped by Html.fromHtml.
        verseText = data.getBookTitle() + " " + data.getChapterNum() + ":" + verse + " "
                + Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("text")));

        SelectActionDialog dialog = new SelectActionDialog(getActivity(), data);
        dialog.setSelectActionDialogListener(this);
        dialog.show();
    }

    /** Verses are not marked here: only copy and share act, the rest just close the dialog. */
    @Override
    public void actionSelected(SelectActionDialog.DialogActions action, DialogDataBookmark dataBookmark) {
        // Only copy and share have cases; any other action leaves the switch doing nothing.
        switch (action) {
            case copy:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", verseText));
                BibleToast.showShortDurationToast(getActivity(), R.string.copied);
                break;
            case share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, verseText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app_text_chooser)));
                break;
        }
    }

    /**
     * Nothing to reset: verseText stays until the next tap replaces it.
     */
    @Override
    public void actionDismiss() {
    }
}
