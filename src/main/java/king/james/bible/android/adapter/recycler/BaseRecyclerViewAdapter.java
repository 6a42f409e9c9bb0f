/*
 * Gives the app's lists one adapter base. Rows are bound by index from the models list, each bind
 * sets the row's tap handler, and each holder maps its views once when built.
 */
package king.james.bible.android.adapter.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds models.get(position) to its holder with updateView and reports row taps to the
 * OnItemClickListener. Subclasses create the holders.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder> {

    /**
     * Read on every bind and count, so changes to the list show up after the caller notifies the
     * adapter; the list must not be null.
     */
    protected List<T> models;
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(List<T> models, OnItemClickListener onItemClickListener) {
        this.models = models;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.updateView(models.get(position));
        // Set again on each bind. The position is read at tap time from getAdapterPosition, so a
        // row moved since binding reports where it is now, or -1 while it is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, rows still take taps but nothing happens.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View view) {
            super(view);
            // Runs inside the base constructor, before a subclass's field initializers. Fields
            // that mapViews sets must therefore have no initializer, or the initializer would
            // overwrite them.
            mapViews(view);
        }

        protected abstract void mapViews(View view);

        public abstract void updateView(Object model);
    }
}
