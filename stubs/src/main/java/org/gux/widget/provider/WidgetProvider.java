// Stand-in for the widget library's home-screen widgets: on each update it shows the
// provider's default layout in every widget it is given.
package org.gux.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {
    public String getAppId() {
        return "";
    }

    public String getFigmaFilePath() {
        return "";
    }

    public int getDefaultLayout() {
        return 0;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getDefaultLayout());
        for (int id : appWidgetIds) {
            manager.updateAppWidget(id, views);
        }
    }
}
