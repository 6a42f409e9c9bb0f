/*
 * Lists the chapters of one book as short grid labels and decides what a tap on a chapter opens.
 * getItemsList fills mModes. onItemClick and getTitle read it by grid position, so labels and taps
 * refer to the same chapter. A chapter with one comment entry is opened straight away through the
 * host activity, or through EventBus on older platforms. A chapter with more entries pushes a
 * ContentsBook3Fragment that lists them.
 */
package king.james.bible.android.fragment.book;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.activity.MainFragmentActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.event.ContentsMainBackEvent;
import king.james.bible.android.event.OpenFromContents3Event;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.fragment.contents.Contents2Fragment;
import king.james.bible.android.fragment.contents.Contents3Fragment;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.model.contents.ContentComment;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.ScreenUtil;

import org.greenrobot.eventbus.EventBus;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class ContentsBook2Fragment extends Contents2Fragment {
    private BibleDataBase bibleDB;
    protected List<ChapterShortNameAndMode> mModes;

    @Override
    protected List<String> getItemsList(int chapter) {
        // bibleDB and mModes are set here; onItemClick depends on both, so this must run before
        // any tap.
        bibleDB = BibleDataBase.getInstance();
        mModes = bibleDB.getChaptersBookList(chapter);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < mModes.size(); i++) {
            items.add(getItemName(mModes.get(i).getLongName()));
        }
        return items;
    }

    /**
     * Shortens labels: "Chapter 12" loses "Chapter" and its spaces to become "12", and
     * "Introduction" becomes "I.".
     */
    protected String getItemName(String longName){
        longName = longName.replace("Chapter", "");
        longName = longName.replace(" ", "");
        longName = longName.replace("Introduction", "I.");
        return longName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,final int position, long id) {
        if (getActivity() == null)
            return;
        PowerManagerService.getInstance().start();
        ContentComment contentComment = bibleDB.getChapterCommentCount(mModes.get(position).getChapterID());
        // A chapter with no entries, or with no count available, does nothing when tapped.
        if (contentComment == null || (contentComment.getCount() < 1)) {
            return;
        }
        // Exactly one entry opens it directly at its slider position, with no third-level list.
        if (contentComment.getCount() == 1) {
            final int sliderPosition = contentComment.getSliderPosition();
            ScreenUtil.hideKeyboard(getActivity());
            PowerManagerService.getInstance().start();
            FragmentCallbackListener fragmentListener =
                    getActivity() instanceof FragmentCallbackListener ? (FragmentCallbackListener) getActivity() : null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // on older platforms go back first, then open the chapter after a delay
                EventBus.getDefault().post(new ContentsMainBackEvent());
                // Carries the same arguments passed to onFragmentResultOk on newer platforms:
                // book, chapter id, slider position, -1 and null.
                final OpenFromContents3Event event = new OpenFromContents3Event(
                        chapter,
                        mModes.get(position).getChapterID(),
                        sliderPosition,
                        -1,
                        null
                );
                // The open event is posted 1000 ms after the back event so the back navigation is
                // handled first.
                gridview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                }, 1000);
            } else {
                // On newer platforms the activity is told about the selection, then the result
                // goes straight to the listener if the activity implements it.
                if (getActivity() instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) getActivity()).onContentSelect();
                }
                if (fragmentListener != null) {
                    fragmentListener.onFragmentResultOk(
                            chapter,
                            mModes.get(position).getChapterID(),
                            sliderPosition,
                            -1,
                            null
                    );
                }
            }
        } else {
            // More than one entry opens the next level, given the chapter id, the book and a
            // display title under the keys "subChapter", "chapter" and "parameterTitle".
            Fragment book3Fragment = getContents3Fragment();
            Bundle b = new Bundle();
            b.putInt("subChapter", mModes.get(position).getChapterID());
            b.putInt("chapter", chapter);
            b.putString("parameterTitle", getTitle(position));
            book3Fragment.setArguments(b);

            FragmentManager fm = getFragmentManager();
            try {
                // Keeps the back stack bounded: entry id 3 and everything above it are removed once
                // there are more than four entries.
                if (fm.getBackStackEntryCount() > 4) {
                    fm.popBackStackImmediate(3, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } catch (Exception ignore) {
            }

            // Transaction failures are swallowed, so a failed commit leaves the current screen
            // unchanged.
            try {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.contents_page_frame_container, book3Fragment, Contents3Fragment.TAG);
                ft.addToBackStack(Contents3Fragment.TAG);
                ft.commit();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Builds the next level's title from the current title plus the chapter number. With title
     * "Genesis" and long name "Chapter 3", the spaces go first ("Chapter3"), then "Chapter",
     * giving "Genesis 3".
     */
    protected String getTitle(int position) {
        String longName = mModes.get(position).getLongName().replace(" ", "");
        longName = longName.replace("Chapter", "");
        return titleTextView.getText().toString() + " " + longName;
    }

    @Override
    protected Contents3Fragment getContents3Fragment() {
        return new ContentsBook3Fragment();
    }
}
