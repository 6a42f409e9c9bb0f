package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The search field; SearchTextViewHolder gives it the history as suggestions. */
public class AutoCompleteCustomTextView extends AutoCompleteTextView {

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public AutoCompleteCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
