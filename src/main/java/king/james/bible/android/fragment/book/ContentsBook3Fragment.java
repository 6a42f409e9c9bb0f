/*
 * Shows the comments of the current subChapter as a grid of titles and opens the one the user
 * picks. getItemsList loads the comment records and keeps their titles in the same order, and
 * initGrid binds those titles to the grid with this fragment as the click listener. onItemClick
 * maps the clicked position back to the stored record to find the comment position to open. Below
 * API 17 opening goes through two EventBus posts; on newer levels it preloads page models on a
 * worker thread and reports the pick to the hosting activity.
 */
package king.james.bible.android.fragment.book;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.activity.MainFragmentActivity;
import king.james.bible.android.adapter.list.contents.Contents3BookFragmentAdapter;
import king.james.bible.android.db.service.TextDataService;
import king.james.bible.android.event.ContentsMainBackEvent;
import king.james.bible.android.event.UpdateMainFragmentEvent;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.fragment.contents.Contents3Fragment;
import king.james.bible.android.model.Comment;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

import org.greenrobot.eventbus.EventBus;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class ContentsBook3Fragment extends Contents3Fragment {

    /**
     * Comment records for the current subChapter; index i here matches index i in mComments and
     * grid position i.
     */
    protected List<Comment> mCommentList;
    protected List<String> mComments;

    /**
     * The chapter argument is unused; the list comes from the subChapter field, and both list
     * fields are replaced on every call.
     */
    @Override
    protected List<String> getItemsList(int chapter) {
        mCommentList = bibleDB.getCommentList(subChapter);

        mComments = new ArrayList<>();
        for (int i = 0; i < mCommentList.size(); i++) {
            mComments.add(mCommentList.get(i).getTitle());
        }
        return mComments;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if(getActivity() == null)
            return;
        PowerManagerService.getInstance().start();
        ScreenUtil.hideKeyboard(getActivity());
        // Reads mCommentList from the last getItemsList call, so position must come from the grid
        // built from that same list.
        final int commentPosition = bibleDB.readCommentPosition(mCommentList.get(position).getId());
        FragmentCallbackListener listener = null;
        if(getActivity() instanceof FragmentCallbackListener) {
            listener = (FragmentCallbackListener) getActivity();
        }
        // Below API 17 a back event is posted first, and the update event follows one second
        // (1*1000 ms) later through the grid's message queue.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN_MR1) {
            EventBus.getDefault().post(new ContentsMainBackEvent());
            final UpdateMainFragmentEvent mainEvent = initEvent(chapter, subChapter, commentPosition, -1);
            gridview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(mainEvent);
                }
            }, 1*1000);
        } else {
            // Page models load off the main thread while the activity and listener are told about
            // the pick at once, without waiting for the load.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TextDataService.doLoadPageModels(subChapter, chapter);
                }
            }).start();
            if(getActivity() instanceof MainFragmentActivity) {
                ((MainFragmentActivity)getActivity()).onContentSelect();
            }
            if (listener != null) {
                listener.onFragmentResultOk(chapter, subChapter - 1, commentPosition, -1, null);
            }
        }
    }

    @Override
    protected void initGrid(int chapter) {
        if(getActivity() == null || gridview == null)
            return;
        itemsList = getItemsList(chapter);

        prepareGridView();
        gridview.setAdapter(new Contents3BookFragmentAdapter(itemsList, getActivity()));
        gridview.setOnItemClickListener(this);

        // The scroll bar color follows the night mode setting at the time the grid is built.
        int scrollColor = (preferences.isNightMode()) ? R.color.night_scroll_color : R.color.day_scroll_color;
        BibleScrollBuilder.prepareScrollView(gridview, scrollColor, getActivity());
    }

    @Override
    protected int getColumnWidth() {
        return getResources().getDimensionPixelOffset(R.dimen.contents_item_width_long);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the items, adapter and scroll styling after a configuration change such as a
        // rotation.
        super.onConfigurationChanged(newConfig);
        initGrid(chapter);
    }
}
