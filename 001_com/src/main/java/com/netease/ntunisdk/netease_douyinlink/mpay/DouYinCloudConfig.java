/*
 * A process-wide singleton holding three strings, set through chained setters, for example
 * getIntance().setAppId(a).setAppChannel(c).
 */
package com.netease.ntunisdk.netease_douyinlink.mpay;

/** The game's identity for the payment SDK's cloud-play bridge. */
public class DouYinCloudConfig {
    private static final DouYinCloudConfig INSTANCE = new DouYinCloudConfig();

    /**
     * Values stay null until their setter is called.
     */
    private String appId;
    private String appChannel;
    private String appGameId;

    /**
     * Always returns the same instance, so values set in one place are seen everywhere.
     */
    public static DouYinCloudConfig getIntance() {
        return INSTANCE;
    }

    public DouYinCloudConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public DouYinCloudConfig setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public DouYinCloudConfig setAppGameId(String appGameId) {
        this.appGameId = appGameId;
        return this;
    }
}
