/*
 * A single shared instance passes events on to at most one CommonListener and one
 * PermissionListener. Both listener fields are static, so each setter replaces the one registered
 * listener for the whole process. Each relay method does nothing while its listener is null. The
 * release methods set the field back to null, after which later events are dropped until a new
 * listener is set.
 */
package netease.permission.sdk.callback;

public class CommonListenerUtils {

    private static CommonListenerUtils instance = new CommonListenerUtils();

    private CommonListenerUtils() {
    }

    public static CommonListenerUtils getInstance() {
        return instance;
    }

    private static CommonListener commonListener = null;

    public void setCommonListener(CommonListener listener) {
        this.commonListener = listener;
    }

    public void onException(int code, String methodSign, String msg) {
        if (commonListener != null) {
            commonListener.onException(code, methodSign, msg);
        }
    }

    public void releaseCommonListener() {
        this.commonListener = null;
    }

    private static PermissionListener permissionListener = null;

    public void setPermissionListener(PermissionListener listener) {
        this.permissionListener = listener;
    }

    public void onPermissionDenied(String permission) {
        if (permissionListener != null) {
            permissionListener.onPermissionDenied(permission);
        }
    }

    public void releasePermissionListener() {
        this.permissionListener = null;
    }

    /**
     * Relays to onNeedPermission; with no listener registered, the request is silently ignored.
     */
    public void need(String permission) {
        if (permissionListener != null)
            permissionListener.onNeedPermission(permission);
    }

    public void onNeverAskAgain(String permission) {
        if (permissionListener != null)
            permissionListener.onNeverAskAgain(permission);
    }
}
