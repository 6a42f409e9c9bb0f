/*
 * Shows the stored reading settings on controls and writes each change back to BiblePreferences.
 * onCreateView restores the preferences and picks the day or night layout. onViewCreated fills
 * every control from them and only then attaches the listeners, so filling them fires no callback.
 * Size, spacing and font changes go through saveChange, which saves, refreshes the two labels and
 * posts the redraw event. The night mode box instead saves and recreates the activity, whose new
 * fragment then inflates the other layout.
 */
package king.james.bible.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import king.james.bible.android.event.UpdatePageBySettingsChangeEvent;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.BiblePreferences;

import org.greenrobot.eventbus.EventBus;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

/**
 * The settings screen: text size, line spacing, font and night mode. Each change is saved at once
 * and the open pages redraw (UpdatePageBySettingsChangeEvent); night mode rebuilds the activity.
 */
public class SettingsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    /** The Bible mode's sound button. */
    public static class SettingsSoundButtonHolder {
        private View button;

        public SettingsSoundButtonHolder(View button) {
            this.button = button;
        }

        public void hideButton() {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Matched to FONT_IDS by index: the font at index i is the one that the radio button at index
     * i selects.
     */
    private static final String[] FONTS = {"sans-serif", "serif", "monospace"};
    private static final int[] FONT_IDS = {R.id.settings_font_sans, R.id.settings_font_serif, R.id.settings_font_mono};

    protected BiblePreferences preferences;
    protected SettingsSoundButtonHolder settingsSoundButtonHolder;
    private SeekBar textSizeSeekBar;
    private TextView textSizeLabel;
    private TextView spacingLabel;
    /**
     * Smallest text size; the size bar starts at 0, and this value is added to its progress.
     */
    private int minSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = BiblePreferences.getInstance();
        // Restored before night mode is read, so the layout choice follows the stored value.
        preferences.restore();
        return inflater.inflate(preferences.isNightMode() ? R.layout.settings_layout_n : R.layout.settings_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.settings_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        textSizeLabel = view.findViewById(R.id.settings_text_size_label);
        spacingLabel = view.findViewById(R.id.settings_spacing_label);
        minSize = getResources().getInteger(R.integer.min_font_size);
        textSizeSeekBar = view.findViewById(R.id.settings_text_size);
        // The bar's range is max minus min, so progress 0 means the smallest size. For example,
        // with sizes 12 to 30 the bar's max is 18, and a stored size of 16 shows as progress 4.
        textSizeSeekBar.setMax(getResources().getInteger(R.integer.max_font_size) - minSize);
        textSizeSeekBar.setProgress(preferences.getTextSize() - minSize);
        textSizeSeekBar.setOnSeekBarChangeListener(this);
        SeekBar spacingSeekBar = view.findViewById(R.id.settings_spacing);
        // Progress is the percent above 100: a factor of 1.25 becomes 125 - 100 = 25, and
        // onProgressChanged turns 25 back into (100 + 25) / 100 = 1.25.
        spacingSeekBar.setProgress(Math.round(preferences.getSpacing() * 100) - 100);
        spacingSeekBar.setOnSeekBarChangeListener(this);

        RadioGroup fonts = view.findViewById(R.id.settings_font);
        for (int i = 0; i < FONTS.length; i++) {
            // A stored name that is not in FONTS leaves no button checked.
            if (FONTS[i].equals(preferences.getTypefaceName())) {
                fonts.check(FONT_IDS[i]);
            }
        }
        fonts.setOnCheckedChangeListener(this);

        CheckBox nightMode = view.findViewById(R.id.settings_night_mode);
        // Set before the listener is attached; otherwise building the screen would save and
        // recreate the activity.
        nightMode.setChecked(preferences.isNightMode());
        nightMode.setOnCheckedChangeListener(this);

        settingsSoundButtonHolder = new SettingsSoundButtonHolder(view.findViewById(R.id.settings_sound_btn));
        updateLabels();
    }

    private void updateLabels() {
        textSizeLabel.setText(getString(R.string.settings_text_size) + ": " + preferences.getTextSize());
        spacingLabel.setText(getString(R.string.settings_spacing) + ": " + Math.round(preferences.getSpacing() * 100) + " %");
    }

    /**
     * Shared by the size, spacing and font changes; the event is posted only after the values are
     * saved and the labels refreshed.
     */
    private void saveChange() {
        PowerManagerService.getInstance().start();
        preferences.save();
        updateLabels();
        EventBus.getDefault().post(new UpdatePageBySettingsChangeEvent());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this listener, so any bar other than the size bar is taken as the
        // spacing bar.
        if (seekBar == textSizeSeekBar) {
            preferences.setTextSize(minSize + progress);
        } else {
            preferences.setSpacing((100 + progress) / 100f);
        }
        saveChange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < FONT_IDS.length; i++) {
            if (FONT_IDS[i] == checkedId) {
                preferences.setTypefaceName(FONTS[i]);
            }
        }
        // Runs even when checkedId matches no entry, saving the unchanged settings.
        saveChange();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        preferences.setNightMode(isChecked);
        // Saved before recreate, so the new fragment's restore() reads the new mode and inflates
        // the matching layout.
        preferences.save();
        getActivity().recreate();
    }
}
