/*
 * Registers as a second-channel, no-pay SDK whose init reads a channel tag stored in the installed
 * APK file through ApkChanneling. A non-empty tag is prefixed with a fixed string and "." unless
 * it already starts with it, then saved as the manager's APP_CHANNEL property. Login, logout,
 * order and manager calls do nothing, and uid and session are null. Init reports finishInit(0) to
 * any non-null listener even when reading the tag fails.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.toutiao.utils.cps.ApkChanneling;

import java.io.File;
import java.io.IOException;

/**
 * CPS 头条
 */
public class SdkCpsToutiao extends SdkBase {

    private static final String TAG = "SdkCpsToutiao";
    private static final String CHANNEL = "cps_toutiao";
    private static final String SDK_VERSION = "1.3";

    /**
     * Constructor
     *
     * @param context context
     */
    public SdkCpsToutiao(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    /**
     * 初始化apk渠道打头条标
     */
    @Override
    public void init(OnFinishInitListener listener) {
        try {
            UniSdkUtils.d(TAG, "SdkCpsToutiao init");
            // sourceDir is the path of the installed APK, which is where the tag is read from.
            String apkPath = myCtx.getApplicationInfo().sourceDir;
            UniSdkUtils.d(TAG, "init -> apkPath: " + apkPath);
            File file = new File(apkPath);
            if (file.exists()) {
                String toutiao = null;
                try {
                    // An IOException leaves the tag null, so APP_CHANNEL is not changed.
                    toutiao = ApkChanneling.getChannel(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                UniSdkUtils.d(TAG, "init -> toutiao's tag: " + toutiao);
                if (!TextUtils.isEmpty(toutiao)) {
                    String prefixStr = getPrefixStr();
                    // With tag "abc" the stored value is the prefix plus ".abc"; a tag that
                    // already starts with the prefix is stored unchanged.
                    if (!toutiao.startsWith(prefixStr)) {
                        toutiao = prefixStr + "." + toutiao;
                    }
                    UniSdkUtils.d(TAG, "init -> channel: " + toutiao);
                    SdkMgr.getInst().setPropStr("APP_CHANNEL", toutiao);
                }
            }
        } catch (Throwable t) {
            if (UniSdkUtils.isDebug) {
                t.printStackTrace();
            }
            UniSdkUtils.e(TAG, "init -> t: " + t);
        }

        if (listener != null) {
            listener.finishInit(0);
        }
    }

    private String getPrefixStr() {
        // The prefix is built at run time from a fixed table of character codes.
        int[] arr = new int[]{110, 101, 116, 101, 97, 115, 101};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            builder.append((char) arr[i]);
        }
        return builder.toString();
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void upLoadUserInfo() {

    }
}
