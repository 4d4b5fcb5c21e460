/*
 * Subclasses make icon, spinner, describe and bar visible, since those fields are package-visible
 * for them, and then call super.init last, because it opens the dialog. Registration with
 * ListenerUtils follows the dialog's start and stop, so only a shown dialog receives progress.
 */
package netease.permission.sdk.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import netease.permission.sdk.ProgressData;
import netease.permission.sdk.ProgressbarApi;
import netease.permission.sdk.R;
import netease.permission.sdk.dialog.callback.ListenerUtils;

/**
 * What the four progress dialogs share: init shows the data and opens the dialog, which then takes
 * progress from ListenerUtils until it reaches HUNDRED and closes.
 */
abstract class BaseProgressDialog extends Dialog implements ProgressbarApi {

    final ImageView icon;
    final ImageView spinner;
    final TextView describe;
    final ProgressBar bar;
    private final TextView title;
    private final TextView message;
    private final TextView count;
    private final TextView percent;

    BaseProgressDialog(Context context, int theme) {
        super(context, theme);
        // This must come before setContentView, because the window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor an outside tap closes it, so it stays open until progress
        // reaches HUNDRED or dismiss is called.
        setCancelable(false);
        setContentView(R.layout.netease_uikit_sdk__progress_dialog);
        icon = findViewById(R.id.netease_uikit_sdk__progress_icon);
        spinner = findViewById(R.id.netease_uikit_sdk__progress_spinner);
        title = findViewById(R.id.netease_uikit_sdk__progress_title);
        describe = findViewById(R.id.netease_uikit_sdk__progress_describe);
        message = findViewById(R.id.netease_uikit_sdk__progress_message);
        bar = findViewById(R.id.netease_uikit_sdk__progress_bar);
        count = findViewById(R.id.netease_uikit_sdk__progress_count);
        percent = findViewById(R.id.netease_uikit_sdk__progress_percent);
        bar.setMax(HUNDRED);
    }

    /** Shows the text in the view, which stays hidden while there is none. */
    static void show(TextView view, String text) {
        // A null text leaves the view as it was: hidden if it was never shown, or still showing
        // its earlier text.
        if (text != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void init(ProgressData data) {
        show(title, data.title);
        show(message, data.message);
        // The count starts at "0/" plus the total, so totalNum 5 shows "0/5"; with 0 or less it
        // stays hidden.
        if (data.totalNum > 0) {
            show(count, "0/" + data.totalNum);
        }
        show();
    }

    @Override
    public void update(int progress) {
        bar.setProgress(progress);
        percent.setText(progress + "%");
        // Dismissing stops the dialog, and its onStop removes it from ListenerUtils, so no later
        // value reaches it.
        if (progress >= HUNDRED) {
            dismiss();
        }
    }

    @Override
    public void update(int progress, String message) {
        show(this.message, message);
        update(progress);
    }

    @Override
    public void update(int current, int all, int progress) {
        show(count, current + "/" + all);
        update(progress);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ListenerUtils.getInstance().add(this);
    }

    @Override
    protected void onStop() {
        ListenerUtils.getInstance().remove(this);
        super.onStop();
    }
}
