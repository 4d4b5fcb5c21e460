/*
 * Dialogs add and remove themselves from a shared list; each update call posts one runnable to the
 * main thread, and that runnable hands the value to every dialog listed when it runs.
 */
package netease.permission.sdk.dialog.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import netease.permission.sdk.ProgressbarApi;
import netease.permission.sdk.utils.LogConfig;

/**
 * Hands progress values to the open progress dialogs (they register while shown) on the UI thread.
 * Values are dropped until begin has run.
 */
public class ListenerUtils {

    private static final ListenerUtils INSTANCE = new ListenerUtils();

    /**
     * Copy-on-write: a loop walks a snapshot, so a dialog that dismisses itself mid-loop and is
     * removed in onStop doesn't disturb it, and later dialogs still get the value.
     */
    private final List<ProgressbarApi> dialogs = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a handler set by begin on one thread is seen by update calls on others; it
     * stays null until begin.
     */
    private volatile Handler handler;

    public static ListenerUtils getInstance() {
        return INSTANCE;
    }

    public void begin() {
        // Bound to the main looper, so the dialogs' views change only on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void add(ProgressbarApi dialog) {
        dialogs.add(dialog);
    }

    public void remove(ProgressbarApi dialog) {
        dialogs.remove(dialog);
    }

    public void update(final int progress) {
        post("progress " + progress, new Runnable() {
            @Override
            public void run() {
                for (ProgressbarApi dialog : dialogs) {
                    dialog.update(progress);
                }
            }
        });
    }

    public void update(final int current, final int all, final int progress) {
        post("progress " + current + "/" + all + " " + progress, new Runnable() {
            @Override
            public void run() {
                for (ProgressbarApi dialog : dialogs) {
                    dialog.update(current, all, progress);
                }
            }
        });
    }

    private void post(String what, Runnable update) {
        LogConfig.debug(what + (handler == null ? " dropped before begin" : ""));
        if (handler != null) {
            handler.post(update);
        }
    }
}
