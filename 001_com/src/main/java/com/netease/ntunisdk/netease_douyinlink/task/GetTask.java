/*
 * A template for GET requests: subclasses supply the body and the base URL. execute turns the body
 * into a query string, queues a single item on the PAY queue, and the queue's answer goes to
 * onRequestResult.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.task.net.NetUtils;

import org.json.JSONObject;

/** Base for GET tasks: the parameters go in the query string. */
public abstract class GetTask<Data> extends BaseTask<Data> {

    public GetTask(ServerApiCallback<Data> callback) {
        super(callback);
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        String baseUrl = buildBaseUrl();
        String qs = NetUtils.encodeQs(buildBody(), "UTF-8");
        item.url = TextUtils.isEmpty(qs) ? baseUrl : baseUrl + (baseUrl.contains("?") ? "&" : "?") + qs;
        item.bSync = true;
        // leftRetry 0 asks the queue for no retries, and bSync marks the item as synchronous for
        // the queue.
        item.leftRetry = 0;
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String responseText, String transParam) {
                return onRequestResult(responseText);
            }
        };
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    protected abstract JSONObject buildBody();

    protected abstract String buildBaseUrl();

    /** 处理响应内容，返回值交给HTTP队列 */
    protected abstract boolean onRequestResult(String result);
}
