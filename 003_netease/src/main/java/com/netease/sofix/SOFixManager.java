/*
 * Manages hot-fixed native libraries: it copies downloaded .so files from the app-path download
 * folder into a user-path load folder, then points native library loading at that folder. State is
 * a retry count and a flag for downloaded libraries, kept in one shared SOFixState. It is saved as
 * one JSON line in a record file, or in shared preferences if that file can't be written. The
 * caller must run the constructor, then initStorageStatus, then loadHookState, before soFix or the
 * check methods, because they read mFixState and mSharedPreferences without null checks. A retry
 * count above one makes soFix and doLoadExternal do nothing and makes the check methods delete the
 * load folder.
 */
package com.netease.sofix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.netease.game.MessiahNativeActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.channels.FileChannel;
import java.util.Objects;

import org.json.JSONObject;

public class SOFixManager {
    /**
     * Resolved against mAppPath, while SO_LOAD_FOLDER is resolved against mUserPath, so downloads
     * and installed libraries live under different roots.
     */
    private static final String SO_DOWNLOAD_FOLDER = "LocalData/libs";
    private static final String SO_LOAD_FOLDER = "messiah_libs";
    private static final String SO_HOTFIX_RECORD = "LocalData/so_records.txt";

    private static final String EXT_SO_LIST = "LocalData/libs/so_fix_table.json";

    private static final String TAG = "MSOFix";

    private final MessiahNativeActivity mActivity;

    private SOFixState mFixState;
    private SharedPreferences mSharedPreferences;

    private String mAppPath;
    private String mUserPath;

    private final String mPkgEngineVersion;
    /**
     * Filled by readLoadInfo and compared with mPkgEngineVersion; if so.info can't be read it
     * keeps its previous value.
     */
    private String loadDescEngineVersion = "";

    public SOFixManager(MessiahNativeActivity activity) {
        Log.v(TAG, "InitSOFxiManager.");
        mActivity = activity;

        mAppPath = "";
        mUserPath = "";
        mFixState = null;
        mPkgEngineVersion = mActivity.pkgEngineVersion;
    }

    public void initStorageStatus(String appPath, String userPath) {
        Log.v(TAG, "InitStorageStatus.");
        mAppPath = appPath;
        mUserPath = userPath;
        mSharedPreferences = mActivity.getApplication().getSharedPreferences("SOFixState", Context.MODE_PRIVATE);
    }

    public void soFix() throws Throwable {
        Log.v(TAG, "soFix");
        // Two or more recorded retries means earlier hook attempts already failed, so no further
        // attempt is made.
        if (mFixState.RetryCount > 1) {
            Log.e(TAG, "Hook system so folder failed. So fix failed.");
            return;
        }

        boolean bLoaded = hasInstalledSOLibs();
        boolean bDownloaded = hasDownloadedSOLibs();
        // A hook is needed if libraries are already installed or new ones are waiting; only
        // waiting downloads trigger a copy first, so the hook sees the new files.
        mFixState.NeedHook = bLoaded || bDownloaded;
        mFixState.NeedUpdate = bDownloaded;

        if (mFixState.NeedUpdate) {
            doUpdateSOLibs();
        }

        // When no hook is needed the method returns quietly; only a needed hook that fails throws,
        // which lets the caller count it as a failure.
        if (mFixState.NeedHook && doHookNativeActivePackage()) {
            Log.v(TAG, "Hook system so folder success. So fix success.");
        } else if (mFixState.NeedHook) {
            Log.e(TAG, "Hook system so folder failed. So fix failed.");
            throw new Exception("Hook system so folder failed. So fix failed.");
        }
    }

    public boolean checkAndCleanOnPipeline() {
        Log.v(TAG, "checkAndCleanOnPipeline");
        // The installed libraries are kept only while the retry count is at most one and so.info
        // names the same engine version as the package; otherwise the load folder is deleted and
        // false is returned.
        if (mFixState.RetryCount > 1 || !readAndCheckSoInfo()) {
            Log.v(TAG, "Reach Max test count. clean everything.");
            cleanHookedPackage();
            return false;
        }
        return true;
    }

    public void checkAndCleanWhenFailed() {
        Log.v(TAG, "checkAndCleanWhenFailed");
        // With count 1 the count goes to 2, is stored and the activity restarts after 500 ms; on
        // that start loadHookState reads 2, soFix returns early and the load folder is cleaned.
        // With count 0 nothing happens.
        if (mFixState.RetryCount > 1) {
            Log.v(TAG, "Reach Max test count. clean everything.");
            cleanHookedPackage();
        } else if (mFixState.RetryCount > 0) {
            Log.v(TAG, "Hook error. need restart.");
            recordsRetryCount();
            storeHookState();
            new Handler().postDelayed(mActivity::RestartActivity, 500);
        }
    }

    public void doLoadExternal() throws Throwable {
        Log.v(TAG, "doLoad");
        if (mFixState.RetryCount > 1) {
            Log.w(TAG, "Reach max test count.");
            return;
        }

        File tableFile = new File(mAppPath, EXT_SO_LIST);
        if (!tableFile.exists()) {
            Log.v(TAG, "No custom external so.");
            return;
        }

        // The whole table must be on the first line of the file; later lines are ignored.
        BufferedReader reader = new BufferedReader(new FileReader(tableFile));
        String data = reader.readLine();
        reader.close();

        JSONObject jobj = new JSONObject(data);
        // Keys must be consecutive from "0"; the loop stops at the first missing index, so
        // {"0":"a","1":"b","3":"c"} loads only a and b.
        for (int idx = 0; jobj.has(Integer.toString(idx)); idx++) {
            String name = jobj.getString(Integer.toString(idx));
            Log.v(TAG, String.format("%s:[%s]", "Load custom external lib", name));
            System.loadLibrary(name);
        }
    }

    public void readLoadInfo() {
        // Any read or parse failure is swallowed, which leaves loadDescEngineVersion unchanged and
        // normally makes readAndCheckSoInfo return false.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(mAppPath, "LocalData/libs/so.info")))) {
            JSONObject object = new JSONObject(reader.readLine());
            loadDescEngineVersion = object.optString("pkgEngineVersion", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean readAndCheckSoInfo() {
        readLoadInfo();
        return loadDescEngineVersion.equals(mPkgEngineVersion);
    }

    public void loadHookState() {
        Log.v(TAG, "loadHookState.");
        try {
            File recordFile = new File(mAppPath, SO_HOTFIX_RECORD);
            // The record file takes precedence; shared preferences are only read when it is
            // absent, and hold values written by the fallback in storeHookState.
            if (recordFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(recordFile));
                String data = reader.readLine();
                reader.close();
                JSONObject object = new JSONObject(data);
                mFixState = new SOFixState();
                mFixState.RetryCount = object.getInt("RetryCount");
                mFixState.LoadDownloadSo = object.getBoolean("LoadDownloadSo");
            } else {
                Log.v(TAG, "Read retry count from preferences.");
                int RetryCount = mSharedPreferences.getInt("RetryCount", 0);
                boolean LoadDownloadSo = mSharedPreferences.getBoolean("LoadDownloadSo", false);
                mFixState = new SOFixState();
                mFixState.RetryCount = RetryCount;
                mFixState.LoadDownloadSo = LoadDownloadSo;
            }
            Log.v(TAG, "Current retry count is " + mFixState.RetryCount
                    + " Current Download so is " + mFixState.LoadDownloadSo);
        } catch (Throwable e) {
            e.printStackTrace();
            // On any error the state restarts at count 0 with no downloaded-library flag, so a
            // corrupt record never blocks the fix.
            mFixState = new SOFixState();
        }
    }

    public void storeHookState() {
        Log.v(TAG, "storeHookState.");
        try {
            File recordFile = new File(mAppPath, SO_HOTFIX_RECORD);
            if (!recordFile.exists()) {
                if (recordFile.createNewFile()) {
                    Log.w(TAG, "Create new record file");
                }
            }
            JSONObject object = new JSONObject();
            object.put("RetryCount", mFixState.RetryCount);
            object.put("LoadDownloadSo", mFixState.LoadDownloadSo);
            // FileWriter truncates, so the file always holds exactly one JSON line, the format
            // loadHookState reads back.
            BufferedWriter writer = new BufferedWriter(new FileWriter(recordFile));
            writer.write(object.toString());
            writer.close();
        } catch (Throwable e) {
            // Fall back to shared preferences when the record file can't be written.
            e.printStackTrace();
            Log.w(TAG, "store file error. try to save retry count into preferences. " +
                    "count is " + mFixState.RetryCount);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("RetryCount", mFixState.RetryCount);
            editor.putBoolean("LoadDownloadSo", mFixState.LoadDownloadSo);
            editor.apply();
        }
    }

    public void doClearSharedPreferences() {
        Log.v(TAG, "doClear Shared preferences");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public void recordsRetryCount() {
        // Changes only memory; storeHookState must follow for the new count to survive a restart.
        mFixState.RetryCount++;
    }

    public void minusRetryCountAndStore() {
        mFixState.RetryCount--;
        storeHookState();
    }

    public void updateSoFixLoadingState(boolean state) {
        mFixState.LoadDownloadSo = state;
    }

    public String getSofixHookPath() {
        // Same folder that soFix fills and hooks, so callers get the path the loader was pointed
        // at.
        return new File(mUserPath, SO_LOAD_FOLDER).getAbsolutePath();
    }

    private boolean hasInstalledSOLibs() {
        Log.v(TAG, "hasInstalledSOLibs");
        File loadFolder = new File(mUserPath, SO_LOAD_FOLDER);
        if (!loadFolder.exists()) {
            return false;
        }
        File[] files = loadFolder.listFiles();
        // An existing but empty folder counts as nothing installed, and listFiles returning null
        // is treated the same way.
        return files != null && files.length != 0;
    }

    private boolean hasDownloadedSOLibs() {
        Log.v(TAG, "hasDownloadedSOLibs");
        File downloadFolder = new File(mAppPath, SO_DOWNLOAD_FOLDER);
        if (!downloadFolder.exists()) {
            return false;
        }
        File[] files = downloadFolder.listFiles();
        return files != null && files.length > 0;
    }

    private boolean doHookNativeActivePackage() {
        Log.v(TAG, "doHookNativeActivePackage.");
        File loadFolder = new File(mUserPath, SO_LOAD_FOLDER);
        if (!loadFolder.exists()) {
            return false;
        }
        NativeLibraryLoader.installNavitveLibraryABI(mActivity, loadFolder.getAbsolutePath());
        // The non-short-circuit & means HookPMSForNativeActivity runs even when the class loader
        // flag is false, though the result is then false.
        return NativeLibraryLoader.isClassLoaderHacked & HookPMSForNativeActivity(mActivity);
    }

    private void doUpdateSOLibs() {
        Log.v(TAG, "doUpdateSOLibs.");
        File updateFolder = new File(mAppPath, SO_DOWNLOAD_FOLDER);
        if (!updateFolder.exists()) {
            return;
        }
        File[] filesList = updateFolder.listFiles();
        if (filesList != null && filesList.length > 0) {
            File loadFolder = new File(mUserPath, SO_LOAD_FOLDER);
            if (!loadFolder.exists()) {
                if (loadFolder.mkdirs()) {
                    Log.v(TAG, "Create user so installed folder");
                }
            }
            // The download folder is left as it is; files are copied, not removed.
            moveSOToLoadingFolder(filesList, loadFolder);
        }
    }

    private void cleanHookedPackage() {
        Log.v(TAG, "cleanHookedPackage.");
        RemoveTree(new File(mUserPath, SO_LOAD_FOLDER).getAbsolutePath());
    }

    private void cleanDownloadPackage() {
        Log.v(TAG, "clearDownloadPackage.");
        RemoveTree(new File(mAppPath, SO_DOWNLOAD_FOLDER).getAbsolutePath());
    }

    private void moveSOToLoadingFolder(File[] filesList, File targetFolder) {
        Log.v(TAG, "moveSOToLoadingFolder.");
        for (File file : filesList) {
            String name = file.getName();
            // Only names ending in .so are copied; anything else, such as so_fix_table.json or
            // so.info, is just logged.
            if (!name.endsWith(".so")) {
                Log.v(TAG, name);
            } else {
                File targetFile = new File(targetFolder, name);
                Log.v(TAG, "Move file: " + name + " to " + targetFile.getAbsolutePath());
                if (targetFile.exists()) {
                    // An old copy that can't be deleted is kept and the new file is skipped, so
                    // the load folder may mix versions.
                    if (!targetFile.delete()) {
                        Log.e(TAG, "Delete " + targetFile.getPath() + " error");
                        continue;
                    }
                }
                FileChannel inChannel = null;
                FileChannel outChannel = null;
                try {
                    inChannel = new FileInputStream(file).getChannel();
                    outChannel = new FileOutputStream(targetFile).getChannel();

                    // Copies the whole file in one transfer from position 0; a failure is logged
                    // and the loop goes on with the next file.
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } catch (Throwable t) {
                    Log.e(TAG, Objects.requireNonNull(t.getMessage()));
                    t.printStackTrace();
                } finally {
                    try {
                        if (inChannel != null) {
                            inChannel.close();
                        }
                        if (outChannel != null) {
                            outChannel.close();
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, Objects.requireNonNull(t.getMessage()));
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    private static boolean HookPMSForNativeActivity(Context context) {
        Log.v(TAG, "HookPMSForNativeActivity.");
        // Above API 23 nothing is changed here and success is reported, so the class loader step
        // alone decides the result.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Log.v(TAG, "API VERSION > 23");
            return true;
        }
        // if VERSION <= 23. use default hook method.
        try {
            // Gets the bare folder name, not an absolute path.
            FakePackageManagerForNative.ENGINE_SO_PATH = SO_LOAD_FOLDER;
            FakePackageManagerForNative.hookPMS(context);
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "Fail to modify packageManager");
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes depth first, files then their directory; each failed delete is logged and the walk
     * continues, so a partial tree can remain.
     */
    private static void RemoveTree(String tree) {
        try {
            File file = new File(tree);
            if (!file.exists()) {
                return;
            }
            if (file.isDirectory()) {
                File[] fs = file.listFiles();
                for (File f : fs != null ? fs : new File[0]) {
                    if (f.isDirectory()) {
                        RemoveTree(f.getAbsolutePath());
                    } else {
                        if (!f.delete()) {
                            Log.e(TAG, "Delete file " + f.getPath() + " error.");
                        }
                    }
                }
                if (!file.delete()) {
                    Log.e(TAG, "Delete folder " + file.getPath() + " error.");
                }
            } else {
                if (!file.delete()) {
                    Log.e(TAG, "Delete file " + file.getPath() + " error.");
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, Objects.requireNonNull(t.getMessage()));
            t.printStackTrace();
        }
    }

    /**
     * NeedHook and NeedUpdate are recomputed on every soFix call; only RetryCount and
     * LoadDownloadSo are saved and restored.
     */
    private static class SOFixState {
        public boolean NeedHook = false;
        public boolean NeedUpdate = false;
        public boolean LoadDownloadSo = false;
        public int RetryCount = 0;
    }
}
