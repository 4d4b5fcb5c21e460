/*
 * Adds the icon, the middle spinner animation and the bar, then lets the shared init fill the
 * texts and open the dialog; theme 0 is the default dialog theme.
 */
package netease.permission.sdk.dialog.progress;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import netease.permission.sdk.ProgressAnimations;
import netease.permission.sdk.ProgressData;

/**
 * The icon at picUrl (a file or content address) over the spinner and a progress bar.
 */
public class IconProgressDialog extends BaseProgressDialog {

    public IconProgressDialog(Context context) {
        super(context, 0);
    }

    @Override
    public void init(ProgressData data) {
        // Without picUrl the icon stays hidden.
        if (data.picUrl != null) {
            icon.setImageURI(Uri.parse(data.picUrl));
            icon.setVisibility(View.VISIBLE);
        }
        spinner.setVisibility(View.VISIBLE);
        ProgressAnimations.createMiddleAnimation(getContext(), spinner);
        bar.setVisibility(View.VISIBLE);
        super.init(data);
    }
}
