/*
 * Configures a small widget from the inherited provider by returning an app id, a JSON file name
 * and a default layout.
 */
package com.netease.aceracer;

import org.gux.widget.provider.WidgetSmallProvider;

public class WidgetProvider4608997388 extends WidgetSmallProvider {
    @Override
    public String getAppId() {
        return "";
    }
        @Override
    public String getFigmaFilePath() {
        return  "4608997388.json";
    }

    @Override
    public int getDefaultLayout() {
        // This layout resource is returned as the widget's default layout.
        return R.layout.widget_snapshot_4608997388;
    }
}
