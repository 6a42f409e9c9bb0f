/*
 * Hosts the contents levels. onCreateView restores the preferences, sets the day or night
 * background and wires the toolbar's back button to the activity's back handling. On a fresh start
 * only, it also puts the subclass's first level, with the "values" list, into its child container.
 * Subclasses name the second- and third-level classes that the child levels instantiate.
 */
package king.james.bible.android.fragment.contents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * The table of contents screen: a toolbar and a frame holding the contents levels, each level
 * pushed on this fragment's own back stack.
 */
public abstract class ContentsMainFragment extends Fragment {
    protected View actionbarContent;
    protected View actionbarContentBook;
    protected BiblePreferences preferences;

    /**
     * The list handed to the first level as its "values" argument.
     */
    protected abstract ArrayList<String> getValues();

    protected abstract Class getContents2FragmentClass();

    protected abstract Class getContents3FragmentClass();

    /**
     * Called after actionbarContent and actionbarContentBook are looked up, so a subclass can
     * return one of them; the view must contain contents_page_back.
     */
    protected abstract View getToolbarView();

    protected abstract ContentsFragment getNewContentsFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        View view = inflater.inflate(R.layout.contents_layout, container, false);
        view.setBackgroundResource(preferences.isNightMode() ? R.color.main_background_n : R.color.main_background);
        actionbarContent = view.findViewById(R.id.actionbar);
        actionbarContentBook = view.findViewById(R.id.actionbarContentBook);
        getToolbarView().findViewById(R.id.contents_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PowerManagerService.getInstance().start();
                getActivity().onBackPressed();
            }
        });
        // On recreation the child fragment manager restores the levels itself; adding the first
        // level again would replace the restored level with a new first one.
        if (savedInstanceState == null) {
            ContentsFragment contentsFragment = getNewContentsFragment();
            Bundle b = new Bundle();
            b.putStringArrayList("values", getValues());
            contentsFragment.setArguments(b);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.contents_page_frame_container, contentsFragment).commit();
        }
        return view;
    }
}
