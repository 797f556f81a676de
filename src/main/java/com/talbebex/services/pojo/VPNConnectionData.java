/*
 * Extends the base response with the outcome of fetching a VPN setup: the Android config payload
 * and an error type that tells which request failed.
 */
package com.talbebex.services.pojo;

public class VPNConnectionData extends BaseResponse {
    public static final int PROFILE_REQUEST_ERROR = 1;
    public static final int CONFIG_REQUEST_ERROR = 2;
    private AndroidConfigResponse androidConfigResponse;
    /**
     * Stays 0, which matches neither constant, until setRequestErrorType is called.
     */
    private int requestErrorType;


    public AndroidConfigResponse getAndroidConfigResponse() {
        return androidConfigResponse;
    }

    public int getRequestErrorType() {
        return requestErrorType;
    }

    public void setAndroidConfigResponse(AndroidConfigResponse androidConfigResponse) {
        this.androidConfigResponse = androidConfigResponse;
    }

    public void setRequestErrorType(int requestErrorType) {
        this.requestErrorType = requestErrorType;
    }
}
