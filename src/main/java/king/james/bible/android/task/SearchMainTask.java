/*
 * Runs one database search as a task on a static single-thread executor, so queued searches run
 * one at a time in submission order. The worker calls BookDataBase with the stored query and then
 * posts listener to the activity's UI thread. cancel() sets a volatile flag that the worker reads
 * before and after the search, and asks the database to stop its chapter search.
 */
package king.james.bible.android.task;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import king.james.bible.android.db.book.BookDataBase;

/** Runs one search off the main thread; searches run one after another. */
public class SearchMainTask {
    /**
     * Shared by every instance, so all tasks use the same worker thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private Activity activity;
    private String text;
    private boolean exact;
    private boolean titleSearch;
    private Set<Long> chapterIds;
    private int mode;
    private long searchId;
    /** Run on the main thread after the search, unless cancelled; may be null. */
    private Runnable listener;
    /**
     * Volatile because it is written on the caller's thread and read on the worker thread.
     */
    private volatile boolean cancelled;

    public SearchMainTask(Activity activity, String text, boolean exact, boolean titleSearch, Set<Long> chapterIds,
                          int mode, long searchId, Runnable listener) {
        this.activity = activity;
        this.text = text;
        this.exact = exact;
        this.titleSearch = titleSearch;
        this.chapterIds = chapterIds;
        this.mode = mode;
        this.searchId = searchId;
        this.listener = listener;
    }

    public void executeAsyncTask() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A task cancelled while still queued never touches the database.
                if (cancelled) {
                    return;
                }
                BookDataBase.getFindCursorItemChapter(chapterIds, mode, text, exact, titleSearch, searchId);
                // Checked again after the search, so a cancel that arrives during the search
                // suppresses the callback.
                if (listener != null && !cancelled) {
                    activity.runOnUiThread(listener);
                }
            }
        });
    }

    /**
     * The argument is not read; cancellation only sets the flag and calls stopChapterSearch.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        BookDataBase.stopChapterSearch();
    }
}
