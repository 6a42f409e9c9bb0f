/*
 * Reuses the general settings screen for the book and hides the red letters, italic words and
 * audio rows along with the sound button.
 */
package king.james.bible.android.fragment.book;

import android.os.Bundle;
import android.view.View;

import king.james.bible.android.fragment.SettingsFragment;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class SettingsBookFragment extends SettingsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base setup runs first, so these hides are applied last, after the view is built.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.redLettersModeRelativeLayout).setVisibility(View.GONE);
        view.findViewById(R.id.italicWordsRelativeLayout).setVisibility(View.GONE);
        settingsSoundButtonHolder.hideButton();
        view.findViewById(R.id.hideAudioRelativeLayout).setVisibility(View.GONE);
        view.findViewById(R.id.languageAudioRelativeLayout).setVisibility(View.GONE);
        view.findViewById(R.id.audioSpeechRateRelativeLayout).setVisibility(View.GONE);
        view.findViewById(R.id.audioPitchRelativeLayout).setVisibility(View.GONE);
    }
}
