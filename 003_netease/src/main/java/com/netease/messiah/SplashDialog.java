/*
 * Shows a full-screen splash dialog from static methods. The dialog cannot be dismissed by
 * touching outside it or by pressing back. It first tries an image or video named by config files
 * under the app's external files directory, and falls back to a bundled drawable. showSplash2
 * picks the source from orientation and logo mode, the _showSplash helpers decode and scale it and
 * record its size, and init builds and shows the dialog through Builder, which also captures the
 * patch text views. The dialog, its views and the last hint, progress and repair texts live in
 * static fields that every method shares. So showPatcherHint and showPatcherRepair only take
 * effect while a built splash exists, and onConfigurationChanged rebuilds the dialog and reapplies
 * those texts when the display size changes.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class SplashDialog extends Dialog {
    /**
     * Result of probing a patch file. The defaults (not a video, 0 by 0) are what
     * _fetchFileTypeStruct returns when the file cannot be opened as media or has no video track,
     * so such a file is treated as an image.
     */
    public static class FileTypeStruct
    {
        public boolean isVideo = false;
        public int  height = 0;
        public int  width = 0;
        /**
         * Takes width before height, the reverse of the field order, matching the argument order
         * in _fetchFileTypeStruct.
         */
        public void init(boolean _isVideo, int _width, int _height)
        {
            isVideo = _isVideo;
            height = _height;
            width = _width;
        }
    }

    /**
     * The dialog currently shown, or null. Set by init and cleared by removeSplash. A null value
     * makes onConfigurationChanged and postVideoRunnable return without doing anything.
     */
    private static SplashDialog  instance;

    private static ImageView mImageView = null;
    /**
     * Size of what is displayed: the scaled bitmap, or the video's metadata size.
     * onConfigurationChanged compares it with the real display size to decide whether to rebuild.
     */
    private static int mImageHeight = 0;
    private static int mImageWidth = 0;
    /**
     * Written by showSplash2 before any scaling. It routes _scaleSplashBmp and picks the 1080x1920
     * target in _scaleSplashBmp2.
     */
    private static boolean mIsPortrait = false;
    /**
     * This field and mPatchSplashRes record which source was shown: a drawable id with a null
     * path, or a patch path with id 0.
     */
    private static int mSplashRes = 0;
    private static String mPatchSplashRes = null;
    /**
     * True while a patch file is being shown. It must be set before _scaleSplashBmp runs, because
     * it switches scaling to the crop-based variant.
     */
    private static boolean mIsPatchRes = false;
    private static boolean mIsLogo = false;
    private static boolean mIsVideo = false;
    private static VideoView mVideoView = null;
    /**
     * These three views exist only in the non-logo layout. removeSplash nulls them, and
     * showPatcherHint and showPatcherRepair skip their work while they are null.
     */
    private static TextView  mPatchtip = null;
    private static TextView  mPatchprogress = null;
    private static TextView  mPatchrepair = null;
    /**
     * Last texts actually shown. removeSplash does not clear them, so onConfigurationChanged can
     * reapply them to the rebuilt views.
     */
    private static String mProgress = null;
    private static String mHint = null;
    private static String  mRepairTip = null;

    /**
     * Path relative to the external files directory. Its first line is a JSON object whose
     * splash_portrait value names the portrait splash file.
     */
    public static final String splashJsonConfPath = "LocalData/Patch/UIScript/splash.json";
    /**
     * Plain-text config whose first line is taken as the landscape splash path, relative to the
     * external files directory.
     */
    public static final String splashConf = "LocalData/Patch/UIScript/splash";
    /**
     * Used when the portrait JSON is missing or unreadable, and when it lacks the splash_portrait
     * key.
     */
    public static final String defaultSplashPortrait = "LocalData/Patch/UIScript/splash_portrait.jpeg";
    /**
     * Used when the landscape config file cannot be opened.
     */
    public static final String defaultSplashVideo = "LocalData/Patch/UIScript/spash.mp4";

    public SplashDialog(Context context, int theme) {
        super(context, theme);
    }

    public SplashDialog(Context context) {
        super(context);
    }

    /**
     * Call after a configuration change. It does nothing when no splash is shown or when the real
     * pixel size still equals the stored image size.
     */
    public static void onConfigurationChanged(Activity appActivity) {
        if (null == instance) {
            return;
        }
        WindowManager mgr = appActivity.getWindowManager();
        //获得真实物理像素
        Display display = mgr.getDefaultDisplay();
        Point p = new Point();
        display.getRealSize(p);
        int realWidth = p.x;
        int realHeight = p.y;
        if (realWidth != mImageWidth || realHeight != mImageHeight) {
            // The old dialog must be dismissed and its views released first, because showSplash2
            // creates a new dialog and new text views.
            removeSplash();
            showSplash2(appActivity, mIsLogo);
            // The hint is restored only after showSplash2 has rebuilt mPatchtip and
            // mPatchprogress. Before that the views are null and the call would return at once.
            if (mProgress != null && mHint != null)
            {
                showPatcherHint(mHint, mProgress);
            }
            if (mRepairTip != null)
            {
                showPatcherRepair(mRepairTip);
            }
        }
    }

    /**
     * Non-patch landscape images are scaled to cover the screen without cropping. Patch images and
     * portrait mode go to _scaleSplashBmp2 instead.
     */
    private static Bitmap _scaleSplashBmp(Activity appActivity, Bitmap bitmap)
    {
        if (mIsPatchRes || mIsPortrait)
        {
            return _scaleSplashBmp2(appActivity, bitmap);
        }

        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();


            WindowManager mgr = appActivity.getWindowManager();
            //获得真实物理像素
            Display display = mgr.getDefaultDisplay();
            Point p = new Point();
            display.getRealSize(p);

            int realWidth = p.x;
            int realHeight = p.y;

            float scaleHeight = realHeight * 1.0f / bitmapHeight;
            float scaleWidth = realWidth * 1.0f / bitmapWidth;

            // The larger factor makes both sides reach at least the screen size. For example, a
            // 1920x1080 bitmap on a 2400x1080 screen gives factors 1.0 and 1.25. It is scaled by
            // 1.25 to 2400x1350, which overflows the screen vertically.
            float scale = Math.max(scaleHeight, scaleWidth);

            int newWidth = (int) (bitmapWidth * scale);
            int newHeight = (int) (bitmapHeight * scale);

            return  Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        } catch (Exception e) {
            return bitmap;
        }
    }

    // Crops the bitmap to the screen's aspect ratio around a centred target-size area, then scales it to the screen size.
    private static Bitmap _scaleSplashBmp2(Activity appActivity, Bitmap inputbitmap)
    {
        // The target area is the centred part of the bitmap kept when the bitmap is larger than
        // 1920x1080 (1080x1920 in portrait). Sides smaller than the target are kept whole.
        int targeW = 1920;
        int targeH = 1080;

        if (mIsPortrait) {
            targeW = 1080;
            targeH = 1920;
        }

        int padding_left = 0;
        int padding_top = 0;
        int padding_width = 0;
        int padding_height = 0;

        boolean wfill = false;

        try {
            //获得真实物理像素
            WindowManager mgr = appActivity.getWindowManager();
            Display display = mgr.getDefaultDisplay();
            Point display_p = new Point();
            display.getRealSize(display_p);

            int bitmapWidth = inputbitmap.getWidth();
            int bitmapHeight = inputbitmap.getHeight();
            // For example, a 2340x1080 landscape bitmap gives padding_left 210, padding_top 0 and
            // a 1920x1080 centred area.
            padding_left = Math.max(bitmapWidth - targeW, 0) / 2;
            padding_top = Math.max(bitmapHeight - targeH, 0) / 2;
            padding_width = bitmapWidth - 2 * padding_left;
            padding_height = bitmapHeight - 2 * padding_top;

            // The screen ratio radio (height over width) is compared against three thresholds:
            // target height over full width, target height over target width, and full height over
            // target width.
            float padding_radio = (float)bitmapHeight/padding_width;
            float radio = (float)display_p.y / display_p.x;

            float fullsrc_radio = (float) targeH / targeW;

            float padding_1080P_radio = (float) padding_height / bitmapWidth;

            // The screen is wider than the target height over the full bitmap width allows. The
            // crop uses the full bitmap width, and its height is derived from that. For a
            // 2340x1080 bitmap on a 2400x1080 screen, radio 0.45 < 0.4615, so the crop is
            // 2340x1053 at top 13. It is then scaled to 2400x1080.
            if (radio < padding_1080P_radio)
            {
                padding_left = 0;
                padding_width = bitmapWidth;
                wfill = true;
            }
            else if (radio <= fullsrc_radio)
            {
                padding_left = 0;
                padding_width = 0;
                wfill = false;
            }
            else if (radio <= padding_radio)
            {
                padding_top = 0;
                padding_height = 0;
                wfill = true;
            }
            else
            {
                padding_left = 0;
                padding_width = 0;
                padding_top = 0;
                padding_height = bitmapHeight;
            }

            // Exactly one side is derived from the other using the screen ratio, so the crop
            // always matches the screen's aspect ratio. The derived side is then centred in the
            // bitmap.
            if (wfill)
            {
                padding_height = (int)(padding_width * ((float) display_p.y / display_p.x));
                padding_top = Math.max(bitmapHeight - padding_height, 0) / 2;
            }
            else
            {
                padding_width = (int)(padding_height / ((float) display_p.y / display_p.x));
                padding_left = Math.max(bitmapWidth - padding_width, 0) / 2;
            }

            Bitmap paddingbitmap = Bitmap.createBitmap(inputbitmap,
                    padding_left, padding_top, padding_width, padding_height);

            Bitmap outbitmap = paddingbitmap;
            // The scaled copy is skipped only when the crop height already equals the screen
            // height. In the cases traced above, the width then matches as well.
            if (padding_height != display_p.y) {
                outbitmap = Bitmap.createScaledBitmap(paddingbitmap, display_p.x, display_p.y, true);
            }

            return outbitmap;
        } catch (Exception e) {
            return inputbitmap;
        }
    }

    /**
     * Always tries the patch path first and falls back to a drawable. In logo mode the patch path
     * stays null, so the bundled logo drawable is used directly.
     */
    public static void showSplash2(Activity appActivity, boolean isLogo) {
        Configuration conf = appActivity.getResources().getConfiguration();
        int orientation = conf.orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int splash_RID = 0;
        String splashPatch = null;
        // Patch and config paths are resolved against the app's external files directory.
        String externalFilePath = appActivity.getExternalFilesDir(null).getAbsoluteFile().toString();
        mIsPortrait = isPortrait;
        if (isLogo) {
            splash_RID = isPortrait ? R.drawable.logo_splash_portrait : R.drawable.logo_splash;
        } else {
            if (isPortrait) {
                splash_RID = R.drawable.engine_splash_portrait;
                splashPatch = defaultSplashPortrait;
                String jsonPath = (new File(externalFilePath, splashJsonConfPath)).toString();
                // Only the first line is parsed as JSON. A missing file, an empty file or bad JSON
                // throws, is caught and logged, and leaves the default portrait path in place.
                try (BufferedReader br = new BufferedReader(new FileReader(jsonPath))) {
                    JSONObject jo = new JSONObject(br.readLine());
                    splashPatch = jo.optString("splash_portrait", defaultSplashPortrait);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                splash_RID = R.drawable.engine_splash;
                splashPatch = defaultSplashVideo;
                String absSplashConf = externalFilePath + "/" + splashConf;
                // The first line is taken verbatim as the path. An empty file yields null here,
                // which makes _showSplashPatch fail and fall back to the drawable.
                try (BufferedReader br = new BufferedReader(new FileReader(absSplashConf))) {
                    splashPatch = br.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Must be stored before _showSplashPatch, because init reads mIsLogo rather than the
        // parameter.
        mIsLogo = isLogo;
        boolean success = _showSplashPatch(appActivity, splashPatch);
        if (false == success) {
            _showSplashAsset(appActivity, splash_RID);
        }
    }

    /**
     * Returns false without showing anything when the path is null or empty, when the file is
     * missing, or when an image cannot be decoded. The caller then falls back to the bundled
     * drawable.
     */
    private static boolean _showSplashPatch(Activity appActivity, String splashRes) {
        mIsPatchRes = true;
        if (null == splashRes || splashRes.isEmpty()) {
            Log.d("SplashDialog", "_showSplashPatch f1");
            return false;
        }

        String patchAbsFilePathSplash = appActivity.getExternalFilesDir(null).getAbsoluteFile() + "/" + splashRes;
        File file = new File(patchAbsFilePathSplash);
        if (!file.exists()) {
            Log.d("SplashDialog", String.format("_showSplashPatch f2 %s", patchAbsFilePathSplash));
            return false;
        }

        // Probing decides between video and image. A file the media retriever cannot open counts
        // as an image and is decoded as a bitmap.
        FileTypeStruct fileType = _fetchFileTypeStruct(appActivity, patchAbsFilePathSplash);
        if (false == fileType.isVideo) {
            Bitmap patchImage = BitmapFactory.decodeFile(patchAbsFilePathSplash);
            if (null == patchImage) {
                Log.d("SplashDialog", "_showSplashPatch f3");
                return false;
            }

            Bitmap scaledImage = _scaleSplashBmp(appActivity, patchImage);
            if (null == scaledImage) {
                Log.d("SplashDialog", "_showSplashPatch f4");
                return false;
            }

            mImageHeight =  scaledImage.getHeight();
            mImageWidth = scaledImage.getWidth();
            mSplashRes = 0 ;
            mPatchSplashRes = splashRes;
            mIsVideo = false;
            // Shown via init, which replaces instance without dismissing any earlier dialog.
            init(appActivity, scaledImage, mIsLogo);
        } else {
            // For video, the stored size is the video's metadata size, not a scaled size. The logo
            // flag is not passed on, so video always uses the non-logo layout.
            mImageHeight =  fileType.height;
            mImageWidth = fileType.width;
            mSplashRes = 0;
            mPatchSplashRes = splashRes;
            mIsVideo = true;
            init(appActivity, patchAbsFilePathSplash, fileType);
        }
        return true;
    }

    /**
     * An id of 0 falls back to the landscape engine splash. Clearing mIsPatchRes first routes
     * landscape drawables to cover scaling.
     */
    private static boolean _showSplashAsset(Activity appActivity, int defRessource) {
        mIsPatchRes = false;
        if (0 == defRessource) {
            defRessource  = R.drawable.engine_splash;
        }
        Bitmap newImage = _scaleSplashBmp(appActivity, BitmapFactory.decodeResource(appActivity.getResources(), defRessource));
        if (null == newImage) {
            return false;
        }

        mImageHeight =  newImage.getHeight();
        mImageWidth = newImage.getWidth();
        mSplashRes = defRessource;
        mPatchSplashRes = null;
        mIsVideo = false;

        init(appActivity, newImage, mIsLogo);
        return true;
    }

    /**
     * Returns a fresh struct. Its video fields are filled only when the retriever reports a video
     * track. The finally block releases the retriever on every return path, including the early
     * one after a failed setDataSource.
     */
    private static FileTypeStruct _fetchFileTypeStruct(Activity appActivity, String videoPath) {
        FileTypeStruct fileType = new FileTypeStruct();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            try {
                // A plain file path is passed through Uri.parse, which gives a URI without a
                // scheme.
                mediaMetadataRetriever.setDataSource(appActivity.getApplicationContext(), Uri.parse(videoPath));
            }catch (Exception e){
                e.printStackTrace();
                return fileType;
            }
            String hasVideo = mediaMetadataRetriever.extractMetadata(android.media.
                    MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            // The retriever reports "yes" when a video track is present. Any other value,
            // including null, leaves the struct as an image.
            boolean isVideo = "yes".equals(hasVideo);

            if (isVideo) {
                fileType.init(true, Integer.parseInt(mediaMetadataRetriever.
                                extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        Integer.parseInt(mediaMetadataRetriever.
                                extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            }

            return fileType;
        } finally {
            try {
                // Caught here because release can declare IOException, and a failure to release
                // must not replace the result.
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always creates a non-immersive, translucent dialog. It keeps the screen on while shown and
     * ignores outside touches. Call on the UI thread.
     */
    public static void init(Activity appActivity, Bitmap image, boolean isLogo) {
        Builder builder = new Builder(appActivity);
        builder.setImage(image);
        instance = builder.create(false, isLogo);
        instance.setCanceledOnTouchOutside(false);
        instance.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance.show();
    }

    /**
     * Video variant. It always uses the non-logo layout so that the VideoView and the patch text
     * views exist.
     */
    public static void init(Activity appActivity, String videoPath, FileTypeStruct videoInfo) {
        Builder builder = new Builder(appActivity);
        builder.setVideoPath(videoPath, videoInfo);
        instance = builder.create(false, false);
        instance.setCanceledOnTouchOutside(false);
        instance.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance.show();
    }

    /**
     * After this, showPatcherHint and showPatcherRepair do nothing until a new splash is built.
     * The saved hint, progress and repair texts are kept for the next rebuild.
     */
    public static void removeSplash() {
        if (null != instance) {
            instance.dismiss();

            instance = null;
            mImageView = null;
            mVideoView = null;
            mPatchprogress = null;
            mPatchtip = null;
            mPatchrepair = null;
        }
    }

    /**
     * Both views must exist. Otherwise nothing is shown and nothing is saved, so a hint sent
     * before the non-logo splash exists is lost rather than replayed.
     */
    public static void showPatcherHint(String hint, String progress)
    {
        if (mPatchprogress == null )
        {
            return;
        }

        if (mPatchtip == null)
        {
            return;
        }

        mPatchprogress.setText(progress);

        mPatchtip.setText(hint);

        mHint = hint;
        mProgress = progress;
    }

    /**
     * The text is saved only when the repair view exists, for the same reason as in
     * showPatcherHint.
     */
    public static void showPatcherRepair(String inputString)
    {
        if (mPatchrepair != null)
        {
            mPatchrepair.setText(inputString);
            mRepairTip = inputString;
        }
    }

    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Collects either a bitmap or a video path for create. create shows the video when a non-empty
     * path is set, and the bitmap otherwise.
     */
    public static class Builder {
        private Context context;
        private Bitmap image;
        private String videoPath;
        private FileTypeStruct videoInfo;
        public Builder(Context context) {
            this.context = context;
        }
        public Bitmap getImage()
        {
            return  this.image;
        }
        public void setImage(Bitmap image) {
            this.image = image;
        }
        public void setVideoPath(String videoPath, FileTypeStruct videoInfo) {
            this.videoPath = videoPath;
            this.videoInfo = videoInfo;
        }
        /**
         * Builds the dialog and its content. In non-logo mode it also publishes the image view,
         * video view and patch text views to the static fields. immersive selects an opaque black
         * theme; otherwise the theme is translucent.
         */
        public SplashDialog create(boolean immersive, boolean isLogo) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SplashDialog dialog;
            if(immersive == true){
                dialog = new SplashDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            }else{
                dialog = new SplashDialog(context,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }

            // for hidden systemui
            Window dialogWindow = dialog.getWindow();
            int flag;
            // Hides the status and navigation bars. From KitKat on, the sticky immersive flag is
            // added so that bars revealed by a swipe hide again.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            else {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            dialogWindow.getDecorView().setSystemUiVisibility(flag);

            //SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN:跟FullScreen flag 一起用，会让SystemUI hide掉的时候，不重新layout，这个flag不能单独使用
            //SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION:跟HIDE_NAVIGATION 一起使用，会让NAVIGATION hide掉的时候，不重新layout，这个flag不能单独使用
            //SYSTEM_UI_FLAG_IMMERSIVE:这个参数只跟SYSTEM_UI_FLAG_HIDE_NAVIGATION 共同作用，会让NAVIGATION HIDE掉的时候，不响应用户的点击，而是隐藏掉SystemUI
            //SYSTEM_UI_FLAG_IMMERSIVE_STICKY:这个参数只跟SYSTEM_UI_FLAG_HIDE_NAVIGATION 共同作用，会让NAVIGATION HIDE掉的时候，不响应用户的点击，而是隐藏掉SystemUI，跟IMMERSIVE的
            //区别在于：当NAVIGATION HIDE掉以后，如果用户拉起了SystemUI，之后不会自己消失，也不会消失。如果是IMMERSIVE，之后用户拉起了SystemUI，SystemUI会自动消失

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // From Android P on, content is laid out into the display cutout on the short
                // edges, so the splash covers the notch area too.
                WindowManager.LayoutParams attr = dialogWindow.getAttributes();
                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialogWindow.setAttributes(attr);
            }

            // The logo layout holds only the image. The patch text views are left as they were, so
            // hints are not shown on a logo splash.
            if(isLogo){
                View layout = inflater.inflate(R.layout.splashlogo, null);
                dialog.addContentView(layout, new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                ImageView imageView = layout.findViewById(R.id.img_splash);
                imageView.setImageBitmap(this.getImage());
            }
            else {
                View layout = inflater.inflate(R.layout.splashdialog, null);
                dialog.addContentView(layout, new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                ImageView imageView = layout.findViewById(R.id.img_splash);
                VideoView videoView = layout.findViewById(R.id.video_splash);
                mImageView = imageView;
                mVideoView = videoView;


                int height = 0;
                // A non-empty video path takes priority over any image. The image view stays in
                // the layout but is hidden.
                if (this.videoPath != null && !this.videoPath.isEmpty()) {
                    imageView.setVisibility(View.INVISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(this.videoPath);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Looping keeps the video on screen for as long as the splash is
                            // shown.
                            mediaPlayer.setLooping(true);
                        }
                    });
                    // Posting runs after the VideoView has been laid out. It moves the text views
                    // from the metadata-based height to the view's real height.
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            postVideoRunnable();
                        }
                    });

                    videoView.requestFocus();
                    videoView.start();
                    // The metadata height is only a first estimate for placing the texts.
                    // postVideoRunnable corrects it later.
                    height = this.videoInfo.height;
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                    imageView.setImageBitmap(this.getImage());
                    height = this.image.getHeight();
                }

                TextView tipView = layout.findViewById(R.id.patchtip);
                RelativeLayout.LayoutParams params1 =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                // The tip sits 65% of the way down and the progress 70%. For example, an image
                // height of 1350 gives top margins of 877 and 945.
                params1.setMargins(0, (int)(0.65*height), 0, 0);
                params1.alignWithParent = true;
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                tipView.setLayoutParams(params1);
                mPatchtip = tipView;

                TextView progressView = layout.findViewById(R.id.patchprogress);
                RelativeLayout.LayoutParams params2 =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                params2.setMargins(0, (int)(0.7*height), 0, 0);
                params2.alignWithParent = true;
                params2.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                progressView.setLayoutParams(params2);
                mPatchprogress = progressView;

                // The repair view keeps its layout position. Only the tip and progress views are
                // repositioned.
                mPatchrepair = layout.findViewById(R.id.patchrepair);
            }
            return dialog;
        }
        /**
         * Runs on the UI thread via post. It returns if the splash was removed before it ran. For
         * example, a laid-out VideoView height of 1080 gives top margins of 702 for the tip and
         * 756 for the progress text.
         */
        public void postVideoRunnable()
        {
            if( instance == null)
            {
                return;
            }
            if (mPatchtip != null)
            {
                RelativeLayout.LayoutParams params1 =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                params1.setMargins(0, (int)(0.65*mVideoView.getHeight()), 0, 0);
                params1.alignWithParent = true;
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                mPatchtip.setLayoutParams(params1);
            }
            if (mPatchprogress != null)
            {
                RelativeLayout.LayoutParams params2 =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                params2.setMargins(0, (int)(0.7*mVideoView.getHeight()), 0, 0);
                params2.alignWithParent = true;
                params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                mPatchprogress.setLayoutParams(params2);
            }
        }
    }

}
