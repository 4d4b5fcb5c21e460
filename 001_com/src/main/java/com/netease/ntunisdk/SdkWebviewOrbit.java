/*
 * Plugs a webview channel into the SdkBase framework: login, payment and account calls only log,
 * while extendFunc parses JSON commands from the web layer to start an APK download, report
 * whether a package is installed, or return the external files directory. Downloads are
 * deduplicated by their executeJson string in a shared request cache, which grows on every request
 * and is cleared when the download job reports finishing. A finished task calls installApk, which
 * sets permissions on the file and its folder and opens the system package installer. A static
 * lifecycle listener tracks foreground state and, when isPullUpApp is set, launches
 * installPackageName on return to the foreground.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.receiver.SystemBroadcastReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkWebviewOrbit extends SdkBase {
    private static final String TAG = "UniSDK SdkWebviewOrbit";

    /**
     * executeJson strings of download requests still pending; a repeated request adds another
     * copy, and all copies are removed together when that job finishes.
     */
    private volatile ArrayList<String> extendfuncRequestCache = new ArrayList<>();
    /**
     * Makes DownloadManager.init run only on the first download this instance starts.
     */
    private boolean isDownloadInit = true;
    /**
     * Application context kept statically so the static lifecycle listener and DownloadManager can
     * use it without holding the Activity.
     */
    private static Context mContext;
    public static boolean isPullUpApp = false;
    /**
     * Overwritten by every wbDownload request, becoming an empty string when the request has no
     * installPackageName key.
     */
    public static String installPackageName = null;
    public static boolean onFront = true;
    private static ApplicationLifeListener listener;
    private SystemBroadcastReceiver systemBroadcastReceiver;

    private String targetPath;

    public SdkWebviewOrbit(Context context) {
        super(context);
        // Both inner-mode properties are set to 1 at construction, so they already hold before
        // init runs.
        setPropInt("INNER_MODE_NO_PAY", 1);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);

        SdkWebviewOrbit.mContext = context.getApplicationContext();

        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        applicationLifeListenInner(((Activity) context).getApplication());

    }

    /**
     * Replaces the static listener and registers it on the application, so foreground and
     * background changes update onFront for all instances.
     */
    public static void applicationLifeListenInner(Application application) {
        listener = new ApplicationLifeListener() {

            @Override
            public void onEnterFront() {
                Log.i(TAG, "onEnterFront");
                onFront = true;
                // The pull-up request is consumed once: the flag is reset even when launching
                // fails, so later foreground changes do not retry it.
                if (isPullUpApp) {
                    try {
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launcher activity.
                        Intent pullUpAppIntent = mContext.getPackageManager().getLaunchIntentForPackage(installPackageName);
                        UniSdkUtils.i(TAG,"pullUpAppIntent:" + pullUpAppIntent);
                        HookManager.startActivity(mContext,pullUpAppIntent);
                    }catch (Exception e) {
                        e.printStackTrace();
                        UniSdkUtils.e(TAG,"Failed to pull up and install the app");
                    }
                    isPullUpApp = false;
                }
            }

            @Override
            public void onEnterBackground() {
                Log.i(TAG, "onEnterBackground");
                onFront = false;
            }

            @Override
            public void onExit() {
                Log.i(TAG, "onExit");
            }

        };
        listener.registerLifecycleCallback(application);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        // Reports success immediately with code 0, as there is no asynchronous setup.
        listener.finishInit(0);
    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login...");
    }

    @Override
    public String getLoginSession() {
        // Session and UID are only read from properties after login; otherwise the fixed values
        // "not_login" and an empty string are returned.
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        }
        return "";
    }

    @Override
    public String getChannel() {
        return "webview_orbit";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void checkOrder(OrderInfo info) {
        UniSdkUtils.d(TAG, "checkOrder...");
    }

    @Override
    public void logout() {
        UniSdkUtils.d(TAG, "logout...");
    }

    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.d(TAG, "upLoadUserInfo...");
    }

    @Override
    public void openManager() {

    }

    @Override
    public void extendFunc(String funcName, Object... args) {
        super.extendFunc(funcName, args);
    }

    /**
     * Dispatches on methodId; for example
     * {"methodId":"hasAppInstalled","appId":"x.y","callback_mode":"web"} is echoed back to the web
     * layer with result set to true or false.
     */
    @Override
    public void extendFunc(String jsonString) {
        UniSdkUtils.i(TAG, "extendFunc ,json : " + jsonString);

        String methodId;
        String executeJson;
        String notificationProgressTitle;
        JSONObject json;

        try {
            json = new JSONObject(jsonString);
            methodId = json.optString("methodId");
            executeJson = json.optString("executeJson");

            notificationProgressTitle = json.optString("notificationProgressTitle");
            if ("wbDownload".equals(methodId)) {
                // Checked before the add below, so the first request for a string sees true, and a
                // second identical request made while the first is pending sees false and leaves
                // two copies in the cache.
                boolean first = !extendfuncRequestCache.contains(executeJson);

                extendfuncRequestCache.add(executeJson);

                installPackageName = json.optString("installPackageName");
                if (!TextUtils.isEmpty(installPackageName)) {
                    UniSdkUtils.d(TAG, "installPackage systemBroadcastReceiver register....");
                    // The receiver is registered at most once per instance; later requests reuse
                    // it.
                    if (systemBroadcastReceiver == null) {
                        systemBroadcastReceiver = new SystemBroadcastReceiver();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                        // Package broadcasts carry a package: URI, so without this scheme the
                        // filter would match none of them.
                        intentFilter.addDataScheme("package");
                        myCtx.registerReceiver(systemBroadcastReceiver, intentFilter);
                    }
                }

                if (first) {
                    try {
                        // The request object itself is echoed back with methodId rewritten, so the
                        // web side receives its own fields plus the status.
                        json.put("methodId", "NGWebViewCallbackToWeb");
                        json.put("webviewOrbitStatus", "__DOWNLOAD_START__");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SdkMgr.getInst().ntExtendFunc(json.toString());

                    // The title is only written when present, so a title from an earlier request
                    // stays in place otherwise.
                    if (!TextUtils.isEmpty(notificationProgressTitle)) {
                        SdkMgr.getInst().setPropStr("NOTIFICATION_PROGRESS_TITLE", notificationProgressTitle);
                    }

                    if (isDownloadInit) {
                        DownloadManager.init(mContext);
                        isDownloadInit = false;
                    }

                    // The callback captures executeJson so onFinish can remove exactly the cache
                    // entries for this job.
                    DownloadManager.process(executeJson, new DownloadJobCallback() {
                        @Override
                        public void onProgress(JSONObject data) {
                            UniSdkUtils.d(TAG, "onProgress data: " + data.toString());
                        }

                        @Override
                        public void onFinish(JSONObject data) {
                            UniSdkUtils.d(TAG, "onFinish data: " + data.toString());

                            boolean finished = data.optBoolean("finished");
                            String filename = data.optString("filename");
                            String type = data.optString("type");
                            // The cache is cleared whether or not the job succeeded, so a failed
                            // download can be requested again as a fresh first request.
                            clearExtendfuncRequestCache(executeJson);
                            // Only a finished result of type "task" installs; results of any other
                            // type only clear the cache.
                            if (finished && "task".equals(type)) {
                                targetPath = filename;
                                installApk((Activity) myCtx, filename);
                            }
                        }
                    });
                } else {
                    // A duplicate while downloading only reports __DOWNLOADING__ and starts no
                    // second job.
                    try {
                        json.put("methodId", "NGWebViewCallbackToWeb");
                        json.put("webviewOrbitStatus", "__DOWNLOADING__");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SdkMgr.getInst().ntExtendFunc(json.toString());
                }
            } else if ("hasAppInstalled".equals(methodId)) {
                try {
                    String callback_mode = json.optString("callback_mode");
                    // Without appId the check targets this app's own package, which reports true.
                    String appId = json.optString("appId", myCtx.getPackageName());
                    boolean isAppIns = hasPackageInstalled(myCtx, appId, 1);

                    json.putOpt("result", isAppIns);
                    UniSdkUtils.i(TAG, "callback_mode: " + callback_mode);
                    UniSdkUtils.i(TAG, "app install result: " + hasPackageInstalled(myCtx, appId, 1));
                    // Routing by substring: an empty mode answers native only, "web" answers web
                    // only, and "native,web" answers both.
                    if (TextUtils.isEmpty(callback_mode) || callback_mode.contains("native")) {
                        extendFuncCall(json.toString());
                    }
                    if (!TextUtils.isEmpty(callback_mode) && callback_mode.contains("web")) {
                        json.putOpt("methodId", "NGWebViewCallbackToWeb");
                        SdkMgr.getInst().ntExtendFunc(json.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("getExternalFilesDir".equals(methodId)) {
                try {
                    String callback_mode = json.optString("callback_mode");
                    String appId = json.optString("appId", myCtx.getPackageName());
                    // Stores the File returned for the default type; if it is null, putOpt leaves
                    // result out.
                    json.putOpt("result", myCtx.getExternalFilesDir(null));
                    UniSdkUtils.i(TAG, "callback_mode: " + callback_mode);
                    UniSdkUtils.i(TAG, "mobile ExternalFilesDir: " + myCtx.getExternalFilesDir(null));
                    if (TextUtils.isEmpty(callback_mode) || callback_mode.contains("native")) {
                        extendFuncCall(json.toString());
                    }
                    if (!TextUtils.isEmpty(callback_mode) && callback_mode.contains("web")) {
                        json.putOpt("methodId", "NGWebViewCallbackToWeb");
                        SdkMgr.getInst().ntExtendFunc(json.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit...");
        // Unregisters only if a wbDownload request with a package name registered the receiver.
        if (systemBroadcastReceiver != null) {
            myCtx.unregisterReceiver(systemBroadcastReceiver);
        }
    }

    /**
     * Retries on any exception, including the one thrown for a missing package; starting from 1,
     * the attempts run with counts 1, 2 and 3, and the third failure returns false.
     */
    private static boolean hasPackageInstalled(Context context, String pkg, int retryCnt) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_META_DATA);
            UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + info);
            return info != null;
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
            if (retryCnt < 3) {
                return hasPackageInstalled(context, pkg, retryCnt + 1);
            } else {
                return false;
            }
        }
    }

    /**
     * Removes every entry equal to removeExecuteJson, logging the list before and after.
     */
    private void clearExtendfuncRequestCache(String removeExecuteJson) {
        UniSdkUtils.d(TAG, "clearExtendfuncRequestCache before");

        for (int j = 0; j < extendfuncRequestCache.size(); j++) {
            UniSdkUtils.d(TAG, "extendfuncRequestCache: " + extendfuncRequestCache.get(j));
        }

        UniSdkUtils.d(TAG, "removeExecuteJson: " + removeExecuteJson);
        UniSdkUtils.d(TAG, "extendfuncRequestCache.size(): " + extendfuncRequestCache.size());
        for (int i = 0; i < extendfuncRequestCache.size(); i++) {
            UniSdkUtils.d(TAG, "extendfuncRequestCache.get(" + i + "): " + extendfuncRequestCache.get(i));
            if (!TextUtils.isEmpty(extendfuncRequestCache.get(i)) && extendfuncRequestCache.get(i).equals(removeExecuteJson)) {
                UniSdkUtils.d(TAG, "extendfuncRequestCache.get(" + i + ") has clear");
                extendfuncRequestCache.remove(i);
                // Stepping back after a removal rechecks the index the next element shifted into;
                // for [A, A, B], removing A then checks index 0 again and leaves [B].
                i--;
            }
        }

        UniSdkUtils.d(TAG, "clearExtendfuncRequestCache after");

        for (int j = 0; j < extendfuncRequestCache.size(); j++) {
            UniSdkUtils.d(TAG, "extendfuncRequestCache: " + extendfuncRequestCache.get(j));
        }
    }

    public static void installApk(Activity activity, String targetPath) {
        UniSdkUtils.i(TAG, "try install APK");

        try {
            // 设置文件夹执行权限
            if (!TextUtils.isEmpty(targetPath)) {
                // The folder is the path cut at its last separator, so /a/b/c.apk gives /a/b.
                String filePath = targetPath.substring(0, targetPath.lastIndexOf(File.separator));
                String[] chmodDirCommand = {"chmod", "755", filePath};
                // An argument array runs chmod without a shell, and waitFor makes the change
                // finish before the installer is opened.
                Process chmodDirProcess = Runtime.getRuntime().exec(chmodDirCommand);
                chmodDirProcess.waitFor();
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        try {
            // 设置文件执行权限
            if (!TextUtils.isEmpty(targetPath)) {
                String[] chmodFileCommand = {"chmod", "755", targetPath};
                Process chmodFileProcess = Runtime.getRuntime().exec(chmodFileCommand);
                chmodFileProcess.waitFor();
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        // If the file is missing, nothing is launched and only a log line remains.
        File apkPath = new File(targetPath);
        if (!apkPath.exists()) {
            UniSdkUtils.i(TAG, "apkPath is null");
            return;
        }
        Intent installApkIntent = new Intent(Intent.ACTION_VIEW);

        try {
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, so the read grant is set first and NEW_TASK is
                // added to it later.
                installApkIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri apkUri = WBOrbitFileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".WBOrbit.fileprovider", apkPath);
                installApkIntent.setDataAndType(apkUri,
                        "application/vnd.android.package-archive");
            } else {
                installApkIntent.setDataAndType(Uri.fromFile(apkPath),
                        "application/vnd.android.package-archive");
            }

            // Querying first avoids ActivityNotFoundException; when no activity handles the
            // intent, nothing happens.
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(
                    installApkIntent, 0);
            if (list.size() > 0) {
                installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HookManager.startActivity(activity, installApkIntent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Returned by both getSDKVersion and getUniSDKVersion.
     */
    private static final String SDK_VERSION = "1.5";
}
