/*
 * Asks the server to map a list of account ids of one account type to open ids, and hands the
 * resulting pairs to the task's callback. execute builds a POST whose JSON body carries the type,
 * the id list and the common parameters from DouyinLinkUtils. It queues the request on the "PAY"
 * HTTP queue, and the queued callback parses the reply. When a reply reaches processResult, it
 * calls either onSuccess with the parsed list or onFailure(-5, "server error").
 */
package com.netease.ntunisdk.netease_douyinlink.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.netease_douyinlink.Consts;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.OpenIdsResp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileOpenIdsTask extends BaseTask<OpenIdsResp> {

    public static final String MSG_PREFIX = "[GetProfileOpenIdsTask]: ";

    /**
     * Both are sent as given when the body is built.
     */
    private final String mAccountType;
    private final List<String> mAccountIds;

    public GetProfileOpenIdsTask(String accountType, List<String> accountIds, ServerApiCallback<OpenIdsResp> callback) {
        super(callback);
        mAccountType = accountType;
        mAccountIds = accountIds;
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        // No retries are left for this request.
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(buildBody());
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String responseText, String transParam) {
                UniSdkUtils.d("DLServerApi", MSG_PREFIX + "processResult: " + responseText);
                try {
                    // An empty reply, a non-zero code, or a missing data or account_ids key
                    // (JSONException) all fall through to the single onFailure(-5) below.
                    if (!TextUtils.isEmpty(responseText)) {
                        JSONObject object = new JSONObject(responseText);
                        int code = object.getInt("code");
                        if (code == 0) {
                            JSONObject data = object.getJSONObject("data");
                            JSONArray accountIds = data.getJSONArray("account_ids");
                            OpenIdsResp retObj = new OpenIdsResp();
                            // Each array element becomes one AccountInfo. optString gives an empty
                            // string for an absent key, so incomplete entries are kept:
                            // [{"open_id":"a","account_id":"1"},{"account_id":"2"}] yields two
                            // entries, the second with an empty openId.
                            for (int i = 0; i < accountIds.length(); ++i) {
                                JSONObject obj = accountIds.getJSONObject(i);
                                OpenIdsResp.AccountInfo accountInfo = new OpenIdsResp.AccountInfo(obj.optString("open_id"),
                                        obj.optString("account_id"));
                                retObj.accountInfos.add(accountInfo);
                            }
                            mCallback.onSuccess(retObj);
                            // Returning here keeps the failure call below from also firing after a
                            // success.
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e("DLServerApi", MSG_PREFIX + e.getMessage());
                }
                mCallback.onFailure(-5, "server error");
                return false;
            }
        };
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("account_type", mAccountType);
            // The id list becomes a JSON array, and the common body params are merged into the
            // same object afterwards.
            obj.put("account_ids", new JSONArray(mAccountIds));
            DouyinLinkUtils.addCommonBodyParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private String buildUrl() {
        // path() replaces any path already in SERVER_URL, while its scheme, host and query are
        // kept.
        Uri uri = Uri.parse(Consts.SERVER_URL)
                .buildUpon()
                .path("/api/douyin/get_profile_open_id_list")
                .build();
        return uri.toString();
    }
}
