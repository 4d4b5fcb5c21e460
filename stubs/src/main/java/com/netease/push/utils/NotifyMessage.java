// Stand-in for the push SDK's notification message: a tapped notification opens the app with its
// title, text and extra data as the intent's extras push_title, push_msg and push_ext.
package com.netease.push.utils;

import android.content.Intent;

public class NotifyMessage {
    private final String title;
    private final String msg;
    private final String ext;

    private NotifyMessage(String title, String msg, String ext) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
    }

    /** The message of a tapped notification, or null for another intent. */
    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || !intent.hasExtra("push_msg")) {
            return null;
        }
        NotifyMessage message = new NotifyMessage(intent.getStringExtra("push_title"),
                intent.getStringExtra("push_msg"), intent.getStringExtra("push_ext"));
        System.out.println("push: tapped " + message.title + " " + message.msg + " " + message.ext);
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getExt() {
        return ext;
    }
}
