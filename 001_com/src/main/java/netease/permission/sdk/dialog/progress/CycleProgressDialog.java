/*
 * Shows the round spinner, started by ProgressAnimations, before the shared init opens the dialog;
 * theme 0 gives the default dialog theme.
 */
package netease.permission.sdk.dialog.progress;

import android.content.Context;
import android.view.View;

import netease.permission.sdk.ProgressAnimations;
import netease.permission.sdk.ProgressData;

/**
 * The round spinner over the message and the percentage.
 */
public class CycleProgressDialog extends BaseProgressDialog {

    public CycleProgressDialog(Context context) {
        super(context, 0);
    }

    @Override
    public void init(ProgressData data) {
        spinner.setVisibility(View.VISIBLE);
        ProgressAnimations.applyRoundMiddleAnimation(spinner);
        super.init(data);
    }
}
