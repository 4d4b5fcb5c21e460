/*
 * Each outcome is a call with no arguments, so an implementation carries whatever state it needs
 * itself.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

/** What is done once the permission AndroidPlugin asked for is granted or denied. */
public interface RequestPermissionCallBack {
    void granted();

    void denied();
}
