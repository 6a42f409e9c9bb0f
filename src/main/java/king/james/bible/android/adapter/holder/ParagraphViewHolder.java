/*
 * Renders one paragraph's HTML text in a MarkerTextBookView and lets the user highlight,
 * underline, bookmark, annotate, copy or share ranges of it. updateView shows the plain text
 * first, then a posted runnable rebuilds the SpannableStringBuilder: initSpan and updateList
 * insert a "." or " " placeholder after each bookmark or note range to hold its icon, then apply
 * underline, style and icon spans and record each one as a SpanItem in listSpan. Taps and
 * selections from the text view show a floating menu button; its click opens the select-action
 * dialog, whose answer comes back through actionSelected. The add and remove methods write
 * BookSpans to BibleDataBase, rebuild the text through updateListItems and post an
 * UpdateHolderEvent. The min and max fields carry the chosen range from the button click, through
 * the dialog, to whichever handler runs.
 */
package king.james.bible.android.adapter.holder;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.BookDialog;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.dialog.SelectActionDialog;
import king.james.bible.android.dialog.listener.AddANoteDialogListener;
import king.james.bible.android.event.CreateDialogEvent;
import king.james.bible.android.event.UpdateHolderEvent;
import king.james.bible.android.fragment.book.BookPageFragment;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.BookmarkSpan;
import king.james.bible.android.model.CenterImageSpan;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.model.NoteSpan;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.SpanItem;
import king.james.bible.android.model.comparator.BookSpanComparator;
import king.james.bible.android.model.comparator.SpanItemComparator;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.utils.UrlUtil;
import king.james.bible.android.view.MarkerTextBookView;

import org.greenrobot.eventbus.EventBus;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * Receives the results of the select-action dialog and of the note dialog, so it acts both as the
 * view holder and as the listener for both dialogs.
 */
public class ParagraphViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder implements SelectActionDialog.SelectActionDialogListener,
        AddANoteDialogListener {

    private Button textItemMenuButton;
    private MarkerTextBookView textSpan;
    private RelativeLayout rlMain;
    /**
     * The text-selection ActionMode last handed to the callback's onCreateActionMode; it is
     * finished whenever a dialog closes or the selection collapses.
     */
    private ActionMode modeRoot;
    /**
     * These icons are drawn through CenterImageSpan on a placeholder character; bookmarkNoteBm is
     * used when a bookmark and a note share a range.
     */
    private Bitmap bookmarkBm;
    private Bitmap bookmarkNoteBm;
    private Bitmap noteBm;
    private BibleDataBase bibleDB;
    private BiblePreferences preferences;
    private Context mContext;
    /**
     * updateView reloads the display settings on each bind, so changes to preferences take effect
     * on the next bind.
     */
    private float lineSpacing = 0;
    private Paragraph mModel;
    private Typeface typeface = Typeface.SANS_SERIF;
    private BookDialog bookDialog;
    private int textSizeSp = 0;
    /**
     * Holds one SpanItem for each highlight, underline, bookmark or note now applied. updateList
     * clears it and builds it again, so its positions follow the text with the placeholders
     * inserted.
     */
    private List<SpanItem> listSpan = new ArrayList<>();
    private boolean exactPhrase;
    private String searchText = "";

    private ActionMode.Callback callback;
    /**
     * updateView, updateListItems and updateList each replace this with a new builder; textSpan
     * shows it only after setText is called again.
     */
    private SpannableStringBuilder builder;
    private BookPageFragment.ScrollHandler mScrollHandler;
    private MarkerTextBookView.OnSelectionListener listener;

    private CharSequence selectedText;
    /**
     * A value of -1 means no line is recorded. positionLineRoot lets a second tap on the same line
     * act as a toggle, and every dialog or dismiss path resets both fields.
     */
    private int positionLineRoot = -1;
    private int positionLineEndRoot = -1;
    /**
     * Set when the menu button is clicked and cleared when the select-action dialog is dismissed;
     * while it is true, the selection listener ignores taps and selection changes.
     */
    private boolean isShowDialog = false;
    private boolean isOpenActionMode = true;
    /**
     * The select-action dialog sets this on dismiss, so the next tap that reaches clickSpan is
     * used only to clear the flag.
     */
    private boolean hideSelectActionDialog;
    private int paragraphPosition = -1;
    private int pagePosition = -1;
    /**
     * These font limits are read from resources on each bind, and updateSizeButton uses them to
     * scale the menu button on tablets.
     */
    private int textSizeSpMin = 0;
    private int textSizeSpMax = 0;
    private int correctSizeDefault = 0;
    private int oneCutSizeSp = 0;
    /**
     * Bookmark and note spans. Each one adds a placeholder character to the shown text, so its
     * order and contents decide every offset. initSpan takes it from the model, and it is kept
     * sorted with BookSpanComparator.
     */
    private List<BookSpan> listNoColor = new ArrayList<>();
    private FragmentManager fragmentManager;

    /**
     * The working range shared between the selection UI, the dialogs and the span editors.
     * addSpanColor, updateList, correctMinMax and the toggle methods overwrite it, so read it only
     * right after it is set.
     */
    private int min;
    private int max;
    private int selStart;
    private int selEnd;


    public ParagraphViewHolder(View view, Bitmap bookmark, Bitmap note, Bitmap bookmarkNote, int paragraphPosition, FragmentManager fragmentManager) {
        super(view);
        bookmarkBm = bookmark;
        bookmarkNoteBm = bookmarkNote;
        noteBm = note;
        this.paragraphPosition = paragraphPosition;
        this.fragmentManager = fragmentManager;

    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    public void setScrollHandler(BookPageFragment.ScrollHandler mScrollHandler) {
        this.mScrollHandler = mScrollHandler;
    }

    @Override
    protected void mapViews(View view) {
        // textSpan must be mapped before initListener runs, because initListener installs the
        // selection callback and listener on it.
        textItemMenuButton = view.findViewById(R.id.text_item_menu_button);
        textSpan = view.findViewById(R.id.item_text);
        rlMain = view.findViewById(R.id.rlMain);
        bibleDB = BibleDataBase.getInstance();
        preferences = BiblePreferences.getInstance();
        initListener();
    }

    /**
     * Builds the ActionMode callback that hides the system text-selection menu, and the selection
     * listener that places and shows the floating menu button.
     */
    public void initListener() {
        isOpenActionMode = true;
        callback = new ActionMode.Callback() {
            // From Lollipop on, this disables every item and its group and blanks each title.
            // Below O_MR1, when there are more than two items, it also removes the groups. On
            // older releases it only blanks the titles.
            public void hideMenu(Menu menu) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<Integer> groupIds = new ArrayList<>();
                    for (int i = 0; i < menu.size(); i++) {
                        menu.setGroupEnabled(menu.getItem(i).getGroupId(), false);
                        // The group ids are gathered without duplicates so each group is removed
                        // only once in the loop below.
                        if (!groupIds.contains(menu.getItem(i).getGroupId())) {
                            groupIds.add(menu.getItem(i).getGroupId());
                        }
                        menu.getItem(i).setEnabled(false);
                        menu.getItem(i).setTitle("");
                    }
                    if (menu.size() > 2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                        for (Integer id : groupIds) {
                            menu.removeGroup(id);
                        }
                    }
                } else {
                    for (int i = 0; i < menu.size(); i++) {
                        menu.getItem(i).setTitle("");
                    }
                }
            }

            // Returning false tells the framework the menu was not updated; the items are still
            // hidden again on every prepare.
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                isOpenActionMode = true;
                hideMenu(menu);
                return false;
            }

            public boolean onCreateActionMode(ActionMode mode, final Menu menu) {
                isOpenActionMode = true;
                hideMenu(menu);
                modeRoot = mode;
                modeRoot.setTitle("");
                modeRoot.setSubtitle("");
                // A second pass runs 300 ms after creation, so any items present by then are
                // hidden too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideMenu(menu);
                    }
                }, 300);

                // Returning true lets the action mode start, so the text stays selected and the
                // floating button can act on it.
                return true;
            }

            // Clears the line markers and both flags so the next tap or selection starts from a
            // clean state.
            public void onDestroyActionMode(ActionMode mode) {
                positionLineRoot = -1;
                positionLineEndRoot = -1;
                isShowDialog = false;
                isOpenActionMode = false;
                if (modeRoot != null) {
                    modeRoot.setTitle("");
                    modeRoot.setSubtitle("");
                }
            }

            // The item is not handled here; a click listener is attached that finishes the mode
            // when the item is clicked, and true marks the event as handled.
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mode.finish();
                        return false;
                    }
                });
                return true;
            }
        };
        textSpan.setCustomSelectionActionModeCallback(callback);

        listener = new MarkerTextBookView.OnSelectionListener() {
            @Override
            public void onClickChanged(int position, int line) {
                // When the menu button is hidden, taps are re-enabled; otherwise the current flag
                // is kept.
                isOpenActionMode = textItemMenuButton.getVisibility() == View.GONE ? true : isOpenActionMode;
                textItemMenuButton.setVisibility(View.GONE);
                // A tap on a new line records the line, moves the button to that y position and
                // checks whether it hit a URL or an existing span. A tap on the recorded line
                // clears the markers instead, so tapping twice on one line toggles.
                if (!isShowDialog && isOpenActionMode) {
                    if (line != positionLineRoot) {
                        positionLineRoot = line;
                        textItemMenuButton.setY(line);
                        if (max >= position && position >= min) {
                            textItemMenuButton.setVisibility(View.GONE);
                        }
                        // Taps are not passed on while the select-action dialog is showing.
                        if (!DialogUtil.isShowSelectedAction()) {
                            clickSpan(position);
                        }
                    } else {
                        positionLineRoot = -1;
                        positionLineEndRoot = -1;
                        textItemMenuButton.setVisibility(View.GONE);
                    }

                } else {
                    // When a dialog is open the tap is ignored and action-mode handling is turned
                    // back on for the next tap.
                    isOpenActionMode = true;
                }
            }

            @Override
            public void onSelectionChanged(int positionLineRoot, int positionLineEndRoot, int y) {
                // The line of the real selection start; 0 is used when the view reports -1. The
                // callback acts only when this matches the reported root line, which filters out
                // stale events.
                int start = textSpan.getPositionLineStart(textSpan.getSelectionStart()) > -1 ? textSpan.getPositionLineStart(textSpan.getSelectionStart()) : 0;
                isOpenActionMode = true;
                if (!isShowDialog && start == positionLineRoot) {
                    // This is a selection on the first line with nothing recorded yet and no end
                    // line, so the button is shown at once at y.
                    if (positionLineRoot == 0 && ParagraphViewHolder.this.positionLineRoot == -1 && positionLineEndRoot == -1) {
                        textItemMenuButton.setY(y);
                        textItemMenuButton.setVisibility(View.VISIBLE);
                        showAdd();
                    } else {
                        ParagraphViewHolder.this.positionLineRoot = positionLineRoot;
                        if (positionLineEndRoot != -1) {
                            textItemMenuButton.setY(y);
                            textItemMenuButton.setVisibility(View.VISIBLE);
                            showAdd();
                        }
                        ParagraphViewHolder.this.positionLineEndRoot = positionLineEndRoot;
                        // An end line of -1 means the selection no longer spans a range, so the
                        // action mode is finished; errors from finish are ignored.
                        if (ParagraphViewHolder.this.positionLineEndRoot == -1) {

                            if (modeRoot != null) {
                                try {
                                    modeRoot.finish();

                                } catch (Exception ignored) {
                                }
                            }

                        }
                    }
                }
            }
        };

        textSpan.setOnSelectionViewListener(listener);
    }

    /**
     * Closes the cross-reference dialog if one is open; any exception from dismiss is ignored.
     */
    public void closeDialog() {
        if (bookDialog == null) {
            return;
        }

        try {
            bookDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles a tap at a character index. A URL span under the tap inside the selection opens the
     * reference dialog. Then the first bookmark or note, and after that the first highlight or
     * underline, whose range holds the tap gets the menu button for that range.
     */
    private void clickSpan(int position) {
        if (hideSelectActionDialog) {
            hideSelectActionDialog = false;
            positionLineRoot = -1;
            return;
        }
        // The reference dialog opens only when none is open already and the tap lies inside the
        // current selection; a tap outside dismisses an open dialog instead.
        if (bookDialog == null && position <= textSpan.getSelectionEnd() && position >= textSpan.getSelectionStart()) {
            URLSpan[] spans = builder.getSpans(position, position, URLSpan.class);
            if (spans.length > 0) {
                // When UrlUtil cannot parse the URL, the method returns before the span hit-tests
                // below run.
                BookUrl url = UrlUtil.convertUrl(spans[0].getURL());
                if (url == null) {
                    return;
                }
                bookDialog = new BookDialog();
                // The dismiss listener clears the line markers and the dialog reference, so a
                // later tap can open a new dialog.
                bookDialog.initData(url, new BookDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        positionLineRoot = -1;
                        positionLineEndRoot = -1;
                        bookDialog = null;
                    }
                }, mScrollHandler.getPositionReturn());
                bookDialog.setPageCurrent(pagePosition);
                try {
                    bookDialog.show(fragmentManager, "");
                } catch (Exception ignored) {
                    bookDialog = null;
                }
                // The event is posted even when show failed and bookDialog was reset to null.
                EventBus.getDefault().post(new CreateDialogEvent(bookDialog));
            }
        } else {
            if (bookDialog != null) {
                bookDialog.dismiss();
            }
        }
        // Sorting first makes the first match follow the comparator's order. The +1 widens the hit
        // range to cover the placeholder character that holds the icon after the range's end.
        sortListNoColor(listNoColor);
        textItemMenuButton.setVisibility(View.GONE);

        for (BookSpan span : listNoColor) {
            if (span.getEndOffsetPosition() + 1 >= position && span.getStartOffsetPosition() <= position) {
                showAddClick(span.getStartPosition(), span.getEndPosition());
                return;
            }
        }

        for (SpanItem span : listSpan) {
            if (span.getPositionMax() + 1 >= position && span.getPositionSpanMin() <= position) {
                showAddClick(span.getPositionSpanMin(), span.getPositionMax());
                return;
            }
        }
    }


    /**
     * Stores the search text but keeps the current exactPhrase setting, then binds as usual.
     */
    public void updateView(Object model, String searchText) {
        setSearchText(searchText, exactPhrase);
        updateView(model);
    }

    public void updateView() {
        updateView(mModel);
    }


    /**
     * Binds a Paragraph. rlMain stays invisible until the posted runnable has applied the spans,
     * so the unstyled text is not shown.
     */
    @Override
    public void updateView(final Object model) {
        rlMain.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        mContext = itemView.getContext();
        textSizeSpMax = mContext.getResources().getInteger(R.integer.max_font_size);
        textSizeSpMin = mContext.getResources().getInteger(R.integer.min_font_size);
        correctSizeDefault = mContext.getResources().getDimensionPixelSize(R.dimen.button_size);
        // The font range is split into thirds for updateSizeButton; for example, min 10 and max 40
        // give 10.
        oneCutSizeSp = (textSizeSpMax - textSizeSpMin) / 3;
        preferences.restore();
        textSizeSp = preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
        updateSizeButton(textItemMenuButton);
        mModel = (Paragraph) model;
        // The span lists are made non-null so the later add, remove and iteration calls can run on
        // paragraphs that have no saved spans.
        if (mModel.getBookSpanList() == null) {
            mModel.setBookSpanList(new ArrayList<BookSpan>());
        }
        if (mModel.getBookSpanListNoColor() == null) {
            mModel.setBookSpanListNoColor(new ArrayList<BookSpan>());
        }
        textItemMenuButton.setVisibility(View.GONE);
        textSpan.setTypeface(typeface);
        textSpan.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textSpan.setLineSpacing(0, lineSpacing);
        SpannableString spannableString = new SpannableString(Html.fromHtml(mModel.getText()));
        builder = new SpannableStringBuilder().append(spannableString);
        if (listSpan == null) {
            listSpan = new ArrayList<>();
        }
        // The plain text is set first. The runnable then rebuilds builder from the HTML from
        // scratch, because updateList inserts placeholder characters and must start from the
        // unmodified text each time.
        textSpan.setText(builder, TextView.BufferType.SPANNABLE);
        textSpan.post(new Runnable() {
            @Override
            public void run() {
                builder = new SpannableStringBuilder().append(new SpannableString(Html.fromHtml(mModel.getText())));
                initSpan();
                textSpan.setText(builder,
                        TextView.BufferType.SPANNABLE);
                rlMain.setVisibility(View.VISIBLE);
                // Recomputes the offsets on the model's spans and passes them to textSpan after
                // the text and its layout are in place.
                updateColorBack();
            }
        });
    }

    /**
     * Passes the line height, the icon width and both span lists to textSpan, then adds a SpanItem
     * for each background highlight using colour codes 1 blue, 2 yellow, 3 pink and 4 green. No
     * builder span is set for these; only the SpanItem and the list handed to textSpan record
     * them.
     */
    private void addSpanColor(List<BookSpan> listBookSpan) {
        textSpan.init(textSpan.getLineHeight(), bookmarkBm.getWidth(), listBookSpan, listNoColor);
        if (listBookSpan != null && !listBookSpan.isEmpty()) {
            for (BookSpan bookSpan : listBookSpan) {
                // offsetPosition counts the placeholders inserted before the span. For example,
                // start 10 with offset 2 gives min 12 in the shown text.
                min = bookSpan.getStartPosition() + bookSpan.getOffsetPosition();
                max = bookSpan.getEndPosition() + bookSpan.getOffsetPosition();
                switch (bookSpan.getBookSpanType()) {
                    case BackgroundBlue:
                        listSpan.add(new SpanItem(bookSpan, 1, min, max));
                        break;
                    case BackgroundPink:
                        listSpan.add(new SpanItem(bookSpan, 3, min, max));
                        break;
                    case BackgroundYellow:
                        listSpan.add(new SpanItem(bookSpan, 2, min, max));
                        break;
                    case BackgroundGreen:
                        listSpan.add(new SpanItem(bookSpan, 4, min, max));
                        break;

                }
            }
        }
    }

    /**
     * Highlights every case-insensitive match of the search text. An exact phrase is one term;
     * otherwise the text is split on single spaces, so each word is highlighted on its own.
     */
    private void initSearch() {
        String[] searchStringArray;
        if (exactPhrase) {
            searchStringArray = new String[]{searchText};
        } else {
            searchStringArray = searchText.split(" ");
        }
        for (String value : searchStringArray) {
            int index = -1;
            int colorBack;
            int colorFore;
            // Each search starts at index + 1, so overlapping matches are found; for example, "aa"
            // in "aaa" is marked at 0 and 1.
            while ((index = builder.toString().toLowerCase().indexOf(value.toLowerCase(), index + 1)) >= 0) {
                // In night mode the foreground and background colours are swapped, so the match
                // stands out from the page in either theme.
                if (preferences.isNightMode()) {
                    colorBack = mContext.getResources().getColor(R.color.night_title_book);
                    colorFore = mContext.getResources().getColor(R.color.day_title_book);
                } else {
                    colorBack = mContext.getResources().getColor(R.color.day_title_book);
                    colorFore = mContext.getResources().getColor(R.color.night_title_book);
                }
                ForegroundColorSpan fColor = new ForegroundColorSpan(colorFore);
                BackgroundColorSpan bColor = new BackgroundColorSpan(colorBack);
                builder.setSpan(fColor, index, index + value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(bColor, index, index + value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // An empty term, such as one produced by two spaces in a row, matches at every
                // index up to the text length; this check stops the loop there.
                if (index >= builder.toString().length()) {
                    break;
                }
            }
        }
    }


    /**
     * The order comes from BookSpanComparator; clickSpan and updateList both rely on this list
     * being sorted.
     */
    private void sortListNoColor(List<BookSpan> list) {
        Collections.sort(list, new BookSpanComparator());
    }

    private void sortListSpan() {
        Collections.sort(listSpan, new SpanItemComparator());
    }

    /**
     * Rebuilds the span state from the model: listSpan is emptied, listNoColor is taken from the
     * model and sorted, and updateList applies everything to builder.
     */
    private void initSpan() {
        if (!listSpan.isEmpty()) {
            listSpan.clear();
        }
        List<BookSpan> listBookSpan = mModel.getBookSpanList();
        listNoColor = mModel.getBookSpanListNoColor();
        sortListNoColor(listNoColor);
        updateList(listBookSpan);
    }

    /**
     * Reapplies every current span after an edit. The BookSpans are gathered from listSpan,
     * builder is rebuilt from the raw HTML so placeholders are not inserted twice, and updateList
     * fills listSpan again.
     */
    private void updateListItems() {
        List<BookSpan> listBookSpan = new ArrayList<>();

        for (SpanItem item : listSpan) {
            listBookSpan.add(item.getBookSpan());
        }

        SpannableString spannableString = new SpannableString(Html.fromHtml(mModel.getText()));
        builder = new SpannableStringBuilder().append(spannableString);
        listSpan.clear();
        updateList(listBookSpan);
    }

    /**
     * initialize text with already present spans
     *
     * @param listBookSpan spans to apply
     */
    private void updateList(final List<BookSpan> listBookSpan) {

        // One placeholder goes after each bookmark or note range, in sorted order. It is "."
        // unless the span shares a start or an end with the one before it, in which case it is "
        // ".
        for (int i = 0; i < listNoColor.size(); i++) {
            boolean isDot = true;
            BookSpan bookSpanNoColor = listNoColor.get(i);
            if (i > 0) {
                BookSpan bookSpanNoColorPred = listNoColor.get(i - 1);
                if (bookSpanNoColor.getStartPosition() == bookSpanNoColorPred.getStartPosition() ||
                        bookSpanNoColor.getEndPosition() == bookSpanNoColorPred.getEndPosition()) {
                    isDot = false;
                }
            }
            // Adding i accounts for the placeholders already inserted before this one. For
            // example, spans ending at 10 and 20 get placeholders at 10 and 21.
            int position = i + bookSpanNoColor.getEndPosition();
            for (BookSpan bookSpan : listBookSpan) {
                if (bookSpan.getBookSpanType().equals(BookSpanType.Bookmark) || bookSpan.getBookSpanType().equals(BookSpanType.Note)) {
                    continue;
                }
                // When a highlight or underline strictly encloses this span, i is taken back out
                // and the placeholder goes at the span's raw end.
                if (bookSpan.getEndPosition() > bookSpanNoColor.getEndPosition() && bookSpan.getStartPosition() < bookSpanNoColor.getStartPosition()) {
                    position = position - i;
                    break;
                }
            }
            int positionText = builder.length();
            // A position past the end of the text is clamped to the last index so subSequence
            // stays in bounds.
            if (positionText < position) {
                position = positionText - 1;
            }
            CharSequence textBefore = builder.subSequence(0, position);
            builder = new SpannableStringBuilder().append(textBefore).append(isDot ? "." : " ").append(builder.subSequence(position, builder.length()));
        }
        // Offsets are recomputed before any span positions are used, because min and max below add
        // offsetPosition.
        editList(listBookSpan);
        if (searchText.length() > 0) {
            initSearch();
        }
        if (listBookSpan == null) {
            return;
        }
        // With no spans, offsets are refreshed and textSpan gets the now-empty listSpan, so
        // earlier marks are cleared.
        if (listBookSpan.isEmpty()) {
            refreshList();
            updateColorBack(listSpan);
            return;
        }

        for (BookSpan bookSpan : listBookSpan) {
            // The extra shift moves an icon past placeholders of other spans that end at the same
            // position.
            int offset = getOffsetMax(listBookSpan, bookSpan);

            min = bookSpan.getStartPosition() + bookSpan.getOffsetPosition();
            max = bookSpan.getEndPosition() + bookSpan.getOffsetPosition();
            // A bookmark or note strictly inside a wider span is moved back to its raw positions,
            // which matches the placeholder shift removed in the first loop.
            if (bookSpan.getBookSpanType().equals(BookSpanType.Bookmark) || bookSpan.getBookSpanType().equals(BookSpanType.Note)) {
                for (BookSpan bookSpan1 : listBookSpan) {
                    if (bookSpan1.getEndPosition() > bookSpan.getEndPosition() && bookSpan1.getStartPosition() < bookSpan.getStartPosition()) {
                        min = min - bookSpan.getOffsetPosition();
                        max = max - bookSpan.getOffsetPosition();
                        break;
                    }
                }
            }
            switch (bookSpan.getBookSpanType()) {
                case Underline:
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    // INCLUSIVE_INCLUSIVE lets the underline grow when text is inserted at either
                    // edge.
                    builder.setSpan(underlineSpan, min, max, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    listSpan.add(new SpanItem(bookSpan, underlineSpan, min, max));
                    break;
                case Bookmark:
                    if (isOverlapPosition(BookSpanType.Bookmark)) {
                        return;
                    }
                    // When a note already occupies the same range, the combined bookmark-and-note
                    // icon is drawn instead.
                    Bitmap newBookmark = isOverlapPosition(BookSpanType.Note) ? bookmarkNoteBm : bookmarkBm;
                    CenterImageSpan centerImageSpan = new CenterImageSpan(mContext, newBookmark, lineSpacing);
                    StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
                    BookmarkSpan bookmarkSpan = new BookmarkSpan(styleSpan, centerImageSpan);
                    listSpan.add(new SpanItem(bookSpan, bookmarkSpan, min, max));
                    try {
                        // The image span covers exactly one character, the placeholder after the
                        // range; the italic style covers the text itself. A failure to set either
                        // span is ignored.
                        builder.setSpan(centerImageSpan, max + offset, max + 1 + offset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder.setSpan(styleSpan, min, max, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception ignored) {
                    }
                    break;
                case Note:
                    if (isOverlapPosition(BookSpanType.Note)) {
                        return;
                    }
                    // When a bookmark already occupies the same range, the note uses the combined
                    // icon.
                    Bitmap noteBookmark = isOverlapPosition(BookSpanType.Bookmark) ? bookmarkNoteBm : noteBm;
                    CenterImageSpan imageSpanNote = new CenterImageSpan(mContext, noteBookmark, lineSpacing);
                    StyleSpan styleSpanNote = new StyleSpan(Typeface.BOLD_ITALIC);
                    NoteSpan noteSpan = new NoteSpan(styleSpanNote, imageSpanNote);
                    listSpan.add(new SpanItem(bookSpan, noteSpan, min, max));

                    try {
                        builder.setSpan(imageSpanNote, max + offset, max + 1 + offset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        String mess = (e.getMessage() == null ? "null" : e.getMessage())
                                + " :: max + offset = " + max + " + " + offset + " || max + 1 + offset=" + max + "+1+" + offset;
                        String text = " :: text=" + (mModel.getText() == null ? "null" : mModel.getText());
                        mess += text;
                        Crashlytics.logException(new IndexOutOfBoundsException(mess));
                    }
                    builder.setSpan(styleSpanNote, min, max, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    break;

            }
        }
        // Background colours are handled last, after min and max have been reused for every other
        // span.
        addSpanColor(listBookSpan);
    }

    /**
     * Only bookmarks and notes get an offset. It counts spans that end where this one ends but
     * start earlier, plus bookmarks or notes that start where it starts but end earlier. Each of
     * these puts a placeholder at or before this icon; for example, one such span moves the icon
     * from max to max + 1.
     */
    private int getOffsetMax(List<BookSpan> listBookSpan, BookSpan bookSpanMax) {
        int offset = 0;
        for (BookSpan bookSpan : listBookSpan) {
            if (bookSpanMax.getBookSpanType().equals(BookSpanType.Bookmark)
                    || bookSpanMax.getBookSpanType().equals(BookSpanType.Note)) {
                if (bookSpanMax.getEndPosition() == bookSpan.getEndPosition() && bookSpanMax.getStartPosition() > bookSpan.getStartPosition()) {
                    offset++;
                }
                if (bookSpanMax.getStartPosition() == bookSpan.getStartPosition()
                        && bookSpanMax.getEndPosition() > bookSpan.getEndPosition() &&
                        (bookSpan.getBookSpanType().equals(BookSpanType.Bookmark)
                        || bookSpan.getBookSpanType().equals(BookSpanType.Note))) {
                    offset++;
                }
            }
        }
        return offset;
    }

    /**
     * Checks whether listSpan already holds a span of this type over exactly the current min and
     * max fields.
     */
    private boolean isOverlapPosition(BookSpanType bookSpanType) {
        boolean isOverlap = false;
        for (SpanItem item : listSpan) {
            if (item.getBookSpan().getBookSpanType().equals(bookSpanType)) {
                if (item.getPositionMin() == min && item.getPositionMax() == max) {
                    isOverlap = true;
                    break;
                }
            }
        }
        return isOverlap;
    }

    /**
     * Opens the select-action dialog at a vertical offset taken from the scroll handler. Its
     * dismiss listener resets the selection UI, sets hideSelectActionDialog and finishes the
     * action mode; IllegalStateException from finish is ignored.
     */
    private void showDialog() {
        float showSelectActionOffset = mScrollHandler.getOffsetCoefficient(paragraphPosition);
        DialogUtil.showSelectActionDialog((Activity) itemView.getContext(), showSelectActionOffset, this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogUtil.clearSelectActionDialog();
                hideSelectActionDialog = true;
                positionLineRoot = -1;
                positionLineEndRoot = -1;
                textItemMenuButton.setVisibility(View.GONE);
                isShowDialog = false;
                try {
                    if (modeRoot != null) {
                        modeRoot.finish();
                    }
                } catch (IllegalStateException ignored) {
                }
            }
        });
    }

    /**
     * The range is read when the button is clicked, not when it is shown. Start and end are
     * ordered because a selection dragged backwards has start greater than end; with no focus, min
     * and max stay 0 and selectedText is empty.
     */
    private void showAdd() {
        textItemMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowDialog = true;
                min = 0;
                max = 0;
                if (textSpan.isFocused()) {
                    selStart = textSpan.getSelectionStart();
                    selEnd = textSpan.getSelectionEnd();
                    min = Math.max(0, Math.min(selStart, selEnd));
                    max = Math.max(0, Math.max(selStart, selEnd));
                }

                selectedText = textSpan.getText().subSequence(min, max);
                showDialog();
            }
        });
    }

    /**
     * The range of the tapped span is fixed now and read again when the button is clicked, unless
     * another handler changes min and max in the meantime.
     */
    private void showAddClick(final int startPosition, final int endPosition) {
        textItemMenuButton.setVisibility(View.VISIBLE);
        min = Math.max(0, Math.min(startPosition, endPosition));
        max = Math.max(0, Math.max(startPosition, endPosition));
        textItemMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowDialog = true;
                selectedText = textSpan.getText().subSequence(min, max);

                showDialog();
            }
        });
    }

    @Override
    public void actionSelected(SelectActionDialog.DialogActions action, DialogDataBookmark dialogDataBookmark) {
        positionLineRoot = -1;
        positionLineEndRoot = -1;
        textItemMenuButton.setVisibility(View.GONE);
        if (action == null) {
            return;
        }
        switch (action) {
            case off:
                removeAllBackgroundSpan(dialogDataBookmark.getPageSelStart());
                break;
            case blue:
                addRemBackgroundSpan(1, dialogDataBookmark.getPageSelStart());
                break;
            case red:
                addRemBackgroundSpan(3, dialogDataBookmark.getPageSelStart());
                break;
            case uline:
                addRemBackgroundSpan(5, dialogDataBookmark.getPageSelStart());
                break;
            case yellow:
                addRemBackgroundSpan(2, dialogDataBookmark.getPageSelStart());
                break;
            case green:
                addRemBackgroundSpan(4, dialogDataBookmark.getPageSelStart());
                break;
            case bookmark:
                addRemBookmarkSpan(7, dialogDataBookmark.getPageSelStart());
                break;
            case note:
                addRemNoteSpan(dialogDataBookmark.getPageSelStart());
                break;
            case copy:
                copyString();
                break;
            case share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Html.fromHtml turns the selected characters into plain text before they go into
                // the share chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(selectedText.toString()).toString());
                sendIntent.setType("text/plain");
                itemView.getContext().startActivity(Intent.createChooser(sendIntent, "Share Text"));
                break;

        }
        positionLineRoot = -1;
    }

    /**
     * Copies selectedText without most dots. A dot is kept only when a space and an uppercase
     * letter follow it, so "word.s" becomes "words" while "end. Next" stays. The last two
     * characters are always copied unchanged, because the loop stops before them. Text of three
     * characters or fewer is copied as it is.
     */
    private void copyString() {
        ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String resultCopy = Html.fromHtml(selectedText.toString()).toString();
        if (resultCopy != null && resultCopy.length() > 3) {
            String result = "";
            for (int symbol = 0; symbol < resultCopy.length() - 2; ++symbol) {
                if (resultCopy.substring(symbol, symbol + 1).equals(".")) {
                    if (resultCopy.substring(symbol + 1, symbol + 2).equals(" ")) {
                        if (Character.isUpperCase(resultCopy.substring(symbol + 2, symbol + 3).codePointAt(0))) {
                            result += resultCopy.substring(symbol, symbol + 1);
                        }
                    }
                } else {
                    result += resultCopy.substring(symbol, symbol + 1);
                }
            }
            result += resultCopy.substring(resultCopy.length() - 2, resultCopy.length() - 1);
            result += resultCopy.substring(resultCopy.length() - 1, resultCopy.length());
            resultCopy = result;
        }

        ClipData clip = ClipData.newPlainText("text", resultCopy);
        clipboard.setPrimaryClip(clip);
        BibleToast.showShortDurationToast(itemView.getContext(), R.string.copied);
    }

    // colorBack: 1 blue, 2 yellow, 3 pink, 4 green, 5 underline, 6 note, 7 bookmark
    private BookSpan initBookSpan(int colorBack, String text) {
        // Counts the bookmarks and notes starting before min, which is the number of placeholders
        // ahead of the new span in the shown text; createBookSpan stores this as the offset.
        int countOtherOverlay = 0;
        for (BookSpan innerItem : listNoColor) {
            if (min > innerItem.getStartPosition()) {
                countOtherOverlay++;
            }
        }
        BookSpan bookSpan = createBookSpan(countOtherOverlay, text);

        BookSpanType bookSpanType = null;
        // A code outside 1 to 7 leaves the type null.
        switch (colorBack) {
            case 1:
                bookSpanType = BookSpanType.BackgroundBlue;
                break;
            case 3:
                bookSpanType = BookSpanType.BackgroundPink;
                break;
            case 2:
                bookSpanType = BookSpanType.BackgroundYellow;
                break;
            case 4:
                bookSpanType = BookSpanType.BackgroundGreen;
                break;
            case 5:
                bookSpanType = BookSpanType.Underline;
                break;
            case 6:
                bookSpanType = BookSpanType.Note;
                break;
            case 7:
                bookSpanType = BookSpanType.Bookmark;
                break;
        }
        bookSpan.setBookSpanType(bookSpanType);
        return bookSpan;
    }

    /**
     * The new span takes the paragraph's identifiers, the current time and the current min and max
     * fields as its start and end.
     */
    private BookSpan createBookSpan(int countOtherOverlay, String text) {
        BookSpan bookSpan = new BookSpan();
        bookSpan.setCommentId(mModel.getCommentId());
        bookSpan.setPosition(mModel.getPosition());
        bookSpan.setChapterId(mModel.getChapterId());
        bookSpan.setChapterRootId(mModel.getChapterRootId());
        bookSpan.setDate(new Date().getTime());
        bookSpan.setStartPosition(min);
        bookSpan.setEndPosition(max);
        bookSpan.setOffsetPosition(countOtherOverlay);
        if (text != null) {
            bookSpan.setText(text);
        }
        return bookSpan;
    }

    /**
     * Quotes are doubled and "?" becomes "/?" before the text is stored. The span is added to the
     * model, adjusted when isOverlay is set, and written to the database, and the new row id is
     * kept on the span.
     */
    private BookSpan saveBookSpan(int colorBack, String text, boolean isOverlay) {
        if (text != null) {
            text = text.replace("'", "''").replace("?", "/?");
        }
        BookSpan bookSpan = initBookSpan(colorBack, text);

        mModel.getBookSpanList().add(bookSpan);
        if (isOverlay) {
            bookSpan.correctDownSpan();
        }
        long id = bibleDB.createBookSpan(bookSpan);
        bookSpan.setId(id);
        return bookSpan;
    }

    /**
     * Builds a span with the current range and the given text, writes it by id, and replaces the
     * first model entry with the same range and type. The text is not rebuilt here.
     */
    private void updateBookSpan(long id, int colorBack, String text) {
        if (text != null) {
            text = text.replace("'", "''").replace("?", "/?");
        }
        BookSpan bookSpan = initBookSpan(colorBack, text);
        bookSpan.setId(id);

        bibleDB.updateBookSpan(bookSpan);

        for (BookSpan tempSpan : mModel.getBookSpanList()) {
            if (tempSpan.getStartPosition() == bookSpan.getStartPosition() && tempSpan.getEndPosition() == bookSpan.getEndPosition() &&
                    tempSpan.getBookSpanType().equals(bookSpan.getBookSpanType())) {
                int index = mModel.getBookSpanList().indexOf(tempSpan);
                mModel.getBookSpanList().set(index, bookSpan);
                break;
            }
        }

    }


    /**
     * Removes the span from the model's list and deletes its row by id.
     */
    private void removeBookSpan(BookSpan bookSpan) {
        mModel.getBookSpanList().remove(bookSpan);
        List<Long> longList = new ArrayList<>();
        longList.add(bookSpan.getId());
        bibleDB.deleteBookSpanByIds(longList);
    }

    /**
     * Deletes the rows, then recomputes offsets, rebuilds builder and gives textSpan the new span
     * list.
     */
    private void removeAllBookSpan(List<Long> listId, List<BookSpan> list) {
        if (!list.isEmpty()) {
            for (BookSpan item : list) {
                mModel.getBookSpanList().remove(item);
            }
        }
        bibleDB.deleteBookSpanByIds(listId);
        refreshList();
        updateListItems();
        updateColorBack(listSpan);
    }

    /**
     * Turns off every underline and colour highlight whose range, in either coordinate set, lies
     * inside min and max; bookmarks and notes are left in place. Underlines are also removed from
     * builder directly.
     */
    private void removeAllBackgroundSpan(float pageSelStart) {
        List<Integer> index = new ArrayList<>();
        for (SpanItem item : listSpan) {
            if ((item.getPositionSpanMin() >= min && item.getPositionSpanMax() <= max) ||
                    (item.getPositionMin() >= min && item.getPositionMax() <= max)) {
                if (item.getSpanUnderline() != null) {
                    builder.removeSpan(item.getSpanUnderline());
                    index.add(listSpan.indexOf(item));
                }
                if (item.isColorSpan()) {
                    index.add(listSpan.indexOf(item));
                }
            }
        }
        List<SpanItem> listItem = new ArrayList<>();
        List<Long> listId = new ArrayList<>();
        List<BookSpan> list = new ArrayList<>();
        // Items are gathered by index first and removed afterwards, so listSpan is not changed
        // while it is being iterated.
        for (int num : index) {
            listItem.add(listSpan.get(num));
            list.add(listSpan.get(num).getBookSpan());
            listId.add(listSpan.get(num).getId());
        }

        if (!listItem.isEmpty()) {
            for (SpanItem delItem : listItem) {
                listSpan.remove(delItem);
            }
        }
        removeAllBookSpan(listId, list);
        textSpan.updateNoColorList(listNoColor);
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, paragraphPosition, pageSelStart));
        textSpan.setText(builder,
                TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets each SpanItem's offset to the number of bookmarks and notes that end at or before its
     * start. For example, placeholders for spans ending at 3 and 8 give a span starting at 8 an
     * offset of 2.
     */
    private void refreshList() {
        for (SpanItem spanItem : listSpan) {
            spanItem.getBookSpan().setOffsetPosition(0);
            for (BookSpan bookSpan1 : listNoColor) {
                if (spanItem.getBookSpan().getStartPosition() >= bookSpan1.getEndPosition()) {
                    spanItem.getBookSpan().upOffsetPosition();
                }
            }
        }
    }

    /**
     * Toggles a bookmark on the current range. A bookmark that matches the range is removed;
     * otherwise a new one is saved, with the combined icon when a note shares or encloses the
     * range.
     */
    private void addRemBookmarkSpan(int colorType, float pageSelStart) {
        sortListSpan();
        int index = -1;
        boolean isOverlay = true;
        for (SpanItem item : listSpan) {
            // A match on positionMin and positionMax switches min and max to the item's span
            // positions, so the later comparisons and the saved range use the same coordinates.
            if ((item.getPositionSpanMin() == min && item.getPositionSpanMax() == max) ||
                    (item.getPositionMin() == min && item.getPositionMax() == max)) {
                if (item.getSpanBookmark() != null) {
                    index = listSpan.indexOf(item);
                    if (item.getPositionMin() == min && item.getPositionMax() == max) {
                        min = item.getPositionSpanMin();
                        max = item.getPositionSpanMax();
                    }
                }
                if (item.getSpanNote() != null) {
                    if (item.getPositionMin() == min && item.getPositionMax() == max) {
                        min = item.getPositionSpanMin();
                        max = item.getPositionSpanMax();
                    }
                    isOverlay = false;
                }
                if (index > 0) {
                    break;
                }
            } else if (item.getPositionMin() <= min && item.getPositionMax() >= max) {
                if (textSpan.isAligned(max, item.getPositionMax())) {
                    correctMinMax(item);
                }
                isOverlay = false;
                break;
            }
        }
        if (index == -1) {
            if (isOverlapPosition(BookSpanType.Bookmark)) {
                return;
            }
            Bitmap newBookmark = !isOverlay ? bookmarkNoteBm : bookmarkBm;
            CenterImageSpan centerImageSpan = new CenterImageSpan(mContext, newBookmark, lineSpacing);
            StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
            BookmarkSpan bookmarkSpan = new BookmarkSpan(styleSpan, centerImageSpan);

            BookSpan newBookSpan = saveBookSpan(colorType, null, isOverlay);
            newBookSpan.setOffsetPosition(0);
            // The new bookmark's offset counts the bookmarks and notes that start at or before
            // min, leaving out one with exactly the same range.
            for (BookSpan item1 : listNoColor) {
                if (item1.getStartPosition() <= min &&
                        !(item1.getStartPosition() == min && item1.getEndPosition() == max)) {
                    newBookSpan.upOffsetPosition();
                }
            }
            listNoColor.add(newBookSpan);
            sortListNoColor(listNoColor);

            // The SpanItem takes the offset positions, so later taps and range matches compare
            // against the shown text.
            SpanItem spanItem = new SpanItem(newBookSpan, bookmarkSpan, newBookSpan.getStartOffsetPosition(), newBookSpan.getEndOffsetPosition());
            listSpan.add(spanItem);
            refreshList();
        } else {
            removeBookSpan(listSpan.get(index).getBookSpan());
            SpanItem spanItem = listSpan.get(index);
            listSpan.remove(spanItem);
            listNoColor.remove(spanItem.getBookSpan());
            sortListNoColor(listNoColor);
            refreshList();
        }
        // After either path, textSpan gets the updated no-color list, builder is rebuilt and the
        // text is set again.
        textSpan.updateNoColorList(listNoColor);
        updateListItems();
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, paragraphPosition, pageSelStart));
        textSpan.setText(builder,
                TextView.BufferType.SPANNABLE);
    }


    @Override
    public void addANote(long id, String text, float pageSelStart, int min, int max) {
        this.min = min;
        this.max = max;

        if (isOverlapPosition(BookSpanType.Note) && id > 0) {
            updateBookSpan(id, 6, text);
            return;
        }
        boolean isOverlay = true;
        sortListSpan();
        // The loop uses the min and max parameters. A matching bookmark, or a span enclosing the
        // range, marks the note as overlapping and may move the range fields; other items are
        // skipped.
        for (SpanItem item : listSpan) {
            if (((item.getPositionSpanMin() == min && item.getPositionSpanMax() == max) ||
                    (item.getPositionMin() == min && item.getPositionMax() == max)) && item.getSpanBookmark() != null) {
                if (item.getPositionMin() == min && item.getPositionMax() == max) {
                    this.min = item.getPositionSpanMin();
                    this.max = item.getPositionSpanMax();
                }
            } else if ((item.getPositionSpanMin() <= min && item.getPositionSpanMax() >= max) ||
                    (item.getPositionMin() <= min && item.getPositionMax() >= max)) {
                correctMinMax(item);
            } else {
                continue;
            }
            isOverlay = false;
            break;
        }
        Bitmap newBookmark = !isOverlay ? bookmarkNoteBm : noteBm;
        CenterImageSpan centerImageSpan = new CenterImageSpan(mContext, newBookmark, lineSpacing);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
        NoteSpan noteSpan = new NoteSpan(styleSpan, centerImageSpan);

        BookSpan newSpan = saveBookSpan(6, text, isOverlay);
        newSpan.setOffsetPosition(0);
        // The offset counts the bookmarks and notes starting at or before min; here a span with
        // the same range is not left out.
        for (BookSpan item1 : listNoColor) {
            if (item1.getStartPosition() <= min) {
                newSpan.upOffsetPosition();
            }
        }
        listNoColor.add(newSpan);
        sortListNoColor(listNoColor);

        SpanItem spanItem = new SpanItem(newSpan, noteSpan, newSpan.getStartOffsetPosition(), newSpan.getEndOffsetPosition());
        listSpan.add(spanItem);
        refreshList();
        textSpan.updateNoColorList(listNoColor);
        updateListItems();
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, paragraphPosition, pageSelStart));
        textSpan.setText(builder,
                TextView.BufferType.SPANNABLE);

    }

    @Override
    public void delANote(long id, float pageSelStart) {
        int index = -1;
        for (SpanItem item : listSpan) {
            if ((item.getPositionSpanMin() == min && item.getPositionSpanMax() == max) ||
                    (item.getPositionMin() == min && item.getPositionMax() == max)) {
                if (item.getSpanNote() != null) {
                    if (item.getPositionMin() == min) {
                        min = item.getPositionSpanMin();
                    }
                    if (item.getPositionMax() == max) {
                        max = item.getPositionSpanMax();
                    }
                    index = listSpan.indexOf(item);
                }
            }
        }
        if (index == -1) {
            return;
        }
        removeBookSpan(listSpan.get(index).getBookSpan());
        SpanItem spanItem = listSpan.get(index);
        listSpan.remove(spanItem);
        listNoColor.remove(spanItem.getBookSpan());
        sortListNoColor(listNoColor);
        refreshList();
        textSpan.updateNoColorList(listNoColor);
        updateListItems();
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, paragraphPosition, pageSelStart));
        textSpan.setText(builder,
                TextView.BufferType.SPANNABLE);
    }

    /**
     * Does not change spans itself. It opens the note dialog with id -1 for a new note or with the
     * existing note's id, and the dialog answers through addANote or delANote.
     */
    private void addRemNoteSpan(float pageSelStart) {
        int index = -1;
        for (SpanItem item : listSpan) {
            if ((item.getPositionSpanMin() == min && item.getPositionSpanMax() == max) ||
                    (item.getPositionMin() == min && item.getPositionMax() == max)) {
                if (item.getSpanNote() != null) {
                    index = listSpan.indexOf(item);
                    if (item.getPositionMin() == min) {
                        min = item.getPositionSpanMin();
                    }
                    if (item.getPositionMax() == max) {
                        max = item.getPositionSpanMax();
                    }
                }
            }
        }
        String title = bibleDB.getTitleName(mModel.getChapterId(), mModel.getCommentId());
        if (index == -1) {
            DialogUtil.showAddANoteDialog((Activity) itemView.getContext(), -1, title, pageSelStart, this, min, max);
        } else {
            DialogUtil.showAddANoteDialog((Activity) itemView.getContext(), listSpan.get(index).getId(), title, pageSelStart, this, min, max);
        }
    }

    /**
     * Opens the note dialog for the given id over the current min and max fields.
     */
    public void openNoteDialog(long id, float pageSelStart) {
        String title = bibleDB.getTitleName(mModel.getChapterId(), mModel.getCommentId());
        DialogUtil.showAddANoteDialog((Activity) itemView.getContext(), id, title, pageSelStart, this, min, max);
    }

    /**
     * Toggles an underline (code 5) or a colour highlight on the current range. An identical span
     * of the same kind is removed; otherwise a new one is saved, and isOverlay is cleared when the
     * range matches or lies inside another span.
     */
    private void addRemBackgroundSpan(int colorType, float pageSelStart) {
        int index = -1;
        boolean isOverlay = true;
        try {
            sortListSpan();
            for (SpanItem item : listSpan) {
                if (colorType == 5) {
                    if ((item.getPositionSpanMin() == min && item.getPositionSpanMax() == max) ||
                            (item.getPositionMin() == min && item.getPositionMax() == max)) {
                        if (item.getSpanUnderline() != null) {
                            index = listSpan.indexOf(item);
                        } else {
                            if (item.getPositionMin() == min) {
                                min = item.getPositionSpanMin();
                            }
                            if (item.getPositionMax() == max) {
                                max = item.getPositionSpanMax();
                            }
                            isOverlay = false;
                            break;
                        }
                    } else if ((item.getPositionSpanMin() <= min && item.getPositionSpanMax() >= max) ||
                            (item.getPositionMin() <= min && item.getPositionMax() >= max)) {
                        correctMinMax(item);
                        isOverlay = false;
                        break;
                    }
                } else {
                    if ((item.getPositionSpanMin() == min && item.getPositionSpanMax() == max) ||
                            (item.getPositionMin() == min && item.getPositionMax() == max)) {
                        if (item.isColorSpan()) {
                            index = listSpan.indexOf(item);
                            // A different colour on the same range is deleted right away. When the
                            // loop goes on past this removal, the for-each iterator throws
                            // ConcurrentModificationException, and the catch sets index to -1 so
                            // the new colour is saved and replaces the old one.
                            if (colorType != item.getColorBackground()) {
                                removeBookSpan(listSpan.get(index).getBookSpan());
                                SpanItem spanItem = listSpan.get(index);
                                listSpan.remove(spanItem);
                                index = -1;
                                continue;
                            }
                        } else {
                            if (item.getPositionMin() == min) {
                                min = item.getPositionSpanMin();
                            }
                            if (item.getPositionMax() == max) {
                                max = item.getPositionSpanMax();
                            }
                            isOverlay = false;
                            break;
                        }
                    } else if ((item.getPositionSpanMin() <= min && item.getPositionSpanMax() >= max) ||
                            (item.getPositionMin() <= min && item.getPositionMax() >= max)) {
                        correctMinMax(item);
                        isOverlay = false;
                        break;
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            index = -1;
        }

        if (index == -1) {
            UnderlineSpan newBookSpanUnderline = new UnderlineSpan();
            if (colorType == 5) {
                BookSpan bookSpan = saveBookSpan(colorType, null, isOverlay);
                // Unlike bookmarks, these SpanItems take the stored start and end positions.
                SpanItem spanItem = new SpanItem(bookSpan, newBookSpanUnderline, bookSpan.getStartPosition(), bookSpan.getEndPosition());
                listSpan.add(spanItem);
            } else {
                BookSpan bookSpan = saveBookSpan(colorType, null, isOverlay);
                SpanItem spanItem = new SpanItem(bookSpan, colorType, bookSpan.getStartPosition(), bookSpan.getEndPosition());
                listSpan.add(spanItem);
            }
        } else {
            removeBookSpan(listSpan.get(index).getBookSpan());
            listSpan.remove(listSpan.get(index));
        }
        // After either path, builder is rebuilt, other holders are notified through the event and
        // the text is set again.
        updateListItems();
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, paragraphPosition, pageSelStart));
        textSpan.setText(builder,
                TextView.BufferType.SPANNABLE);
    }

    /**
     * Moves the range into the enclosing item's coordinates while keeping its length. For example,
     * with min 12 and max 20, an item whose positionMin is 12 and positionSpanMin is 10 gives
     * 10..18; with no shared end and an item offset of 2, 15..18 becomes 13..16.
     */
    private void correctMinMax(SpanItem item) {
        int diff = max - min;
        if (item.getPositionMin() == min) {
            min = item.getPositionSpanMin();
            max = min + diff;
        } else if (item.getPositionMax() == max) {
            max = item.getPositionSpanMax();
            min = max - diff;
        } else {
            int offset = item.getBookSpan().getOffsetPosition();
            min = min - offset;
            max = max - offset;
        }
    }

    /**
     * Skipped when the model has no spans. Otherwise the offsets are recomputed before the lists
     * go to textSpan.
     */
    private void updateColorBack() {
        List<BookSpan> listBookSpan = mModel.getBookSpanList();
        if (listBookSpan.isEmpty()) {
            return;
        }
        editList(listBookSpan);
        textSpan.init(textSpan.getLineHeight(), bookmarkBm.getWidth(), listBookSpan, listNoColor);
    }

    /**
     * Passes the BookSpans behind the current SpanItems to textSpan and forces a redraw.
     */
    private void updateColorBack(List<SpanItem> spanItems) {
        List<BookSpan> listColor = new ArrayList<>();

        for (SpanItem spanItem : spanItems) {
            listColor.add(spanItem.getBookSpan());
        }
        textSpan.init(textSpan.getLineHeight(), bookmarkBm.getWidth(), listColor, listNoColor);
        textSpan.invalidate();
    }

    /**
     * Sets each span's offset to the number of placeholders before it. Every bookmark or note
     * ending at or before its start counts. For a bookmark or note, those strictly inside it, and
     * those starting before it and ending before its end, count as well. For example, a bookmark
     * over 5..20 with others over 0..3, 8..12 and 2..10 gets an offset of 3.
     */
    private void editList(List<BookSpan> listBookSpan) {
        for (BookSpan bookSpan : listBookSpan) {
            bookSpan.setOffsetPosition(0);
            for (BookSpan tempSpan : listNoColor) {
                if (bookSpan.getStartPosition() >= tempSpan.getEndPosition()) {
                    bookSpan.upOffsetPosition();
                    continue;
                }
                if (bookSpan.equals(tempSpan)) {
                    continue;
                }
                if (bookSpan.getEndPosition() == tempSpan.getEndPosition() &&
                        bookSpan.getStartPosition() == tempSpan.getStartPosition()) {
                    continue;
                }
                if (bookSpan.getBookSpanType().equals(BookSpanType.Bookmark) || bookSpan.getBookSpanType().equals(BookSpanType.Note)) {
                    if (bookSpan.getStartPosition() < tempSpan.getStartPosition() &&
                            bookSpan.getEndPosition() > tempSpan.getEndPosition()) {
                        bookSpan.upOffsetPosition();
                        continue;
                    }
                    if (bookSpan.getStartPosition() > tempSpan.getStartPosition() && bookSpan.getStartPosition() < bookSpan.getEndPosition() &&
                            bookSpan.getEndPosition() > tempSpan.getEndPosition()) {
                        bookSpan.upOffsetPosition();
                    }
                }
            }
        }
    }

    /**
     * Only on tablets. The button grows as the text size nears the maximum; for example, with min
     * 10 and max 40, sizes 15, 25 and 35 give factors 1, 1.5 and 2 times button_size.
     */
    private void updateSizeButton(Button button) {
        if (!ScreenUtil.getInstance().isTablet()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        double centerFactor = 1;
        if (textSizeSpMax - textSizeSp > oneCutSizeSp * 2) {
            centerFactor = 1;
        } else if (textSizeSpMax - textSizeSp > oneCutSizeSp) {
            centerFactor = 1.5;
        } else {
            centerFactor = 2;
        }

        layoutParams.width = layoutParams.height = (int) (correctSizeDefault * centerFactor);
        button.setLayoutParams(layoutParams);
    }

    /**
     * The values are used on the next bind.
     */
    public void setSearchText(String searchText, boolean exactPhrase) {
        this.searchText = searchText;
        this.exactPhrase = exactPhrase;
    }

    /**
     * Calls the callback's destroy method directly, so the flags and markers are reset even when
     * modeRoot is null, then closes and finishes the mode and drops focus.
     */
    public void hideTextSelection() {
        if (!textSpan.isFocused()) {
            return;
        }
        callback.onDestroyActionMode(modeRoot);
        if (modeRoot != null) {
            modeRoot.getMenu().close();
            modeRoot.finish();
        }
        textSpan.clearFocus();
    }

    public MarkerTextBookView getTextSpan() {
        return textSpan;
    }

    @Override
    public void actionDismiss() {
        dismiss();
    }

    /**
     * Hides the menu button and clears the line markers, so the next tap is treated as a new line.
     */
    @Override
    public void dismiss() {
        positionLineRoot = -1;
        positionLineEndRoot = -1;
        textItemMenuButton.setVisibility(View.GONE);
    }
}
