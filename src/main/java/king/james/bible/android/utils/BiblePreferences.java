/*
 * Lazily created singleton that mirrors one SharedPreferences file in plain fields: display
 * settings, search options, the app mode and saved reading positions. init() opens the file and
 * resources and loads every field. Getters and setters then work on memory only, and nothing is
 * written until save() stores all fields in one edit. Calling restore() again rereads the file and
 * discards setter changes that were not saved.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/** The saved settings and reading places; restore() reads them, save() writes them. */
public class BiblePreferences {
    private static BiblePreferences instance;

    public enum AppMode {
        BIBLE, DEVOTIONAL
    }

    /**
     * Both are set in init(); restore(), save() and setTextSize use them, so init must run first.
     */
    private SharedPreferences mPreferences;
    private Resources mResources;

    /**
     * Applied in scaled pixels by SettingsTextUtil.
     */
    private int textSize;
    private float spacing;
    private String typefaceName;
    private boolean nightMode;
    private boolean exactPhrase;
    private boolean bookSearchSelectAll;
    private boolean noAdvertising;
    private AppMode appMode;
    private int currentPageBook;
    /**
     * Defaults to -1 when the key is absent, while the other page and position values default to
     * 0.
     */
    private int firstVisibleItemPositionBook;
    private float firstVisibleLinePositionBook;
    private int currentPageBible;
    private boolean needToBackMode;
    private boolean loadScreen;

    public static BiblePreferences getInstance() {
        if (instance == null) {
            instance = new BiblePreferences();
        }
        return instance;
    }

    /**
     * Loads every value at once, so the getters return stored data as soon as init returns.
     */
    public void init(Context context) {
        mPreferences = context.getSharedPreferences("bible_preferences", Context.MODE_PRIVATE);
        mResources = context.getResources();
        restore();
    }

    public void restore() {
        // When a key is absent, the default comes from an integer resource, so it can differ by
        // device configuration.
        textSize = mPreferences.getInt("textSize", mResources.getInteger(R.integer.def_font_size));
        // The resource holds a percentage, e.g. 120 becomes a multiplier of 1.2f. A stored float
        // is used as it is.
        spacing = mPreferences.getFloat("spacing", mResources.getInteger(R.integer.def_font_spacing) / 100f);
        typefaceName = mPreferences.getString("typeface", "sans-serif");
        nightMode = mPreferences.getBoolean("nightMode", false);
        exactPhrase = mPreferences.getBoolean("exactPhrase", false);
        bookSearchSelectAll = mPreferences.getBoolean("bookSearchSelectAll", true);
        noAdvertising = mPreferences.getBoolean("noAdvertising", false);
        // valueOf throws IllegalArgumentException if the stored name matches no AppMode. With no
        // key, the mode is DEVOTIONAL.
        appMode = AppMode.valueOf(mPreferences.getString("appMode", AppMode.DEVOTIONAL.name()));
        currentPageBook = mPreferences.getInt("currentPageBook", 0);
        // Keys match those in save(), so each value round-trips under the same name.
        firstVisibleItemPositionBook = mPreferences.getInt("firstVisibleItemPositionBook", -1);
        firstVisibleLinePositionBook = mPreferences.getFloat("firstVisibleLinePositionBook", 0f);
        currentPageBible = mPreferences.getInt("currentPageBible", 0);
        needToBackMode = mPreferences.getBoolean("needToBackMode", false);
        loadScreen = mPreferences.getBoolean("loadScreen", true);
    }

    public void save() {
        // apply() updates the in-memory preferences at once and writes the file in the background
        // without blocking the caller.
        mPreferences.edit()
                .putInt("textSize", textSize)
                .putFloat("spacing", spacing)
                .putString("typeface", typefaceName)
                .putBoolean("nightMode", nightMode)
                .putBoolean("exactPhrase", exactPhrase)
                .putBoolean("bookSearchSelectAll", bookSearchSelectAll)
                .putBoolean("noAdvertising", noAdvertising)
                .putString("appMode", appMode.name())
                .putInt("currentPageBook", currentPageBook)
                .putInt("firstVisibleItemPositionBook", firstVisibleItemPositionBook)
                .putFloat("firstVisibleLinePositionBook", firstVisibleLinePositionBook)
                .putInt("currentPageBible", currentPageBible)
                .putBoolean("needToBackMode", needToBackMode)
                .putBoolean("loadScreen", loadScreen)
                .apply();
    }

    public int getTextSize() {
        return textSize;
    }

    /** Kept between the min_font_size and max_font_size resources. */
    public void setTextSize(int textSize) {
        // Clamps the value into the resource range, e.g. with a minimum of 12 and a maximum of 30,
        // 8 becomes 12 and 40 becomes 30.
        this.textSize = Math.max(mResources.getInteger(R.integer.min_font_size),
                Math.min(mResources.getInteger(R.integer.max_font_size), textSize));
    }

    /** The line spacing multiplier (1.2 for 120 %). */
    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        // Not range-checked, unlike setTextSize.
        this.spacing = spacing;
    }

    public Typeface getTypeface() {
        // Builds a new Typeface from the family name on every call. An unknown family name falls
        // back to the system default.
        return Typeface.create(typefaceName, Typeface.NORMAL);
    }

    /** A family name such as "sans-serif", "serif" or "monospace". */
    public String getTypefaceName() {
        return typefaceName;
    }

    public void setTypefaceName(String typefaceName) {
        this.typefaceName = typefaceName;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Derived from nightMode, with no field of its own.
     */
    public boolean isDayMode() {
        return !nightMode;
    }

    public void setNightMode(boolean nightMode) {
        // Changes memory only; it reaches disk on the next save().
        this.nightMode = nightMode;
    }

    public boolean isExactPhrase() {
        return exactPhrase;
    }

    public void setExactPhrase(boolean exactPhrase) {
        this.exactPhrase = exactPhrase;
    }

    public boolean isBookSearchSelectAll() {
        return bookSearchSelectAll;
    }

    public void setBookSearchSelectAll(boolean bookSearchSelectAll) {
        this.bookSearchSelectAll = bookSearchSelectAll;
    }

    public boolean isNoAdvertising() {
        return noAdvertising;
    }

    public void setNoAdvertising(boolean noAdvertising) {
        this.noAdvertising = noAdvertising;
    }

    public AppMode getAppMode() {
        return appMode;
    }

    public void setAppMode(AppMode appMode) {
        this.appMode = appMode;
    }

    public boolean isDevotional() {
        // True only for DEVOTIONAL; BIBLE gives false.
        return appMode == AppMode.DEVOTIONAL;
    }

    public int getCurrentPageBook() {
        return currentPageBook;
    }

    /**
     * Book and bible pages each keep their own current page. Only the book page also stores a
     * first visible item and line.
     */
    public void setCurrentPageBook(int currentPageBook) {
        this.currentPageBook = currentPageBook;
    }

    public int getFirstVisibleItemPositionBook() {
        return firstVisibleItemPositionBook;
    }

    public void setFirstVisibleItemPositionBook(int firstVisibleItemPositionBook) {
        this.firstVisibleItemPositionBook = firstVisibleItemPositionBook;
    }

    /**
     * Read and written with getFloat and putFloat, unlike the int item position beside it.
     */
    public float getFirstVisibleLinePositionBook() {
        return firstVisibleLinePositionBook;
    }

    public void setFirstVisibleLinePositionBook(float firstVisibleLinePositionBook) {
        this.firstVisibleLinePositionBook = firstVisibleLinePositionBook;
    }

    public int getCurrentPageBible() {
        return currentPageBible;
    }

    public void setCurrentPageBible(int currentPageBible) {
        this.currentPageBible = currentPageBible;
    }

    public boolean isNeedToBackMode() {
        return needToBackMode;
    }

    public void setNeedToBackMode(boolean needToBackMode) {
        this.needToBackMode = needToBackMode;
    }

    public void setLoadScreen(boolean loadScreen) {
        // Stored by save() and loaded by restore() like the other flags.
        this.loadScreen = loadScreen;
    }
}
