/*
 * Drives a book page's header: it finds the bookmark, share and link views inside the header
 * layout, and toggles a root bookmark record for the shown comment in BibleDataBase. It also adds
 * tappable link labels that open a BookDialog. The constructor maps the views, so initHeader,
 * initLinkView and initBookmarkImage depend on it having run. The field idRoot is shared by the
 * bookmark click handler, setIdRoot and initBookmarkImage. It holds the id of the stored bookmark
 * span, and -1 means none exists, which selects the "off" icon.
 */
package king.james.bible.android.holder;

import android.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.BookDialog;
import king.james.bible.android.event.CreateDialogEvent;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.builder.BookParagraphBuilder;

import org.greenrobot.eventbus.EventBus;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class BookPageHeaderHolder {
    private RelativeLayout mHeaderView;
    private BiblePreferences preferences;
    private ImageView btnBookmark;
    private ImageView sharePage;
    private View sharePageContainer;
    private LinearLayout linksLinearLayout;
    private TextView mHeaderTextView;
    /**
     * Starts at -1, the value every branch here treats as "no bookmark span stored".
     */
    private long idRoot = -1;
    private FragmentManager fragmentManager;
    private HeaderBookPageListener headerBookPageListener;

    public BookPageHeaderHolder(RelativeLayout headerView, FragmentManager fragmentManager, HeaderBookPageListener headerBookPageListener) {
        this.mHeaderView = headerView;
        this.fragmentManager = fragmentManager;
        this.headerBookPageListener = headerBookPageListener;
        preferences = BiblePreferences.getInstance();
        preferences.restore();
        int colorWrite = preferences.isNightMode() ? R.color.night_title_book : R.color.day_title_book;
        mHeaderView.getContext().getResources().getColor(colorWrite);
        int colorWriteNotSelect = preferences.isNightMode() ? R.color.day_title_book : R.color.night_title_book;
        mHeaderView.getContext().getResources().getColor(colorWriteNotSelect);
        int colorWriteBlue = !preferences.isNightMode() ? R.color.day_title_book : R.color.night_title_book;
        mHeaderView.getContext().getResources().getColor(colorWriteBlue);
        // Runs after preferences is assigned, because mapViews reads isDevotional to set the share
        // button's visibility.
        mapViews(mHeaderView);
    }

    private void mapViews(View rootView) {
        btnBookmark = mHeaderView.findViewById(R.id.btnBookmark);
        sharePage = mHeaderView.findViewById(R.id.sharePage);
        sharePageContainer = mHeaderView.findViewById(R.id.sharePageContainer);
        mHeaderTextView = rootView.findViewById(R.id.headerTextView);
        linksLinearLayout = rootView.findViewById(R.id.linksLinearLayout);
        // The share container is shown only in devotional mode; GONE also removes it from the
        // layout.
        sharePageContainer.setVisibility(preferences.isDevotional() ? View.VISIBLE : View.GONE);
    }

    /**
     * With a null comment nothing is wired, so the bookmark and share taps keep whatever listeners
     * they had before.
     */
    public void initHeader(final Comment comment, final long rootChapterId) {
        if (comment == null) {
            return;
        }

        final BookParagraphBuilder paragraphBuilder = new BookParagraphBuilder(mHeaderView.getContext());
        final BibleDataBase dataBase = BibleDataBase.getInstance();
        // The stored span id for this comment is read before the icon is drawn, so a page that is
        // already bookmarked opens with the "on" icon.
        idRoot = dataBase.getBookSpanRoot(comment.getId());
        initBookmarkImage();
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: with no span, a header span is built and saved and its new id is kept;
                // otherwise the span is deleted and idRoot goes back to -1. The icon is refreshed
                // after each branch.
                if (idRoot == -1) {
                    BookSpan bookSpan = paragraphBuilder.createHeaderBookSpan(comment.getId(), comment.getChapterId(), rootChapterId);
                    // The header bookmark is always stored with offset 0.
                    bookSpan.setOffsetPosition(0);
                    idRoot = dataBase.createBookSpan(bookSpan);
                    initBookmarkImage();
                } else {
                    dataBase.deleteBookSpan(idRoot, comment.getId());
                    // Reset before initBookmarkImage so the icon switches to the "off" drawable.
                    idRoot = -1;
                    initBookmarkImage();
                }
            }
        });

        paragraphBuilder.prepareHeaderText(mHeaderTextView, comment.getTitle());
        sharePageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, in which case share taps do nothing.
                if (headerBookPageListener != null) {
                    headerBookPageListener.onShareClick();
                }
            }
        });
    }

    /**
     * Each call appends a new TextView to linksLinearLayout and nothing is removed, so calling it
     * twice for the same link shows two labels. A null bookUrl adds nothing.
     */
    public void initLinkView(final BookUrl bookUrl, String text, final int pagePosition) {
        if (bookUrl == null) {
            return;
        }

        // One PositionReturn is created per link and reused on every tap, both for the values
        // saved to preferences and as the object handed to the dialog.
        final PositionReturn positionReturn = new PositionReturn(-1, 0);
        TextView textView = new BookParagraphBuilder(mHeaderView.getContext()).createHeaderLinkView(text);
        linksLinearLayout.addView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current page, the PositionReturn values and the back-mode flag are written
                // and saved before the dialog opens.
                preferences.setCurrentPageBook(pagePosition);
                preferences.setFirstVisibleItemPositionBook(positionReturn.getLastFullLoadPosition());
                preferences.setFirstVisibleLinePositionBook(positionReturn.getOffsetCoefficient());
                preferences.setNeedToBackMode(true);
                preferences.save();

                BookDialog dialog = new BookDialog();
                dialog.initData(bookUrl, null, positionReturn);
                dialog.setPageCurrent(pagePosition);
                dialog.show(fragmentManager, "");

                // The created dialog is posted on the default EventBus so subscribers receive the
                // instance.
                EventBus.getDefault().post(new CreateDialogEvent(dialog));
            }
        });
    }

    /**
     * This does not redraw the icon; call initBookmarkImage afterwards to show the new state.
     */
    public void setIdRoot(long idRoot) {
        this.idRoot = idRoot;
    }

    public void initBookmarkImage() {
        // A value of -1 selects bookmarks_root_off and any other id selects bookmarks_root_on.
        int imgRes = idRoot == -1 ? R.drawable.bookmarks_root_off : R.drawable.bookmarks_root_on;
        this.btnBookmark.setImageResource(imgRes);
        this.sharePage.setImageResource(preferences.isNightMode() ? R.drawable.share_white : R.drawable.share_white);
    }

    public void invalidate() {
        // A fresh BookParagraphBuilder re-prepares the header text view, and then the whole header
        // is asked to redraw.
        new BookParagraphBuilder(mHeaderView.getContext()).prepareHeaderTextView(mHeaderTextView);
        this.mHeaderView.invalidate();
    }

    public int getHeight() {
        // Before the first layout pass this returns 0, as for any Android View.
        return this.mHeaderView.getHeight();
    }

    /**
     * The share container's click listener in initHeader calls onShareClick.
     */
    public interface HeaderBookPageListener {
        void onShareClick();
    }
}
