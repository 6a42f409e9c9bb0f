/*
 * Starts the process by handing the application context to the preferences, search history and
 * database singletons, so later getInstance() callers find them ready.
 */
package king.james.bible.android;

import android.app.Application;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.service.SearchBookHistoryService;
import king.james.bible.android.utils.BiblePreferences;

/** Hands the app's singletons their context before anything reads them. */
public class BibleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BiblePreferences.getInstance().init(this);
        SearchBookHistoryService.getInstance().init(this);
        BibleDataBase.getInstance().init(this);
    }
}
