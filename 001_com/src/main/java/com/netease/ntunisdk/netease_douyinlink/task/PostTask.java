/*
 * Base for POST requests in which a subclass supplies the JSON parameters, the base URL and the
 * handling of the reply. execute queues one request on the "PAY" HTTP queue with no retries. It
 * passes each reply text unchanged to onRequestResult and returns that result to the queue.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.task.net.NetUtils;

import org.json.JSONObject;

public abstract class PostTask<Data> extends BaseTask<Data> {

    PostTask(ServerApiCallback<Data> callback) {
        super(callback);
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        // buildBody runs twice per execute: here for the POST body and again in buildUrl for the
        // query string. It must therefore build a fresh object and have no side effects.
        item.setBody(buildBody().toString());
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String responseText, String transParam) {
                return onRequestResult(responseText);
            }
        };
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildUrl() {
        JSONObject obj = buildBody();
        String baseUrl = buildBaseUrl();
        StringBuilder builder = new StringBuilder(baseUrl);
        final String charset = "UTF-8";
        String qs = NetUtils.encodeQs(obj, charset);
        // An empty encoding leaves the base URL unchanged, with no separator added.
        if (!TextUtils.isEmpty(qs)) {
            // A base of "/api/x?a=1" gets "&" before the encoded string, while "/api/x" gets "?".
            builder.append(baseUrl.contains("?") ? "&" : "?");
            builder.append(qs);
        }
        return builder.toString();
    }

    /**
     * 处理响应内容，返回值交给HTTP队列
     */
    protected abstract boolean onRequestResult(String result);

    protected abstract JSONObject buildBody();

    protected abstract String buildBaseUrl();
}
