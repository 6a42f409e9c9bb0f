/*
 * Binds one bookmark list row, showing a BookmarkBook's title, time and text with the user's text
 * settings and day or night colours. The row also holds an inline delete strip sized to cover it.
 * Views are looked up once after inflation, then updateView fills them from the model each time
 * the row is bound, and the model's delete-mode flag decides whether the strip shows. Pressing
 * delete hands the row to the DeleteHandler if one is set, while cancel clears the flag and hides
 * the strip.
 */
package king.james.bible.android.view.item;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.fragment.book.DeleteHandler;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.DateUtil;
import king.james.bible.android.utils.SettingsTextUtil;
import king.james.bible.android.view.MarkerTextView;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class BookmarksBookRelativeLayout extends RelativeLayout implements View.OnClickListener {

    private TextView mTitleTextView;
    private TextView mTimeTextView;
    private MarkerTextView mTextTextView;
    private LinearLayout mDeleteLinearLayout;
    private TextView mDeleteTextView;
    private Button mDeleteButton;
    private Button mCancelButton;
    private RelativeLayout mBookmarkItemRelativeLayout;

    /**
     * Null until updateView runs, so setup, getModel and the cancel click all depend on updateView
     * having been called first.
     */
    private BookmarkBook mModel;
    /**
     * This handler is optional, and a delete press with no handler set does nothing.
     */
    private DeleteHandler deleteHandler;
    private BiblePreferences mPreferences;

    public BookmarksBookRelativeLayout(Context context) {
        super(context);
    }

    public BookmarksBookRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarksBookRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookmarksBookRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only once inflation has finished, so the lookups happen here rather
        // than in the constructors.
        super.onFinishInflate();
        mapViews();
    }

    protected void mapViews() {
        mTitleTextView = findViewById(R.id.bookmark_item_title);
        mTimeTextView = findViewById(R.id.bookmark_item_time);
        mTextTextView = findViewById(R.id.bookmark_item_text);
        mDeleteLinearLayout = findViewById(R.id.bookmark_item_del_layout);
        mDeleteTextView = findViewById(R.id.span_item_del_text);
        mDeleteButton = findViewById(R.id.span_item_delete);
        mCancelButton = findViewById(R.id.span_item_cancel);
        mBookmarkItemRelativeLayout = findViewById(R.id.bookmark_item_layout);
        // measure(0, 0) passes UNSPECIFIED specs, which gives the row's natural height; the delete
        // strip copies that height so it overlays the whole row.
        mBookmarkItemRelativeLayout.measure(0, 0);
        mDeleteLinearLayout.getLayoutParams().height = mBookmarkItemRelativeLayout.getMeasuredHeight();

        mDeleteButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    public void updateView(Object obj) {
        this.mPreferences = BiblePreferences.getInstance();
        // restore is called on every bind, before prepareViewMode reads isNightMode.
        mPreferences.restore();
        this.mModel = (BookmarkBook) obj;
        SettingsTextUtil.setupTextViewSettings(mTitleTextView);
        SettingsTextUtil.setupTextViewSettings(mTimeTextView);
        SettingsTextUtil.setupTextViewSettings(mTextTextView);

        mTitleTextView.setText(Html.fromHtml(mModel.getTitleView()));
        mTimeTextView.setText(DateUtil.getInstance().getBookmarkTime(mModel.getBookSpan().getDate(), getContext()));
        // Note, Bookmark and Empty rows show the text as it is, and every other span type goes
        // through initSpannable.
        if (mModel.getBookSpan().getBookSpanType() == BookSpanType.Note || mModel.getBookSpan().getBookSpanType() == BookSpanType.Bookmark ||
                mModel.getBookSpan().getBookSpanType() == BookSpanType.Empty) {
            mTextTextView.setText(mModel.getText());
        } else {
            initSpannable();
        }
        prepareViewMode();

        // Visibility comes from this row's own model, so a reused row shows the strip only if its
        // current bookmark is in delete mode.
        if (mModel.isDeleteMode()) {
            showDeleteView();
        } else {
            hideDeleteView();
        }
    }

    /**
     * Sets the text as spannable. For Underline spans it replaces that text with the HTML-parsed
     * text underlined from end to end, while other span types keep the plain spannable text.
     */
    private void initSpannable() {
        mTextTextView.setText(mModel.getText(), TextView.BufferType.SPANNABLE);

        mTextTextView.measure(0, 0);
        List spans = new ArrayList<>();
        int start = mModel.getBookSpan().getStartPosition();
        int end = mModel.getBookSpan().getEndPosition();

        spans.add(mModel.getBookSpan());
        if (mModel.getBookSpan().getBookSpanType() == BookSpanType.Underline) {
            SpannableString spannable = new SpannableString(Html.fromHtml(mModel.getText()));
            if (end > mModel.getText().length()) {
                end = spannable.length();
            }

            // Any exception from setSpan is swallowed, and the spannable is still set on the view
            // below.
            try {
                if (start < 0) {
                    start = 0;
                }
                // The row's text is only the marked words, so the underline runs over all of it.
                spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } catch (Exception ignored) {
            }
            mTextTextView.setText(spannable, TextView.BufferType.SPANNABLE);

        }
    }

    /**
     * Hands the marker colour, a width taken from the text paint and the line count to
     * MarkerTextView.setup, and needs mModel set by updateView first.
     */
    public void setup(int markerColor, int lines) {
        float textWidth = mTextTextView.getPaint().measureText(mModel.getText(), 0, 0);
        mTextTextView.setup(markerColor, textWidth, lines);
    }

    private void prepareViewMode() {
        int textColorId;
        int timestampColorId;
        int layoutColorId;
        int delColorId;
        // Night mode picks the _n colour set, while the title, delete-button and cancel-button
        // colours stay the same in both modes.
        if (mPreferences.isNightMode()) {
            timestampColorId = R.color.timestamp_color_n;
            textColorId = R.color.main_text_color_n;
            layoutColorId = R.color.title_bar_color_n;
            delColorId = R.color.menu_text_color_n;
        } else {
            timestampColorId = R.color.timestamp_color;
            textColorId = R.color.main_text_color;
            layoutColorId = R.color.del_dialog_bg_color;
            delColorId = R.color.main_text_color;
        }

        mTitleTextView.setTextColor(getContext().getResources().getColor(R.color.title_text));
        mTimeTextView.setTextColor(getContext().getResources().getColor(timestampColorId));
        mTextTextView.setTextColor(getContext().getResources().getColor(textColorId));
        mDeleteTextView.setTextColor(getContext().getResources().getColor(delColorId));
        mDeleteButton.setTextColor(getContext().getResources().getColor(R.color.red_text));
        mCancelButton.setTextColor(getContext().getResources().getColor(R.color.title_text));
        mDeleteLinearLayout.setBackgroundResource(layoutColorId);
    }

    public BookmarkBook getModel() {
        return mModel;
    }

    public void hideDeleteView() {
        mDeleteLinearLayout.setVisibility(GONE);
    }

    public void showDeleteView() {
        // The strip's height is reset to the row's current measured height on every show, so it
        // follows rows whose height changed after inflation.
        mDeleteLinearLayout.getLayoutParams().height = BookmarksBookRelativeLayout.this.getMeasuredHeight();
        mDeleteLinearLayout.setVisibility(VISIBLE);
    }

    public void setDeleteText(int id) {
        mDeleteTextView.setText(id);
    }

    public void setDeleteHandler(DeleteHandler deleteHandler) {
        this.deleteHandler = deleteHandler;
    }

    @Override
    public void onClick(View v) {

        // Only the two strip buttons register this listener, so any other id falls through and
        // nothing happens.
        switch (v.getId()) {
            case R.id.span_item_delete:
                if (deleteHandler != null) {
                    // The handler receives the whole row and can read the bookmark from it through
                    // getModel.
                    this.deleteHandler.onDelete(this);
                }
                break;
            case R.id.span_item_cancel:
                // Clearing the model's flag as well as hiding the strip stops a later updateView
                // from showing the strip again.
                mModel.setDeleteMode(false);
                hideDeleteView();
                break;
        }
    }
}
