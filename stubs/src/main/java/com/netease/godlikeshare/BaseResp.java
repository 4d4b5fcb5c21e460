// Stand-in for the godlike share SDK's response.
package com.netease.godlikeshare;

public class BaseResp {
    public int errorCode;
    public String errorMessage;
}
