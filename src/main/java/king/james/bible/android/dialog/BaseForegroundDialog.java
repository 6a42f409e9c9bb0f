/*
 * Template DialogFragment: onCreateView inflates the subclass's layout, then calls mapViews before
 * initActions, so the actions can rely on views already found. Subclasses supply all three hooks.
 */
package king.james.bible.android.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A DialogFragment that inflates getLayoutResourceId(), then calls mapViews(view) and initActions(). */
public abstract class BaseForegroundDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view itself.
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        mapViews(view);
        initActions();
        return view;
    }

    protected abstract int getLayoutResourceId();

    protected abstract void mapViews(View view);

    protected abstract void initActions();
}
