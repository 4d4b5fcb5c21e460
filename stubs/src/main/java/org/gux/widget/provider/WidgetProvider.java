// Stand-in for the widget library's home-screen widgets: on each update it shows the provider's
// default layout in every widget it is given, with the texts of the provider's design data file
// (assets/<getFigmaFilePath()>: {"texts": {"<view id name>": "text", ...}}).
package org.gux.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

public class WidgetProvider extends AppWidgetProvider {
    private static final String TAG = "gux widget";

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
        String pkg = context.getPackageName();
        RemoteViews views = new RemoteViews(pkg, getDefaultLayout());
        try (InputStream in = context.getAssets().open(getFigmaFilePath())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject texts = new JSONObject(out.toString("UTF-8")).getJSONObject("texts");
            for (Iterator<String> it = texts.keys(); it.hasNext(); ) {
                String name = it.next();
                views.setTextViewText(context.getResources().getIdentifier(name, "id", pkg), texts.getString(name));
            }
        } catch (Exception e) {
            Log.w(TAG, "design data " + getFigmaFilePath() + " not shown: " + e);
        }
        for (int id : appWidgetIds) {
            manager.updateAppWidget(id, views);
        }
    }
}
