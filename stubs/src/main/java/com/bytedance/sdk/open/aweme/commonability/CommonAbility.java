// Stand-in for the Douyin open SDK's common ability: a request that the Douyin app carries out
// (commonType, its data and extras), answered to the caller's entry activity.
package com.bytedance.sdk.open.aweme.commonability;

import android.os.Bundle;

public class CommonAbility {
    public static class Request {
        public int commonType;
        public String mState;
        public String callerLocalEntry;
        public String data;
        public Bundle extras;
    }
}
