/*
 * Picker of chapters, loaded for a given position from BibleDataBase and sorted, where the user
 * ticks rows and gets back the set of chosen chapter ids. show(position) builds the views once,
 * then rebuilds the model list and adapter on every call. Row clicks, holder callbacks and the
 * select-all box all edit the same SelectChapter list and refresh the count label. OK saves the
 * select-all state and returns the ids; Cancel and back press also save it and report
 * cancelSelect.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import king.james.bible.android.adapter.holder.SelectBookChapterHolder;
import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.adapter.recycler.SelectBookChaptersAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.model.SelectChapter;
import king.james.bible.android.model.comparator.SelectChapterComparator;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.BiblePreferences;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class SelectBookChaptersDialog extends BaseDialog implements View.OnClickListener {

    private SelectBookChaptersAdapter selectBookChaptersAdapter;

    private SelectBookChaptersListener selectBookChaptersListener;

    private BibleDataBase bibleDataBase = BibleDataBase.getInstance();

    private BiblePreferences preferences;

    private CheckBox selectAllCheckBox;
    private TextView selectCountTextView;
    private RecyclerView chapterList;
    /**
     * Rows shown by the adapter and read by every count, select-all and result step; replaced on
     * each show.
     */
    private List<SelectChapter> mModels;

    public interface SelectBookChaptersListener {
        void selectChapters(Set<Long> ids);

        void cancelSelect();
    }

    public SelectBookChaptersDialog(Activity activity) {
        super(activity, R.style.AppTheme);
    }

    public void setSelectBookChaptersListener(SelectBookChaptersListener selectBookChaptersListener) {
        this.selectBookChaptersListener = selectBookChaptersListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (chapterList == null) {
            prepareView();
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.hint_foreground_material_light)));
        getWindow().setGravity(Gravity.CENTER);
        setCancelable(true);
        // A back press takes the same path as Cancel: the select-all state is saved and the
        // listener told.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                save();
                cancelSelect();
            }
        });

        // On the first show this runs after initActions has attached the select-all listener, so a
        // saved true value checks the box and selects every row through that listener.
        selectAllCheckBox.setChecked(preferences.isBookSearchSelectAll());
    }

    private void prepareView(){
        preferences = BiblePreferences.getInstance();
        preferences.restore();

        setContentView(preferences.isNightMode() ? R.layout.select_book_chapters_dialog_n : R.layout.select_book_chapters_dialog);

        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);

        chapterList = findViewById(R.id.chapterList);
        selectAllCheckBox = findViewById(R.id.selectAllCheckBox);
        selectCountTextView = findViewById(R.id.selectCountTextView);

        PowerManagerService.getInstance().start();
    }

    @Override
    public void show() {
        // Without a position, -1 is passed to the chapter query.
        show(-1);
    }

    public void show(int position) {
        // Views are prepared here when show is called before onCreate, since initActions needs
        // them.
        if (chapterList == null) {
            prepareView();
        }

        initActions(position);
        super.show();
    }

    private void initActions(int position) {
        mModels = getModels(position);

        selectBookChaptersAdapter = new SelectBookChaptersAdapter(mModels, new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (position < 0 || position > mModels.size()) {
                    return;
                }

                boolean change = !mModels.get(position).isSelected();

                // Unchecking a row first unchecks select-all with its listener detached, so the
                // other rows keep their state; checking a row checks select-all only when every
                // row is now selected.
                if (!change) {
                    clearSelectAllChecked();
                }

                mModels.get(position).setSelected(change);

                if (change){
                    setSelectAllChecked();
                }

                selectBookChaptersAdapter.notifyDataSetChanged();
                setCount();
            }
        }, new SelectBookChapterHolder.ChapterHolderListener() {
            @Override
            public void setSelected(boolean selected) {

                // Same select-all syncing as a row click, for a selection change reported by the
                // row holder; the row model is not touched here.
                if (!selected) {
                    clearSelectAllChecked();
                }

                 if (selected){
                    setSelectAllChecked();
                }

                setCount();
            }
        });

        chapterList.setAdapter(selectBookChaptersAdapter);
        chapterList.setLayoutManager(new LinearLayoutManager(getContext()));

        // On later shows the box keeps its last state, and a checked box preselects every freshly
        // loaded row.
        if (selectAllCheckBox.isChecked()){
            for (SelectChapter chapter : mModels) {
                chapter.setSelected(true);
            }

            selectBookChaptersAdapter.notifyDataSetChanged();
        }

        setSelectAllListener();
        setCount();
    }

    private void setCount() {
        int count = 0;
        for (SelectChapter chapter : mModels) {
            if (chapter.isSelected()){
                count++;
            }
        }

        // Example: 3 of 10 rows selected shows 3/10.
        selectCountTextView.setText(count + "/" + mModels.size());
    }


    /**
     * Only ever checks the box; with the listener attached this re-runs select-all with true,
     * which leaves every row selected as it already was.
     */
    private void setSelectAllChecked() {
        boolean allSelected = true;

        for (SelectChapter chapter : mModels) {
            if (!chapter.isSelected()){
                allSelected = false;
                break;
            }
        }

        if (allSelected) {
            selectAllCheckBox.setChecked(true);
        }
    }

    /**
     * The listener is removed around setChecked(false), because firing it would deselect every
     * row.
     */
    private void clearSelectAllChecked() {
        clearSelectAllListener();
        selectAllCheckBox.setChecked(false);
        setSelectAllListener();
    }

    private void clearSelectAllListener(){
        selectAllCheckBox.setOnCheckedChangeListener(null);
    }

    private void setSelectAllListener(){
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the box sets every row to the new state, so unchecking with 7 of 10
                // selected clears all 10.
                for (SelectChapter chapter : mModels) {
                    chapter.setSelected(isChecked);

                }

                selectBookChaptersAdapter.notifyDataSetChanged();
                setCount();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                save();
                // OK returns the selection and dismisses without calling cancelSelect.
                selectList();
                dismiss();
                break;
            case R.id.cancelButton:
                save();
                cancelSelect();
                break;
        }
    }

    private void save() {
        // Only the select-all flag is persisted; individual row choices are rebuilt on each show.
        preferences.setBookSearchSelectAll(selectAllCheckBox.isChecked());
        preferences.save();
    }

    private void cancelSelect() {
        dismiss();

        if (selectBookChaptersListener != null) {
            selectBookChaptersListener.cancelSelect();
        }
    }

    private void selectList() {

        if (selectBookChaptersListener == null) {
            return;
        }

        // Duplicate ids collapse in the set; with nothing selected an empty set is still
        // delivered.
        Set<Long> ids = new HashSet<>();

        for (SelectChapter chapter : mModels) {
            if (chapter.isSelected()){
                ids.add(chapter.getId());
            }
        }

        selectBookChaptersListener.selectChapters(ids);
    }

    /**
     * Copies each found chapter's id and title into a SelectChapter and orders them with
     * SelectChapterComparator, so row positions follow that order rather than query order.
     */
    private List<SelectChapter> getModels(int position) {

        List<CChapterFind> list = bibleDataBase.getCChapterFindList(position);
        List<SelectChapter> chapters = new ArrayList<>();

        for (CChapterFind ch : list) {
            chapters.add(new SelectChapter(ch.getId(), ch.getTitle()));
        }

        Collections.sort(chapters, new SelectChapterComparator());

        return chapters;
    }
}
