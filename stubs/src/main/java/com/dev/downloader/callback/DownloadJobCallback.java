// Stand-in for the downloader SDK's job callback.
package com.dev.downloader.callback;

import org.json.JSONObject;

public interface DownloadJobCallback {
    void onProgress(JSONObject data);

    void onFinish(JSONObject data);
}
