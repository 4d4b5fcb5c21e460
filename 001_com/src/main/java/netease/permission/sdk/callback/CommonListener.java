/*
 * Receives an error code, a method signature string and a message.
 */
package netease.permission.sdk.callback;

public interface CommonListener {
    void onException(int errorCode, String methodSign, String message);
}
