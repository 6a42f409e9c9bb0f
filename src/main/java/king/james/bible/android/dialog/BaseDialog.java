package king.james.bible.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** A plain dialog without a title bar: each one shows its own title in its layout. */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is set, which is why it sits in both
        // constructors.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
