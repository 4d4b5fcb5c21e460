// Stand-in for the game-SDK framework's share request.
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareInfo {
    public int shareChannel;
    public String type;
    public String title;
    public String text;
    public String desc;
    public boolean showShareDialog;
    public Bitmap shareBitmap;
    public Bitmap shareThumb;
    public String image;
    public String link;
    public String videoUrl;
    public String templateId;
    public List<String> toUserList;
    public Map<String, String> textMsg;
    public Map<String, String> altTextMsg;
    public Map<String, String> linkTextMsg;

    public void setShareChannel(int shareChannel) { this.shareChannel = shareChannel; }
    public void setType(String type) { this.type = type; }
    public void setTitle(String title) { this.title = title; }
    public void setText(String text) { this.text = text; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setShowShareDialog(boolean show) { this.showShareDialog = show; }
    public void setShareBitmap(Bitmap bitmap) { this.shareBitmap = bitmap; }
    public void setShareThumb(Bitmap thumb) { this.shareThumb = thumb; }
    public void setImage(String image) { this.image = image; }
    public void setLink(String link) { this.link = link; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public void setToUserList(List<String> toUserList) { this.toUserList = toUserList; }
    public void setTextMsg(Map<String, String> textMsg) { this.textMsg = textMsg; }
    public void setAltTextMsg(Map<String, String> altTextMsg) { this.altTextMsg = altTextMsg; }
    public void setLinkTextMsg(Map<String, String> linkTextMsg) { this.linkTextMsg = linkTextMsg; }

    /** Reads a share request from JSON; the keys are the field names above, shareChannel an int. */
    public static ShareInfo jsonStr2Obj(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        ShareInfo info = new ShareInfo();
        info.shareChannel = obj.optInt("shareChannel", 0);
        info.showShareDialog = obj.optBoolean("showShareDialog", false);
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = obj.get(key);
            if (value instanceof String) {
                try {
                    ShareInfo.class.getField(key).set(info, value);
                } catch (NoSuchFieldException | IllegalArgumentException ignored) {
                    // a key that is no text field of the request
                }
            }
        }
        return info;
    }

    @Override
    public String toString() {
        return "ShareInfo{channel=" + shareChannel + ", type=" + type + ", title=" + title + ", text=" + text
                + ", image=" + image + ", link=" + link + ", videoUrl=" + videoUrl + "}";
    }
}
