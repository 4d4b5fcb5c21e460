package com.netease.aceracer.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

/**
 * 微信发起SDK分享后接收回调界面
 */
public class WXEntryActivity extends WXEntry {
}
