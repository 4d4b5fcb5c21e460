/*
 * Uses the platform's full-screen theme and fills it with the describe line, the "on" spinner
 * animation and the bar, all set before super.init opens the dialog.
 */
package netease.permission.sdk.dialog.progress;

import android.content.Context;
import android.view.View;

import netease.permission.sdk.ProgressAnimations;
import netease.permission.sdk.ProgressData;

/**
 * A full-screen progress view: title, the describe line, the "on" spinner and a progress bar.
 */
public class FullProgressDialog extends BaseProgressDialog {

    public FullProgressDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
    }

    @Override
    public void init(ProgressData data) {
        // Only this dialog shows describe; a null value leaves it hidden.
        show(describe, data.describe);
        spinner.setVisibility(View.VISIBLE);
        ProgressAnimations.createOnAnimation(getContext(), spinner);
        bar.setVisibility(View.VISIBLE);
        super.init(data);
    }
}
