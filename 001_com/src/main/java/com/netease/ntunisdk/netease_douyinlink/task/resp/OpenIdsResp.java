/*
 * Holds the result of an open-id lookup as a list of open-id and account-id pairs; the list starts
 * empty so a parser can add to it directly.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

import java.util.ArrayList;
import java.util.List;

public class OpenIdsResp {
    public List<AccountInfo> accountInfos = new ArrayList<>();

    @Override
    public String toString() {
        return "OpenIdsResp{" +
                "accountInfos=" + accountInfos +
                '}';
    }

    /**
     * The pair from one response element; both fields are fixed at construction.
     */
    public static class AccountInfo {
        public final String openId;
        public final String accountId;

        public AccountInfo(String openId, String accountId) {
            this.openId = openId;
            this.accountId = accountId;
        }

        @Override
        public String toString() {
            return "AccountInfo{" +
                    "openId='" + openId + '\'' +
                    ", accountId='" + accountId + '\'' +
                    '}';
        }
    }
}
