/*
 * Sets up the book variant of the contents main screen. It supplies no values of its own, names
 * the book's second and third level fragments and its contents fragment, and builds the book
 * toolbar.
 */
package king.james.bible.android.fragment.book;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import king.james.bible.android.fragment.contents.ContentsFragment;
import king.james.bible.android.fragment.contents.ContentsMainFragment;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class ContentsBookMainFragment extends ContentsMainFragment {

    /**
     * Returns a new empty list on every call.
     */
    @Override
    protected ArrayList<String> getValues() {
        return new ArrayList<>();
    }

    @Override
    protected Class getContents3FragmentClass() {
        return ContentsBook3Fragment.class;
    }

    @Override
    protected Class getContents2FragmentClass() {
        return ContentsBook2Fragment.class;
    }

    /**
     * Hides the standard content bar, shows the book bar and sets its title. In night mode it also
     * recolors the bar, the back icon and the title; in day mode the layout's own colors stay.
     */
    @Override
    protected View getToolbarView() {
        TextView mainTitle = actionbarContentBook.findViewById(R.id.title_text);
        mainTitle.setText(R.string.table_contents);
        actionbarContent.setVisibility(View.GONE);
        actionbarContentBook.setVisibility(View.VISIBLE);

        if(preferences.isNightMode()) {
            ((LinearLayout)actionbarContentBook.findViewById(R.id.actionbarContentBook)).setBackgroundResource(R.color.title_bar_color_n);
            ((ImageView)actionbarContentBook.findViewById(R.id.contents_page_back_btn)).setImageResource(R.drawable.back_sign);
            mainTitle.setTextColor(getActivity().getResources().getColor(R.color.title_text));
        }
        return actionbarContentBook;
    }

    @Override
    protected ContentsFragment getNewContentsFragment() {
        return new ContentsBookFragment();
    }
}
