/*
 * Controls a progress panel: it shows or hides the root view and updates its title and message.
 * The title starts as the "wait" string when the holder is built, and updateTitle and
 * updateMessage change the texts directly.
 */
package king.james.bible.android.holder;

import android.view.View;
import android.widget.TextView;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class SearchProgressHolder {
    private View rootView;
    private TextView titleTextView;
    private TextView messageTextView;

    public SearchProgressHolder(View rootView) {
        this.rootView = rootView;
        this.mapsView(this.rootView);
    }

    private void mapsView(View rootView) {
        titleTextView = rootView.findViewById(R.id.titleText);
        messageTextView = rootView.findViewById(R.id.messageText);
        // This default is set only once, so after updateTitle the new title stays across hide and
        // show.
        titleTextView.setText(R.string.wait);
    }

    public void showProgress() {
        this.rootView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // GONE also removes the panel from the layout, not only from sight.
        this.rootView.setVisibility(View.GONE);
    }

    public void updateTitle(int resId) {
        this.titleTextView.setText(resId);
    }

    public void updateMessage(String text) {
        this.messageTextView.setText(text);
    }
}
