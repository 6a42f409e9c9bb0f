/*
 * Binds the activity's side-menu views, gives every item one shared click listener, and sets which
 * items are visible for the app mode stored in BiblePreferences. prepareMenuMode first hides the
 * mode-dependent items and then re-shows those for the current mode. It then calls
 * prepareModeMenuMode to show only the switch to the other mode, pick night or day icons and set
 * the menu title. A null app mode is handled as BIBLE in both methods.
 */
package king.james.bible.android.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.BiblePreferences.AppMode;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class MenuAppModeHolder {
    private View menuBibleItem;
    private View menuDevotionalItem;
    private TextView menuTitle;
    private View menuDayNight;
    private View menuFeedback;
    private View menuReadBible;

    private View menuBookmarks;
    private View menuNotes;
    private View menuHighlights;
    private View menuDailyVerses;
    private View menuDailyReading;
    private View menuShare;
    private LinearLayout menuSettings;
    private LinearLayout noAdvertisingBtn;

    /**
     * Views are looked up in the activity's current layout, so the content view must already be
     * set; a missing id gives null, and the setOnClickListener calls below would then throw.
     */
    public MenuAppModeHolder(Activity activity, View.OnClickListener listener) {
        this.menuBibleItem = activity.findViewById(R.id.bibleMode);
        this.menuDevotionalItem = activity.findViewById(R.id.devotionalMode);
        this.menuTitle = activity.findViewById(R.id.menu_title);
        this.menuSettings = activity.findViewById(R.id.menu_settings);
        this.noAdvertisingBtn = activity.findViewById(R.id.menu_no_advertising);
        this.menuBookmarks = activity.findViewById(R.id.menu_bookmarks);
        this.menuHighlights = activity.findViewById(R.id.menu_highlights);
        this.menuNotes = activity.findViewById(R.id.menu_notes);
        this.menuDailyVerses = activity.findViewById(R.id.daily_verses);
        this.menuDailyReading = activity.findViewById(R.id.daily_reading);
        this.menuFeedback = activity.findViewById(R.id.menu_feedback);
        this.menuDayNight = activity.findViewById(R.id.menu_day_night);
        this.menuReadBible = activity.findViewById(R.id.read_bible);
        this.menuShare = activity.findViewById(R.id.shareMenu);
        // Every item shares the same listener, so the listener has to tell items apart by the
        // clicked view.
        menuBibleItem.setOnClickListener(listener);
        menuDevotionalItem.setOnClickListener(listener);
        menuBookmarks.setOnClickListener(listener);
        menuNotes.setOnClickListener(listener);
        menuHighlights.setOnClickListener(listener);
        menuDailyVerses.setOnClickListener(listener);
        menuDailyReading.setOnClickListener(listener);
        menuFeedback.setOnClickListener(listener);
        menuDayNight.setOnClickListener(listener);
        menuReadBible.setOnClickListener(listener);
        menuShare.setOnClickListener(listener);


        // Shown only while the no-advertising flag is false; prepareMenuMode re-applies this so a
        // later purchase hides it.
        noAdvertisingBtn.setVisibility(BiblePreferences.getInstance().isNoAdvertising() ? View.GONE : View.VISIBLE);

        menuSettings.setOnClickListener(listener);
        noAdvertisingBtn.setOnClickListener(listener);
    }

    public void prepareMenuMode() {
        BiblePreferences pref = BiblePreferences.getInstance();

        // Everything is hidden first so that after a mode switch no item from the previous mode
        // stays visible.
        menuDailyReading.setVisibility(View.GONE);
        menuDailyVerses.setVisibility(View.GONE);
        menuBookmarks.setVisibility(View.GONE);
        menuNotes.setVisibility(View.GONE);
        menuHighlights.setVisibility(View.GONE);
        menuSettings.setVisibility(View.GONE);

        menuDayNight.setVisibility(View.GONE);
        menuFeedback.setVisibility(View.GONE);
        menuShare.setVisibility(View.GONE);
        menuReadBible.setVisibility(View.GONE);

        // A missing mode falls back to BIBLE.
        AppMode appMode = pref.getAppMode() == null ? AppMode.BIBLE : pref.getAppMode();
        switch (appMode) {
            // Devotional shows bookmarks, notes, highlights and settings. Bible shows those four
            // plus daily verses and daily reading. Read-bible stays GONE in both modes.
            case DEVOTIONAL:
                menuBookmarks.setVisibility(View.VISIBLE);
                menuNotes.setVisibility(View.VISIBLE);
                menuHighlights.setVisibility(View.VISIBLE);
                menuSettings.setVisibility(View.VISIBLE);
                break;
            case BIBLE:
                menuDailyVerses.setVisibility(View.VISIBLE);
                menuDailyReading.setVisibility(View.VISIBLE);
                menuBookmarks.setVisibility(View.VISIBLE);
                menuNotes.setVisibility(View.VISIBLE);
                menuHighlights.setVisibility(View.VISIBLE);
                menuSettings.setVisibility(View.VISIBLE);
                break;
        }
        noAdvertisingBtn.setVisibility(BiblePreferences.getInstance().isNoAdvertising() ? View.GONE : View.VISIBLE);

        // Day/night, feedback and share are shown whatever the mode is.
        menuDayNight.setVisibility(View.VISIBLE);
        menuFeedback.setVisibility(View.VISIBLE);
        menuShare.setVisibility(View.VISIBLE);
        prepareModeMenuMode();
    }

    /**
     * Only the item that switches to the other mode is visible. For example, in DEVOTIONAL the
     * Bible item shows, the devotional item is GONE and the title becomes R.string.devotional.
     */
    private void prepareModeMenuMode() {
        BiblePreferences pref = BiblePreferences.getInstance();
        ((ImageView) menuBibleItem.findViewById(R.id.bibleModeImageView))
                .setImageResource(pref.isNightMode() ? R.drawable.ic_bible_dark : R.drawable.ic_bible);
        ((ImageView) menuDevotionalItem.findViewById(R.id.devotionalModeImageView))
                .setImageResource(pref.isNightMode() ? R.drawable.ic_book_dark : R.drawable.ic_book);

        ((TextView) menuBibleItem.findViewById(R.id.bibleModeTextView)).setText(R.string.bible_to_bible);
        ((TextView) menuDevotionalItem.findViewById(R.id.devotionalModeTextView)).setText(R.string.devotional_to_devotional);

        AppMode appMode = pref.getAppMode() == null ? AppMode.BIBLE : pref.getAppMode();
        // Set by the DEVOTIONAL and BIBLE cases before it is used as the title resource.
        int title = 0;
        switch (appMode) {
            case DEVOTIONAL:
                menuBibleItem.setVisibility(View.VISIBLE);
                menuDevotionalItem.setVisibility(View.GONE);
                title = R.string.devotional;
                break;
            case BIBLE:
                menuBibleItem.setVisibility(View.GONE);
                menuDevotionalItem.setVisibility(View.VISIBLE);
                title = R.string.app_name;
                break;
        }

        menuTitle.setText(title);
    }
}
