/*
 * Configures a medium widget from the inherited provider by returning a fixed app id, a JSON file
 * name and a default layout.
 */
package com.netease.aceracer;

import org.gux.widget.provider.WidgetMediumProvider;

public class WidgetProvider4621825007 extends WidgetMediumProvider {
    @Override
    public String getAppId() {
        return "4621825007";
    }
        @Override
    public String getFigmaFilePath() {
        return  "4621825007.json";
    }

    @Override
    public int getDefaultLayout() {
        // This layout resource is returned as the widget's default layout.
        return R.layout.widget_snapshot_4621825007;
    }
}
