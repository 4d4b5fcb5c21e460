/*
 * Checks the small activities other apps call back into, and the home-screen widget providers. The
 * share callback must report to the engine and then finish, the other entry activities must finish
 * after taking their intent, and each widget must render its root layout with a title carrying its
 * own number.
 */
package com.netease.aceracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.netease.aceracer.douyinapi.DouYinEntryActivity;
import com.netease.aceracer.glapi.GLEntryActivity;
import com.netease.aceracer.wxapi.WXEntryActivity;
import com.netease.aceracer.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import stubs.engine.AppRunner;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class CallbacksAndWidgetsTest {
    private static Activity open(Class<? extends Activity> cls, Intent intent) {
        // setClass aims the given intent at the activity, and setup drives it through create,
        // start and resume.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    @Test
    public void godlikeShareResponseReachesTheEngine() {
        AppRunner.start();
        Engine.received.clear();

        Activity entry = open(GLEntryActivity.class, new Intent().putExtra("errorCode", 0));
        // The engine call is posted, so the looper runs before the received lines are compared.
        AppRunner.idle(0);

        // An errorCode of 0 turns into exactly one line whose trailing field is empty.
        assertEquals(Arrays.asList("NativeOnShareEnd 0 0 "), Engine.received);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void otherCallbackActivitiesTakeTheirIntentAndFinish() {
        for (Class<? extends Activity> cls : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class,
                DouYinEntryActivity.class)) {
            assertTrue(cls.getName(), open(cls, new Intent().putExtra("code", "abc")).isFinishing());
        }
    }

    @Test
    public void widgetsShowTheirLayoutWithTheirDesignData() throws Exception {
        int id = 1;
        // Each provider gets its own widget id, counting up from 1.
        for (Class<?> provider : Arrays.asList(WidgetProvider4605923591.class, WidgetProvider4608997388.class,
                WidgetProvider4608997398.class, WidgetProvider4621825007.class)) {
            // The expected title is taken from the provider's class name; WidgetProvider4605923591
            // gives the title "aceracer 4605923591".
            String number = provider.getSimpleName().substring("WidgetProvider".length());
            assertEquals(Collections.singletonList("[FrameLayout #widget_root[TextView #widget_title \"aceracer " + number + "\"]]"),
                    AppRunner.updateWidgets(provider, Collections.singletonList(String.valueOf(id++))));
        }
    }
}
