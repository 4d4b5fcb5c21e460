// Stand-in for the ByteDance game SDK's aweme (Douyin) module: the Douyin app's answer to an
// authorization (error code 0 with the auth code, -2 when the user cancelled).
package com.bytedance.ttgame.tob.optional.aweme.api.responce;

public class AuthResponse {
    public final int errorCode;
    public final String authCode;

    public AuthResponse(int errorCode, String authCode) {
        this.errorCode = errorCode;
        this.authCode = authCode;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == -2;
    }

    @Override
    public String toString() {
        return "AuthResponse{errorCode=" + errorCode + '}';
    }
}
