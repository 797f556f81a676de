/*
 * Holds four connection strings, hostname, username, password and sharedsecret, read from JSON
 * keys of the same names.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Glossary {

  /**
   * Each field carries Expose so it stays included when Gson is built to handle only exposed
   * fields; SerializedName pins the JSON key to the field's own name.
   */
  @SerializedName("hostname")
  @Expose
  private String hostname;

  @SerializedName("password")
  @Expose
  private String password;

  @SerializedName("sharedsecret")
  @Expose
  private String sharedsecret;

  @SerializedName("username")
  @Expose
  private String username;

  public String getHostname() {
    return hostname;
  }

  public String getPassword() {
    return password;
  }

  public String getSharedsecret() {
    return sharedsecret;
  }

  public String getUsername() {
    return username;
  }

  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setSharedsecret(String sharedsecret) {
    this.sharedsecret = sharedsecret;
  }

  public void setUsername(String username) {
    this.username = username;
  }
}
