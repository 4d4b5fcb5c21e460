/*
 * Routes profile requests, each named by a method id with a JSON argument object, to the profile
 * service from GBCommonSDK or, for getProfileOpenIds, to a server lookup through ProfileBind, and
 * reports each result as JSON through a WrapperCallback. extendFunc reads the arguments and builds
 * a ProfileContext that marks the request as either for the logged-in host or for a target open
 * id, then calls the matching private method. On success ModelHelper converts the service result
 * to JSON, tags it with the open id the request referred to, and runs ProfileBind's bind check
 * before the callback fires. Failures pass their code and message straight through. init sets up
 * the ProfileBind and ProfileDelegate singletons, and getInst hands out one shared instance.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.profile.api.IProfileService;
import com.bytedance.ttgame.tob.optional.profile.api.ProfileResultCallback;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileBaseInfo;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileModel;
import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileVideoInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.OpenIdsResp;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;
import com.netease.ntunisdk.netease_douyinlink.ttgame.profile.ProfileBind;
import com.netease.ntunisdk.netease_douyinlink.ttgame.profile.ProfileDelegate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
    private static final String TAG = "UniSDK NeteaseDouyinLink";
    private static final String LOG_PREFIX = "[Profile] ";
    /**
     * Method ids accepted by isSupportMethodId, and each one has a matching branch in extendFunc.
     * A new id needs both an entry here and a branch there, or extendFunc ignores it and the
     * callback never fires.
     */
    private static final String[] METHODS = {
            "getProfileOpenIds",
            "fetchDouYinCard",
            "getVideoUrlList",
            "switchCardShowMode",
            "updateCoverVideo",
            "jumpVideoManager",
            "jumpUserProfile"
    };

    /**
     * Volatile so that the double-checked locking in getInst never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile Profile sInst = null;

    private Profile() {}

    public static Profile getInst() {
        if (sInst == null) {
            synchronized (Profile.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (sInst == null) {
                    sInst = new Profile();
                }
            }
        }

        return sInst;
    }

    /**
     * Initializes ProfileBind with the Android context and has ProfileDelegate install its
     * delegate. The request methods below do not do this themselves.
     */
    public void init(Context ctx) {
        ProfileBind.getInst().init(ctx);
        ProfileDelegate.getInst().setTicketDelegate();
    }

    /**
     * Asks the service for a profile card, either the host's (isHostBind true, targetOpenId
     * ignored) or the card of targetOpenId. It returns the card's base info and video list as
     * JSON.
     */
    private void fetchDouYinCard(boolean isHostBind, String targetOpenId, WrapperCallback callback) {
        ProfileContext profileContext = getProfileContext(isHostBind, targetOpenId);
        GBCommonSDK.getService(IProfileService.class).fetchDouYinCard(profileContext, new ProfileResultCallback<ProfileModel>() {
            @Override
            public void onFail(int code, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "fetchDouYinCard onFail: " + code + ", " + message);
                retOnFail(code, message, callback);
            }

            @Override
            public void onSuccess(ProfileModel model) {
                JSONObject json = ModelHelper.profileModelToJson(model);
                UniSdkUtils.d(TAG, LOG_PREFIX + "fetchDouYinCard onSuccess: " + json);
                try {
                    // profileModelToJson writes only baseInfo and videoLists, so the open id is
                    // added here: the logged-in user's id from AuthDelegate for a host request,
                    // otherwise the target id. Example: isHost false with openId "abc" gives
                    // openId "abc", while isHost true with openId "abc" gives the AuthDelegate id.
                    String userOpenId = profileContext.isHost ? AuthDelegate.getInst().getOpenId() : profileContext.targetOpenId;
                    json.put("openId", userOpenId);
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, LOG_PREFIX + "fetchDouYinCard json error: " + e.getMessage());
                }
                // The bind check runs before the caller is told of success, the same order that
                // every success path holding a ProfileContext follows.
                ProfileBind.getInst().checkBindOnSuccess(profileContext);
                callback.onSuccess(json);
            }
        });
    }

    private void getVideoUrlList(boolean isHostBind, String targetOpenId, List<String> videoIds, WrapperCallback callback) {
        ProfileContext profileContext = getProfileContext(isHostBind, targetOpenId);
        GBCommonSDK.getService(IProfileService.class).getVideoUrlList(profileContext, videoIds, new ProfileResultCallback<List<ProfileVideoInfo>>() {
            @Override
            public void onFail(int code, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getVideoUrlList onFail: " + code + ", " + message);
                retOnFail(code, message, callback);
            }

            @Override
            public void onSuccess(List<ProfileVideoInfo> resultList) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getVideoUrlList onSuccess: " + resultList);
                JSONObject json = new JSONObject();
                try {
                    // videoInfosToJson drops null entries, so videoLists can be shorter than the
                    // list the service returned.
                    JSONArray arr = ModelHelper.videoInfosToJson(resultList);
                    json.put("videoLists", arr);
                    String userOpenId = profileContext.isHost ? AuthDelegate.getInst().getOpenId() : profileContext.targetOpenId;
                    json.put("openId", userOpenId);
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, LOG_PREFIX + "getVideoUrlList" + e.getMessage());
                }
                ProfileBind.getInst().checkBindOnSuccess(profileContext);
                callback.onSuccess(json);
            }
        });
    }

    private void switchCardShowMode(String showMode, WrapperCallback callback) {
        // Built as a host request with an empty target, so the result's openId is always the
        // logged-in user's and any openId argument is ignored.
        ProfileContext profileContext = getProfileContext(true, "");
        GBCommonSDK.getService(IProfileService.class).switchCardShowMode(profileContext, showMode, new ProfileResultCallback<Boolean>() {
            @Override
            public void onFail(int code, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "switchCardShowMode onFail: " + code + ", " + message);
                retOnFail(code, message, callback);
            }

            @Override
            public void onSuccess(Boolean result) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "switchCardShowMode onSuccess: " + result);
                retOnSuccess(result, "switchCardShowMode", profileContext, callback);
            }
        });
    }

    private void updateCoverVideo(String videoId, WrapperCallback callback) {
        // Host-only, like switchCardShowMode, so the result's openId comes from AuthDelegate.
        ProfileContext profileContext = getProfileContext(true, "");
        GBCommonSDK.getService(IProfileService.class).updateCoverVideo(profileContext, videoId, new ProfileResultCallback<Boolean>() {
            @Override
            public void onFail(int code, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "updateCoverVideo onFail: " + code + ", " + message);
                retOnFail(code, message, callback);
            }

            @Override
            public void onSuccess(Boolean result) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "updateCoverVideo onSuccess: " + result);
                retOnSuccess(result, "updateCoverVideo", profileContext, callback);
            }
        });
    }

    private void jumpVideoManager(WrapperCallback callback) {
        // Host-only as well, so it takes no target arguments at all.
        ProfileContext profileContext = getProfileContext(true, "");
        GBCommonSDK.getService(IProfileService.class).jumpVideoManager(profileContext, new ProfileResultCallback<Boolean>() {
            @Override
            public void onFail(int code, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "jumpVideoManager onFail: " + code + ", " + message);
                retOnFail(code, message, callback);
            }

            @Override
            public void onSuccess(Boolean result) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "jumpVideoManager onSuccess: " + result);
                retOnSuccess(result, "jumpVideoManager", profileContext, callback);
            }
        });
    }

    /**
     * Unlike jumpVideoManager, this method honours isHost and openId, so it can target another
     * user's profile as well as the host's.
     */
    private void jumpUserProfile(boolean isHostBind, String targetOpenId, WrapperCallback callback) {
        ProfileContext profileContext = getProfileContext(isHostBind, targetOpenId);
        GBCommonSDK.getService(IProfileService.class).jumpUserProfile(profileContext, new ProfileResultCallback<Boolean>() {
            @Override
            public void onFail(int code, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "jumpUserProfile onFail: " + code + ", " + message);
                retOnFail(code, message, callback);
            }

            @Override
            public void onSuccess(Boolean result) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "jumpUserProfile onSuccess: " + result);
                retOnSuccess(result, "jumpUserProfile", profileContext, callback);
            }
        });
    }

    /**
     * Shared success path for the service calls that answer with a Boolean. It builds {"success":
     * result, "openId": ...}, runs the bind check, then calls back. With org.json a null value
     * removes the key, so a null result or a null host open id leaves that key out instead of
     * writing null.
     */
    private static void retOnSuccess(Boolean success, String method, 
                                     ProfileContext profileContext, WrapperCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", success);
            String userOpenId = profileContext.isHost ? AuthDelegate.getInst().getOpenId() : profileContext.targetOpenId;
            json.put("openId", userOpenId);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, LOG_PREFIX + method + " json error: " + e.getMessage());
        }
        ProfileBind.getInst().checkBindOnSuccess(profileContext);
        callback.onSuccess(json);
    }

    /**
     * Failures are forwarded unchanged, and WrapperCallback turns them into onFinish with an empty
     * JSON object.
     */
    private static void retOnFail(int code, String msg, WrapperCallback callback) {
        callback.onFailure(code, msg);
    }

    /**
     * Reads the arguments from originJson and dispatches on the method id. "isHost" defaults to
     * true when absent and "openId" to an empty string, so a call with no arguments addresses the
     * logged-in user. An id with no branch falls through without calling the callback.
     */
    public void extendFunc(String methodId, JSONObject originJson, Callback callback) {
        WrapperCallback wrapperCallback = new WrapperCallback(methodId, callback, originJson);
        boolean isHostBind = originJson.optBoolean("isHost", true);
        String openId = originJson.optString("openId");

        if ("getProfileOpenIds".equals(methodId)) {
            // A missing "accountIds" array gives an empty list, which getProfileOpenIds fails
            // with -3004.
            JSONArray arr = originJson.optJSONArray("accountIds");
            List<String> accountIds = new ArrayList<>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // optString turns each entry into a string, so a numeric id such as 123
                    // arrives as "123".
                    accountIds.add(arr.optString(i));
                }
            }
            getProfileOpenIds(accountIds, wrapperCallback);
        } else if ("fetchDouYinCard".equals(methodId)) {
            fetchDouYinCard(isHostBind, openId, wrapperCallback);
        } else if ("getVideoUrlList".equals(methodId)) {
            // A missing "videoIds" array gives an empty list, which is still sent to the service
            // with no local check.
            JSONArray arr = originJson.optJSONArray("videoIds");
            List<String> videoIds = new ArrayList<>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    videoIds.add(arr.optString(i));
                }
            }
            getVideoUrlList(isHostBind, openId, videoIds, wrapperCallback);
        } else if ("switchCardShowMode".equals(methodId)) {
            // A missing "mode" becomes an empty string and is passed on with no local check, and
            // so does a missing "videoId" below.
            String showMode = originJson.optString("mode");
            switchCardShowMode(showMode, wrapperCallback);
        } else if ("updateCoverVideo".equals(methodId)) {
            String videoId = originJson.optString("videoId");
            updateCoverVideo(videoId, wrapperCallback);
        } else if ("jumpVideoManager".equals(methodId)) {
            jumpVideoManager(wrapperCallback);
        } else if ("jumpUserProfile".equals(methodId)) {
            jumpUserProfile(isHostBind, openId, wrapperCallback);
        }
    }

    // Host requests refer to the logged-in user, so no target open id is set.
    private static ProfileContext getProfileContext(boolean isHostBind, String openId) {
        ProfileContext profileContext = new ProfileContext();
        profileContext.isHost = isHostBind;
        // For a non-host request openId is used as given, even when it is empty.
        profileContext.targetOpenId = isHostBind ? "" : openId;
        UniSdkUtils.d(TAG, LOG_PREFIX + "getProfileContext: " + profileContext);
        return profileContext;
    }

    /**
     * Maps game account ids to open ids through ProfileBind's server request rather than the
     * profile service. There is no ProfileContext here, so no open id tag and no bind check on
     * success.
     */
    private void getProfileOpenIds(List<String> accountIds, WrapperCallback callback) {
        // An empty request fails with -3004, as the profile service's bad parameters do.
        if (accountIds == null || accountIds.isEmpty()) {
            retOnFail(-3004, "accountIds error", callback);
            return;
        }
        
        ProfileBind.getInst().getOpenIdsByAccountIds(accountIds, new ServerApiCallback<OpenIdsResp>() {
            @Override
            public void onSuccess(OpenIdsResp resp) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getProfileOpenIds onSuccess: " + resp);
                JSONObject resultJson = new JSONObject();
                try {
                    JSONArray accountInfosArray = new JSONArray();
                    // Each returned account becomes {"openId", "accountId"} in the "accountInfos"
                    // array, in the order the response lists them.
                    for (OpenIdsResp.AccountInfo info : resp.accountInfos) {
                        JSONObject accountJson = new JSONObject();
                        accountJson.put("openId", info.openId);
                        accountJson.put("accountId", info.accountId);
                        accountInfosArray.put(accountJson);
                    }
                    resultJson.put("accountInfos", accountInfosArray);
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, LOG_PREFIX + "getProfileOpenIds" + e.getMessage());
                }
                callback.onSuccess(resultJson);
            }

            @Override
            public void onFailure(int code, String msg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getProfileOpenIds onFailure: " + code + ", " + msg);
                retOnFail(code, msg, callback);
            }
        });
    }

    /**
     * Linear scan of METHODS. A null id matches nothing, so the method returns false.
     */
    public boolean isSupportMethodId(String methodId) {
        for (String id : METHODS) {
            if (id.equals(methodId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static converters from the service's model objects to JSON, using keys named after the model
     * fields. Each converter catches JSONException itself and returns what it had built so far, so
     * a bad value drops the remaining keys instead of failing the request.
     */
    private static class ModelHelper {
        private static JSONObject profileModelToJson(ProfileModel profileModel) {
            JSONObject json = new JSONObject();
            try {
                json.put("baseInfo", baseInfoToJson(profileModel.baseInfo));
                json.put("videoLists", videoInfosToJson(profileModel.videoLists));
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, LOG_PREFIX + "profileModelToJson error: " + e.getMessage());
            }
            return json;
        }

        private static JSONObject baseInfoToJson(ProfileBaseInfo baseInfo) {
            JSONObject json = new JSONObject();
            // A missing base info becomes an empty object, so the card JSON still carries a
            // "baseInfo" key.
            if (baseInfo == null) {
                return json;
            }
            try {
                json.put("nickName", baseInfo.nickName);
                json.put("avatar", baseInfo.avatar);
                json.put("gender", baseInfo.gender);
                json.put("birthday", baseInfo.birthday);
                json.put("location", baseInfo.location);
                json.put("city", baseInfo.city);
                json.put("province", baseInfo.province);
                json.put("country", baseInfo.country);
                json.put("school", baseInfo.school);
                json.put("uniqueId", baseInfo.uniqueId);
                json.put("signature", baseInfo.signature);
                json.put("fanCount", baseInfo.fanCount);
                json.put("videoDiggCount", baseInfo.videoDiggCount);
                json.put("isSecret", baseInfo.isSecret);
                json.put("hasSetCustomVideo", baseInfo.hasSetCustomVideo);
                json.put("authCardVideo", baseInfo.authCardVideo);
                json.put("isViewMore", baseInfo.isViewMore);
                json.put("followTarget", baseInfo.followTarget);
                json.put("authFollowStatus", baseInfo.authFollowStatus);
                json.put("targetAuthFollowStatus", baseInfo.targetAuthFollowStatus);
                json.put("clientName", baseInfo.clientName);
                json.put("showType", baseInfo.showType);
                json.put("customVideoCount", baseInfo.customVideoCount);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, LOG_PREFIX + "baseInfoToJson error: " + e.getMessage());
            }
            return json;
        }

        private static JSONObject videoInfoToJson(ProfileVideoInfo videoInfo) {
            JSONObject json = new JSONObject();
            try {
                json.put("videoIndex", videoInfo.videoIndex);
                json.put("videoId", videoInfo.videoId);
                json.put("title", videoInfo.title);
                json.put("videoWidth", videoInfo.videoWidth);
                json.put("videoHeight", videoInfo.videoHeight);
                json.put("diggCount", videoInfo.diggCount);
                json.put("collectCount", videoInfo.collectCount);
                json.put("commentCount", videoInfo.commentCount);
                json.put("isClientTop", videoInfo.isClientTop);
                json.put("isTop", videoInfo.isTop);
                
                // Null URL lists become empty arrays, so readers can always iterate coverUrlList
                // and videoUrlList.
                JSONArray coverArr = new JSONArray();
                if (videoInfo.coverUrlList != null) {
                    for (String url : videoInfo.coverUrlList) {
                        coverArr.put(url);
                    }
                }
                json.put("coverUrlList", coverArr);
                
                JSONArray videoUrlArr = new JSONArray();
                if (videoInfo.videoUrlList != null) {
                    for (String url : videoInfo.videoUrlList) {
                        videoUrlArr.put(url);
                    }
                }
                json.put("videoUrlList", videoUrlArr);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, LOG_PREFIX + "videoInfoToJson error: " + e.getMessage());
            }
            return json;
        }

        private static JSONArray videoInfosToJson(List<ProfileVideoInfo> videoInfos) {
            JSONArray jsonArray = new JSONArray();
            // Null input gives an empty array, and null elements are skipped rather than written
            // as empty objects.
            if (videoInfos == null) {
                return jsonArray;
            }

            for (ProfileVideoInfo videoInfo : videoInfos) {
                if (videoInfo != null) {
                    jsonArray.put(videoInfoToJson(videoInfo));
                }
            }

            return jsonArray;
        }
    }
}
