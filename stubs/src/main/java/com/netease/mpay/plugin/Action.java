// Stand-in for the mpay payment SDK's plug-in actions.
package com.netease.mpay.plugin;

public enum Action {
    PAY
}
