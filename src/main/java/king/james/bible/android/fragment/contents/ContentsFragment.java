/*
 * First contents level: a single-column grid of items, taken from the "values" argument unless a
 * subclass overrides getItemsList. A tap builds a bundle with the row's chapter id and title, then
 * replaces this level with the second-level class that the parent ContentsMainFragment names. The
 * change is added to the back stack, so going back shows this list again.
 */
package king.james.bible.android.fragment.contents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.List;

import king.james.bible.android.adapter.list.contents.Contents2FragmentAdapter;
import king.james.bible.android.service.PowerManagerService;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * First contents level: one row per item; a tap opens the second level for it.
 */
public class ContentsFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected GridView gridview;
    protected List<String> itemsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contents_grid_layout, container, false);
        // This level shows no title; the deeper levels show the tapped item's title instead.
        view.findViewById(R.id.contents_title).setVisibility(View.GONE);
        gridview = view.findViewById(R.id.contents_grid);
        gridview.setNumColumns(1);
        // Kept in a field because onItemClick reads the tapped row's title from it by position.
        itemsList = getItemsList();
        gridview.setAdapter(new Contents2FragmentAdapter(itemsList, getActivity(), false));
        gridview.setOnItemClickListener(this);
        return view;
    }

    /** The values the contents screen was given. */
    protected List<String> getItemsList() {
        return getArguments().getStringArrayList("values");
    }

    /**
     * By default the row index serves as the chapter id; subclasses with their own ids override
     * this.
     */
    protected int getChapterId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PowerManagerService.getInstance().start();
        Bundle b = new Bundle();
        b.putInt("chapter", getChapterId(position));
        b.putString("parameterTitle", itemsList.get(position));
        ContentsMainFragment main = (ContentsMainFragment) getParentFragment();
        Fragment fragment = Fragment.instantiate(getActivity(), main.getContents2FragmentClass().getName(), b);
        // getParentFragmentManager is the manager that holds this level, so the second level
        // replaces it in the same container.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.contents_page_frame_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
