/*
 * Maps a dictionary payload of management URLs, logo, product name, support email and a Faq
 * object. Snake_case JSON keys are mapped to camelCase fields.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DictionaryValue {
    @Expose
    @SerializedName("account_management_url")
    private String accountManagementUrl;
    @Expose
    @SerializedName("device_management_url")
    private String deviceManagementUrl;
    @Expose
    @SerializedName("faq")
    private Faq faq;
    @Expose
    @SerializedName("logo")
    private String logo;
    @Expose
    @SerializedName("product_name")
    private String productName;
    @Expose
    @SerializedName("support_email")
    private String supportEmail;
    @Expose
    @SerializedName("visit_website_url")
    private String visitWebsiteUrl;

    public String getAccountManagementUrl() {
        return accountManagementUrl;
    }

    public String getDeviceManagementUrl() {
        return deviceManagementUrl;
    }

    public Faq getFaq() {
        return faq;
    }

    public String getLogo() {
        return logo;
    }

    public String getProductName() {
        return productName;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getVisitWebsiteUrl() {
        return visitWebsiteUrl;
    }

    public void setAccountManagementUrl(String accountManagementUrl) {
        this.accountManagementUrl = accountManagementUrl;
    }

    public void setDeviceManagementUrl(String deviceManagementUrl) {
        this.deviceManagementUrl = deviceManagementUrl;
    }

    public void setFaq(Faq faq) {
        this.faq = faq;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setVisitWebsiteUrl(String visitWebsiteUrl) {
        this.visitWebsiteUrl = visitWebsiteUrl;
    }
}
