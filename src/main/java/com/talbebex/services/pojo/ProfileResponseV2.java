/*
 * Models a second profile response shape: a Data block holding license details and a user list.
 * LicenseInfo keeps total_days as a Double and its code, name, start, end and status as strings.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProfileResponseV2 extends BaseResponse {
  /**
   * Null when never set, so callers check it before calling getLicenseInfo or getUser.
   */
  private Data data;

  public Data getData() {
    return data;
  }

  public void setData(Data data) {
    this.data = data;
  }

  public static class Data {
    @SerializedName("license_info")
    private LicenseInfo licenseInfo;

    /**
     * Typed as Object, so each element has no fixed shape and callers must test and cast it; the
     * constructor starts it empty rather than null.
     */
    private List<Object> user;

    public Data() {
      user = new ArrayList<>();
    }

    public LicenseInfo getLicenseInfo() {
      return licenseInfo;
    }

    public List<Object> getUser() {
      return user;
    }

    public void setLicenseInfo(LicenseInfo licenseInfo) {
      this.licenseInfo = licenseInfo;
    }

    public void setUser(List<Object> user) {
      this.user = user;
    }
  }

  public static class LicenseInfo {
    /**
     * SerializedName maps total_days to this camelCase field; the other fields match their keys by
     * name.
     */
    @SerializedName("total_days")
    private Double totalDays;

    private String code;
    private String name;
    private String starts;
    private String ends;
    private String status;

    public String getCode() {
      return code;
    }

    public String getEnds() {
      return ends;
    }

    public String getName() {
      return name;
    }

    public String getStarts() {
      return starts;
    }

    public String getStatus() {
      return status;
    }

    public Double getTotalDays() {
      return totalDays;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public void setEnds(String ends) {
      this.ends = ends;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setStarts(String starts) {
      this.starts = starts;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    public void setTotalDays(Double totalDays) {
      this.totalDays = totalDays;
    }
  }
}
