/*
 * Shows a share dialog for one devotional page: initData stores the title and HTML comment, and
 * the layout and click listeners are then set up. A click on copy or share builds one plain-text
 * message from those strings and the two checkboxes, then dismisses the dialog. Copy puts the
 * message on the clipboard and shows a toast, while share hands it to the system chooser through
 * an ACTION_SEND intent. initData has to run before any click, because the message is built only
 * from the stored strings.
 */
package king.james.bible.android.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.BibleToast;

import spurgeon.morning_and_evening.devotional.AOUWQEJPCEQPQPTU.R;

public class SharePageDialog extends BaseForegroundDialog implements View.OnClickListener {
    private View copyView;
    private View shareView;
    private View closeImageButton;
    private CheckBox addTitleCheckBox;
    private CheckBox addLinkCheckBox;

    /**
     * Title and HTML-formatted comment set by initData; a null comment makes every click a no-op.
     */
    private String titleText;
    private String commentText;

    public void initData(String title, String comment) {
        this.titleText = title;
        this.commentText = comment;
    }

    @Override
    protected int getLayoutResourceId() {
        BiblePreferences biblePreferences = BiblePreferences.getInstance();
        // Reloads stored preferences before reading night mode so the layout matches the current
        // setting; night mode picks the _n layout.
        biblePreferences.restore();
        return biblePreferences.isNightMode() ? R.layout.dialog_share_page_n : R.layout.dialog_share_page;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title bar; requestFeature must be called before content is added to
        // the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void mapViews(View view) {
        copyView = view.findViewById(R.id.copyView);
        shareView = view.findViewById(R.id.shareView);
        closeImageButton = view.findViewById(R.id.closeImageButton);

        addTitleCheckBox = view.findViewById(R.id.addTitleCheckBox);
        addLinkCheckBox = view.findViewById(R.id.addLinkCheckBox);

        // Both options start checked, so the title header and link are included unless the user
        // clears them.
        addTitleCheckBox.setChecked(true);
        addLinkCheckBox.setChecked(true);
    }

    @Override
    protected void initActions() {
        copyView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        closeImageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no comment the click is ignored entirely, close button included, and the dialog
        // stays open.
        if (commentText == null) return;

        int id = v.getId();
        if (id == R.id.copyView) {
            onCopyClick();
        } else if (id == R.id.shareView) {
            onShareClick();
        }

        // Copy, share and close all end here; close reaches this line with no other action.
        dismiss();
    }

    private void onCopyClick() {
        try {
            // Any failure in clipboard access or the toast is swallowed, so the dialog still
            // dismisses.
            ClipboardManager clipboard = (ClipboardManager) getView().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", getStringShare());
            clipboard.setPrimaryClip(clip);
            BibleToast.showShortDurationToast(getView().getContext(), R.string.copied);
        } catch (Exception ignore) {}
    }

    /**
     * Builds the text in a fixed order: optional header line, then the title with the devotion
     * label, the comment with HTML stripped and trimmed, then an optional blank line and link.
     * With both boxes checked: header\ntitle devotion\ncomment\n\nlink text.
     */
    private String getStringShare() {
        StringBuilder stringBuilder = new StringBuilder();

        if (addTitleCheckBox.isChecked()) {
            stringBuilder.append(getStringByRes(R.string.share_page_title_text));
            stringBuilder.append("\n");
        }

        stringBuilder
                .append(titleText + " " + getStringByRes(R.string.share_page_devotion) + "\n")
                .append(Html.fromHtml(commentText).toString().trim());

        if (addLinkCheckBox.isChecked()) {
            // The app URL resource with this app's package name appended, inserted into the link
            // text format.
            String link = getStringByRes(R.string.KJB_app_url) + getView().getContext().getPackageName();
            stringBuilder.append("\n\n");
            stringBuilder.append(getStringByRes(R.string.share_page_link_text, link));
        }
        return stringBuilder.toString();
    }

    private String getStringByRes(int res) {
        // Resolved through the dialog's view context, so getView must be non-null when called.
        return getView().getContext().getString(res);
    }

    private String getStringByRes(int res, String str) {
        return getView().getContext().getString(res, str);
    }

    private void onShareClick() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getStringShare());
            // Wrapped in a chooser so the user picks the target app; errors such as no matching
            // activity are swallowed.
            getView().getContext().startActivity(Intent.createChooser(sendIntent, getStringByRes(R.string.share_app_text_chooser)));
        } catch (Exception ignore) {}
    }
}
