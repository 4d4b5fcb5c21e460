/*
 * Copies a skin folder from the assets into private storage and turns the skin on only when the
 * copy holds an img folder. It also saves the icon choice of the selected module. All of this
 * state lives in one shared instance.
 */
package netease.permission.sdk.skin;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import netease.permission.sdk.R;
import netease.permission.sdk.utils.LogConfig;
import netease.permission.sdk.utils.SPUtils;

/**
 * The skin injected by the caller: a folder of the app's assets (with img/{landscape|portrait}/...)
 * copied into files folder + skin dir + getSkinPath(), where ProgressAnimations reads its frames.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    private String skinPath = "";
    private boolean skinEnabled;
    private int appIconType;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /**
     * The skin is on when the assets folder was copied and holds images; otherwise the packaged
     * frames are used.
     */
    public void loadSkin(Context context, String assetsPath) {
        // Reset first, so an empty path or a failed copy leaves the skin off; skinPath keeps its
        // earlier value when the path is empty.
        skinEnabled = false;
        if (assetsPath == null || assetsPath.isEmpty()) {
            return;
        }
        // Example: assetsPath "skinA" gives skinPath "/skinA", and the copy goes to the files
        // folder plus the skin dir string plus "/skinA".
        skinPath = "/" + assetsPath;
        File dir = new File(context.getFilesDir() + context.getString(R.string.netease_permission_sdk__skin_dir) + skinPath);
        try {
            copy(context.getAssets(), assetsPath, dir);
            skinEnabled = new File(dir, "img").isDirectory();
        } catch (IOException e) {
            LogConfig.log("skin " + assetsPath + " not loaded: " + e);
        }
        LogConfig.log("skin " + assetsPath + (skinEnabled ? " on" : " off"));
    }

    /**
     * Recursive: a path that lists entries is a folder, and each entry is copied under target with
     * the same name; a path that lists none is copied as one file.
     */
    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] names = assets.list(path);
        if (names != null && names.length > 0) {
            for (String name : names) {
                copy(assets, path + "/" + name, new File(target, name));
            }
            return;
        }
        // Creates any missing parent folders; FileOutputStream overwrites an existing file, so
        // each load copies the whole skin again.
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public String getSkinPath() {
        return skinPath;
    }

    public boolean isSkinEnabled() {
        return skinEnabled;
    }

    /**
     * Selects the module whose icon setAppIcon sets.
     */
    public void setAppIconType(int moduleID) {
        appIconType = moduleID;
    }

    /**
     * Stores the icon of the selected module under "appIcon" + module id.
     */
    public void setAppIcon(Context context, String typeId) {
        // Example: module 3 and typeId "a" store "a" under the key "appIcon3"; before
        // setAppIconType is called, module 0 is used.
        SPUtils.putString(context, "appIcon" + appIconType, typeId);
    }
}
