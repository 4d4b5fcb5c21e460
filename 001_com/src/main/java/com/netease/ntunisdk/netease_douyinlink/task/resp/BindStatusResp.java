/*
 * A plain holder; GameRoleService opens managerUrl in the web view.
 */
package com.netease.ntunisdk.netease_douyinlink.task.resp;

/** Whether the role is bound to the Douyin user, and the page that manages the binding. */
public class BindStatusResp {
    public boolean hasBound;
    public String managerUrl;
}
