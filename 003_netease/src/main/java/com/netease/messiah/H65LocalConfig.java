/*
 * Keeps one screen-orientation setting in a single-line JSON file, LocalData/h_local_config.json,
 * under the given base directory. The constructor fixes the file path. load resets the setting to
 * portrait and then overrides it from the file, and store writes the current value back. Both
 * print errors instead of throwing.
 */
package com.netease.messiah;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

public class H65LocalConfig {
    public static final int ORIENTATION_LANDSCAPE = 1;//landscape
    public static final int ORIENTATION_PORTRAIT  = 2;//portrait

    /**
     * Read only in the constructor, so changing it later does not affect existing instances.
     */
    public static String configName = "LocalData/h_local_config.json";

    public String fullPath = "";
    /**
     * Stays 0 until load runs; after load it is always 1 or 2.
     */
    public int orientation = 0;
        
    public H65LocalConfig(String localPath) {
        File cfgFile = new File(localPath, configName);
        fullPath = cfgFile.getPath();
    }

    public void load() {
        // Portrait is the result when the file is missing, unreadable or malformed.
        orientation = H65LocalConfig.ORIENTATION_PORTRAIT;
        
        File cfgFile = new File(fullPath);
        if(!cfgFile.isFile()) {
            return;
        }
        
        try (BufferedReader fr = new BufferedReader(new FileReader(fullPath))) {
            // Only the first line is parsed, so a multi-line file starting with "{" fails here and
            // keeps portrait.
            JSONObject json = new JSONObject(fr.readLine());

            // A missing key means landscape. An out-of-range value such as 3 keeps portrait.
            int orientation = json.optInt("orientation", H65LocalConfig.ORIENTATION_LANDSCAPE);
            if(orientation == H65LocalConfig.ORIENTATION_LANDSCAPE || orientation == H65LocalConfig.ORIENTATION_PORTRAIT) {
                this.orientation = orientation;
            }
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Writes whatever orientation holds, even 0 if load never ran. If the LocalData directory does
     * not exist, FileWriter throws and the error is only printed.
     */
    public void store() {
        try (FileWriter fw = new FileWriter(fullPath)) {
            JSONObject json = new JSONObject();

            json.put("orientation", orientation);

            fw.write(json.toString());
        } catch (Throwable e){
            e.printStackTrace();
        }
    }
}
