/*
 * Models a user profile response: license and quota text, day counts, account and trial flags, a
 * device list, an email list and a tariff block. The constructor fills most fields with empty or
 * zero defaults, so their getters return non-null values until setters change them. Only
 * existing_device_count, user_device_limit and profile_pojo_version are left null. Field names
 * keep snake_case, and the getters and setters follow those names rather than camelCase.
 */
package com.talbebex.services.pojo;

import java.util.ArrayList;
import java.util.List;

public class ProfileResponse extends BaseResponse {

  /**
   * Day counts are Double, so fractional values such as 12.5 fit; both start at 0.0.
   */
  private Double total_days;
  private Double left_days;
  private String not_after;
  private String lictype;
  private String quotalabel;
  private String initial_quotalabel;
  private String threattrack_account_type;
  /**
   * Not set by the constructor, so it stays null until a setter runs; unboxing
   * getExisting_device_count into an int would then throw NullPointerException.
   */
  private Integer existing_device_count;
  private Boolean has_password;
  private Integer account_type;
  /**
   * Also left null by the constructor, like profile_pojo_version below.
   */
  private Integer user_device_limit;
  private Integer trial;
  private String tariff_name;
  private Integer profile_pojo_version;

  /**
   * The device list, email list and tariff all start non-null from the constructor, but
   * setDevlist, setEmaillist and setTariff accept null.
   */
  private List<Device> devlist;

  private List<Email> emaillist;

  private Tariff tariff;

  public static final String HSN_ACCOUNT = "HSN";

  public static class Device {
    /**
     * getDevId and getDeviceName map to devid and device_name, so the accessor names differ from
     * the field names in case and underscores.
     */
    private String devid;
    private String device_name;

    public String getDeviceName() {
      return device_name;
    }
    public String getDevId() {
      return devid;
    }
    public void setDevId(String devid) { this.devid = devid; }
    public void setDeviceName(String device_name) {this.device_name = device_name; }
  }

  public static class Email {
    private String email;

    public String getEmail() {
      return email;
    }

    public void setEmail(String email) {
      this.email = email;
    }
  }

  /**
   * A new Tariff reports in_app as true until setIn_app changes it, and the profile constructor
   * installs one, so getTariff().getIn_app() reads true by default.
   */
  public static class Tariff {
    private Boolean in_app;

    public Tariff() {
      this.in_app = true;
    }

    public void setIn_app(Boolean in_app) {
      this.in_app = in_app;
    }

    public Boolean getIn_app() {
      return in_app;
    }
  }

  public static class Seriallist {
    private String serial;

    public String getSerial() {
      return serial;
    }

    public void setSerial(String serial) {
      this.serial = serial;
    }
  }

  /**
   * Defaults are trial 0, account_type 0, has_password false, empty strings, day counts of 0.0, a
   * fresh Tariff and two empty lists.
   */
  public ProfileResponse() {
    this.trial = 0;
    this.tariff_name = "";
    this.has_password = false;
    this.account_type = 0;
    this.lictype = "";
    this.not_after = "";
    this.total_days = 0.0;
    this.left_days = 0.0;
    this.quotalabel = "";
    this.initial_quotalabel = "";
    this.threattrack_account_type = "";
    this.tariff = new Tariff();
    this.devlist = new ArrayList<>();
    this.emaillist = new ArrayList<>();
  }

  public Integer getAccount_type() {
    return account_type;
  }

  public List<Device> getDevlist() {
    return devlist;
  }

  public List<Email> getEmaillist() {
    return emaillist;
  }

  public Integer getExisting_device_count() {
    return existing_device_count;
  }

  public Boolean getHas_password() {
    return has_password;
  }

  public String getInitial_quotalabel() {
    return initial_quotalabel;
  }

  public Double getLeft_days() {
    return left_days;
  }

  public String getLictype() {
    return lictype;
  }

  public String getNot_after() {
    return not_after;
  }

  public Integer getProfile_pojo_version() {
    return profile_pojo_version;
  }

  public String getQuotalabel() {
    return quotalabel;
  }

  public Tariff getTariff() {
    return tariff;
  }

  public String getTariff_name() {
    return tariff_name;
  }

  public String getThreattrack_account_type() {
    return this.threattrack_account_type;
  }

  public Double getTotal_days() {
    return total_days;
  }

  public Integer getTrial() {
    return trial;
  }

  public Integer getUser_device_limit() {
    return user_device_limit;
  }

  public void setAccount_type(Integer account_type) {
    this.account_type = account_type;
  }

  public void setDevlist(List<Device> devlist) {
    this.devlist = devlist;
  }

  public void setEmaillist(List<Email> emaillist) {
    this.emaillist = emaillist;
  }

  public void setExisting_device_count(Integer existing_device_count) {
    this.existing_device_count = existing_device_count;
  }

  public void setHas_password(Boolean has_password) {
    this.has_password = has_password;
  }

  public void setInitial_quotalabel(String initial_quotalabel) {
    this.initial_quotalabel = initial_quotalabel;
  }

  public void setLeft_days(Double left_days) {
    this.left_days = left_days;
  }

  public void setLictype(String lictype) {
    this.lictype = lictype;
  }

  public void setNot_after(String not_after) {
    this.not_after = not_after;
  }

  public void setProfile_pojo_version(Integer profile_pojo_version) {
    this.profile_pojo_version = profile_pojo_version;
  }

  public void setQuotalabel(String quotalabel) {
    this.quotalabel = quotalabel;
  }

  public void setTariff(Tariff tariff) {
    this.tariff = tariff;
  }

  public void setTariff_name(String tariff_name) {
    this.tariff_name = tariff_name;
  }

  public void setThreattrack_account_type(String threattrack_account_type) {
    this.threattrack_account_type = threattrack_account_type;
  }

  public void setTotal_days(Double total_days) {
    this.total_days = total_days;
  }

  public void setTrial(Integer trial) {
    this.trial = trial;
  }

  public void setUser_device_limit(Integer user_device_limit) {
    this.user_device_limit = user_device_limit;
  }
}
