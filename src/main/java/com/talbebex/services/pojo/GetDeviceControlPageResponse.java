package com.talbebex.services.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Carries a token and a URL plus an account-management URL read from the "account_mgmt_url" key.
 */
public class GetDeviceControlPageResponse extends BaseResponse{
    @SerializedName("account_mgmt_url")
    private String accountManagementUrl;
    private String token;
    private String url;

    public String getAccountManagementUrl() {
        return accountManagementUrl;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public void setAccountManagementUrl(String accountManagementUrl) {
        this.accountManagementUrl = accountManagementUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
