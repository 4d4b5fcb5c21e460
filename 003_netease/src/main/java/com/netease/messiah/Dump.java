/*
 * Bridges the game's native layer and the NTCrashHunterKit crash reporter. initialize reads the
 * project id, app key, engine version and upload URL through native calls on the activity's
 * assets, configures and starts the kit, and then hands the kit's upload directory to native code.
 * The static isInitialized flag gates every later call. Before it is set, the setters and posters
 * do nothing and the getters return "" or null. Calls that change the kit's state are queued on
 * the UI thread as the small Runnable classes at the end. Each of them either sets one kit
 * parameter or uploads the text as a named file under a category.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.util.Map;

public class Dump {
	private final String TAG = "Messiah Dump";
	private Activity m_activity;
	/**
	 * Assigned only inside initialize, so it stays null until that has run.
	 */
	public static Dump instance;
	/**
	 * Becomes true only after crash hunting has started. It stays false when the asset
	 * configuration is empty, so all guarded calls are then silently dropped.
	 */
	public static boolean isInitialized = false;

	public Dump(Activity activity) {
		m_activity = activity;
	}

	/**
	 * Logs a missing instance but still returns null, so callers must check the result themselves.
	 */
	public static Dump getInstance() {
		Log.d("Messiah Dump", "getInstance");
		if (Dump.instance == null) {
			Log.d("Messiah Dump", "instance is null");
		}

		return instance;
	}

	/**
	 * Must run before any other method here has an effect. It publishes this object as the shared
	 * instance before doing any setup.
	 */
	public void initialize() {
		Dump.instance = this;

		AssetManager am = this.m_activity.getAssets();
		DeviceInfo.getInstance().setCtx(this.m_activity);
		DeviceInfo.getInstance().collectDeviceInfo();

		String project_id = NativeGetProjectId(am);
		String app_key = NativeGetAppKey(am);
		String engine_version = NativeGetEngineVersion(am);

		// Setup is skipped only when all three values are empty. For example, a project id with an
		// empty app key still configures the kit, with appkey set to "".
		if (project_id.equals("")
				&& app_key.equals("")
				&& engine_version.equals("")) {
			// no crash hunter configuration: only register the native class
			NativeRegisterClass();
			return;
		}

		String uploadUrl = NativeGetUploadUrl(am);
		Log.d(TAG, project_id);
		Log.d(TAG, app_key);
		Log.d(TAG, engine_version);
		Log.d(TAG, uploadUrl);

		// The kit is initialized with the activity before its upload directory is read and before
		// any parameter is set.
		NTCrashHunterKit.sharedKit().init(this.m_activity);

		String dump_dir = NTCrashHunterKit.sharedKit().getUploadFileDir();
		Log.d(TAG, dump_dir);

		NTCrashHunterKit.sharedKit().setParam("project", project_id); // 工程名
		NTCrashHunterKit.sharedKit().setParam("appkey", app_key); // 分配的appkey
		// Holds "N/A" until setResVersion or setEntityParam("resVersion", …) replaces it.
		NTCrashHunterKit.sharedKit().setParam("res_version", "N/A"); // 资源版本
		NTCrashHunterKit.sharedKit().setParam("engine_version", engine_version); // 游戏引擎版本
		// An empty URL leaves setUrl uncalled.
		if (!uploadUrl.equals("")){
			NTCrashHunterKit.sharedKit().setUrl(uploadUrl);
		}

		// Names the native library and the symbol to call back on a crash. These are set before
		// startHuntingCrash.
		NTCrashHunterKit.sharedKit().setSoParam("callback_so_path", "libGame.so");
		NTCrashHunterKit.sharedKit().setSoParam("callback_method_name", "NativeCrashHandler");
		NTCrashHunterKit.sharedKit().startHuntingCrash();
		// Raised before the native registrations, so the guarded methods accept calls as soon as
		// hunting has started.
		Dump.isInitialized = true;

		NativeRegisterClass();

		// Passes the same directory that getDumpDir later returns.
		NativeRegisterDumpDir(dump_dir);
	}

	// info, uid, userName, serverName, resVersion, client_v
	public void setEntityParam(String k, final String v) {
		if (!Dump.isInitialized) {
			return;
		}

		// The key is mapped in EntityParamRunnable. Any key outside its six names is dropped
		// without notice.
		this.m_activity.runOnUiThread(new EntityParamRunnable(k, v));
		
	}

	/**
	 * Uploads the content as "<filename>.script" under the category SCRIPT_ERROR; for example,
	 * "main" becomes "main.script".
	 */
	public void postScriptError(String filename, String content) {
		if (!Dump.isInitialized) {
			return;
		}

		this.m_activity.runOnUiThread(new PostScriptErrorRunnable(filename, content));
	}
	
	public void postScriptErrorWithIdentifier(String identifier, String content) {
		if (!Dump.isInitialized) {
			return;
		}

		this.m_activity.runOnUiThread(new PostScriptErrorWithIdentifierRunnable(identifier, content));		
	}

	/**
	 * Logs before the guard, so the call appears in the log even when it is dropped. The content
	 * is uploaded as "<name>.other" under the category OTHER.
	 */
	public void postOther(String name, String content) {
		Log.d(TAG, "postOther");
		if (!Dump.isInitialized) {
			return;
		}

		this.m_activity.runOnUiThread(new PostOtherRunnable(name, content));		
	}

	public void postOtherWithIdentifier(String identifier, String content) {
		Log.d(TAG, "postOtherWithIdentifier");
		if (!Dump.isInitialized) {
			return;
		}

		this.m_activity.runOnUiThread(new PostOtherWithIdentifierRunnable(identifier, content));		
	}

	public void setResVersion(final String v) {
		if (!Dump.isInitialized) {
			return;
		}

		this.m_activity.runOnUiThread(new SetResVersionRunnable(v));		
	}

	/**
	 * Unlike the setters, this runs on the calling thread. A null result becomes "", and any
	 * exception yields "".
	 */
	public String getDeviceInfo() {
		if (!Dump.isInitialized) {
			return "";
		}

		try {
			String deviceInfo = DeviceInfo.getInstance().getDeviceInfoStr(m_activity);

			if (deviceInfo == null) deviceInfo = "";
			PackageManager packageManager = this.m_activity.getPackageManager();
			// Appends a suffix when the package manager reports this system feature.
			if (packageManager.hasSystemFeature("org.chromium.arc.device_management"))
			{
				deviceInfo += "@chromebook";
			}
			return deviceInfo;
		} catch (Exception e){
			return "";
		}
	}

	public String getDumpDir() {
		if (!Dump.isInitialized) {
			return "";
		}

		return NTCrashHunterKit.sharedKit().getUploadFileDir();
	}

	/**
	 * Returns null rather than an empty map, both before initialization and on any exception.
	 */
	public Map<String, String> getDeviceInfoDict() {
		if (!Dump.isInitialized) {
			return null;
		}

		try {
			return DeviceInfo.getInstance().getDeviceInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Static native methods. If no library providing them is loaded, the first call throws
	 * UnsatisfiedLinkError.
	 */
	public static native String NativeGetProjectId(AssetManager am);
	public static native String NativeGetAppKey(AssetManager am);
	public static native String NativeGetUploadUrl(AssetManager am);
	public static native String NativeGetEngineVersion(AssetManager am);
	public static native String NativeGetScriptStack();
	public static native void NativeRegisterDumpDir(String dumpDir);
	public static native void NativeRegisterClass();

	/**
	 * These are inner classes so that each run() can log with the enclosing Dump's TAG.
	 */
	public class SetResVersionRunnable implements Runnable 
	{
		String _version;
		
		public SetResVersionRunnable(String version)
 		{
 			this._version = version;
 		} 
		@Override 
		public void run()
		{   
			Log.d(TAG, "setResVersion");
			NTCrashHunterKit.sharedKit().setParam("res_version", _version);
		} 
	}

	public class PostOtherWithIdentifierRunnable implements Runnable 
	{
		String _msg;
		String _identifier;
		
		public PostOtherWithIdentifierRunnable(String identifier, String msg)
 		{
 			this._msg = msg;
 			this._identifier = identifier;
 		} 
		@Override 
		public void run()
		{   
			Log.d(TAG, "postOtherWithIdentifier");
			NTAssociatedFile postFile = NTCrashHunterKit.sharedKit().initWithFile(_identifier+".other", _msg, "");
			NTCrashHunterKit.sharedKit().postFile(postFile, null, "OTHER");
		} 
	}

	public class PostOtherRunnable implements Runnable 
	{
		String _title;
		String _msg;
		
		public PostOtherRunnable(String title, String msg)
 		{
 			this._title = title;
 			this._msg = msg;
 		} 
		@Override 
		public void run()
		{   
			Log.d(TAG, "postOther");
			NTAssociatedFile postFile = NTCrashHunterKit.sharedKit().initWithFile(_title+".other", _msg, "");
			NTCrashHunterKit.sharedKit().postFile(postFile, null, "OTHER");
		} 
	}

	public class PostScriptErrorWithIdentifierRunnable implements Runnable 
	{
		String _traceback;
		String _identifier;
		
		public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback)
 		{
 			this._traceback = traceback;
 			this._identifier = identifier;
 		} 
		@Override 
		public void run()
		{   
			Log.d(TAG, "postScriptErrorWithIdentifier");
			NTAssociatedFile postFile = NTCrashHunterKit.sharedKit().initWithFile(_identifier+".script", _traceback, "");
			NTCrashHunterKit.sharedKit().postFile(postFile, null, "SCRIPT_ERROR");
		} 
	}

	public class PostScriptErrorRunnable implements Runnable 
	{
		String _filename;
		String _traceback;
		
		public PostScriptErrorRunnable(String filename, String traceback)
 		{
 			this._filename = filename;
 			this._traceback = traceback;
 		} 
		@Override 
		public void run()
		{   
			Log.d(TAG, "postScriptError");
			NTAssociatedFile postFile = NTCrashHunterKit.sharedKit().initWithFile(_filename+".script", _traceback, "");
			NTCrashHunterKit.sharedKit().postFile(postFile, null, "SCRIPT_ERROR");
		} 
	}

	public class EntityParamRunnable implements Runnable 
	{
		String _k;
		String _v;
		public EntityParamRunnable(String key, String value)
 		{
 			this._k = key;
 			this._v = value;
 		} 
		@Override 
		public void run()
		{
			// Matching is case-sensitive and renames several keys: userName→username,
			// serverName→server_name, and client_v→engine_version, which overwrites the value set
			// in initialize. A null key throws here, on the UI thread.
			if (_k.equals("info"))
				NTCrashHunterKit.sharedKit().setParam("info", _v);
			else if (_k.equals("uid"))
				NTCrashHunterKit.sharedKit().setParam("uid", _v);
			else if (_k.equals("userName"))
				NTCrashHunterKit.sharedKit().setParam("username", _v);
			else if (_k.equals("serverName"))
				NTCrashHunterKit.sharedKit().setParam("server_name", _v);
			else if (_k.equals("resVersion"))
				NTCrashHunterKit.sharedKit().setParam("res_version", _v);
			else if (_k.equals("client_v"))
				NTCrashHunterKit.sharedKit().setParam("engine_version", _v);
		} 
	}
}
