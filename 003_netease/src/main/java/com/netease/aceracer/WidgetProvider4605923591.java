/*
 * Configures a small widget from the inherited provider by returning a fixed app id, a JSON file
 * name and a default layout.
 */
package com.netease.aceracer;

import org.gux.widget.provider.WidgetSmallProvider;

public class WidgetProvider4605923591 extends WidgetSmallProvider {
    @Override
    public String getAppId() {
        return "4605923591";
    }
        @Override
    public String getFigmaFilePath() {
        return  "4605923591.json";
    }

    @Override
    public int getDefaultLayout() {
        // This layout resource is returned as the widget's default layout.
        return R.layout.widget_snapshot_4605923591;
    }
}
