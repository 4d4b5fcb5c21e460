/*
 * Hosts the native game engine in an Android activity and bridges it to platform services.
 * onCreate reads the engine version from an asset, runs the native library repair and load steps,
 * then builds the feature helpers and registers with native code; it also stores the static
 * instance that most static helpers here dereference. Those helpers unpack APK assets and OBB
 * archives into a chosen app file directory, index OBB zip entries, parse asset pack lists, gather
 * device data, handle permissions and post patcher dialogs to the UI thread. Lifecycle, surface,
 * focus and orientation events go to native code and the Channel helper, with orientation kept in
 * mOrientation.
 */
package com.netease.game;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.netease.messiah.AACRichTap;
import com.netease.messiah.AceProvider;
import com.netease.messiah.CCChat;
import com.netease.messiah.CCLive;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Font;
import com.netease.messiah.H65LocalConfig;
import com.netease.messiah.H65MessiahWebView;
import com.netease.messiah.H65TouchPoint;
import com.netease.messiah.HmsAutoManager;
import com.netease.messiah.HuaweiHapticsKit;
import com.netease.messiah.InsightAr;
import com.netease.messiah.MessiahSpeechRecognizer;
import com.netease.messiah.MessiahWebView;
import com.netease.messiah.OppoHyperBoost;
import com.netease.messiah.Photo;
import com.netease.messiah.Photographer;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.R;
import com.netease.messiah.Record;
import com.netease.messiah.Social;
import com.netease.messiah.Sound;
import com.netease.messiah.SplashDialog;
import com.netease.messiah.SystemInterface;
import com.netease.sofix.SOFixManager;
import com.netease.sofix.SOLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener interfaces are implemented, but the two sensor callbacks below only log;
 * permission results are routed by request code to Platform.
 */
public class MessiahNativeActivity extends MessiahNativeActivityBase
		implements ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener	{
	public
	MessiahNativeActivity() {
	}

	public static boolean
	isTraceable() {
		return false;
	}

	protected void
	onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreate");

		// A plain landscape lock is applied before anything else; the setRequestedOrientation
		// override below leaves mOrientation untouched for this value, since it reacts only to the
		// sensor variants.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Must run before the libraries load: if dump.config cannot supply a version it throws an
		// Error that nothing here catches, so onCreate aborts.
		initPkgEngineVersion();

		try {
			// initStorageStatus receives both the chosen app file directory and the internal files
			// directory; locating the former may also rewrite the directory stamp file.
			soFixManager = new SOFixManager(this);
			soFixManager.initStorageStatus(locateAppFileDirectory(), getFilesDir().getAbsolutePath());
			soFixManager.loadHookState();
			
			// Both branches update the loading state before SOLoader.Load runs; if anything in
			// this block throws, the catch sets it back to false and runs the failure cleanup.
			if (soFixManager.checkAndCleanOnPipeline()) {
				soFixManager.recordsRetryCount();
				soFixManager.soFix();
				soFixManager.updateSoFixLoadingState(true);
			} else {
				soFixManager.updateSoFixLoadingState(false);
			}

			// Hook state is stored only after the library load and the external load both return
			// without throwing.
			SOLoader.Load();
			soFixManager.doLoadExternal();
			soFixManager.storeHookState();
		} catch (Throwable e) {
			e.printStackTrace();
			soFixManager.updateSoFixLoadingState(false);
			soFixManager.checkAndCleanWhenFailed();
		}

		super.onCreate(savedInstanceState);

		// defaultOnCreate begins with native calls, so it depends on the library loading above
		// having succeeded.
		defaultOnCreate();

		// The manager clears its shared preferences only at the very end, after every helper has
		// been initialized.
		soFixManager.doClearSharedPreferences();
	}

	public static native void
	NativeRegisterClass();

	/**
	 * Takes the third line (index 2) of the dump.config asset as the version; a file with lines
	 * "x", "y", "2.1.0" yields "2.1.0". A missing asset, fewer than three lines or an empty third
	 * line leaves the field empty and throws an Error.
	 */
	private void
	initPkgEngineVersion() {
		Log.v(TAG, "initPkgEngineVersion");

		AssetManager assetManager = getAssets();
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open("dump.config")))) {
			String line;
			int lineCount = 0;
			while ((line = bufferedReader.readLine()) != null) {
				if (lineCount == 2) {
					pkgEngineVersion = line;
					break;
				}
				lineCount++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.v(TAG, String.format("initPkgEngineVersion finish %s", pkgEngineVersion));

		if (pkgEngineVersion.isEmpty()) {
			throw new Error("engine_version init failed");
		}
	}

	/**
	 * Portrait survives only when the stored config asks for it and an is_portrait file sits at
	 * the asset root; every other case, including a failed asset listing, ends as landscape.
	 */
	private H65LocalConfig
	loadLocalConfig() {

		H65LocalConfig localConfig = new H65LocalConfig(locateAppFileDirectory());
		localConfig.load();
		
		/* force landscape unless an is_portrait asset is present */
		AssetManager assetManager = getAssets();
		int isPortrait = 0;
		try {
			String files[] = assetManager.list("");
			for (String f : files) {
				if (f.equals("is_portrait")) {
					isPortrait = 1;
					break;
				}
			}
		} catch (Throwable error) {
			error.printStackTrace();
		}

		if (isPortrait == 0)
			localConfig.orientation = H65LocalConfig.ORIENTATION_LANDSCAPE;

		return localConfig;
	}
	
	private void
	defaultOnCreate() {
		Log.d(TAG, "messiah Default onCreate");

		// instance is set right after native registration and before any helper is built, since
		// the static bridges in this class read it.
		NativeRegisterClass();

		MessiahNativeActivity.instance = this;

		/* keep the screen on */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/* hide navigation bar */
		setNavigationBarVisibility();

		handleNotch();

		H65LocalConfig localConfig = loadLocalConfig();

		// screenOrientation
		int rotation = MessiahNativeActivity.instance.getWindowManager().getDefaultDisplay().getRotation();
		Log.d(TAG, String.format("MessiahNativeActivity onCreated: %d", rotation));
		if (rotation == Surface.ROTATION_90) {
			mOrientation = 3;
		} else if (rotation == Surface.ROTATION_270) {
			mOrientation = 4;
		} else {
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		// A config orientation that is neither portrait nor landscape keeps the plain landscape
		// lock from onCreate.
		if (localConfig.orientation == H65LocalConfig.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else if (localConfig.orientation == H65LocalConfig.ORIENTATION_LANDSCAPE) 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// Cached for queryPermission, which picks its check method by target SDK.
		targetSdkVersion = MessiahNativeActivity.instance.getApplicationInfo().targetSdkVersion;

		mInsightAr = new InsightAr(this);
		mInsightAr.initialize();

		// Channel gets three setup calls in this order, while the other helpers are built and
		// initialized in one step each.
		channel = new Channel(this);
		channel.preinitialize();
		channel.initialize();
		channel.defaultOnCreate();

		dump = new Dump(this);
		dump.initialize();

		platform = new Platform(this);
		platform.initialize();

		// SystemInterface takes the Platform object, so Platform has to be created before it.
		systemInterface = new SystemInterface(this, platform);
		systemInterface.initialize();

		webview = new MessiahWebView(this);
		webview.initialize();

		h65webview = new H65MessiahWebView(this);
		h65webview.initialize();

		ccChat = new CCChat(this);
		ccChat.initialize();

		speechRecognizer = new MessiahSpeechRecognizer(this);
		speechRecognizer.initialize();

		ccLive = new CCLive(this);
		ccLive.initialize();

		photo = new Photo(this);
		photo.initialize();

		photographer = new Photographer(this);
		photographer.initialize();

		sound = new Sound(this);
		sound.initialize();

		font = new Font(this);
		font.initialize();

		social = new Social(this);
		social.initialize();

		push = new Push(this);
		push.initialize();

		record = new Record(this);
		record.initialize();

		hapticskit = new HuaweiHapticsKit(this);
		hapticskit.initialize();

		hyperBoost = new OppoHyperBoost(this);
		hyperBoost.initialize();
		aacRichTap = new AACRichTap(this);
		aacRichTap.initialize();

		mHmsAutoManager = new HmsAutoManager(this);
		mHmsAutoManager.Initialization();
		
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

		AceProvider.getInstance().initialize();
		
		// Acts only while mOrientation holds a landscape code (3 or 4), so it never moves the game
		// out of portrait. Angles strictly between 225 and 315 map to 3, strictly between 45 and
		// 135 map to 4, and any other angle keeps the current value. Example: with mOrientation 4,
		// a reading of 270 sets 3 and calls Platform.SetScreenOrientation(3); a following reading
		// of 280 changes nothing, since Platform is told only on a change.
		mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_GAME)	{
			@Override
			public void onOrientationChanged(int orientation) {
				Log.d(TAG, String.format("onOrientationChanged: %d %d", orientation, mOrientation));
				if (orientation == ORIENTATION_UNKNOWN)
					return;
				if (mOrientation == 3 || mOrientation == 4) {
					if (orientation > 225 && orientation < 315) {
						if (mOrientation != 3) {
							mOrientation = 3;
							Platform.SetScreenOrientation(mOrientation);
						}
					} else if (orientation > 45 && orientation < 135) {
						if (mOrientation != 4) {
							mOrientation = 4;
							Platform.SetScreenOrientation(mOrientation);
						}
					}
				}
			}
		};

		// On devices whose sensors cannot report orientation the listener is disabled and never
		// fires.
		if (mOrientationListener.canDetectOrientation())
			mOrientationListener.enable();
		else
			mOrientationListener.disable();
		
		final View activityRootView = getWindow().getDecorView().getRootView();
		// Sizes are captured now and compared on each global layout; before the first layout pass
		// these can be 0, so the first real layout counts as a change.
		rootViewHeight = activityRootView.getRootView().getHeight();
		rootViewWidth = activityRootView.getRootView().getWidth();
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int newHeight = activityRootView.getRootView().getHeight();
					int newWidth = activityRootView.getRootView().getWidth();
					// Only a change in width or height reaches Platform.OnViewConfigChanged, so
					// repeated layout passes at the same size are ignored.
					if (rootViewWidth != newWidth || rootViewHeight != newHeight) {
						rootViewWidth = newWidth;
						rootViewHeight = newHeight;
						Log.d(TAG, "APP_CMD_GLOBAL_LAYOUT_CHANGED: " + Integer.toString(rootViewWidth) + " " + Integer.toString(rootViewHeight));
						Platform.OnViewConfigChanged(rootViewWidth, rootViewHeight);
					}
				}
			}
		);

		// Native activity registration runs last, after every helper above exists.
		NativeRegisterActivity();
	}

	/**
	 * Returns the shared orientation code: 3 or 4 for the two landscape rotations, or
	 * SCREEN_ORIENTATION_PORTRAIT.
	 */
	static int	getScreenOrientation() {
		return mOrientation;
	}

	/**
	 * Root view size last seen by the global layout listener in defaultOnCreate.
	 */
	static int
	getRootViewHeight() {
		return rootViewHeight;
	}

	static int
	getRootViewWidth() {
		return rootViewWidth;
	}

	/**
	 * Fills deviceInfo from /proc/cpuinfo. Every line containing "Hardware" overwrites the
	 * "Hardware" key, so the last one wins, and "CPU" takes the first line's value. split(":")
	 * keeps only the text between the first and second colon, leading space included: "Hardware :
	 * X" stores " X". If the file cannot be opened the list stays empty and neither key is set.
	 */
	static void
	getCpuInfo() {
		List<String> output = new ArrayList<>();

		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String line;
			while ((line = br.readLine()) != null) {
				output.add(line);
			}

			br.close();
		} catch (IOException ex) {
		}

		for (String line : output) {
			if (line.contains("Hardware")) {
				String[] pairs = line.split(":");
				if (pairs.length >= 2) deviceInfo.put("Hardware", pairs[1]);
			}
		}

		if (output.size() > 0) {
			String[] pairs = output.get(0).split(":");
			if (pairs.length >= 2) deviceInfo.put("CPU", pairs[1]);
		}
	}

	/**
	 * Creates a throwaway EGL context on a 100x100 pbuffer to query the GL renderer and vendor
	 * strings, then releases the surface, context and display.
	 */
	static void
	getGPUInfo() {
		int[] versions = new int[2];
		final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		final int[] configAttributes = {
				EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_NONE
		};
		final int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };

		try {
			// Placeholders go in first, so after any failure below the keys still exist with the
			// value "unknow".
			deviceInfo.put("gl_renderer", "unknow");
			deviceInfo.put("gl_vendor", "unknow");
			deviceInfo.put("gl_version", "unknow");
			deviceInfo.put("GPU", "unknow");

			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			egl.eglInitialize(display, versions);

			EGLConfig[] configs = null;
			int[] configNum = new int[1];
			// The first eglChooseConfig call passes no array to learn how many configs match; the
			// second fills an array of that size. With zero matches configs[0] throws, the catch
			// absorbs it and the placeholders remain.
			egl.eglChooseConfig(display, configAttributes, configs, 0, configNum);

			configs = new EGLConfig[configNum[0]];
			egl.eglChooseConfig(display, configAttributes, configs, configs.length, configNum);

			// Asks for an OpenGL ES 3 context through EGL_CONTEXT_CLIENT_VERSION; if that fails it
			// retries with default attributes.
			EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, attribList);

			if (context == EGL10.EGL_NO_CONTEXT) {
				context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
			}

			EGLSurface eglSurface = egl.eglCreatePbufferSurface(display, configs[0], new int[] { EGL10.EGL_WIDTH, 100, EGL10.EGL_HEIGHT, 100, EGL10.EGL_NONE });
			egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

			GL10 gl10 = (GL10) context.getGL();

			deviceInfo.put("gl_renderer", gl10.glGetString(GL10.GL_RENDERER));
			deviceInfo.put("gl_vendor", gl10.glGetString(GL10.GL_VENDOR));

			// The version comes from the device's declared reqGlEsVersion, printed in hex, so
			// 0x30002 yields "30002"; it is not read from the context created above.
			String glVersion = Integer.toString(((ActivityManager)instance.getSystemService(ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion, 16);

			deviceInfo.put("gl_version", glVersion);
			deviceInfo.put("GPU", gl10.glGetString(GL10.GL_RENDERER));

			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, eglSurface);
			egl.eglDestroyContext(display, context);
			egl.eglTerminate(display);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the cache on first use: model, the GL keys and GPU, then Hardware and CPU. Later
	 * calls only look up, and a missing key or a null value (glGetString may return null) gives
	 * "".
	 */
	static String
	getDeviceInfo(String field) {
		if (!deviceInfoGuard) {

			deviceInfo = new HashMap<String, String>();
			deviceInfo.put("model", Build.MODEL);

			getGPUInfo();
			getCpuInfo();

			deviceInfoGuard = true;
		}

		if (deviceInfo == null || !deviceInfo.containsKey(field) || deviceInfo.get(field) == null)
			return "";

		return deviceInfo.get(field);
	}

	public String
	getAppFileDirectoryPath() {
		return getAppFileDirectory();
	}

	/**
	 * Resolves the directory once per process and returns the cached value afterwards; the first
	 * resolution also hands the path to Photo.initPath. getAvailableSize repeats this same lazy
	 * initialization.
	 */
	static String
	getAppFileDirectory() {
		if (!appFileDirectoryGuard) {

			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;

			Photo.initPath(appFileDirectory);
		}
		return appFileDirectory;
	}

	/**
	 * Averages the horizontal and vertical physical densities and rounds half up: xdpi 420.1 and
	 * ydpi 421.3 give 420.7 + 0.5, truncated to 421.
	 */
	static int
	getDensityDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dpi = (int)(0.5 + (metrics.xdpi + metrics.ydpi) * 0.5);

		Log.d(TAG, "MessiahNativeActivity.getDensityDpi: " + String.valueOf(dpi));

		return dpi;
	}

	/**
	 * Free space on the app file directory's volume in KiB, truncated: 5,000,000,000 free bytes
	 * reports 4,882,812. An unreadable path reports 0.
	 */
	static int
	getAvailableSize() {

		if (!appFileDirectoryGuard) {

			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;

			Photo.initPath(appFileDirectory);
		}
		
		long volumnSize = instance.getVolumeSize(appFileDirectory);
		
		Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(volumnSize) + " " + appFileDirectory);
		int freeSize =  (int)(volumnSize / 1024);
		Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " +  String.valueOf(freeSize) + "K " + appFileDirectory);
		
		return freeSize;
	}

	/**
	 * Available RAM in bytes, clamped to Integer.MAX_VALUE, so about 2 GiB or more always reports
	 * 2147483647.
	 */
	static int
	getAvailableMemory() {
		ActivityManager activityManager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		int availableMemory = (int) Math.min(memoryInfo.availMem, Integer.MAX_VALUE);

		Log.d(TAG, "MessiahNativeActivity.getAvailableMemory: " + String.valueOf(availableMemory));

		return availableMemory;
	}
	
	/**
	 * Copies APK entries whose names start with "assets/" plus any given prefix into the app file
	 * directory, overwriting existing files. The match is a plain string prefix, so "Foo" also
	 * takes "assets/FooBar/x", and an empty prefix takes every asset. Any IOException ends the
	 * whole batch silently, leaving earlier entries copied.
	 */
	static void
	unzipBatch(ArrayList<String> dirs) {
		InputStream inputStream;
		String appFileDirectory = getAppFileDirectory();
		String packageCodePath = instance.getPackageResourcePath();
		try (ZipFile zipFile = new ZipFile(packageCodePath)) {
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = e.nextElement();
				String zipEntryName = zipEntry.getName();
				boolean found = false;
				for (String dir : dirs) {
					if (zipEntryName.startsWith("assets/" + dir)) {
						found = true;
						break;
					}
				}
				if (!found)
					continue;

				// substring(6) drops "assets" but keeps the slash: "assets/Foo/a.bin" becomes
				// "/Foo/a.bin", which gives a doubled slash after appFileDirectory that File
				// accepts.
				String relatedZipEntryName = zipEntryName.substring(6);
				byte[] buffer = MessiahNativeActivity.unzipbuffer;
				if (zipEntry.isDirectory()) {
					File dir = new File(appFileDirectory + "/" + relatedZipEntryName);
					if (!dir.exists()) {
						dir.mkdirs();
					}
				} else {
					inputStream = zipFile.getInputStream(zipEntry);
					File file = new File(appFileDirectory + "/" + relatedZipEntryName);
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					if (!file.exists()) {
						file.createNewFile();
					}
					try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
						int length = 0;
						while ((length = inputStream.read(buffer)) > 0) {
							fileOutputStream.write(buffer, 0, length);
						}
					}
					inputStream.close();
				}
			}

		} catch (IOException e) {
		}
	}
	
	/**
	 * One 512 KiB copy buffer shared by unzipBatch, unzipFile, unzipPackageFile and unzipObbFile;
	 * it is static and unsynchronized, so these copies must not run at the same time.
	 */
	static private byte unzipbuffer[] = new byte[512 * 1024];

	/**
	 * Unpacks the asset directories named in assets.lst. The version is the first line of
	 * Engine/Config/Built.version, or "" if that asset is missing.
	 */
	static void
	unzipAssets() {
		AssetManager assets = instance.getAssets();

		String version = "";
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open("Engine/Config/Built.version")))) {
			version = reader.readLine();
		}
		catch (IOException e) {}

		boolean shouldUnzip = true;
		// The stamp is consulted only when unzipAssetOnce is set: a stamp holding the same version
		// skips the unpack, and a missing stamp means unpack.
		if (unzipAssetOnce) {
			String filesPath = instance.getFilesDir().getPath();
			FileReader fileReader;
			try {
				fileReader = new FileReader(filesPath + "/" + UNZIP_ASSET_STAMP);
				try {
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					String recordedVersion = bufferedReader.readLine();
					Log.d(TAG,"before unzip assets " + recordedVersion);
					if (recordedVersion.equals(version)) {
						shouldUnzip = false;
					}
					bufferedReader.close();
				} catch (IOException e) {
				}
			} catch (FileNotFoundException e) {
			}
		}

		if (!shouldUnzip) {
			Log.d(TAG, "No need to unzip assets");
			return;
		}

		/* Read assets.lst */
		InputStream in;
		// Without assets.lst nothing is unpacked and no stamp is written.
		try {
			in = assets.open("assets.lst");
		}
		catch (IOException e) {
			return;
		}

		ArrayList<String> lines = new ArrayList<String>();
		Scanner s = new Scanner(in, "UTF-8");
		while(s.hasNextLine()) {
			lines.add(s.nextLine());
		}
		s.close();
		// Each line of assets.lst becomes a prefix for unzipBatch, so a blank line matches every
		// asset.
		unzipBatch(lines);

		if (unzipAssetOnce) {
			Log.d(TAG, "assets unzipped.");
			String filesPath = instance.getFilesDir().getPath();
			File stamp = new File(filesPath, UNZIP_ASSET_STAMP);
			FileWriter writer;
			try {
				writer = new FileWriter(stamp);
				// When no version was read, the stamp name itself is written; it never equals an
				// empty version, so the next launch unpacks again.
				if (version.equals("")) {
					writer.write(UNZIP_ASSET_STAMP);
				}
				else {
					writer.write(version);
				}
				writer.close();
			} catch (IOException e) {
				Log.d(TAG,"exception when unzip assets");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Walks an asset path depth first. AssetManager.list returns nothing for a file, so an empty
	 * listing is treated as a file; an empty directory also lists empty, and unzipFile then fails
	 * to open it and returns quietly.
	 */
	static void
	unzipItem(String path) {
		AssetManager assets = instance.getAssets();
		String[] subitems;
		try {
			subitems = assets.list(path);
		} catch (IOException e) {
			return;
		}

		if (subitems.length == 0) {
			unzipFile(path);
			return;
		}

		for (String subitem : subitems) {
			unzipItem(path + "/" + subitem);
		}
	}
	
	/**
	 * Copies one asset to the same relative path under the app file directory, deleting any
	 * existing file first. Open and write failures are silent, and a failed write can leave a
	 * partial file.
	 */
	static void
	unzipFile(String path) {
		AssetManager assets = instance.getAssets();
		InputStream in;
		try {
			in = assets.open(path);
		} catch (IOException e) {
			return;
		}
		
		File file = new File(getAppFileDirectory() + "/" + path);
		if (file.exists()) 
			file.delete();
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e1) {
			try {
				in.close();
			} catch (IOException e2) {
			}
			return;
		}
		int read;
		byte[] buffer = MessiahNativeActivity.unzipbuffer;
		// Both streams are closed on leaving this block, including when a read or write throws.
		try (in; out) {
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Copies TotalPackage/<path> from the APK assets to LocalData/Patch/<path> in the app file
	 * directory. Every return path calls Platform.OnFileUnzipped once, with true only after the
	 * whole copy finished.
	 */
	static void
	unzipPackageFile(String path)
	{
		AssetManager assets = instance.getAssets();
		InputStream in;
		try {
			in = assets.open("TotalPackage/" + path);
		} catch (IOException e) {
			Platform.OnFileUnzipped(path, false);
			return;
		}
		
		File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + path);
		if (file.exists()) 
			file.delete();
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e1) {
			try {
				in.close();
			} catch (IOException e2) {
			}
			Platform.OnFileUnzipped(path, false);
			return;
		}
		int read;
		byte[] buffer = MessiahNativeActivity.unzipbuffer;
		try (in; out) {
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Platform.OnFileUnzipped(path, false);
			return;
		}
		
		Platform.OnFileUnzipped(path, true);
	}

	/**
	 * Looks for expansion files in <external storage>/Android/obb/<package>/. For package a.b,
	 * "main.7.a.b.obb" opens as the main archive and "patch.7.a.b.obb" as the patch. obbInit is
	 * set at the start, so a failed scan is not retried until finishUnzip resets it.
	 */
	static void
	initObb() {
		obbInit = true;
		String packageName = instance.getPackageName();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))	 {
			File storageDirectory = Environment.getExternalStorageDirectory();
			File obbDir = new File(storageDirectory.toString() + OBB_PATH_PREFIX + packageName);
			if (!obbDir.exists()) {
				return;
			}
			File[] obbFiles = obbDir.listFiles();
			if (obbFiles == null) {
				return;
			}
			int obbLoadCount = 0;
			for (File obbFile : obbFiles) {
				if (!obbFile.isFile()) {
					continue;
				}
				
				if (!(obbFile.getName().startsWith("main.") || obbFile.getName().startsWith("patch.")) || 
						!obbFile.getName().endsWith("." + packageName + ".obb")) {
					continue;
				}
				
				String path = obbFile.getPath();

				if (obbFile.getName().startsWith("main.")) {
					try {
						mainObbFile = new ZipFile(path);
					} catch (IOException e) {
						mainObbFile = null;
					}
				} else {
					try {
						patchObbFile = new ZipFile(path);
					} catch (IOException e) {
						patchObbFile = null;
					}
				}
				// The count includes files whose ZipFile failed to open, and the scan stops after
				// two accepted names; listing order decides which ones are seen.
				obbLoadCount ++;
				if (obbLoadCount == 2) {
					break;
				}
			}
		}
	}

	/**
	 * Performs the same copy as unzipPackageFile, but reads TotalPackage/<path> from inside the
	 * main or patch OBB. The archives stay open across calls until finishUnzip closes them, and
	 * each call reports to Platform.OnFileUnzipped once.
	 */
	static void
	unzipObbFile(String path, boolean isPatch)
	{
		if (!obbInit) {
			initObb();
		}
		
		ZipFile zipFile;
		if (isPatch) {
			zipFile = patchObbFile;
		} else {
			zipFile = mainObbFile; 
		}
		if (zipFile == null) {
			Platform.OnFileUnzipped(path, false);
			return;
		}

		try {
			ZipEntry entry =  zipFile.getEntry("TotalPackage/" + path);
			if (entry == null) {
				Log.d(TAG, "File not found in obb: " + path);
				Platform.OnFileUnzipped(path, false);
				return;
			}
			InputStream in = zipFile.getInputStream(entry);
			
			File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + path);
			if (file.exists()) 
				file.delete();
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			OutputStream out;
			out = new FileOutputStream(file);
			int read;
			byte[] buffer = MessiahNativeActivity.unzipbuffer;
			try (in; out) {
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			}
		} catch (IOException e) {
			Platform.OnFileUnzipped(path, false);
			return;
		}
		
		Platform.OnFileUnzipped(path, true);
	}

	/**
	 * Closes both OBB archives and clears obbInit, so the next unzipObbFile rescans the directory.
	 */
	static void
	finishUnzip()
	{
		if (mainObbFile != null) {
			try {
				mainObbFile.close();
			} catch (IOException e) {
			}
			mainObbFile = null;
		}
		if (patchObbFile != null) {
			try {
				patchObbFile.close();
			} catch (IOException e) {
			}
			patchObbFile = null;
		}
		obbInit = false;
	}

	/**
	 * Runs the same OBB scan as initObb but, instead of keeping archives open, records each
	 * entry's data offset and size. An archive's path is kept only if it has a Resources.mpkinfo
	 * entry; otherwise its maps are dropped to null. Unlike initObb, this guard is never reset.
	 */
	static void
	initObbMpk() {
		if (obbMpkInit) {
			return;
		}

		obbMpkInit = true;
		String packageName = instance.getPackageName();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))	 {
			File storageDirectory = Environment.getExternalStorageDirectory();
			File obbDir = new File(storageDirectory.toString() + OBB_PATH_PREFIX + packageName);
			if (!obbDir.exists()) {
				return;
			}
			File[] obbFiles = obbDir.listFiles();
			if (obbFiles == null) {
				return;
			}
			int obbLoadCount = 0;
			for (File obbFile : obbFiles) {
				if (!obbFile.isFile()) {
					continue;
				}

				if (!(obbFile.getName().startsWith("main.") || obbFile.getName().startsWith("patch.")) ||
						!obbFile.getName().endsWith("." + packageName + ".obb")) {
					continue;
				}

				String path = obbFile.getPath();

				if (obbFile.getName().startsWith("main.")) {
					obbMpkMainFileOffset = new HashMap<>();
					obbMpkMainFileSize = new HashMap<>();
					if (analyzeObbMpk(path, obbMpkMainFileOffset, obbMpkMainFileSize)) {
						obbMpkMainPath = path;
					} else {
						obbMpkMainFileOffset = null;
						obbMpkMainFileSize = null;
					}
				} else {
					obbMpkPatchFileOffset = new HashMap<>();
					obbMpkPatchFileSize = new HashMap<>();
					if (analyzeObbMpk(path, obbMpkPatchFileOffset, obbMpkPatchFileSize)) {
						obbMpkPatchPath = path;
					} else {
						obbMpkPatchFileOffset = null;
						obbMpkPatchFileSize = null;
					}
				}
				obbLoadCount ++;
				if (obbLoadCount == 2) {
					break;
				}
			}
		}
	}

	/**
	 * True when an indexed main archive, or for isPatch an indexed patch archive, was found; the
	 * scan runs on first use.
	 */
	static boolean
	obbMpkExists(boolean isPatch) {
		if (!obbMpkInit) {
			initObbMpk();
		}

		if (!isPatch && obbMpkMainPath != null) {
			return true;
		}
		if (isPatch && obbMpkPatchPath != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "" when the requested archive was not indexed.
	 */
	static String
	obbMpkGetFilePath(boolean isPatch) {
		if (!obbMpkInit) {
			initObbMpk();
		}

		if (!isPatch && obbMpkMainPath != null) {
			return obbMpkMainPath;
		}
		if (isPatch && obbMpkPatchPath != null) {
			return obbMpkPatchPath;
		}
		return "";
	}

	/**
	 * Byte offset of the entry's data within the OBB file, or -1 when the name is not indexed.
	 * Precondition: the requested archive was indexed (obbMpkExists returns true), since its map
	 * is otherwise null.
	 */
	static long
	obbMpkGetFileOffset(String fileName, boolean isPatch) {
		if (!obbMpkInit) {
			initObbMpk();
		}

		if (isPatch && obbMpkPatchFileOffset.containsKey(fileName)) {
			return obbMpkPatchFileOffset.get(fileName);
		}
		if (!isPatch && obbMpkMainFileOffset.containsKey(fileName)) {
			return obbMpkMainFileOffset.get(fileName);
		}
		return -1;
	}

	/**
	 * Compressed size of the entry in bytes, 0 for directories, or -1 for an unknown name; the
	 * same precondition as obbMpkGetFileOffset applies.
	 */
	static long
	obbMpkGetFileSize(String fileName, boolean isPatch) {
		if (!obbMpkInit) {
			initObbMpk();
		}

		if (isPatch && obbMpkPatchFileSize.containsKey(fileName)) {
			return obbMpkPatchFileSize.get(fileName);
		}
		if (!isPatch && obbMpkMainFileSize.containsKey(fileName)) {
			return obbMpkMainFileSize.get(fileName);
		}
		return -1;
	}

	/**
	 * Works out where each entry's data starts by walking entries in order, adding each local
	 * header (LOCHDR, 30 bytes, plus name length and extra length) and then the compressed size.
	 * Example: "a.bin" with no extra and 100 compressed bytes gets offset 35, the next entry
	 * starts at 135, and an entry "b" there gets offset 166. Returns true once Resources.mpkinfo
	 * is present, even if a later IOException leaves the maps partial.
	 */
	static boolean
	analyzeObbMpk(String path, Map<String, Long> offset, Map<String, Long> size) {
		boolean is_mpk = false;
		try (ZipFile zipFile = new ZipFile(path)) {
			Enumeration<? extends ZipEntry> e = zipFile.entries();

			ZipEntry mpkInfo = zipFile.getEntry("Resources.mpkinfo");

			if (mpkInfo == null) {
				return false;
			}
			is_mpk = true;

			long zipOffset = 0;
			while(e.hasMoreElements())
			{
				ZipEntry zipEntry = e.nextElement();

				// assumes standard local headers, zip64 is not supported
				long ext = 0;
				if (zipEntry.getExtra() != null) {
					ext = zipEntry.getExtra().length;
				}
				long localHeader = ZipEntry.LOCHDR + zipEntry.getName().length() + ext;
				zipOffset += localHeader;

				// Because the compressed size is recorded, offset and size describe the stored
				// bytes, which match the file content only for uncompressed entries.
				long curSize = zipEntry.isDirectory() ? 0 : zipEntry.getCompressedSize();

				offset.put(zipEntry.getName(), zipOffset);
				size.put(zipEntry.getName(), curSize);

				zipOffset += curSize;
			}

		} catch (IOException e) {
		}
		return is_mpk;
	}

	/**
	 * Loads asset pack names from playAssets.lst as JSON with optional arrays install_time,
	 * fast_follow and on_demand; {"install_time":["base"],"on_demand":["a","b"]} gives counts 1, 0
	 * and 2. The lists are created and the guard set before reading, so a missing file or bad JSON
	 * still leaves empty lists, and the file is read at most once. Lines are joined without
	 * separators.
	 */
	static void
	initPlayAssetInfo() {
		if (playAssetInfoInit) {
			return;
		}
		playAssetInfoInit = true;
		playAssetInstallTimePackList = new ArrayList<>();
		playAssetFastFollowPackList = new ArrayList<>();
		playAssetOnDemandPackList = new ArrayList<>();

		AssetManager assetManager = instance.getAssets();
		String content = "";
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open("playAssets.lst")))) {
			String line;
			StringBuilder resultBuilder = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				resultBuilder.append(line);
			}
			content = resultBuilder.toString();
		} catch (IOException e) {
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray install_time = jsonObject.optJSONArray("install_time");
			if (install_time != null) {
				int length = install_time.length();
				for (int i = 0; i < length; i++) {
					playAssetInstallTimePackList.add(install_time.getString(i));
				}
			}
			JSONArray fast_follow = jsonObject.optJSONArray("fast_follow");
			if (fast_follow != null) {
				int length = fast_follow.length();
				for (int i = 0; i < length; i++) {
					playAssetFastFollowPackList.add(fast_follow.getString(i));
				}
			}
			JSONArray on_demand = jsonObject.optJSONArray("on_demand");
			if (on_demand != null) {
				int length = on_demand.length();
				for (int i = 0; i < length; i++) {
					playAssetOnDemandPackList.add(on_demand.getString(i));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static int
	getPlayAssetInstallTimePackCount() {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		return playAssetInstallTimePackList.size();
	}

	/**
	 * Each of the three name getters returns "" for an index at or past its count instead of
	 * throwing.
	 */
	static String
	getPlayAssetInstallTimePackName(int index) {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		if (index >= playAssetInstallTimePackList.size()) {
			return "";
		}
		return playAssetInstallTimePackList.get(index);
	}

	static int
	getPlayAssetFastFollowPackCount() {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		return playAssetFastFollowPackList.size();
	}

	static String
	getPlayAssetFastFollowPackName(int index) {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		if (index >= playAssetFastFollowPackList.size()) {
			return "";
		}
		return playAssetFastFollowPackList.get(index);
	}

	static int
	getPlayAssetOnDemandPackCount() {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		return playAssetOnDemandPackList.size();
	}

	static String
	getPlayAssetOnDemandPackName(int index) {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		if (index >= playAssetOnDemandPackList.size()) {
			return "";
		}
		return playAssetOnDemandPackList.get(index);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK removes the existing activities in the task
	 * before the new instance starts; this one then finishes.
	 */
	public void
	RestartActivity() {
		Intent i = new Intent(getApplicationContext(), MessiahNativeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * Returns "" when the repair manager was never created.
	 */
	public String
	GetSofixHookPath() {
		if (soFixManager == null) {
			return "";
		}
		return soFixManager.getSofixHookPath();
	}

	/* hide the navigation bar */
	private void
	setNavigationBarVisibility() {
		// The layout flags let content draw under the hidden status and navigation bars, and
		// sticky immersive mode from KitKat makes bars the user swipes in hide again by
		// themselves. The system can clear these flags, which is why this is reapplied on resume
		// and on focus gain.
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		// extra flag for MEIZU devices before Android P
		if ("meizu".toLowerCase().equals(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			uiOptions |= 0x80;

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	private void
	handleNotch() {
		// From Android P, content may extend into a display cutout on the short edges, so a
		// landscape game also fills the cutout side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
	}

	private String
	locateAppFileDirectory() {
		// Picks where the game keeps its files and writes the choice to a stamp file in internal
		// storage.
		String filesPath = getFilesDir().getPath();

		/* check whether external storage is available, use internal directory if no ext storage */
		if (Environment.isExternalStorageRemovable() &&
			!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Removable external storage that is not mounted forces internal storage.
			recordAppFileDirectory(filesPath, filesPath);
			return filesPath;
		}

		String pathFromFile = null;

		/* check whether there is a directory name recorded */
		try {
			FileReader reader = new FileReader(filesPath + "/" + APP_FILE_DIRECTORY_STAMP);
			try {
				BufferedReader br = new BufferedReader(reader);
				pathFromFile = br.readLine();
				br.close();
			} catch (IOException e) {}
		} catch (FileNotFoundException e) {}

		// A recorded directory is reused only while it exists, is a directory and is writable, and
		// it is returned without rewriting the stamp.
		if (pathFromFile != null) {

			File recordedDirectory = new File(pathFromFile);
			if (recordedDirectory.exists() && recordedDirectory.isDirectory() && recordedDirectory.canWrite()) {
				Log.d(TAG, "locateAppFileDirectory, path from file: " + pathFromFile);
				return pathFromFile;
			}
		}

		/* try the recommended external storage path if it is available */
		String bestExternalDirectory = null;
		long availableSize = 0;
		File recommendedDirectory = getExternalFilesDir(null);
		if (recommendedDirectory != null && recommendedDirectory.canWrite()) {
			bestExternalDirectory = recommendedDirectory.getPath();
			availableSize = getVolumeSize(bestExternalDirectory);
			// EXPECT_FREE_SPACE is 1 GiB, so the app-specific external directory wins at once when
			// it has at least 1,073,741,824 free bytes.
			if (availableSize >= EXPECT_FREE_SPACE) {
				recordAppFileDirectory(filesPath, bestExternalDirectory);
				return bestExternalDirectory;
			}
		} else {
			// With no writable app-specific external directory, the fallback candidate is internal
			// storage.
			bestExternalDirectory = filesPath;
		}

		availableSize = getVolumeSize(bestExternalDirectory);

		StorageManager storageManager = (StorageManager)getSystemService(STORAGE_SERVICE);
		Method getVolumePaths = null;
		Method getVolumeState = null;

		try {
			// getVolumePaths and getVolumeState are looked up by reflection on StorageManager;
			// when either is absent, the current candidate is kept.
			getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
			getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
		} catch (NoSuchMethodException e) {
			/* use default external component */
			recordAppFileDirectory(filesPath, bestExternalDirectory);
			return bestExternalDirectory;
		}
		if (getVolumePaths == null || getVolumeState == null) {
			/* use default external component */
			recordAppFileDirectory(filesPath, bestExternalDirectory);
			return bestExternalDirectory;
		}

		try {
			// Each mounted, writable volume with strictly more free space than the best so far
			// replaces it, as a <volume>/<package> directory. Example: a candidate with 800 MB
			// free and volumes with 2 GB and 5 GB free: the 2 GB one takes over, then the 5 GB
			// one. Equal free space keeps the earlier choice, and an exception ends the scan with
			// the best found so far.
			String paths[] = (String[]) getVolumePaths.invoke(storageManager);
			for (int i = 0; i < paths.length; i++) {
				Log.d(TAG, "locateAppFileDirectory, iterate volume: " + paths[i]);
				String status = (String) getVolumeState.invoke(storageManager, paths[i]);
				if (!status.equals(Environment.MEDIA_MOUNTED)) {
					continue;
				}
				long volumeSize = getVolumeSize(paths[i]);
				Log.d(TAG, "locateAppFileDirectory, volume size: " + String.valueOf(volumeSize));
				if (volumeSize <= availableSize)
					continue;
				File volumeFile = new File(paths[i]);
				if (!volumeFile.canWrite())
					continue;
				volumeFile = new File(volumeFile, getPackageName());
				volumeFile.mkdirs();
				String volumePath = volumeFile.getPath();
				Log.d(TAG, "locateAppFileDirectory, create directory: " + volumePath);
				bestExternalDirectory = volumePath;
				availableSize = volumeSize;
			}
		} catch (Exception e) {
			/* ignore exceptions */
		}

		recordAppFileDirectory(filesPath, bestExternalDirectory);
		return bestExternalDirectory;
	}

	private void
	recordAppFileDirectory(String filesPath, String path) {

		// Overwrites the stamp with the bare path, which locateAppFileDirectory reads back with
		// readLine. A write failure is only logged, so the next launch chooses again.
		File stamp = new File(filesPath, APP_FILE_DIRECTORY_STAMP);
		FileWriter writer;
		try {
			writer = new FileWriter(stamp);
			writer.write(path);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private boolean
	checkExternalStorageEnough(long cost) {
		// Compares free bytes on the primary external storage with cost. Any failure counts as 0
		// available, so then only a cost of 0 or less passes.
		long available = 0;
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = 0, availableBlocks = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();
			} else {
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}
			available = availableBlocks * blockSize;
		} catch (Exception e) {
		}
		return available >= cost;
	}
	
	@SuppressWarnings("deprecation")
	private long
	getVolumeSize(String path) {
		// Returns the bytes available to the app on the volume holding path (available blocks
		// times block size), not the volume's total size; 0 when StatFs fails, such as for a
		// missing path.
		try {
			StatFs s = new StatFs(path);
			long blockSize = 0, availableBlocks = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = s.getBlockSizeLong();
				availableBlocks = s.getAvailableBlocksLong();
			} else {
				blockSize = s.getBlockSize();
				availableBlocks = s.getAvailableBlocks();
			}
			return availableBlocks * blockSize;
		} catch (Exception e) {	
		}
		return 0;
	}

	@Override
	protected void
	onPause() {
		// Native code is paused after the framework pause; audio focus is given up only if held,
		// and the orientation listener stops so it cannot report while paused.
		Log.d(TAG, "native activity onPause");
		super.onPause();

		NativeOnPause();
		photographer.onPause();
		channel.OnPause();
		if (systemInterface.getAudioFocusState())
			systemInterface.abandonAudioFocus();
		mOrientationListener.disable();
		ccLive.onPause();
	}

	@Override
	protected void
	onStart() {
		Log.d(TAG, "native activity onStart");
		super.onStart();
		channel.onStart();		
	}

	@Override
	protected void
	onRestart() {
		Log.d(TAG, "native activity onRestart");
		super.onRestart();
		channel.onRestart();
	}

	@Override
	protected void
	onStop() {
		Log.d(TAG, "native activity onStop");
		super.onStop();
		channel.onStop();
	}

	@Override
	protected void
	onDestroy() {
		Log.d(TAG, "native activity onDestroy");
		// Set first so surface callbacks arriving during teardown no longer reach native code.
		mDestroyed = true;
		aacRichTap.onDestroy();
		platform.onDestroy();
		ccChat.onDestroy();
		ccLive.onDestroy();
		channel.onDestroy();
		mOrientationListener.disable();
		// System.exit(0) ends the process and does not return normally, so the super.onDestroy
		// call after it is not reached.
		System.exit(0);
		super.onDestroy();
	}

	@Override
	protected void
	onResume() {
		Log.d(TAG, "native activity onResume");
		super.onResume();

		// Up to Android P the resume work happens here; on later versions the same steps run in
		// onTopResumedActivityChanged, which the system calls when this activity becomes the top
		// resumed one.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			NativeOnResume();
			photographer.onResume();
			channel.onResume();
			if (!systemInterface.getAudioFocusState())
				systemInterface.requestAudioFocus();

			setNavigationBarVisibility();
			if (mOrientationListener.canDetectOrientation())
				mOrientationListener.enable();
			else
				mOrientationListener.disable();
			ccLive.onResume();
		}
	}

	@Override
	public void
	surfaceCreated(@NonNull SurfaceHolder holder) {
		Log.d(TAG, "native activity surfaceCreated");
		super.surfaceCreated(holder);
		
		// Each surface callback is forwarded to native code only while mDestroyed is false.
		if (!mDestroyed) {
			NativeOnSurfaceCreated();
		}
	}
		
	@Override
	public void
	surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "native activity surfaceChanged");
		super.surfaceChanged(holder, format, width, height);
		
		if (!mDestroyed) {
			NativeOnSurfaceChanged(format, width, height);
		}
	}

	@Override
	public void
	surfaceRedrawNeeded(SurfaceHolder holder) {
		Log.d(TAG, "native activity surfaceRedrawNeeded");
		super.surfaceRedrawNeeded(holder);
		
		if (!mDestroyed) {
			NativeOnSurfaceRedrawNeeded();
		}
	}

	@Override
	public void
	surfaceDestroyed(@NonNull SurfaceHolder holder) {
		Log.d(TAG, "native activity surfaceDestroyed");
		super.surfaceDestroyed(holder);
		
		if (!mDestroyed) {
			NativeOnSurfaceDestroyed();
		}
	}

	@Override
	protected void
	onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "native activity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Photo gets the result first; Channel sees it only when Photo reports it did not handle
		// it.
		if (!photo.onActivityResult(requestCode, resultCode, data))
			channel.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void
	onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "native activity onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);

		NativeOnWindowFocusChanged(hasFocus);
		channel.onWindowFocusChanged(hasFocus);
		systemInterface.customOnWindowFocusChanged(hasFocus);

		// Regaining focus reapplies the immersive flags, which the system may have cleared.
		if (hasFocus) {
			setNavigationBarVisibility();
		}
	}

	@Override
	public void
	onTopResumedActivityChanged(boolean isTopActivity) {
		Log.d(TAG, "native activity onTopResumedActivityChanged");
		super.onTopResumedActivityChanged(isTopActivity);
		// Mirrors the onResume steps for versions after P, where onResume skips them; losing the
		// top position does nothing here.
		if (isTopActivity) {
			NativeOnResume();
			photographer.onResume();
			channel.onResume();
			if (!systemInterface.getAudioFocusState()) {
				systemInterface.requestAudioFocus();
			}

			setNavigationBarVisibility();
			if (mOrientationListener.canDetectOrientation())
				mOrientationListener.enable();
			else
				mOrientationListener.disable();
			ccLive.onResume();
		}
	}

	@Override
	public void
	setRequestedOrientation (int requestedOrientation){
		super.setRequestedOrientation(requestedOrientation);
		// Reacts to the orientation actually in force after the call: sensor landscape reads the
		// display rotation, sensor portrait stores the portrait code, and any other value,
		// including plain landscape, leaves mOrientation as it was.
		int effectiveOrientation = getRequestedOrientation();
		Log.d(TAG, String.format("setRequestedOrientation %d %d", requestedOrientation, effectiveOrientation));
		if (effectiveOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			refresh_landscape_orientation();
		} else if (effectiveOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}
	private void
	refresh_landscape_orientation() {
		// Maps display rotation to the landscape codes: ROTATION_90 to 3, ROTATION_270 to 4, while
		// 0 or 180 degrees is logged and treated as 3. Platform.SetScreenOrientation is called
		// only when the code changes.
		int windowOrientation = getWindowManager().getDefaultDisplay().getRotation();
		int orientation = 3;
		if (windowOrientation == Surface.ROTATION_90) {
			orientation = 3;
		} else if (windowOrientation == Surface.ROTATION_270) {
			orientation = 4;
		}else{
			Log.d(TAG, String.format("setRequestedOrientation error %d %d", getRequestedOrientation(), windowOrientation));
		}

		if (orientation != mOrientation) {
			mOrientation = orientation;
			if (mOrientation == 3 || mOrientation == 4)
			{
				Platform.SetScreenOrientation(mOrientation);
			}
		}
	}

	@Override
	public void
	onConfigurationChanged(Configuration newConfig) {
		int windowOrientation = getWindowManager().getDefaultDisplay().getRotation();
		Log.d(TAG, String.format("native activity onConfigurationChanged orientation:%d rotation:%d", newConfig.orientation, windowOrientation));
		super.onConfigurationChanged(newConfig);
		channel.onConfigurationChanged(newConfig);
		SplashDialog.onConfigurationChanged(this);
		// Orientation is refreshed after Channel and the splash dialog have seen the new
		// configuration.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			refresh_landscape_orientation();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}

	@Override
	public void
	onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "native activity onAccuracyChanged");
	}

	@Override
	public void
	onSensorChanged(SensorEvent event) {
		Log.d(TAG, "native activity onSensorChanged");
	}

	@Override
	public void
	onNewIntent(Intent intent) {
		Log.d(TAG, "native activity onNewIntent");
		super.onNewIntent(intent);
		channel.onNewIntent(intent);
		push.onNewIntent(intent);
	}
	
	@Override
	public void
	onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "native activity onSaveInstanceState");
		super.onSaveInstanceState(outState);
		channel.onSaveInstanceState(outState);
	}

	@Override
	public void
	onBackPressed() {
		Log.d(TAG, "native activity onBackPressed");
		super.onBackPressed();
		channel.onBackPressed();
	}

	@Override
	public void
	onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grant array, as after a cancelled request, is passed on as -999 instead of a
		// grant result; Channel sees every result before Platform does.
		int result = grantResults.length != 0 ? grantResults[0] : -999;
		if (requestCode == REQUEST_RECORDING) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for recording permission request.");
			Platform.OnRequestPermissionsResult("RECORD", result);

		} else if (requestCode == REQUEST_CAMERA) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for camera permission request.");
			Platform.OnRequestPermissionsResult("CAMERA", result);

		} else if (requestCode == REQUSET_STORAGE) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for stogage permission request.");
			Platform.OnRequestPermissionsResult("STORAGE", result);
		} else {
			// Request code 3, which requestPermission uses for names it does not map, lands here
			// as "OTHER".
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for other request.");
			Platform.OnRequestPermissionsResult("OTHER", result);
		}
	}

	static boolean
	needPermissionRationale(String permission) {
		// Accepts the short names RECORD, CAMERA and STORAGE; any other string is treated as a
		// full Android permission name.
		if (permission.equals("RECORD")) {
			permission = Manifest.permission.RECORD_AUDIO;
		}
		else if (permission.equals("CAMERA")) {
			permission = Manifest.permission.CAMERA;
		}
		else if (permission.equals("STORAGE")) {
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}
		return ActivityCompat.shouldShowRequestPermissionRationale(instance, permission);
	}

	static void
	requestPermission(String permission) {
		String name = permission;
		// Unmapped names use request code 3. Both rationale branches request the same way and
		// differ only in the log. When already granted, the result is reported at once under the
		// caller's original name; otherwise it arrives through onRequestPermissionsResult, where
		// unmapped names come back as "OTHER", so an ungranted
		// "android.permission.ACCESS_FINE_LOCATION" is later reported as "OTHER".
		int  requestCode = REQUSET_STORAGE + 1;
		if (permission.equals("RECORD")) {
			permission = Manifest.permission.RECORD_AUDIO;
			requestCode = REQUEST_RECORDING;
		}
		else if (permission.equals("CAMERA")) {
			permission = Manifest.permission.CAMERA;
			requestCode = REQUEST_CAMERA;
		}
		else if (permission.equals("STORAGE")) {
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			requestCode = REQUSET_STORAGE;
		}

		// queryPermission receives the already mapped name, which passes through its own mapping
		// unchanged.
		if (!queryPermission(permission)) {
			Log.d(TAG, "native activity request Permission: not PERMISSION_GRANTED");
			if (ActivityCompat.shouldShowRequestPermissionRationale(instance, permission)) {
				Log.d(TAG, "native activity shouldShowRequestPermissionRationale: YES");
				ActivityCompat.requestPermissions(instance, new String[] { permission }, requestCode);
			} else {
				Log.d(TAG, "native activity shouldShowRequestPermissionRationale: NO");
				ActivityCompat.requestPermissions(instance, new String[] { permission }, requestCode);
			}
		} else {
			Platform.OnRequestPermissionsResult(name, PackageManager.PERMISSION_GRANTED);
			Log.d(TAG, "native activity requestCameraPermission: PERMISSION_GRANTED");
		}

	}

	static boolean
	queryPermission(String permission) {
		// Below Android M runtime permissions do not exist, so the answer is true; for older
		// target SDKs PermissionChecker is used, which also takes app-op state into account.
		if (permission.equals("RECORD")) {
			permission = Manifest.permission.RECORD_AUDIO;
		}
		else if (permission.equals("CAMERA")) {
			permission = Manifest.permission.CAMERA;
		}
		else if (permission.equals("STORAGE")) {
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		else if (targetSdkVersion >= Build.VERSION_CODES.M) {
			return ActivityCompat.checkSelfPermission(instance, permission) == PackageManager.PERMISSION_GRANTED;
		} else {
			return PermissionChecker.checkSelfPermission(instance, permission) == PermissionChecker.PERMISSION_GRANTED;
		}
	}

	@SuppressWarnings("unused")
	private void
	doLogTouchEvent(MotionEvent event, boolean consume)
	{
		// Replays a touch event to native code as one record per pointer. Every pointer starts as
		// a move; for down and up actions the pointer at the action index takes that type and num
		// drops by one, while cancel marks all pointers. Example: a second finger landing
		// (POINTER_DOWN, index 1) records move for id 0 and down for id 1, each with num 1. Other
		// actions, such as hover, record nothing.
		int action = event.getActionMasked();
		int num = event.getPointerCount();
		int current = event.getActionIndex();
		
		int input_source = event.getSource();
		// mouse input is not recorded
		if ((input_source & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE)
		{
			return;
		}
		ArrayList<H65TouchPoint> points = new ArrayList<H65TouchPoint>();
		if (num > 0) { 
			for (int i = 0; i < num; ++i) {
				H65TouchPoint point = new H65TouchPoint();
				point.Type = H65TouchPoint.TouchType_Move;
				point.Index = event.getPointerId(i);
				point.PositionX = event.getX(i);
				point.PositionY = event.getY(i);
				point.Force = 0.0f;
				points.add(point);
			}
		}
		boolean processed = true;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			points.get(current).Type = H65TouchPoint.TouchType_Down;
			num -= 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			points.get(current).Type = H65TouchPoint.TouchType_Down;
			num -= 1;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			points.get(current).Type = H65TouchPoint.TouchType_Up;
			num -= 1;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			points.get(current).Type = H65TouchPoint.TouchType_Up;
			num -= 1;
			break;
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < points.size(); ++i)
				points.get(i).Type = H65TouchPoint.TouchType_Cancel;
			break;
		default:
			processed = false;
			break;
		}
		
		if (processed) {
			for (int i = 0; i < points.size(); ++i) {
				H65TouchPoint point = points.get(i);			
				SystemInterface.NativeRecordTouchPoint(point.Type, point.Index, point.PositionX, point.PositionY, num, point.Force, consume);
			}
		}
	}

	@Override
	public boolean
	dispatchTouchEvent(MotionEvent event) {
		// Recording happens after normal dispatch so the native side learns whether a view
		// consumed the event.
		boolean consume = super.dispatchTouchEvent(event);
		doLogTouchEvent(event, consume);
		return consume;
	}
	
	public void
	onClickPatchRepair(View view) {
		// Has the signature of a View click handler and only tells Platform that a patch repair
		// was requested.
		Log.d(TAG, "onClickPatchRepair");
		Platform.OnPatcherRepair();
	}
	
	static void
	showPatcherHint(String hint, String progress) {
		// The patcher dialog methods may be called off the UI thread; each posts its work with
		// runOnUiThread, which is the only place alertdialog is touched.
		MessiahNativeActivity.instance.runOnUiThread(
			new ShowPatcherHintRunnable(hint, progress));
	}
	
	static void
	showPatcherAlert(String msg, String title) {
		MessiahNativeActivity.instance.runOnUiThread(
			new ShowPatcherAlertRunnable(msg, title));
	}

	static void
	closePatcherAlert() {
		MessiahNativeActivity.instance.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					if (alertdialog != null) {
						alertdialog.dismiss();
						alertdialog = null;
					}
				}
			}
		);
	}

	static void
	setPatcherAlertStyle(int style) {
		// Read when the next alert is built: 0 adds a cancel button, while any other value shows
		// only confirm and makes the dialog non-cancelable.
		alertStyle = style;
	}
	
	static void
	showPatcherRepair(String hint) {
		MessiahNativeActivity.instance.runOnUiThread(
			new ShowPatcherRepairRunnable(hint));
	}
	
	static public class ShowPatcherHintRunnable implements Runnable {
		String _tip;
		String _progress;
		
		public ShowPatcherHintRunnable(String tip, String progress) {
			_tip = tip;
			_progress = progress;
		}
		@Override
		public void run() {
			SplashDialog.showPatcherHint(_tip, _progress);
		}
	}
	
	static public class ShowPatcherAlertRunnable implements Runnable {
		String _msg;
		String _title;
		
		public ShowPatcherAlertRunnable(String msg, String title) {
			_msg = msg;
			_title = title;
		}
		
		@Override
		public void run() {
			// Any previous alert is dismissed first, so at most one is tracked in alertdialog.
			if (alertdialog != null) {
				alertdialog.dismiss();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(MessiahNativeActivity.instance, R.style.MessiahAlertDialogStyle);
			builder.setPositiveButton(R.string.messiah_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Platform.OnPatcherAlert(1);
				}
			});
			if (alertStyle == 0) {
				builder.setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Platform.OnPatcherAlert(0);
					}
				});
			} else {
				builder.setCancelable(false);
			}
			builder.setMessage(_msg).setTitle(_title);
			alertdialog = builder.create();
			// With style 0 the dialog stays cancelable by the back button, which dismisses it
			// without calling Platform.OnPatcherAlert; touching outside never closes it.
			alertdialog.setCanceledOnTouchOutside(false);
			alertdialog.show();
		}
	}
	
	static public class ShowPatcherRepairRunnable implements Runnable {
		String _tip;
		public ShowPatcherRepairRunnable(String tip) {
			_tip = tip;
		}
		@Override
		public void run() {
			SplashDialog.showPatcherRepair(_tip);
		}
	}
	
	static void
	vibrate(String patternInfo) {

		try {
			// Takes space-separated millisecond values in Vibrator pattern order, a wait first and
			// then alternating on and off times, played once since -1 means no repeat: "0 100 50
			// 200" waits 0, vibrates 100, pauses 50, vibrates 200. A non-numeric token, an empty
			// string or a missing vibrator service makes it do nothing.
			String[] patternTokens = patternInfo.split(" ");
			int size = patternTokens.length;
			// Only a string made entirely of spaces splits into zero tokens.
			if (size < 1)
				return;
			
			Vibrator vibrator = (Vibrator)(MessiahNativeActivity.instance.getSystemService(Context.VIBRATOR_SERVICE));
			long[] pattern = new long[size];
			for (int i = 0; i < size; ++i)
				pattern[i] = Long.parseLong(patternTokens[i]);
			vibrator.vibrate(pattern, -1);
		} catch (Exception e) {
		}
	}
	
	@SuppressWarnings("deprecation")
	static String
	getAdvertisingId() {
		return channel.getAdvertisingId();
	}
	
	static String
	getSignature() {
		// SHA-1 of the first signing certificate, Base64 encoded: the 20-byte digest gives 28
		// characters, and Base64.DEFAULT appends a newline. Any failure yields "".
		String signatureStr = "";

		try {
			PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(packageInfo.signatures[0].toByteArray());
			signatureStr = Base64.encodeToString(sha.digest(), Base64.DEFAULT);
		}
		catch (Exception e) {}

		return signatureStr;
	}
	
	public static boolean
	isGameInMultiWindowMode() {
		boolean isMultiWindowModel = false;
		
		// Multi-window mode exists from Android N, so earlier versions report false.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				isMultiWindowModel = instance.isInMultiWindowMode();
		} catch (Exception e) {
			isMultiWindowModel = false;
		}

		return isMultiWindowModel;
	}

	static String
	getPackageIdentifier() {
		return instance.getPackageName();
	}

	public static String
	getApkFilesDir(){
		return instance.getFilesDir().getPath();
	}

	public static String
	exec(String command) {
		Process process = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;

		try
		{
			// The command is written to a shell's stdin, and its output is read to the end before
			// waiting for the shell to exit. Only stdout is returned, and any exception gives null.
			process = Runtime.getRuntime().exec("sh");
			out = new BufferedOutputStream(process.getOutputStream());
			in = new BufferedInputStream(process.getInputStream());
			out.write(command.getBytes());
			out.write('\n');
			out.flush();
			// Closing stdin ends the shell's input, so it exits after the command and the read
			// below can reach the end of the stream.
			out.close();
			String result = getStrFromBufferInputSteam(in);
			process.waitFor();
			return result;
		} catch (Exception e) {
            return null;
		} finally {
		    // The streams are closed again and the process destroyed whether or not the command
		    // succeeded.
		    if (out != null) {
		        try {
                    out.close();
                } catch (IOException e) {
		            e.printStackTrace();
                }
            }
            if (in != null) {
		        try {
                    in.close();
                } catch (IOException e) {
		            e.printStackTrace();
                }
            }
            if(process != null)
            {
                process.destroy();
            }
		}
	}

	private static String
	getStrFromBufferInputSteam(BufferedInputStream in) {
		// Reads until read returns -1 and decodes the bytes with the platform default charset; a
		// read error stops early and returns what was read so far.
		if (null == in) {
			return "";
		}
		int BUFFER_SIZE = 512;
		byte[] buffer = new byte[BUFFER_SIZE];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int hasRead = 0;
		try {
			/* read until the end of the stream */
			do {
				hasRead = in.read(buffer);
				if (hasRead > 0) {
					out.write(buffer, 0, hasRead);
				}
			} while (hasRead >= 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	/**
	 * Carries the rate to the UI thread, where NativeScaleResolution is invoked on the activity.
	 */
	static public class ScaleResolutionRunnable implements Runnable {
		float		_rate;

		public ScaleResolutionRunnable(float rate) {
			_rate = rate;
		}

		@Override
		public void run() {
			MessiahNativeActivity.instance.NativeScaleResolution(_rate);
		}
	}

	static void
	scaleResolution(float rate) {
		// Callable from any thread; the native call itself always runs on the UI thread.
		MessiahNativeActivity.instance.runOnUiThread(
				new ScaleResolutionRunnable(rate));
	}

	/**
	@param hasFocus Whether the window of this activity has focus.
	*/
	public native void
	NativeOnWindowFocusChanged(boolean hasFocus);

	/**
	@brief Pause the game application.
	*/
	public native void
	NativeOnPause();

	/**
	@brief Resume a paused game application.
	*/
	public native void
	NativeOnResume();

	/**
	@brief Called when the surface is created.
	*/
	public native void
	NativeOnSurfaceCreated();

	/**
	@brief This function is a hook which is called when the surface changed.
	*/
	public native void
	NativeOnSurfaceChanged(int format, int width, int height);

	/**
	@brief Called when the surface is destroyed.
	*/
	public native void
	NativeOnSurfaceDestroyed();

	/**
	@brief Called when the surface needs redraw.
	*/
	public native void
	NativeOnSurfaceRedrawNeeded();

	public native void
	NativeScaleResolution(float rate);

	/**
	 * Called once, at the end of defaultOnCreate, after all helpers exist.
	 */
	public native void
	NativeRegisterActivity();

	/**
	 * Set only in onDestroy; guards the surface callbacks.
	 */
	private boolean mDestroyed = false;
	/**
	 * File in internal storage holding the version from the last asset unpack.
	 */
	private static String UNZIP_ASSET_STAMP = "messiah_unzip_tag";
	/**
	 * Gates the stamp check in unzipAssets; while false, every call unpacks.
	 */
	private static boolean unzipAssetOnce = false;
	/**
	 * File in internal storage holding the path chosen by locateAppFileDirectory.
	 */
	private static String APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";
	private static String TAG = "Messiah Native Activity";
	/**
	 * Request codes; requestPermission uses REQUSET_STORAGE + 1, which is 3, for names it does not
	 * map.
	 */
	private static final int REQUEST_RECORDING = 0;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUSET_STORAGE = 2;
	/**
	 * Set in defaultOnCreate; the static bridges dereference it, so they need onCreate to have
	 * run.
	 */
	private static MessiahNativeActivity instance;
	private static SOFixManager soFixManager;
	/**
	 * Current patcher alert, touched only inside UI-thread runnables.
	 */
	private static AlertDialog alertdialog = null;
	private static int alertStyle;
	private static H65MessiahWebView h65webview = null;
	private static MessiahWebView webview = null;
	private static CCChat ccChat = null;
	private static CCLive ccLive = null;
	private static Photo photo = null;
	private static Photographer photographer = null;
	private static Sound sound = null;
	private static Font font = null;
	private static Social social = null;
	private static Push push = null;
	private static Channel channel = null;
	private static MessiahSpeechRecognizer speechRecognizer = null;
	private static HuaweiHapticsKit hapticskit = null;
	private static OppoHyperBoost hyperBoost = null;
	private static  HmsAutoManager mHmsAutoManager = null;

	private static AACRichTap aacRichTap = null;

	/**
	 * Orientation code: 3 or 4 for the landscape rotations, or SCREEN_ORIENTATION_PORTRAIT; it
	 * starts at 4 until defaultOnCreate reads the display.
	 */
	private static int mOrientation = 4;
	/**
	 * KITKAT until defaultOnCreate stores the real target SDK.
	 */
	private static int targetSdkVersion = Build.VERSION_CODES.KITKAT;
	private static OrientationEventListener mOrientationListener;

	/**
	 * 1 GiB, 1,073,741,824 bytes: the free space that makes the app-specific external directory
	 * acceptable without scanning other volumes.
	 */
	private static long EXPECT_FREE_SPACE = 1024 * 1024 * 1024;
	private static String appFileDirectory = "";
	/**
	 * Guards the lazy resolution in getAppFileDirectory and getAvailableSize.
	 */
	private static boolean appFileDirectoryGuard = false;

	/**
	 * Opened by initObb and kept open for unzipObbFile until finishUnzip; null when absent or
	 * unopenable.
	 */
	private static ZipFile mainObbFile = null;
	private static ZipFile patchObbFile = null;
	private static boolean obbInit = false;
	private static final String OBB_PATH_PREFIX = "/Android/obb/";
	
	/**
	 * Entry name to data offset and to compressed size for each OBB, filled by analyzeObbMpk; null
	 * unless that archive was indexed.
	 */
	private static Map<String, Long> obbMpkMainFileOffset = null;
	private static Map<String, Long> obbMpkMainFileSize = null;
	private static Map<String, Long> obbMpkPatchFileOffset = null;
	private static Map<String, Long> obbMpkPatchFileSize = null;
	/**
	 * Paths of the indexed OBBs, null when none qualified.
	 */
	private static String obbMpkMainPath = null;
	private static String obbMpkPatchPath = null;
	private static boolean obbMpkInit = false;

	private static InsightAr mInsightAr;

	private static List<String> playAssetInstallTimePackList;
	private static List<String> playAssetFastFollowPackList;
	private static List<String> playAssetOnDemandPackList;
	/**
	 * Set at the start of initPlayAssetInfo, so the lists are loaded at most once.
	 */
	private static boolean playAssetInfoInit = false;

	private static Record record = null;
	private static Dump dump;
	private static Platform platform;
	private static SystemInterface systemInterface;
	/**
	 * Device facts cached by getDeviceInfo, built once while deviceInfoGuard is false.
	 */
	private static Map<String, String> deviceInfo = null;
	private static boolean deviceInfoGuard = false;
	private static SensorManager sensorManager;
	/**
	 * Engine version read from dump.config by initPkgEngineVersion; it stays empty only when that
	 * read failed, which aborts onCreate.
	 */
	public String pkgEngineVersion = "";

	/**
	 * Last root view size seen, updated by the global layout listener.
	 */
	private static int rootViewHeight;
	private static int rootViewWidth;
}
