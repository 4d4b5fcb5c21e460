/*
 * Callbacks for a denied permission, a never-ask-again refusal and a needed permission.
 */
package netease.permission.sdk.callback;

public interface PermissionListener {
    void onPermissionDenied(String permission);

    void onNeverAskAgain(String permission);

    void onNeedPermission(String permission);
}
