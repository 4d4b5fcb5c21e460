/*
 * Exposes the inherited handler activity under this package, adding no behavior.
 */
package com.netease.aceracer.douyinapi;

import com.netease.mpay.auth.DouYinHandlerActivity;

public class DouYinEntryActivity extends DouYinHandlerActivity {
}
