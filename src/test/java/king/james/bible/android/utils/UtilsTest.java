/*
 * Checks UrlUtil.convertUrl parsing and the thread order of ThreadLauncher.runThread. The
 * runThread tests pass a recorder listener and poll the main looper so the UI step it posts can
 * run.
 */
package king.james.bible.android.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import king.james.bible.android.model.BookUrl;
import king.james.bible.android.utils.listener.ThreadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * A book name with a leading number stays whole, a verse range splits at the dash into start
     * and end, one verse gives one position, and a string that is not a reference yields null.
     */
    @Test
    public void convertUrlReadsBookChapterAndVerseRange() {
        BookUrl url = UrlUtil.convertUrl("1 John 2:3-5");
        assertEquals("1 John", url.getChapter());
        assertEquals("2", url.getChapterNum());
        assertArrayEquals(new String[]{"3", "5"}, url.getPositions());
        assertEquals("1 John 2:3-5", url.getRword());
        assertArrayEquals(new String[]{"7"}, UrlUtil.convertUrl("Genesis 1:7").getPositions());
        assertNull(UrlUtil.convertUrl("activity-run://aah?"));
    }

    /**
     * Up to 500 passes of a 10 ms sleep plus a looper idle, stopping once both calls are recorded;
     * the background call must come first.
     */
    @Test
    public void runThreadRunsBackgroundThenUi() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new CopyOnWriteArrayList<String>();
        ThreadLauncher.runThread(activity, recorder(calls));
        for (int i = 0; i < 500 && calls.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[background, ui]", calls.toString());
    }

    /**
     * The loop waits until runThread queues something on the main looper, or about 5 s pass; after
     * idling, only the background call may appear, so a finished activity gets no UI step.
     */
    @Test
    public void runThreadSkipsUiOfFinishedActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> calls = new CopyOnWriteArrayList<String>();
        ThreadLauncher.runThread(activity, recorder(calls));
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[background]", calls.toString());
    }

    private ThreadListener recorder(final List<String> calls) {
        return new ThreadListener() {
            @Override
            public void runInBackground() {
                // Records only off the main thread, so a background step run on the main looper
                // would leave the list short and fail the tests.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    calls.add("background");
                }
            }

            @Override
            public void runInUI() {
                calls.add("ui");
            }
        };
    }
}
