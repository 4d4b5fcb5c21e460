/*
 * Keeps an in-memory map from a game account id to an open id and fills it from the server. A
 * lookup checks the map first; otherwise it runs GetProfileOpenIdsTask, whose success handler
 * stores each returned pair before the caller's callback reads the map again. getAccountType
 * chooses which SdkMgr property getMainAccountId reads, and both values go into the lookup and
 * bind requests. checkBindOnSuccess sends a BindProfileOpenIdTask for the current open id unless
 * that exact pair is already cached, and caches the pair on success. init records the Context and
 * empties the map.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.optional.profile.api.data.ProfileContext;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.BindProfileOpenIdTask;
import com.netease.ntunisdk.netease_douyinlink.task.GetProfileOpenIdsTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.OpenIdsResp;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileBind {
    private static final String LOG_PREFIX = "[ProfileBind] ";
    private static final String TAG = "UniSDK NeteaseDouyinLink";

    /**
     * Created lazily by getInst; volatile so the double-checked locking there hands other threads
     * a fully built instance.
     */
    private static volatile ProfileBind sInst;

    private ProfileBind() {

    }

    /**
     * The unlocked null test avoids taking the class lock after the first call, and the second
     * test inside the lock stops two threads that both saw null from each building an instance.
     */
    public static ProfileBind getInst() {
        if (sInst == null) {
            synchronized (ProfileBind.class) {
                if (sInst == null) {
                    sInst = new ProfileBind();
                }
            }
        }

        return sInst;
    }

    /**
     * Empties the shared account-to-open-id cache, so any binding learned before this call is
     * forgotten.
     */
    public void init(Context ctx) {
        ProfileStorage.getInst().init(ctx);
    }

    /**
     * Answers from the cache when an open id is stored for accountId; otherwise it asks the server
     * about this single id and reads the cache again. If the server reply has no entry for this
     * account, the callback still gets onSuccess, but with null, because the second read finds
     * nothing.
     */
    public void getOpenIdByAccountId(final String accountId, final ProfileDelegate.CodeRespCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "getOpenIdByAccountId: " + accountId);
        String openId = ProfileStorage.getInst().get(accountId);
        if (!TextUtils.isEmpty(openId)) {
            callback.onSuccess(openId);
        } else {
            getOpenIdsByAccountIds(
                    new ArrayList<String>() {{
                        add(accountId);
                    }},
                    new ServerApiCallback<OpenIdsResp>() {
                        @Override
                        public void onSuccess(OpenIdsResp openIdsResp) {
                            // Reads the cache rather than the response, which relies on
                            // getOpenIdsByAccountIds having stored every returned pair before it
                            // invokes this callback.
                            callback.onSuccess(ProfileStorage.getInst().get(accountId));
                        }

                        @Override
                        public void onFailure(int errCode, String message) {
                            callback.onFailed(errCode, message);
                        }
                    }
            );
        }
    }

    /**
     * 调用GetProfileOpenIdsTask，并将绑定关系处理后，继续分发给后续回调。
     */
    public void getOpenIdsByAccountIds(List<String> accountIds, final ServerApiCallback<OpenIdsResp> callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "getOpenIdsByAccountIds: " + accountIds);
        // The request uses the same getAccountType value that checkBindOnSuccess sends with its
        // bind request, so lookups and binds agree on the kind of id.
        new GetProfileOpenIdsTask(getAccountType(), accountIds, new ServerApiCallback<OpenIdsResp>() {
            @Override
            public void onSuccess(OpenIdsResp openIdsResp) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getOpenIdsByAccountIds onSuccess: " + openIdsResp);
                // A null response is turned into failure code -5, so onSuccess is only passed a
                // non-null body.
                if (openIdsResp == null) {
                    callback.onFailure(-5, "unknown error");
                    return;
                }

                // put drops any pair whose account id or open id is empty. A later pair for the
                // same account id overwrites an earlier one.
                for (OpenIdsResp.AccountInfo item : openIdsResp.accountInfos) {
                    ProfileStorage.getInst().put(item.accountId, item.openId);
                }

                // Runs only after caching, which is the order getOpenIdByAccountId depends on.
                callback.onSuccess(openIdsResp);
            }

            @Override
            public void onFailure(int errCode, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "getOpenIdsByAccountIds onFailure: " + errCode + ", " + message);
                callback.onFailure(errCode, message);
            }
        }).execute();
    }

    /**
     * Returns the DOUYIN_PROFILE_ACCOUNT_TYPE property only if it exactly matches one of the three
     * AccountType strings. An empty value falls back to DEFAULT without logging. An unknown value
     * such as "AID" fails the case-sensitive check, is logged as an error, and also falls back to
     * DEFAULT.
     */
    public String getAccountType() {
        String accountType = SdkMgr.getInst().getPropStr("DOUYIN_PROFILE_ACCOUNT_TYPE");
        if (TextUtils.isEmpty(accountType)) {
            return AccountType.DEFAULT;
        }

        if (AccountType.isValid(accountType)) {
            return accountType;
        } else {
            UniSdkUtils.e(TAG, LOG_PREFIX + "getAccountType failed: invalid account type: " + accountType);
            return AccountType.DEFAULT;
        }
    }

    /**
     * Each type reads a different SdkMgr property with an empty-string default. An empty result
     * makes checkBindOnSuccess skip binding.
     */
    public String getMainAccountId() {
        String accountType = getAccountType();
        switch (accountType) {
            case AccountType.ROLEID:
                return SdkMgr.getInst().getPropStr("USERINFO_UID", "");
            case AccountType.USERNAME:
                return SdkMgr.getInst().getPropStr("FULL_UIN", "");
            case AccountType.AID:
                return SdkMgr.getInst().getPropStr("USERINFO_AID", "");
            default:
                return "";
        }
    }

    /**
     * Each guard logs and returns early, so no request is sent without a host context, a non-empty
     * open id and a non-empty main account id.
     */
    public void checkBindOnSuccess(final ProfileContext context) {
        if (context == null) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "checkBindOnSuccess: context is null");
            return;
        }

        if (!context.isHost) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "checkBindOnSuccess: not host");
            return;
        }

        final String openId = AuthDelegate.getInst().getOpenId();
        if (TextUtils.isEmpty(openId)) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "checkBindOnSuccess: openId is empty");
            return;
        }

        final String accountId = getMainAccountId();
        if (TextUtils.isEmpty(accountId)) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "checkBindOnSuccess: accountId is empty");
            return;
        }

        // Skips the request only when the cache maps accountId to this same openId. A different
        // cached open id does not match, so the new pair is sent and replaces the old one on
        // success.
        if (ProfileStorage.getInst().checkExist(accountId, openId)) {
            UniSdkUtils.d(TAG, LOG_PREFIX + String.format("bindProfileOpenId has exist: %s -> %s", accountId, openId));
            return;
        }

        // The cache is updated only when the server reports success. After a failure nothing is
        // stored, so the next call attempts the bind again.
        new BindProfileOpenIdTask(new ServerApiCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                UniSdkUtils.d(TAG, LOG_PREFIX + String.format("bindProfileOpenId onSuccess: %s -> %s", accountId, openId));
                ProfileStorage.getInst().put(accountId, openId);
            }

            @Override
            public void onFailure(int errCode, String message) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "bindProfileOpenId onFailure: " + errCode + ", " + message);
            }
        }).addData(openId, AuthDelegate.getInst().getAccessToken(), getAccountType(), accountId)
                .execute();
    }

    /**
     * DEFAULT has the same string as AID, so the fallback from getAccountType is handled by the
     * AID case in getMainAccountId.
     */
    private static class AccountType {
        public static final String DEFAULT = "aid";

        public static final String AID = "aid";
        public static final String USERNAME = "username";
        public static final String ROLEID = "roleid";

        /**
         * The comparison is case-sensitive. A null type gives false, because equals is called on
         * the constants.
         */
        public static boolean isValid(String type) {
            return AID.equals(type) || USERNAME.equals(type) || ROLEID.equals(type);
        }
    }

    /**
     * Holds the outer class's account-id-to-open-id pairs in a static HashMap. It also has helpers
     * that turn such a map into a single SharedPreferences string and back.
     */
    private static class ProfileStorage {
        private static final String PREFS_NAME = "nm_app_prefs";
        private static final String KEY_PROFILE_BIND_MAP = "profile_bind_map";

        private static volatile ProfileStorage sInst;

        public static ProfileStorage getInst() {
            if (sInst == null) {
                synchronized (ProfileStorage.class) {
                    if (sInst == null) {
                        sInst = new ProfileStorage();
                    }
                }
            }

            return sInst;
        }

        private Context mCtx;

        /**
         * Static, so one map is shared by the whole process; init clears it.
         */
        private static final Map<String, String> profileBindMap = new HashMap<>();

        public void init(Context ctx) {
            mCtx = ctx;

            profileBindMap.clear();
        }

        /**
         * get returns null only for a missing or empty key, and checkBindOnSuccess has already
         * rejected an empty open id. A match therefore means this exact pair is cached.
         */
        private boolean checkExist(String accountId, String openId) {
            return TextUtils.equals(openId, get(accountId));
        }

        /**
         * Null or empty keys and values are dropped without a log, so this map never gains an
         * empty entry.
         */
        private void put(String key, String value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                profileBindMap.put(key, value);
            }
        }

        /**
         * Returns null both for an empty key and for a key with no entry.
         */
        private String get(String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            return profileBindMap.get(key);
        }

        /**
         * Gives a new empty map when ctx is null. Otherwise it parses the stored string, which is
         * empty if the key was never written.
         */
        public Map<String, String> readProfileBindMap(Context ctx) {
            SharedPreferences sp = getSp(ctx);
            if (sp == null) {
                return new HashMap<>();
            }

            return deserializeMap(sp.getString(KEY_PROFILE_BIND_MAP, ""));
        }

        /**
         * Replaces the whole stored string. apply writes to disk in the background and reports no
         * failure.
         */
        public void writeProfileBindMap(Context ctx, Map<String, String> map) {
            SharedPreferences sp = getSp(ctx);
            if (sp == null) {
                return;
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_PROFILE_BIND_MAP, serializeMap(map));
            editor.apply();
        }

        private static final String KEY_VALUE_SEPARATOR = ":";
        private static final String DELIMITER = ",";

        /**
         * Writes entries as key:value joined by commas in the map's iteration order. For example,
         * a1→o1 and a2→o2 become "a1:o1,a2:o2" or "a2:o2,a1:o1". Null or empty input gives the
         * empty string.
         */
        private static String serializeMap(Map<String, String> map) {
            if (map == null || map.isEmpty()) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey())
                        .append(KEY_VALUE_SEPARATOR)
                        .append(entry.getValue())
                        .append(DELIMITER);
            }

            // Removes the comma appended after the last entry; the map is non-empty here, so at
            // least one comma exists.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - DELIMITER.length());
            }
            return sb.toString();
        }

        // 反序列化方法，将字符串转换为映射集合
        private static Map<String, String> deserializeMap(String data) {
            // Splits on commas, then splits each entry at its first colon only, so "a1:o1:x"
            // yields key a1 and value o1:x. An entry without a colon is skipped.
            Map<String, String> map = new HashMap<>();

            if (TextUtils.isEmpty(data)) {
                return map;
            }

            String[] entries = data.split(DELIMITER);
            for (String entry : entries) {
                String[] keyValue = entry.split(KEY_VALUE_SEPARATOR, 2);
                if (keyValue.length == 2) {
                    map.put(keyValue[0], keyValue[1]);
                }
            }
            return map;
        }

        // get SharedPreferences
        private static SharedPreferences getSp(Context context) {
            // A null Context gives null, so the read and write helpers fall back instead of
            // throwing. Otherwise it opens the private preferences file named by PREFS_NAME.
            if (context == null) {
                return null;
            }

            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
}
