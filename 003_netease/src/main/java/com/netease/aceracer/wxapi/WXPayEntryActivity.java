/*
 * Exposes the inherited handler activity under this package, adding no behavior.
 */
package com.netease.aceracer.wxapi;

import com.netease.mpay.auth.WeixinHandlerActivity;

public class WXPayEntryActivity extends WeixinHandlerActivity {
}
