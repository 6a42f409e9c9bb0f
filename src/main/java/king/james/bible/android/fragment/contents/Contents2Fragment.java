/*
 * Base for the second contents level. It reads the "chapter" and "parameterTitle" arguments that
 * ContentsFragment.onItemClick puts in its bundle, shows the title, and fills a grid with the
 * subclass's items for that chapter. Subclasses handle the taps and can build the third level
 * through getContents3Fragment.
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

import king.james.bible.android.adapter.list.contents.Contents2FragmentAdapter;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * Second contents level: the chapters of the chapter given in the "chapter" argument.
 */
public abstract class Contents2Fragment extends Fragment implements AdapterView.OnItemClickListener {
    protected GridView gridview;
    protected TextView titleTextView;
    protected int chapter;

    protected abstract List<String> getItemsList(int chapter);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contents_grid_layout, container, false);
        chapter = getArguments().getInt("chapter");
        titleTextView = view.findViewById(R.id.contents_title);
        titleTextView.setText(getArguments().getString("parameterTitle"));
        gridview = view.findViewById(R.id.contents_grid);
        gridview.setAdapter(new Contents2FragmentAdapter(getItemsList(chapter), getActivity(), true));
        gridview.setOnItemClickListener(this);
        return view;
    }

    /**
     * Creates the third level from the class that the enclosing ContentsMainFragment names; the
     * cast fails unless this fragment sits inside one. The new fragment has no arguments, so the
     * caller must add "chapter", "subChapter" and "parameterTitle" before showing it, since
     * Contents3Fragment reads them in onCreateView.
     */
    protected Contents3Fragment getContents3Fragment() {
        ContentsMainFragment main = (ContentsMainFragment) getParentFragment();
        return (Contents3Fragment) Fragment.instantiate(getActivity(), main.getContents3FragmentClass().getName());
    }
}
