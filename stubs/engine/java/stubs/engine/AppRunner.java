// The script runner: it starts the app under Robolectric and plays the engine's, the game's or
// Unity's part. Each line of the script file (-Dscript=FILE) is one call:
//   method arg...              a static or activity method of MessiahNativeActivity
//   Class.method arg...        a static method, a method of a started activity of that class, or
//                              of the class's getInstance()/getInst() object (SdkMgr.getPropStr K)
//   {json}                     a game-SDK request, to SdkMgr.getInst().ntExtendFunc
//   start Class [key=value...] starts that activity (e.g. AndroidPlugin, Unity's host activity),
//                              with those extras on its intent (whole numbers as int)
//                              (a running single-task activity takes the intent in onNewIntent)
//   install package            installs an app that takes shares (SEND) and that the launcher opens
//                              (MAIN, LAUNCHER: package.MainActivity) on this device and tells
//                              the app's receivers (the package-added broadcast, package:NAME)
//   update Class id...         the launcher's widget update broadcast to that provider, for those
//                              widget ids; prints what the widgets show
//   start                      starts the activity the app asked Android to open next, with its intent
//                              (with FLAG_ACTIVITY_CLEAR_TASK, as RestartActivity asks, the old
//                              task ends and a new one is created: the launcher starts anew)
//   wait ms                    lets the app's threads and main loop run for that long
//   permission NAME ANSWER     answers the app's request for that permission as the user does on
//                              Android's dialog: granted, denied, or never (denied, don't ask again);
//                              Android hands the request's answers back and ends the request
//   file NAME [TEXT]           writes TEXT, the rest of the line as it stands, to the app's file NAME
//                              (external/... in its external files folder, else in its data folder:
//                              files/...), or shows the file; the file lines at the top of a script,
//                              before its first other line, are written before the launcher starts
//   obb main|patch VERSION FILE  mounts the shared storage and copies FILE, as it is, to the app's
//                              main or patch OBB of that version (Android/obb/PKG/main.VERSION.PKG.obb)
//   click ID|TEXT              presses the view of the front dialog, or else the front activity,
//                              with that id name or that text (e.g. button1, the alert's OK)
//   orientation ANGLE          the accelerometer reads the device turned to ANGLE degrees (0 upright,
//                              90 left side up, 180 upside down, 270 right side up), as the
//                              launcher's orientation listener hears it
//   result [file]              answers the front activity's last request for another activity's
//                              result with that picture (also written to the request's output, as
//                              a crop app does), or as cancelled without a file
// Arguments are split on spaces ("double quotes" keep one together) and converted to the
// method's parameter types; null passes null. An array argument is a comma list, a Context one
// names a started activity's class, a MotionEvent one is "action,x,y". Each call prints "> line"
// and "< result", then each activity the app asked Android to start ("starts: intent") and what the
// device's vibrator received ("device: vibrate ...").
package stubs.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.SdkMgr;
import com.sun.management.OperatingSystemMXBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVibrator;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPairGenerator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import stubs.keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private static final String[] PACKAGES = {
        "com.netease.game.", "com.netease.messiah.", "com.netease.sofix.",
        "com.netease.ntunisdk.unisdk4UnityPlugin.", "com.netease.ntunisdk.base.", "com.netease.ntunisdk.",
        "com.netease.android.cloudgame.share.", "com.netease.android.cloudgame.share.api.",
        "netease.permission.sdk.", "jaldalix.optional.aweme.", "com.unity3d.player.", "",
    };

    private final Map<Class<?>, Activity> started = new LinkedHashMap<>();

    /** The activities the app asked Android to start, in order; a start line takes the last one. */
    private final Deque<Intent> asked = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "");
        List<String> lines = script.isEmpty() ? new ArrayList<>() : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        int first = 0;
        // the files a script lays out at its top are on the device before the launcher starts
        while (first < lines.size() && lines.get(first).trim().matches("(file .*|#.*|)")) {
            play(lines.get(first++).trim());
        }
        MessiahNativeActivity activity = start();
        started.put(MessiahNativeActivity.class, activity);
        showDevice();
        for (String line : lines.subList(first, lines.size())) {
            play(line.trim());
        }
    }

    /** The package installer's: it views or installs a package archive from a file or a provider. */
    private static IntentFilter packageInstallerFilter() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_INSTALL_PACKAGE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataScheme("file");
        filter.addDataType("application/vnd.android.package-archive");
        return filter;
    }

    /** Sets up the device, then starts the launcher activity on it. */
    public static MessiahNativeActivity start() {
        setUpDevice();
        return launch();
    }

    /**
     * The device, once: its key store, the app's class loader, an accelerometer, free memory and
     * storage, the app's signing certificate, and the package installer, which takes the app's
     * install intents.
     */
    private static void setUpDevice() {
        AndroidKeyStoreProvider.install();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAppClassLoader.install(app);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = os.getFreeMemorySize();
        memory.totalMem = os.getTotalMemorySize();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        File disk = app.getDataDir().getParentFile(); // the folder of the app's internal and external folders
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        try {
            byte[] certificate = AndroidKeyStoreProvider.selfSigned(new X500Principal("CN=" + app.getPackageName()),
                    BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 25L * 365 * 24 * 3600 * 1000),
                    KeyPairGenerator.getInstance("EC").generateKeyPair()).getEncoded();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(certificate)};
            installActivity(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart"),
                    packageInstallerFilter());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity as Android does: create, start, resume, surface, focus. */
    private static MessiahNativeActivity launch() {
        ActivityController<MessiahNativeActivity> controller =
                Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        MessiahNativeActivity activity = controller.get();
        SurfaceHolder holder = new SurfaceView(activity).getHolder();
        View root = activity.getWindow().getDecorView();
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, PixelFormat.RGBA_8888, root.getWidth(), root.getHeight());
        controller.windowFocusChanged(true);
        // the game's listener of the game-SDK's calls: they reach the game script in the engine
        SdkMgr.getInst().setExtendFuncListener(json -> Engine.receive("onExtendFuncCall " + json), 1);
        idle(0);
        System.out.println("shows: " + activity.getClass().getName() + " " + describe(root));
        showDialog();
        return activity;
    }

    /** Prints the dialog on show when it is new or has changed since the last print. */
    private static void showDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = dialog != null && dialog.isShowing() ? describe(dialog.getWindow().getDecorView()) : null;
        if (shown != null && !shown.equals(lastDialog)) {
            System.out.println("shows dialog: " + shown);
        }
        lastDialog = shown;
    }

    private static String lastDialog;

    /** Runs the main loop, its clock and timers too, and lets other threads post to it, for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                long now = System.currentTimeMillis(); // the clock moves as much as the time waited
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
                last = now;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        describe(view, sb);
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append('[').append(view.getClass().getSimpleName());
        if (idName(view) != null) {
            sb.append(" #").append(idName(view));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb);
            }
        }
        sb.append(']');
    }

    private static String idName(View view) {
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        return null;
    }

    void play(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        try {
            Object result = call(line);
            System.out.println("< " + show(result));
        } catch (Throwable e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            System.out.println("< error: " + cause);
        }
        idle(0);
        showDialog();
        showDevice();
    }

    /** Prints the activities the app asked Android to start since the last print and the vibrator's last call. */
    private void showDevice() {
        List<Intent> starts = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            starts.add(0, intent); // Robolectric hands out the latest first
        }
        for (Intent intent : starts) {
            System.out.println("starts: " + intent.toInsecureString() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            asked.add(intent);
        }
        ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
        if (vibrator.getMilliseconds() > 0 || vibrator.getEffectId() != 0) {
            long[] pattern = vibrator.getPattern();
            System.out.println("device: vibrate " + (pattern != null ? Arrays.toString(pattern) + " repeat " + vibrator.getRepeat()
                    : vibrator.getEffectId() != 0 ? "effect " + vibrator.getEffectId() : vibrator.getMilliseconds() + " ms"));
            ShadowVibrator.reset(); // so that the next call shows, the same one too
        }
    }

    private Object call(String line) throws Exception {
        if (line.startsWith("{")) {
            Object sdk = Class.forName("com.netease.ntunisdk.base.SdkMgr").getMethod("getInst").invoke(null);
            return sdk.getClass().getMethod("ntExtendFunc", String.class).invoke(sdk, line);
        }
        List<String> words = split(line);
        String head = words.remove(0);
        if (head.equals("wait")) {
            idle(Long.parseLong(words.get(0)));
            return null;
        }
        if (head.equals("permission")) {
            return answerPermission(words.get(0), words.get(1));
        }
        if (head.equals("file")) {
            Context app = RuntimeEnvironment.getApplication();
            String[] parts = line.split(" ", 3);
            String name = parts[1];
            File file = name.startsWith("external/") ? new File(app.getExternalFilesDir(null), name.substring(9))
                    : new File(app.getFilesDir().getParentFile(), name);
            if (parts.length < 3) {
                return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "missing";
            }
            file.getParentFile().mkdirs();
            return Files.write(file.toPath(), parts[2].getBytes(StandardCharsets.UTF_8));
        }
        if (head.equals("obb")) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            File obb = new File(Environment.getExternalStorageDirectory(),
                    "Android/obb/" + pkg + "/" + words.get(0) + "." + words.get(1) + "." + pkg + ".obb");
            obb.getParentFile().mkdirs();
            return Files.copy(Paths.get(words.get(2)), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (head.equals("click")) {
            return click(words.get(0));
        }
        if (head.equals("orientation")) {
            // the accelerometer's reading of the device turned to that angle: gravity in the screen's plane
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            double angle = Math.toRadians(90 - Integer.parseInt(words.get(0)));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {(float) (-SensorManager.GRAVITY_EARTH * Math.cos(angle)),
                        (float) (SensorManager.GRAVITY_EARTH * Math.sin(angle)), 0})
                    .setTimestamp(System.nanoTime()).build(), accelerometer);
            return null;
        }
        if (head.equals("result")) {
            return answerResult(words.isEmpty() ? null : words.get(0));
        }
        if (head.equals("install")) {
            ComponentName share = installShareApp(words.get(0));
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", words.get(0), null)));
            return share;
        }
        if (head.equals("update")) {
            return updateWidgets(find(words.get(0)), words.subList(1, words.size()));
        }
        if (head.equals("start")) {
            Intent intent = words.isEmpty() ? asked.pollLast() : null;
            Class<?> cls = intent == null ? find(words.get(0))
                    : Class.forName(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            if (!words.isEmpty()) {
                intent = new Intent(RuntimeEnvironment.getApplication(), cls);
            }
            for (String extra : words.subList(Math.min(1, words.size()), words.size())) {
                String[] kv = extra.split("=", 2);
                if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                endTask();
                if (cls == MessiahNativeActivity.class) { // the new task's launcher starts as the first one did
                    MessiahNativeActivity launcher = launch();
                    started.put(cls, launcher);
                    return describe(launcher.getWindow().getDecorView());
                }
            }
            Activity running = started.get(cls);
            if (running != null && running.getPackageManager().getActivityInfo(running.getComponentName(), 0).launchMode
                    != ActivityInfo.LAUNCH_MULTIPLE) {
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, intent);
                return describe(running.getWindow().getDecorView());
            }
            Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            started.put(cls, activity);
            return describe(activity.getWindow().getDecorView()) + (activity.isFinishing() ? " finished" : "");
        }
        int dot = head.lastIndexOf('.');
        Class<?> cls = dot < 0 ? MessiahNativeActivity.class : find(head.substring(0, dot));
        String name = head.substring(dot + 1);
        Method m = method(cls, name, words.size());
        if (m != null) {
            return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target(cls), convert(m.getParameterTypes(), words));
        }
        Object inst = target(cls);
        m = method(inst.getClass(), name, words.size());
        if (m == null) {
            throw new NoSuchMethodException(cls.getName() + "." + name + " with " + words.size() + " arguments");
        }
        return m.invoke(inst, convert(m.getParameterTypes(), words));
    }

    private static Method method(Class<?> cls, String name, int arity) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == arity) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Ends the runner's task as a start with FLAG_ACTIVITY_CLEAR_TASK does: its activities are finished,
     * paused and stopped, and dropped, so the next start creates its activity anew. They are not
     * destroyed: onDestroy of the host activities ends the process (System.exit), which on a device
     * Android survives by starting the new task in a new process, but here would end the runner.
     */
    private void endTask() {
        for (Activity activity : started.values()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
        started.clear();
        idle(0);
    }

    /** Presses the view with that id name or text in the front dialog, or else in the front activity. */
    private Object click(String name) {
        View root = front().getWindow().getDecorView();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                root = dialog.getWindow().getDecorView();
            }
        }
        View view = findView(root, name);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " in " + describe(root));
        }
        return view.performClick();
    }

    private static View findView(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (name.equals(idName(view)) || view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findView(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Activity front() {
        Activity front = null;
        for (Activity activity : started.values()) {
            front = activity;
        }
        return front;
    }

    /**
     * Sets the permission's state and answers the started activity that asked for it as Android's
     * permission dialog does: the result of the request intent, with the state of each of its permissions.
     */
    private Object answerPermission(String permission, String answer) {
        boolean granted = answer.equals("granted");
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        Intent ask = null; // the intent of Android's permission dialog, with the request's permissions
        for (Intent intent : asked) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && Arrays.asList(
                    intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).contains(permission)) {
                ask = intent;
            }
        }
        for (Activity activity : started.values()) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (ask != null && request != null && Arrays.asList(request.requestedPermissions).contains(permission)) {
                asked.remove(ask);
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, answer.equals("denied"));
                int[] results = Arrays.stream(request.requestedPermissions).mapToInt(activity::checkSelfPermission).toArray();
                shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                idle(0);
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != shown && dialog.isShowing() ? "shows dialog: " + describe(dialog.getWindow().getDecorView()) : null;
            }
        }
        return null;
    }

    /** Answers the front activity's last request for a result; returns that request. */
    private Object answerResult(String file) throws Exception {
        Activity front = front();
        ShadowActivity.IntentForResult request = shadowOf(front).getNextStartedActivityForResult();
        Intent data = null;
        if (file != null) {
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            if (output != null) {
                try (OutputStream out = front.getContentResolver().openOutputStream(output)) {
                    Files.copy(Paths.get(file), out);
                }
            }
            data = new Intent().setData(Uri.fromFile(new File(file)));
        }
        shadowOf(front).receiveResult(request.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return request.intent;
    }

    /**
     * Installs an app whose activity takes shares (SEND of any type) and which the launcher opens
     * (MAIN, LAUNCHER); returns its share component.
     */
    public static ComponentName installShareApp(String pkg) throws Exception {
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        installActivity(new ComponentName(pkg, pkg + ".MainActivity"), main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        return installActivity(new ComponentName(pkg, pkg + ".ShareActivity"), filter);
    }

    private static ComponentName installActivity(ComponentName activity, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
        return activity;
    }

    /**
     * Hands the launcher's update broadcast to the widget provider for these ids, as Android hands a
     * broadcast to the receiver it names; returns what the widgets show.
     */
    public static List<String> updateWidgets(Class<?> provider, List<String> ids) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ComponentName cn = new ComponentName(app, provider);
        int[] widgetIds = new int[ids.size()];
        for (int i = 0; i < widgetIds.length; i++) {
            widgetIds[i] = Integer.parseInt(ids.get(i));
            shadowOf(manager).bindAppWidgetId(widgetIds[i], cn);
        }
        ((BroadcastReceiver) provider.getConstructor().newInstance()).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(cn)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
        idle(0);
        List<String> shown = new ArrayList<>();
        for (int id : widgetIds) {
            shown.add(describe(shadowOf(manager).getViewFor(id)));
        }
        return shown;
    }

    private Object target(Class<?> cls) throws Exception {
        for (Map.Entry<Class<?>, Activity> e : started.entrySet()) {
            if (cls.isAssignableFrom(e.getKey())) {
                return e.getValue();
            }
        }
        for (String getter : new String[] {"getInstance", "getInst"}) {
            try {
                Method m = cls.getDeclaredMethod(getter);
                m.setAccessible(true);
                return m.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // try the next name
            }
        }
        throw new IllegalStateException("no started " + cls.getSimpleName() + " and no getInstance()");
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private Object[] convert(Class<?>[] types, List<String> words) throws Exception {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String w = words.get(i);
            Class<?> t = types[i];
            if (w.equals("null")) {
                args[i] = null;
            } else if (t == int.class || t == Integer.class) {
                args[i] = Integer.parseInt(w);
            } else if (t == long.class || t == Long.class) {
                args[i] = Long.parseLong(w);
            } else if (t == float.class || t == Float.class) {
                args[i] = Float.parseFloat(w);
            } else if (t == double.class || t == Double.class) {
                args[i] = Double.parseDouble(w);
            } else if (t == boolean.class || t == Boolean.class) {
                args[i] = Boolean.parseBoolean(w);
            } else if (t == ArrayList.class || t == List.class) {
                args[i] = new ArrayList<>(Arrays.asList(w.split(",")));
            } else if (t == String[].class) {
                args[i] = w.split(",");
            } else if (t == int[].class) {
                args[i] = Arrays.stream(w.split(",")).mapToInt(Integer::parseInt).toArray();
            } else if (t == Path.class) {
                args[i] = Paths.get(w);
            } else if (t == MotionEvent.class) {
                String[] f = w.split(",");
                args[i] = MotionEvent.obtain(0, 0, Integer.parseInt(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]), 0);
            } else if (Context.class.isAssignableFrom(t)) {
                args[i] = target(find(w));
            } else {
                args[i] = w;
            }
        }
        return args;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                (word == null ? (word = new StringBuilder()) : word).append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    private static String show(Object result) {
        if (result instanceof Object[]) {
            return Arrays.deepToString((Object[]) result);
        }
        return String.valueOf(result);
    }
}
