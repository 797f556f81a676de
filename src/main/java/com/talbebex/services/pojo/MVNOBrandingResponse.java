/*
 * Models a branding response made of an app id, an integer mvno value, an email and a nested
 * BrandParams block with FAQ, support email, logo, logo modification text and brand name.
 * SerializedName maps the snake_case or lowercase JSON keys onto the camelCase fields.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.SerializedName;

public class MVNOBrandingResponse extends BaseResponse {
  @SerializedName("appid")
  private String appId;
  /**
   * A primitive, so it reads 0 when the value was never set.
   */
  private int mvno;
  @SerializedName("brand_params")
  private BrandParams brandParams;
  private String email;

  public String getAppId() {
    return appId;
  }

  public BrandParams getBrandParams() {
    return brandParams;
  }

  public String getEmail() {
    return email;
  }

  public int getMvno() {
    return mvno;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setBrandParams(BrandParams brandParams) {
    this.brandParams = brandParams;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setMvno(int mvno) {
    this.mvno = mvno;
  }

  /**
   * Null when the response had no brand_params key, so callers check it before reading any field.
   */
  public static class BrandParams {
    private String faq;

    @SerializedName("support_email")
    private String supportEmail;

    private String logo;
    /**
     * No SerializedName here, so under Gson's default naming this field matches the key
     * logoLastModified verbatim, unlike its snake_case siblings.
     */
    private String logoLastModified;

    @SerializedName("brand_name")
    private String brandName;

    public String getBrandName() {
      return brandName;
    }

    public String getFaq() {
      return faq;
    }

    public String getLogo() {
      return logo;
    }

    public String getLogoLastModified() {
      return logoLastModified;
    }

    public String getSupportEmail() {
      return supportEmail;
    }

    public void setBrandName(String brandName) {
      this.brandName = brandName;
    }

    public void setFaq(String faq) {
      this.faq = faq;
    }

    public void setLogo(String logo) {
      this.logo = logo;
    }

    public void setLogoLastModified(String logoLastModified) {
      this.logoLastModified = logoLastModified;
    }

    public void setSupportEmail(String supportEmail) {
      this.supportEmail = supportEmail;
    }
  }
}
