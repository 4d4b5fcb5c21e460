// Stand-in for the godlike share SDK's request.
package com.netease.godlikeshare;

public class BaseReq {
}
