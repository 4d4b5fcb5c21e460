/*
 * Makes none of the icon, spinner or bar visible, so only the base dialog's texts appear.
 */
package netease.permission.sdk.dialog.progress;

import android.content.Context;

/**
 * Title, message and the percentage, as text only.
 */
public class TextProgressDialog extends BaseProgressDialog {

    public TextProgressDialog(Context context) {
        super(context, 0);
    }
}
