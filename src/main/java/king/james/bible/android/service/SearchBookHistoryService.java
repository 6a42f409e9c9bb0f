/*
 * Singleton list of search strings, with the most recent at index 0, capped at fifty entries and
 * stored in SharedPreferences as one newline-joined string. init() must run before restore() or
 * save(), which use the preferences it opens. addSearch changes only the in-memory list until
 * save() is called.
 */
package king.james.bible.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The searches made, newest first, kept across restarts. */
public class SearchBookHistoryService {
    private static final int MAX_COUNT = 50;
    private static SearchBookHistoryService instance;

    private SharedPreferences mPreferences;
    private List<String> history = new ArrayList<>();

    public static SearchBookHistoryService getInstance() {
        if (instance == null) {
            instance = new SearchBookHistoryService();
        }
        return instance;
    }

    public void init(Context context) {
        mPreferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public void restore() {
        String saved = mPreferences.getString("history", "");
        // An empty saved string gives an empty list, because splitting it would yield one empty
        // entry.
        history = saved.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split("\n")));
    }

    public void save() {
        mPreferences.edit().putString("history", String.join("\n", history)).apply();
    }

    public void addSearch(String text) {
        // Removing the text first moves a repeated search to the front instead of storing it
        // twice.
        history.remove(text);
        history.add(0, text);
        if (history.size() > MAX_COUNT) {
            // One insertion leaves at most 51 entries, so dropping index 50 restores the cap of
            // fifty.
            history.remove(MAX_COUNT);
        }
    }

    public String getLastSearch() {
        return history.isEmpty() ? "" : history.get(0);
    }

    public List<String> getHistory() {
        return history;
    }
}
