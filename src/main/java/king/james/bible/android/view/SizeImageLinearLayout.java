package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import king.james.bible.android.utils.BiblePreferences;

/** The column of row icons, as wide as the reader's text is high. */
public class SizeImageLinearLayout extends LinearLayout {

    public SizeImageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSize() {
        // The text size is in sp, so the width follows the font scale. For example, 18 sp at
        // scaled density 2 gives 36 px.
        setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                BiblePreferences.getInstance().getTextSize(), getResources().getDisplayMetrics()));
    }
}
