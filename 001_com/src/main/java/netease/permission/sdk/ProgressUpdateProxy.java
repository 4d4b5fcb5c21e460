/*
 * Single shared entry point that builds progress dialogs by type code and forwards progress values
 * to ListenerUtils. genProgress maps each of four type constants to a dialog class and initializes
 * it with the given data. The one-argument update calls begin first, so ListenerUtils.begin runs
 * once before the first forwarded value. The three-argument update skips begin.
 */
package netease.permission.sdk;

import android.content.Context;

import netease.permission.sdk.dialog.callback.ListenerUtils;
import netease.permission.sdk.dialog.progress.CycleProgressDialog;
import netease.permission.sdk.dialog.progress.FullProgressDialog;
import netease.permission.sdk.dialog.progress.IconProgressDialog;
import netease.permission.sdk.dialog.progress.TextProgressDialog;

public class ProgressUpdateProxy {

    public static final int PROGRESS_ICON = 0;
    public static final int PROGRESS_TEXT = 1;
    public static final int PROGRESS_CYCLE = 2;
    public static final int PROGRESS_FULL = 3;

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static ProgressUpdateProxy INSTANCE = new ProgressUpdateProxy();
    /**
     * Set after the first begin call and never reset, so later begin calls do nothing.
     */
    boolean started = false;

    private ProgressUpdateProxy(){

    }

    public static ProgressUpdateProxy getInstance(){
        return INSTANCE;
    }

    public void begin() {
        if (!started) {
            ListenerUtils.getInstance().begin();
            started = true;
        }
    }

    public ProgressbarApi genProgress(Context mContext, int type, ProgressData data) {
        ProgressbarApi mProgress = null;
        switch (type) {
            case PROGRESS_FULL:
                mProgress = new FullProgressDialog(mContext);
                break;
            case PROGRESS_CYCLE:
                mProgress = new CycleProgressDialog(mContext);
                break;
            case PROGRESS_TEXT:
                mProgress = new TextProgressDialog(mContext);
                break;
            case PROGRESS_ICON:
                mProgress = new IconProgressDialog(mContext);
                break;
            // An unknown code, such as 4 or -1, returns null before init runs, so callers must
            // check the result for null.
            default:
                return null;
        }
        mProgress.init(data);
        return mProgress;
    }

    public void update(int progress){
        begin();
        ListenerUtils.getInstance().update(progress);
    }

    public void update(int current, int all, int progress){
        ListenerUtils.getInstance().update(current, all, progress);
    }
}
