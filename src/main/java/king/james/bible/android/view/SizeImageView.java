/*
 * Sizes a row icon as a square whose side is the reader's text size, converted from sp to pixels
 * with the display metrics, so icons and text scale together.
 */
package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import king.james.bible.android.utils.BiblePreferences;

/** A row icon sized to the reader's text size. */
public class SizeImageView extends ImageView {

    public SizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextImageSize() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                BiblePreferences.getInstance().getTextSize(), getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = getLayoutParams();
        // Width and height take the same value, for example 36 pixels for a size of 18 at a scaled
        // density of 2. setLayoutParams then applies the edited params.
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }
}
