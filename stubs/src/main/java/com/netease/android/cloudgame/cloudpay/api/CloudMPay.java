// Stand-in for the cloud-pay SDK's pay state. The game runs locally unless the setting
// "cloudpay.local" (system property) is "false"; only in the cloud can the host echo abilities.
package com.netease.android.cloudgame.cloudpay.api;

public class CloudMPay {
    public static boolean isLocal() {
        return !"false".equals(System.getProperty("cloudpay.local"));
    }

    public static PayAbility getPayAbility() {
        PayAbility ability = new PayAbility();
        ability.mEchoAbility = !isLocal();
        return ability;
    }

    public static class PayAbility {
        public boolean mEchoAbility;
    }
}
