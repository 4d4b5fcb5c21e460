/*
 * Contract for progress dialogs: init once with ProgressData, then update by percent, percent with
 * message, or counts.
 */
package netease.permission.sdk;

public interface ProgressbarApi {
    public static final int HUNDRED = 100;
    public static final int FRAME_LENGTH = 8;
    public void init(ProgressData data);
    public void update(int progress);
    public void update(int progress, String message);
    public void update(int current, int all, int progress);
}
