/*
 * Base for the third contents level. onCreateView takes the database and preferences singletons,
 * reads the "chapter", "subChapter" and "parameterTitle" arguments and finds the grid;
 * onViewCreated then hands control to the subclass's initGrid. Subclasses supply the items, the
 * column width used by prepareGridView and the tap handling, and use initEvent to build the event
 * for the chosen reading.
 */
package king.james.bible.android.fragment.contents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.event.UpdateMainFragmentEvent;
import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * Third contents level: the readings of the "subChapter" argument (in "chapter").
 */
public abstract class Contents3Fragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "Contents3Fragment";

    protected BibleDataBase bibleDB;
    protected BiblePreferences preferences;
    protected int chapter;
    protected int subChapter;
    protected GridView gridview;
    protected List<String> itemsList;

    protected abstract List<String> getItemsList(int chapter);

    protected abstract void initGrid(int chapter);

    protected abstract int getColumnWidth();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contents_grid_layout, container, false);
        bibleDB = BibleDataBase.getInstance();
        preferences = BiblePreferences.getInstance();
        // Restored here so that subclasses see the current settings when initGrid runs.
        preferences.restore();
        chapter = getArguments().getInt("chapter");
        subChapter = getArguments().getInt("subChapter");
        ((TextView) view.findViewById(R.id.contents_title)).setText(getArguments().getString("parameterTitle"));
        gridview = view.findViewById(R.id.contents_grid);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the view exists, so initGrid can use gridview and the other fields set in
        // onCreateView.
        initGrid(chapter);
    }

    protected void prepareGridView() {
        gridview.setColumnWidth(getColumnWidth());
    }

    /**
     * A hook that subclasses can override to build a different event; the base passes its
     * arguments straight through.
     */
    protected UpdateMainFragmentEvent initEvent(int chapter, int subChapter, int position, int paragraph) {
        return new UpdateMainFragmentEvent(chapter, subChapter, position, paragraph);
    }
}
