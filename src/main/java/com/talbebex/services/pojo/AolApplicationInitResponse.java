/*
 * Holds the app id and program strings of an init response on top of the common status fields.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.SerializedName;

public class AolApplicationInitResponse extends BaseResponse {
    /**
     * The JSON key is lowercase "appid".
     */
    @SerializedName("appid")
    private String appId;
    private String program;

    public String getAppId() {
        return appId;
    }

    public String getProgram() {
        return program;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    @Override
    public String toString() {
        // Appends the BaseResponse fields, so the log shows status and message too.
        return "AolApplicationInitResponse{" +
                "appId='" + appId + '\'' +
                ", program='" + program + '\'' +
                "} " + super.toString();
    }
}
