/*
 * Connects a Unity game activity to native Android features. It forwards each activity lifecycle
 * event and each activity result to the SDK instance, and also to the web-view and screenshot
 * helpers. It turns the SDK's share, protocol, extend-function and web-view callbacks into JSON
 * messages for Unity. A picture request from Unity stores its target Unity object, method, file
 * name and mode in fields, installs a permission callback, opens the gallery, and finishes in
 * onActivityResult by copying, cropping or scaling the image and then saving it. Each new request
 * replaces those fields and the callback, so only one request can be pending at a time. Before the
 * base activity is created, copyNativePatch decides whether a downloaded native-library patch is
 * copied in, kept or cleared.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.WindowManager;

import com.c4mprod.ezcodescanner.camera.CameraActivity;
import com.netease.CTT1.ScreenShot;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushManager;
import com.netease.tools.CommonUtil;
import com.netease.tools.Utility;
import com.onevcat.uniwebview.UniWebViewPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

@SuppressLint("Registered")
public class AndroidPlugin extends UnityPlayerActivity implements OnProtocolFinishListener, OnExtendFuncListener, OnShareListener, OnWebViewListener {
	private static final String TAG = "L22_AndroidPlugin";
	private static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String EXTRA_BOOLEAN_UI = "show_ui";
	public static final String EXTRA_STRING_TXT = "default_text";
	public static final String EXTRA_INT_SYMBOLS = "symbols_mask";
	public static final String EXTRA_BOOLEAN_LANDSCAPE = "force_landscape";

	private GamerInterface sdkU3d;
	public static String PACKAGE_NAME = "";
	private Activity m_contextAct;
	static Context context;
	/**
	 * File name the picked or cropped picture is saved under; every picture request overwrites it.
	 */
	private String m_ImageFileName;
	private int m_SetPicType; //0---choose pics, 1--pick and crop, 2--total PhotoList
	/**
	 * Unity object and method that receive the picture result string; they are overwritten by each
	 * request, so only the latest request is answered.
	 */
	private String m_UnityObjectName;
	private String m_UnityFuncName;
	/**
	 * Installed by each permission request before asking; onRequestPermissionsResult and the
	 * dialog listeners report to whichever callback was set last.
	 */
	private RequestPermissionCallBack mRequestPermissionCallBack;
	/**
	 * Path of the image waiting to be decoded and saved after a crop or a plain pick; empty means
	 * nothing is pending, and it is reset after a successful decode.
	 */
	private String cropTempFile = "";
	boolean isShow=false;

	/**
	 * Texts for the go-to-settings dialog; each permission request replaces them with the strings
	 * Unity passes.
	 */
	private String permissionRequestYes = "yes";
	private String permissionRequestNo = "No";
	private String permissionRequestToGrant = "";
	private String permissionRequestGrantContent = "";

	/**
	 * Crop output size in pixels: 900 square unless AvatarPermissionCallBack copies a positive
	 * m_targetSize into both.
	 */
	private int targetWidth = 900;
	private int targetHeight = 900;
	/**
	 * Folder for saved pictures; when empty, __SavePicture uses the app's external files folder.
	 */
	private String m_UnitySavePath = "";
	private int m_targetSize = 0;

	/**
	 * Static, so InitRunnable's work runs once per process even if init is called again or the
	 * activity is recreated.
	 */
	private static boolean isFirstInit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the internal patch folder is prepared or cleared before
		// the base Unity activity's own creation runs.
		copyNativePatch();
		super.onCreate(savedInstanceState);

		m_contextAct = this;
		context = this.getApplicationContext();
		PACKAGE_NAME = context.getPackageName();

		// A failure here is only logged; sdkU3d then stays null, and every forwarder below checks
		// for that.
		try{
			Log.i(TAG,"init SdkU3d");
			sdkU3d = SdkU3d.getInst();
			sdkU3d.handleOnCreate(savedInstanceState);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Log.i(TAG,"before init channel SDK");

		if(sdkU3d!=null){
			isShow=true;
		}
		PushManager.init(this,new PushInitListener(this));

		// The plugin is looked up by name, so the build works without it: a missing class throws
		// and is ignored, leaving facebookPlugin null, which shareToFacebook and onActivityResult
		// check.
		try{
			Class<?> facebookPluginClass = Class.forName("com.netease.ntunisdk.unisdk4UnityPlugin.FacebookPlugin");
			if(facebookPluginClass != null){
				facebookPlugin = (IFacebookPlugin)(facebookPluginClass.getMethod("getInst").invoke(null));
				facebookPlugin.onCreate(this , savedInstanceState);
			}
		}catch (Exception ignored ){
		}

		// Registers this activity for share, protocol, extend-function and web-view events, which
		// return through the callbacks below as JSON for Unity.
		SdkMgr.getInst().setShareListener(this ,1 );
		SdkMgr.getInst().setOnProtocolFinishListener(this, 1);
		SdkMgr.getInst().setExtendFuncListener(this, 1);
		SdkMgr.getInst().setWebViewListener(this, 1);
		
		// On Android 9 and later the window is laid out into display cutouts on the short edges;
		// InitRunnable later tells Unity the safe area.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			final WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode =  WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Starts the scanner activity with the four options under the EXTRA_ keys; it is static so
	 * Unity can call it with any activity.
	 */
	public static void launchScannerImpl(Activity context, boolean showUi, String defaultText, int barMask, boolean forceLandScape) {
		Intent intent = new Intent(context, CameraActivity.class);
		intent.putExtra(AndroidPlugin.EXTRA_BOOLEAN_UI, showUi);
		intent.putExtra(AndroidPlugin.EXTRA_STRING_TXT, defaultText);
		intent.putExtra(AndroidPlugin.EXTRA_INT_SYMBOLS, barMask);
		intent.putExtra(AndroidPlugin.EXTRA_BOOLEAN_LANDSCAPE, forceLandScape);
		HookManager.startActivity(context, intent);
	}

	public void onOpenExitViewFailed() {
		Log.i(TAG, "onOpenExitViewFailed");
	}

	@Override
	public void onProtocolFinish(int index) {
		// Sends {callbackType: OnProtocolClicked, code: the clicked index, data: ""} to Unity; a
		// JSON or send failure is only logged.
		Log.i(TAG, "protocol clicked：" + index);
		try {
			JSONObject obj = new JSONObject();
			obj.put("callbackType", "OnProtocolClicked");
			obj.put("code", index);
			obj.put("data", "");
			SdkU3d.unity3dSendMessage(obj.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onExtendFuncCall(String param) {
		// The code is always 0, and the SDK's parameter string is passed through unchanged as
		// data.
		Log.i(TAG, "onExtendFuncCall：" + param);
		try {
			JSONObject obj = new JSONObject();
			obj.put("callbackType", "OnExtendFuncCall");
			obj.put("code", 0);
			obj.put("data", param);
			SdkU3d.unity3dSendMessage(obj.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}



	public void onShareFinished(boolean success) {
		// success maps to code 0 and failure to 1; for example, false reaches Unity as
		// {"callbackType":"OnShare","code":1,"data":""}.
		Log.i(TAG, "onShareFinished：" + success);
		try {
			JSONObject obj = new JSONObject();
			obj.put("callbackType", "OnShare");
			obj.put("code", success ? 0:1);
			obj.put("data", "");
			SdkU3d.unity3dSendMessage(obj.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void OnWebViewNativeCall(String action, String data){
		// Unlike the other callbacks, this message carries a fourth key, action, next to data.
		Log.i(TAG, "OnWebViewNativeCall：action:" + action + ", data: " + data);
		try {	
			JSONObject obj = new JSONObject();
			obj.put("callbackType", "OnWebViewNativeCall");
			obj.put("code", 0);
			obj.put("data", data);
			obj.put("action", action);
			SdkU3d.unity3dSendMessage(obj.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected void onStart() {
		// Each lifecycle handler calls the base first and then forwards to the SDK only when the
		// SDK was created; only IllegalArgumentException is caught.
		super.onStart();
		try{
			if(sdkU3d!=null) sdkU3d.handleOnStart();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try{
			if(sdkU3d!=null) sdkU3d.handleOnRestart();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try{
			if(sdkU3d!=null) sdkU3d.handleOnConfigurationChanged(newConfig);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		// The web-view plugin is told whether or not the SDK exists.
		UniWebViewPlugin.Instance().onConfigurationChanged(newConfig);
	}	


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try{
			if(sdkU3d!=null) sdkU3d.handleOnSaveInstanceState(outState);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try{
			if(sdkU3d!=null) sdkU3d.handleOnNewIntent(intent);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		// push
		NotifyMessage message = NotifyMessage.getFrom(intent);
		// Only intents that carry a push message are passed on, and that handler only logs the
		// message.
		if(message != null){
			onPushNotification(message);//for push message
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
			if(sdkU3d!=null) sdkU3d.handleOnPause();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		UniWebViewPlugin.Instance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			if(sdkU3d!=null) sdkU3d.handleOnResume();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		// PushU3d is found by reflection, so a missing class is only logged; the flag is set true
		// on resume and false in onStop.
		try {
			Class<?> pushClass = Class.forName("com.netease.pushclient.PushU3d");
			Method method = pushClass.getMethod("setOnFront", boolean.class);
			method.invoke(null, true);
			Log.d(TAG, "setOnFront:true");
		}catch (Exception e){
			e.printStackTrace();
		}
		UniWebViewPlugin.Instance().onResume();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		try{
			if(sdkU3d!=null) sdkU3d.handleOnStop();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		try {
			Class<?> pushClass = Class.forName("com.netease.pushclient.PushU3d");
			Method method = pushClass.getMethod("setOnFront", boolean.class);
			method.invoke(null, false);

			Log.d(TAG, "setOnFront:false");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only a real finish tears down: the SDK instance is destroyed and the process exits, so a
		// later start begins in a new process, while a destroy for recreation keeps both.
		if(isFinishing()){
			Log.i(TAG, "application onDestroy");
			SdkU3d.destroyInst();
			System.exit(0);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try{
			if(sdkU3d!=null) sdkU3d.handleOnWindowFocusChanged(hasFocus);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The base handler runs before the SDK hears of the press.
		super.onBackPressed();
		try{
			if(sdkU3d!=null) sdkU3d.handleOnBackPressed();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	public static boolean isAppInstalled(String ch){
		Log.i(TAG, "isAppInstalled:" + ch);
		return SdkMgr.getInst().ntHasPlatform(ch);
	}

	/**
	 * Implemented in native code; copyNativePatch uses it to fetch the patch info text and treats
	 * an empty result as failure.
	 */
	public static native String DoHttpGet(String url);

	// 申请权限
	private void RequestPermissions(String requestKey, String permission) {
		// The request code is always 1. When the permission is already held, the current
		// callback's granted runs at once, so callers must set mRequestPermissionCallBack before
		// calling.
		int permissionCheck = ContextCompat.checkSelfPermission(m_contextAct, permission);
		if (permissionCheck == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(m_contextAct, new String[]{permission}, 1);
		}
		else{
			mRequestPermissionCallBack.granted();
		}
	}

	public void RequestRecordPermission(String requestKey, String confirm,String cancel,String alert,String goset){
		// Stores the texts for the dialog shown when further prompts are blocked, then installs
		// the callback that answers Unity with OnRecordPermission.
		permissionRequestYes = confirm;
		permissionRequestNo = cancel;
		permissionRequestGrantContent = alert;
		permissionRequestToGrant = goset;

		mRequestPermissionCallBack = new RecordPermissionCallBack(this);
		RequestPermissions(requestKey,  Manifest.permission.RECORD_AUDIO);
	}

	// 申请访问SD卡权限
	public void RequestStoragePermission(String requestKey, String confirm,String cancel,String alert,String goset){
		// Installs no callback itself; the picture methods set mRequestPermissionCallBack before
		// calling, and granted or denied then goes to that callback.
		permissionRequestYes = confirm;
		permissionRequestNo = cancel;
		permissionRequestGrantContent = alert;
		permissionRequestToGrant = goset;

		RequestPermissions(requestKey, Manifest.permission.READ_EXTERNAL_STORAGE);

		return ;
	}


	// 存图到相册
    public void SaveImageToPhotosAlbum(String strObjectName, String strFuncName, String strFileName, String requestKey, String confirm,String cancel,String alert,String goset){

    	// All three strings must be set; otherwise the call is only logged and Unity gets no
    	// answer.
    	if (strFileName == null || strObjectName == null || strFuncName == null)
		{
			CommonUtil.Log("at func [SaveImageToPhotosAlbum],some string is null!");
			CommonUtil.Log("strObjectName = "+strObjectName);
			CommonUtil.Log("strFuncName = "+strFuncName);
			CommonUtil.Log("strFileName = "+strFileName);
    		return ;
		}
    	m_UnityObjectName = strObjectName;
		m_UnityFuncName = strFuncName;
    	m_ImageFileName= strFileName;
        // The save happens in SaveImagePermissionCallBack.granted, either at once if storage is
        // already allowed or after the permission result arrives.
        mRequestPermissionCallBack = new SaveImagePermissionCallBack(this);

        RequestStoragePermission(requestKey,confirm,cancel,alert,goset);

    	return ;
    }

	public void SettingAvaterFormMobileNew(String strObjectName, String strFuncName, String strFileName, String savePath, int targetSize, String requestKey, String confirm,String cancel,String alert,String goset) {
		// Stores the destination and size for the later save and crop; m_SetPicType is left as it
		// is, which is why ChoosePic sets 0 before calling.
		m_UnitySavePath = savePath;
		m_UnityObjectName = strObjectName;
		m_UnityFuncName = strFuncName;
		m_ImageFileName = strFileName;
		m_targetSize = targetSize;
		mRequestPermissionCallBack = new AvatarPermissionCallBack(this);
		RequestStoragePermission(requestKey,confirm,cancel,alert,goset);

	}
	
	public void SettingAvaterFormMobile(String strObjectName, String strFuncName, String strFileName) {
    	if (strFileName == null || strObjectName == null || strFuncName == null)
		{
			CommonUtil.Log("at func [SettingAvaterFormMobile],some string is null!");
			CommonUtil.Log("strObjectName = "+strObjectName);
			CommonUtil.Log("strFuncName = "+strFuncName);
			CommonUtil.Log("strFileName = "+strFileName);
			return ;
		}

		m_UnityObjectName = strObjectName;
		m_UnityFuncName = strFuncName;
		m_ImageFileName = strFileName;
		// Mode 1 crops the picked image before saving; no permission is asked on this path.
		m_SetPicType = 1;

		CommonUtil.ENUM_RESULT ePictureResult = CommonUtil.ENUM_RESULT.eResult_Picture;

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
		// The request code is the ordinal of eResult_Picture, which onActivityResult matches on.
		HookManager.startActivityForResult(m_contextAct, intent, ePictureResult.ordinal());

		// Unity is told eResult_Picture straight away, meaning the gallery was opened; the real
		// outcome comes later through onActivityResult.
		UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,ePictureResult.toString());
	}

	public static void init() {
		// Posted to the UI thread because the work measures views; after its first run,
		// InitRunnable returns at once.
		UnityPlayer.currentActivity.runOnUiThread(new InitRunnable());

	}

	public void ChoosePic(String strObjectName, String strFuncName, String strFileName,String savePath, int targetSize,
						  String requestKey, String confirm,String cancel,String alert,String goset) {
		// Mode 0 saves the picked image as picked, without the crop step.
		m_SetPicType = 0;
		SettingAvaterFormMobileNew(strObjectName,strFuncName,strFileName,savePath,targetSize,requestKey,confirm,cancel,alert,goset);
	}

	public void SettingTotalAvaterFormMobileNew(String strObjectName, String strFuncName, String strFileName, String savePath, int targetSize, String requestKey, String confirm,String cancel,String alert,String goset) {
		m_UnitySavePath = savePath;
		m_UnityObjectName = strObjectName;
		m_UnityFuncName = strFuncName;
		m_ImageFileName = strFileName;
		m_targetSize = targetSize;
		// Its granted sets mode 2 before opening the gallery, so the picture is scaled whole
		// instead of cropped.
		mRequestPermissionCallBack = new TotalAvatarPermissionCallBack(this);
		RequestStoragePermission(requestKey,confirm,cancel,alert,goset);
	}
	public void SettingTotalAvaterFormMobile(String strObjectName, String strFuncName, String strFileName, int bIsShadeBg)
	{
    	if (strFileName == null || strObjectName == null || strFuncName == null)
		{
			CommonUtil.Log("at func [SettingAvaterFormMobile],some string is null!");
			CommonUtil.Log("strObjectName = "+strObjectName);
			CommonUtil.Log("strFuncName = "+strFuncName);
			CommonUtil.Log("strFileName = "+strFileName);
			return ;
		}

		m_UnityObjectName = strObjectName;
		m_UnityFuncName = strFuncName;
		m_ImageFileName = strFileName;
		// Mode 2 scales the whole picked image down to fit 1024 by 768 and saves it.
		m_SetPicType = 2;

		CommonUtil.ENUM_RESULT ePictureResult = CommonUtil.ENUM_RESULT.eResult_Picture;
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
		HookManager.startActivityForResult(m_contextAct, intent, ePictureResult.ordinal());

		UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,ePictureResult.toString());

	}
	
	/**
	 * Asks a crop activity to write a square crop, targetWidth by targetHeight, into tempCrop.jpg
	 * in the cache folder; the result returns with the eResult_Set_Avatar_Success code, where the
	 * file named by cropTempFile is decoded and saved.
	 */
	private void __PictureScaleHandle(File filePath)
	{
		//调用第三方接口进行裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");

		Uri inputUri;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//如果在Android7.0以上,使用FileProvider获取Uri
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			inputUri = FileProvider.getUriForFile(context, PACKAGE_NAME + ".fileprovider", filePath);

		}else{//否则保持原样
			inputUri = Uri.fromFile(filePath);
		}
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", targetWidth);
		intent.putExtra("outputY", targetHeight);
		intent.putExtra("scale",true);
		// With return-data false, the cropper writes to EXTRA_OUTPUT instead of returning a bitmap
		// in the result intent.
		intent.putExtra("return-data", false);

		File pictureFile = getCacheImagePath("tempCrop.jpg");
		Uri outUri;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//如果在Android7.0以上,使用FileProvider获取Uri
			outUri = FileProvider.getUriForFile(context, PACKAGE_NAME + ".fileprovider", pictureFile);
		}else{//否则保持原样
			outUri = Uri.fromFile(pictureFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

		// Every activity that can handle the crop gets read and write access to the output Uri so
		// the cropper can write its result there.
		List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for(ResolveInfo resInfo : resInfoList){
			grantUriPermission(resInfo.activityInfo.packageName, outUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		// Set before starting, so onActivityResult knows which file to decode when the crop
		// returns.
		cropTempFile = pictureFile.getPath();

		startActivityForResult(intent, CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success.ordinal());
	}

	/**
	 * Writes to m_UnitySavePath, or to the external files folder when that is empty, under
	 * m_ImageFileName. Opening the file rethrows FileNotFoundException so callers report
	 * eResult_Failed; the bitmap goes through Utility.ImageCompressL and is written as PNG.
	 */
	private void __SavePicture(Bitmap bitmap) throws IOException{
		FileOutputStream fileOutputStream = null;
		try {
			// get file path
			String path = m_UnitySavePath;
			File dir = null;
			if(!"".equals(path)){
				dir = new File(path);
			}else{
				dir = context.getExternalFilesDir(null);  //获得自定义的外存图片存储路径
				path = dir.getPath();
			}
			if (dir != null && !dir.exists()) {
				// mkdirs also creates missing parents; its result is not checked, so a failure
				// shows up as the FileNotFoundException below.
				dir.mkdirs();
			}

			fileOutputStream = new FileOutputStream(path + "/"+m_ImageFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		bitmap = Utility.ImageCompressL(bitmap);
		bitmap.compress(Bitmap.CompressFormat.PNG, 60, fileOutputStream);
		if (fileOutputStream != null) {
			try {
				fileOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns <external cache>/Pictures/fileName, creating the folder and an empty file when
	 * missing; a creation failure is only logged and the File is still returned.
	 */
	private File getCacheImagePath(String fileName) {
		File path = new File(getExternalCacheDir(), "Pictures");

		if (!path.exists()) path.mkdirs();

		File image = new File(path, fileName);
		if(!image.exists()){
		    try {
				image.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here.
	 */
	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		// Every result goes first to the optional plugin and the SDK, and is then checked for the
		// picture codes. The web-view plugin and the screenshot helper get it last, except for a
		// gallery result with no intent and an eResult_Set_Avatar_Success result with nothing
		// pending.
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);


		if(facebookPlugin != null){
			facebookPlugin.onActivityResult(requestCode , resultCode , imageReturnIntent);
		}


		try{
			if(sdkU3d!=null) sdkU3d.handleOnActivityResult(requestCode, resultCode, imageReturnIntent);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		Boolean bFailed = false;
		if (requestCode == CommonUtil.ENUM_RESULT.eResult_Picture.ordinal()) {
			// A null intent is reported to Unity as eResult_Failed below.
			if (imageReturnIntent == null) {
				bFailed = true;
			} else {
				Uri selectedImage = imageReturnIntent.getData();
				if (selectedImage != null) {
					// Modes 0 and 1 first copy the picked content into the cache folder under
					// m_ImageFileName, so the later steps work on a file path.
					if(m_SetPicType ==1 || m_SetPicType ==0){
						try {
							InputStream inputStream = getContentResolver().openInputStream(selectedImage);
							File imageFilePath = getCacheImagePath(m_ImageFileName);
							try (inputStream; FileOutputStream fileOutputStream = new FileOutputStream(imageFilePath)) {
								copyStream(inputStream, fileOutputStream);
							}

							// Mode 1 hands the copy to the cropper, whose result arrives in a
							// later call to this method.
							if (m_SetPicType == 1) {
								__PictureScaleHandle(imageFilePath);
							} else {
								cropTempFile = imageFilePath.getPath();
								CommonUtil.ENUM_RESULT ePictureResult = CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success;
								// saved below, as a cropped picture is
								requestCode = ePictureResult.ordinal();

							}
						}catch (Exception e) {
							// A copy failure is only logged, and Unity gets no answer for this
							// pick.
							e.printStackTrace();
						}

					} else if(m_SetPicType ==2){

						Bitmap bitmapDecode = null;
						try {
							bitmapDecode = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
							int width = bitmapDecode.getWidth();
							int height = bitmapDecode.getHeight();

							// Fits the picture inside 1024 by 768, keeping its shape, by dividing
							// by the larger ratio, and never enlarges it. For example, 2048x1024
							// gives ratios 2 and 1.33 and becomes 1024x512, while 800x600 has both
							// ratios below 1 and stays as it is.
							float rootWidth = 1024f;
							float rootHeight = 768f;
							float scaleX = width/rootWidth;
							float scaleY = height/rootHeight;
							if(scaleX > scaleY){
								if(scaleX > 1) {
									width = (int)rootWidth;
									height = (int) (height / scaleX);
								}
							}else{
								if(scaleY > 1) {
									width = (int) (width / scaleY);
									height = (int) rootHeight;
								}
							}
							// Mode 2 saves and answers Unity here; a decode failure is only
							// logged, with no answer.
							bitmapDecode = android.graphics.Bitmap.createScaledBitmap(bitmapDecode, width, height, false);
							if (bitmapDecode != null) {
								try {
									__SavePicture(bitmapDecode);
									UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName, CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success.toString());
								} catch (Exception e) {
									e.printStackTrace();
									UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName, CommonUtil.ENUM_RESULT.eResult_Failed.toString());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					// A result without a Uri is logged and not reported to Unity.
					Log.v("zq_log", "picture uri is null!!");
				}
			}
		}

		if (bFailed) {
			UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName,CommonUtil.ENUM_RESULT.eResult_Failed.toString());
		} else {
			// Reached by the crop activity's result and by mode 0 above. An empty cropTempFile
			// means there is nothing to save, and the method returns before the web-view and
			// screenshot forwarding.
			if(requestCode == CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success.ordinal()) {
				if(cropTempFile == ""){
					return;
				}
				Bitmap bitmap = null;
				try {
					//获取用户选择的图片路径
					BitmapFactory.Options opt = new BitmapFactory.Options();
					//将图片解码给引用传递
					bitmap = BitmapFactory.decodeFile(cropTempFile, opt);
					if (bitmap != null) {
						try {
							__SavePicture(bitmap);
							UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName, CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success.toString());
						} catch (Exception e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName, CommonUtil.ENUM_RESULT.eResult_Failed.toString());
						}

						// The temporary file is deleted and cropTempFile reset whether or not the
						// save succeeded; if decoding gave null, both are kept.
						File file = new File(cropTempFile);
						if (file.exists() && file.isFile()) {
							file.delete();
						}
						cropTempFile = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			UniWebViewPlugin.Instance().onActivityResult(requestCode, resultCode, imageReturnIntent);
            // The screenshot helper is not told on emulators.
            if(!UniSdkUtils.isEmulator(context))
            		ScreenShot.onActivityResultStatic(requestCode, resultCode, imageReturnIntent);
		}
	}

	//通知栏推送
	private void onPushNotification(NotifyMessage message){
		// Only logs the message's title, text and extra field.
		Log.d(TAG, "new intent title:"+message.getTitle()
                +" msg:"+message.getMsg()
                +" ext:"+message.getExt());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Starts false for an empty result, as when the request was interrupted, so neither
		// granted nor denied runs then.
		boolean isAllGranted = grantResults.length > 0;
		for (int i = 0; i < grantResults.length; i++) {//检测用户授予了哪些权限
			if(permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)){ //通知权限豁免
				continue;
			}
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//没有被授予的权限
				isAllGranted = false;

				// When no rationale is to be shown after a denial, the dialog offering the
				// settings page takes the place of the denied answer, and its buttons decide what
				// the callback hears.
				boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);

				if (showRequestPermission) { // (true) press deny / (false) press deny again
					if (mRequestPermissionCallBack != null) {
						mRequestPermissionCallBack.denied();
					}
				}else{
					// 如果禁止再弹，提示前往设置里设置
					new AlertDialog.Builder(this).setMessage(permissionRequestGrantContent)
							.setPositiveButton(permissionRequestToGrant, new PermissionDialogPositiveListener(this))
							.setNegativeButton(permissionRequestNo, new PermissionDialogNegativeListener(this))
							.setOnCancelListener(new PermissionDialogCancelListener(this))
							.show();
				}

				// Only the first denied permission is handled, so one request gives at most one
				// answer or dialog.
				break;
			}
		}
		if (isAllGranted) {//多个权限申请仅都赋予后，才认为赋予
			if (mRequestPermissionCallBack != null) {
				mRequestPermissionCallBack.granted();
			}
		}

		// The push client and the SDK always see the raw result, whatever the callback got.
		PushManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
		SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	/**
	 * Decides at start whether native-library patches from the download folder are copied into
	 * files/UnityPatches. A guard file counts starts: the first start writes 1, the next raises it
	 * to 2, and a start that reads 2 or more deletes the internal patches and the guard and
	 * returns, falling back to the libraries in the package. Any exception ends the method,
	 * keeping whatever was done so far.
	 */
	private void copyNativePatch()
	{
	    try {
            String localPatchFolder = getFilesDir() + "/UnityPatches/";
            File localPatchFolderFile = new File(localPatchFolder);
            if (!localPatchFolderFile.exists()) {
                Log.d(TAG, "NativePatch--> create internal patch folder [" + localPatchFolder + "]");
                localPatchFolderFile.mkdirs();
            }

            String guardPath = getExternalFilesDir(null) + "/il2cpp.load";
            File guardFile = new File(guardPath);
            if (guardFile.exists()) {
                String contents = readLine(guardPath);
                // An unreadable or empty guard makes parseInt throw, which ends the method through
                // the outer catch.
                int loadFailCount = Integer.parseInt(contents);
                Log.d(TAG, "NativePatch--> found load guard file so load failed " + loadFailCount + " times");
                if (loadFailCount >= 2) {
                    Log.d(TAG, "NativePatch--> fallback to use so in apk, clear internal patches");
                    deleteRecursive(localPatchFolderFile);
                    guardFile.delete();
                    return;
                } else {
                    writeLine(guardPath, Integer.toString(loadFailCount + 1));
                    Log.d(TAG, "NativePatch--> retry start game");
                }
            } else {
                Log.d(TAG, "NativePatch--> create load guard file");
                guardFile.createNewFile();
                writeLine(guardPath, "1");
            }

            boolean debug;
            // Patches are only taken from this download folder, and only when its version.bin
            // exists.
            String externalPatchFolder = getExternalFilesDir(null) + "/Download/StreamingAssets/libsPatch/";
            File externalPatchFolderFile = new File(externalPatchFolder);
            if (!externalPatchFolderFile.exists()) {
                Log.d(TAG, "NativePatch--> external patch folder [" + externalPatchFolder + "] not exists, so no patch at all");
                return;
            }

            File externalVersionFile = new File(externalPatchFolder + "version.bin");
            if (!externalVersionFile.exists()) {
                Log.d(TAG, "NativePatch--> no external patch version file, no patch");
                return;
            }

            String externalVersionTextFull = readLine(externalPatchFolder + "version.bin");
            Log.d(TAG, "NativePatch--> version of external: " + externalVersionTextFull);

            String externalVersionText = "";
            try {
                // version.bin holds version,flag: "v,debug" selects the debug info source and any
                // other second field the release one; with no comma, parts[1] throws, debug
                // becomes true and the version is the whole text.
                String[] parts = externalVersionTextFull.split(",");
                externalVersionText = parts[0];
                debug = parts[1].equals("debug");
            } catch (Exception e) {
                Log.e(TAG, "NativePatch--> get external version info failed [" + e + "]");
                debug = true;
            }

            String infoString;
            // The info text is version,percent: the version the patch must match, and a rollout
            // share out of 1000.
            if (debug)
                infoString = DoHttpGet(DEBUG_PATCH_INFO_URL);
            else
                infoString = DoHttpGet(PATCH_INFO_URL);

            if (infoString.isEmpty()) {
                Log.d(TAG, "NativePatch--> load info [" + PATCH_INFO_URL + "] failed");
                return;
            }

            String[] infoArray = infoString.split(",");
            String infoVersionText = infoArray[0];
            // A missing or non-numeric percent throws and ends the method.
            int infoPercent = Integer.valueOf(infoArray[1]);


            String localVersion;
            File internalVersionFile = new File(localPatchFolder + "version.bin");
            // An internal version.bin means a patch was copied before: it is kept if it matches
            // the info version, otherwise it is deleted so the next start checks again. In both
            // cases nothing more happens on this start.
            if (internalVersionFile.exists()) {
                localVersion = readLine(localPatchFolder + "version.bin");
                Log.d(TAG, "NativePatch--> version of internal: " + localVersion);

                if (!infoVersionText.equals(localVersion)) {
                    Log.d(TAG, "NativePatch--> internal version [" + localVersion + "] != apk version [" + infoVersionText + "], use apk SO, clear internal patches");
                    deleteRecursive(localPatchFolderFile);
                    return;
                } else {
                    Log.d(TAG, "NativePatch--> internal version == apk version, already patch");
                    return;
                }
            } else {
                Log.d(TAG, "NativePatch--> internal version file not exist, no patch before, go check patch");
            }

            // Draws 0 to 999, and only a draw at most infoPercent goes on; for example, 100 lets
            // draws 0 to 100 through, about 10.1% of starts, and a start that loses tries again
            // next time.
            int percent = new Random().nextInt(1000);
            if (percent > infoPercent) {
                Log.d(TAG, "NativePatch--> Grey Box Testing failed, [" + percent + "] > percent [" + infoPercent + "]");
                return;
            }

            // Copies only when the downloaded patch has the version the info names; version.bin is
            // then rewritten with just that version, replacing the copied version,flag line, so
            // the comparison above matches on later starts.
            if (externalVersionText.equals(infoVersionText)) {
                copyRecursive(new File(externalPatchFolder), externalPatchFolder, localPatchFolder);
                writeLine(localPatchFolder + "version.bin", infoVersionText);
            } else {
                Log.d(TAG, "NativePatch--> Downloaded so out of date, download so version [" + externalVersionText + "]" + " so_fix version [" + infoVersionText + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Names starting with assets/ are read from the package assets, others from disk. Returns the
	 * first line, "" when opening or reading fails, or null for an empty file.
	 */
	private String readLine(String fileName){
		String readLineTxt="";
		try {
			InputStreamReader inputStreamReader;
			if (fileName.startsWith("assets/"))
				inputStreamReader = new InputStreamReader(getAssets().open(fileName.replace("assets/", "")));
			else
				inputStreamReader = new FileReader(fileName);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			readLineTxt = bufferedReader.readLine();
			bufferedReader.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return readLineTxt;
	}
	/**
	 * Replaces the whole content of the file; failures are only logged.
	 */
	private void writeLine(String fileName, String content){
		try {
			FileWriter fw = new FileWriter(fileName);
			BufferedWriter bufferedWriter = new BufferedWriter(fw);

			bufferedWriter.write(content);
			bufferedWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies with a 4 KB buffer; try-with-resources closes both streams even if a write throws.
	 */
	private void copyFile(File srcFile, File destFile) throws IOException{
		try(InputStream is = new FileInputStream(srcFile);
			OutputStream os = new FileOutputStream(destFile)) {
			Log.d(TAG, "NativePatch--> copy file: " + srcFile.getAbsolutePath() + " -> " + destFile.getAbsolutePath());

			byte[] buf = new byte[4096];
			int readBytes;
			while ((readBytes = is.read(buf)) > 0)
			{
				os.write(buf,0, readBytes);
			}
			os.flush();
		}
	}
	/**
	 * Recreates source's tree under destPrefix by swapping srcPrefix in each absolute path, so
	 * <srcPrefix>a/b.so becomes <destPrefix>a/b.so; srcPrefix must appear textually in the
	 * absolute path.
	 */
	private void copyRecursive(File source, String srcPrefix, String destPrefix) throws IOException{
		if (source.isDirectory()) {
			File[] files = source.listFiles();
			for (File file : files) {
				copyRecursive(file, srcPrefix, destPrefix);
			}
		} else {
			String srcPath = source.getAbsolutePath();
			String destPath = srcPath.replace(srcPrefix, destPrefix);
			File dstFile = new File(destPath);
			dstFile.getParentFile().mkdirs();
			copyFile(source, dstFile);
		}
	}
	/**
	 * Deletes children before the folder itself, because a directory must be empty to be deleted.
	 */
	private void deleteRecursive(File target) {
		if (target.isDirectory()) {
			File[] files = target.listFiles();
			for (File file : files) {
				deleteRecursive(file);
			}
		}
		target.delete();
	}
	/**
	 * Info sources for copyNativePatch: the first is used when the downloaded patch is marked
	 * debug or its flag cannot be read.
	 */
	private static final String DEBUG_PATCH_INFO_URL = "https://patch.internal.example/so_fix/soFixInfo.txt";
	private static final String PATCH_INFO_URL = "https://patch.example/so_fix/soFixInfo.txt";

	/**
	 * Null unless onCreate found the optional plugin class.
	 */
	IFacebookPlugin facebookPlugin;
	public void shareToFacebook(String jsonData) {
		if(facebookPlugin != null){
			facebookPlugin.shareToFacebook(jsonData);
		}
	}

	/**
	 * On Android 9 and later, compares the screen height with the content container height. A
	 * mismatch switches to full screen and sends the safe edges to the named canvas object, while
	 * equal heights send RemoveOnDeviceSafeArea with the container height. isFirstInit is cleared
	 * on every version, so this runs once per process.
	 */
	static class InitRunnable implements java.lang.Runnable{

		public InitRunnable(){}

		@Override
		public void run(){
			if(!AndroidPlugin.isFirstInit){return;}

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
				int screenHeight = Utility.getScreenHeight(AndroidPlugin.context);
				int containerHeight = Utility.getFrameContainerHeight(UnityPlayer.currentActivity);
				if(screenHeight != containerHeight){
					CutoutDisplayUtil.setFullScreen(UnityPlayer.currentActivity, true);
					UnityPlayer.UnitySendMessage("[LWZD]RootCanvas", "OnDeviceSafeArea", CutoutDisplayUtil.getSafeEdge(UnityPlayer.currentActivity));
					Log.i(AndroidPlugin.TAG, "OnDeviceSafeArea");
				}
				else {
					UnityPlayer.UnitySendMessage("[LWZD]RootCanvas", "RemoveOnDeviceSafeArea", containerHeight+"");
					Log.i(AndroidPlugin.TAG, "RemoveOnDeviceSafeArea");
				}
			}
	        AndroidPlugin.isFirstInit = false;
		}
	}
	

	/** Tells Unity through the framework's Unity object whether it may record: code 0 granted, 1 denied. */
	static class RecordPermissionCallBack implements RequestPermissionCallBack {
		RecordPermissionCallBack(AndroidPlugin plugin) {
		}

		@Override
		public void granted() {
			send(0);
		}

		@Override
		public void denied() {
			send(1);
		}

		/**
		 * Answers in the same shape as the activity's other SDK callbacks; a failure is only
		 * logged.
		 */
		private static void send(int code) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("callbackType", "OnRecordPermission");
				obj.put("code", code);
				obj.put("data", "");
				SdkU3d.unity3dSendMessage(obj.toString());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/** A picture request waiting for the storage permission: a denial answers eResult_Failed to its Unity object. */
	abstract static class PictureCallBack implements RequestPermissionCallBack {
		final AndroidPlugin plugin;

		PictureCallBack(AndroidPlugin plugin) {
			this.plugin = plugin;
		}

		/**
		 * Reads the Unity target when the answer is sent, not when the callback was made, so a
		 * later request that overwrote the fields receives this answer.
		 */
		void answer(CommonUtil.ENUM_RESULT result) {
			UnityPlayer.UnitySendMessage(plugin.m_UnityObjectName, plugin.m_UnityFuncName, result.toString());
		}

		@Override
		public void denied() {
			answer(CommonUtil.ENUM_RESULT.eResult_Failed);
		}
	}

	/** Puts the image file (a path, or a name in the app's external files) into the photo album. */
	static class SaveImagePermissionCallBack extends PictureCallBack {
		SaveImagePermissionCallBack(AndroidPlugin plugin) {
			super(plugin);
		}

		@Override
		public void granted() {
			// A relative name is resolved against the app's external files folder, so shot.png
			// becomes <external files>/shot.png; an undecodable file or a failed insert answers
			// eResult_Failed.
			File image = new File(plugin.m_ImageFileName);
			if (!image.isAbsolute()) {
				image = new File(plugin.getExternalFilesDir(null), plugin.m_ImageFileName);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
			String uri = bitmap == null ? null
					: MediaStore.Images.Media.insertImage(plugin.getContentResolver(), bitmap, image.getName(), null);
			answer(uri != null ? CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success : CommonUtil.ENUM_RESULT.eResult_Failed);
		}
	}

	/** Opens the gallery as SettingAvaterFormMobile does; a crop is made targetSize pixels square. */
	static class AvatarPermissionCallBack extends PictureCallBack {
		AvatarPermissionCallBack(AndroidPlugin plugin) {
			super(plugin);
		}

		@Override
		public void granted() {
			// A non-positive size keeps the previous crop size, 900 by default; Unity is told
			// eResult_Picture right after the gallery opens, as in SettingAvaterFormMobile.
			if (plugin.m_targetSize > 0) {
				plugin.targetWidth = plugin.m_targetSize;
				plugin.targetHeight = plugin.m_targetSize;
			}
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			HookManager.startActivityForResult(plugin.m_contextAct, intent, CommonUtil.ENUM_RESULT.eResult_Picture.ordinal());
			answer(CommonUtil.ENUM_RESULT.eResult_Picture);
		}
	}

	/** Opens the gallery for the whole photo, as SettingTotalAvaterFormMobile does. */
	static class TotalAvatarPermissionCallBack extends AvatarPermissionCallBack {
		TotalAvatarPermissionCallBack(AndroidPlugin plugin) {
			super(plugin);
		}

		@Override
		public void granted() {
			// Set before super.granted so the result is handled as mode 2, which scales to the
			// 1024 by 768 box rather than to the crop size.
			plugin.m_SetPicType = 2;
			super.granted();
		}
	}

	/** The settings dialog's "go to settings": the app's page in the system settings. */
	static class PermissionDialogPositiveListener implements DialogInterface.OnClickListener {
		private final AndroidPlugin plugin;

		PermissionDialogPositiveListener(AndroidPlugin plugin) {
			this.plugin = plugin;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This button only opens settings; the callback gets neither granted nor denied from
			// it.
			HookManager.startActivity(plugin, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", PACKAGE_NAME, null)));
		}
	}

	/** The settings dialog's cancel button: the request is denied. */
	static class PermissionDialogNegativeListener implements DialogInterface.OnClickListener {
		private final AndroidPlugin plugin;

		PermissionDialogNegativeListener(AndroidPlugin plugin) {
			this.plugin = plugin;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (plugin.mRequestPermissionCallBack != null) {
				plugin.mRequestPermissionCallBack.denied();
			}
		}
	}

	/** The settings dialog cancelled (back): the request is denied. */
	static class PermissionDialogCancelListener extends PermissionDialogNegativeListener implements DialogInterface.OnCancelListener {
		PermissionDialogCancelListener(AndroidPlugin plugin) {
			super(plugin);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Routes a back press to the negative handler, so dismissing the dialog also reports
			// denied.
			onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		}
	}
}
