/*
 * Shows a SelectChapter's title and tick in a recycled row. A tap writes the new state into the
 * bound model, then reports it to the listener.
 */
package king.james.bible.android.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.model.SelectChapter;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/** A root chapter row of the search scope dialog: its title and a tick. */
public class SelectBookChapterHolder extends BaseRecyclerViewAdapter.BaseViewHolder {

    /**
     * Told of every tick change, after the row's model has already been updated.
     */
    public interface ChapterHolderListener {
        void setSelected(boolean selected);
    }

    private TextView titleTextView;
    private CheckBox checkBox;
    private SelectChapter model;

    public SelectBookChapterHolder(View view, final ChapterHolderListener listener) {
        super(view);
        // checkBox is already set here, because the base constructor calls mapViews before this
        // line runs.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is the one from the latest updateView, so a recycled row writes to the
                // chapter it now shows. Keeping the tick in the model lets a later rebind restore
                // it.
                model.setSelected(checkBox.isChecked());
                listener.setSelected(checkBox.isChecked());
            }
        });
    }

    @Override
    protected void mapViews(View view) {
        titleTextView = view.findViewById(R.id.chapterTitle);
        checkBox = view.findViewById(R.id.chapterCheckBox);
    }

    @Override
    public void updateView(Object model) {
        this.model = (SelectChapter) model;
        titleTextView.setText(this.model.getTitle());
        checkBox.setChecked(this.model.isSelected());
    }
}
