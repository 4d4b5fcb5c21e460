/*
 * Process-wide UI kit settings. The context given on the first getInstance call is kept and used
 * to load a skin through SkinManager and to save game, channel and button settings with SPUtils.
 * An RTL switch is kept only in memory. getInstance must run before init, the icon setters or
 * updateConfig, since they all use the saved context.
 */
package netease.permission.sdk;

import android.content.Context;

import netease.permission.sdk.skin.SkinManager;
import netease.permission.sdk.utils.LogConfig;
import netease.permission.sdk.utils.SPUtils;

public class UIKitSDK {

    private Context appContext;
    private static UIKitSDK instance;
    private boolean rtlEnabled;

    private UIKitSDK(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Double-checked creation: once the instance exists, any context passed on later calls is
     * ignored.
     */
    public static UIKitSDK getInstance(Context appContext) {
        if (instance == null) {
            synchronized (UIKitSDK.class) {
                if (instance == null) {
                    instance = new UIKitSDK(appContext);
                }
            }
        }
        return instance;
    }

    public static String getVersion() {
        return "1.4.0";
    }

    /**
     * One flag switches both LogConfig log output and debug mode on or off together.
     */
    public static void setDebugMode(boolean isOpenDebugLog) {
        LogConfig.setLogEnabled(isOpenDebugLog);
        LogConfig.setDebugEnabled(isOpenDebugLog);
    }

    public void enableRTL(boolean enable) {
        this.rtlEnabled = enable;
    }

    /**
     * 初始化UI，支持注入一套外部的皮肤
     */
    public void init(String assetsPath) {
        SkinManager.getInstance().loadSkin(appContext, assetsPath);
    }

    /**
     * 初始化UI，支持注入一套外部的皮肤，并保存 gameId 和渠道信息
     */
    public void init(String assetsPath, String gameId, String appChannel, String loginChannel) {
        SkinManager.getInstance().loadSkin(appContext, assetsPath);
        // Each init call overwrites the three values saved by an earlier call.
        SPUtils.putString(appContext, "gameId", gameId);
        SPUtils.putString(appContext, "appChannel", appChannel);
        SPUtils.putString(appContext, "loginChannel", loginChannel);
    }

    public boolean isEnableRTL() {
        return rtlEnabled;
    }

    public void setAPPIconType(int moduleID) {
        SkinManager.getInstance().setAppIconType(moduleID);
    }

    public void setAppIcon(String typeId) {
        SkinManager.getInstance().setAppIcon(appContext, typeId);
    }

    public void updateConfig(int showPermissionsDetail, int showPrivacyStatus, String
            hasFourthBtnFlag, String shouldRetryFlag) {
        // By default, hasFourthBtn is true only when neither argument equals 1, and shouldRetry is
        // its opposite. A flag of "1" or "0" overrides each value, and any other string, including
        // null, keeps the default. Example: 1, 0, null, null gives hasFourthBtn false and
        // shouldRetry true.
        boolean hasFourthBtn = showPermissionsDetail != 1 && showPrivacyStatus != 1;
        boolean shouldRetry = !hasFourthBtn;
        if ("1".equals(hasFourthBtnFlag)) {
            hasFourthBtn = true;
        } else if ("0".equals(hasFourthBtnFlag)) {
            hasFourthBtn = false;
        }
        if ("1".equals(shouldRetryFlag)) {
            shouldRetry = true;
        } else if ("0".equals(shouldRetryFlag)) {
            shouldRetry = false;
        }

        // The hasFourthBtn value is saved under the key "firstTwoBtn".
        SPUtils.putBoolean(appContext, "firstTwoBtn", hasFourthBtn);
        SPUtils.putBoolean(appContext, "shouldRetry", shouldRetry);
    }
}
