/*
 * Callback pair: work for a background thread, then work for the UI thread.
 */
package king.james.bible.android.utils.listener;

public interface ThreadListener {
    void runInBackground();

    void runInUI();
}
