/*
 * Models the raw connection-setup response: a replacement server list, a connection glossary, an
 * encrypted flag, the client IP and the server-list version. Inside this class the simple name
 * Glossary resolves to the nested Glossary, not the top-level one in the same package. That nested
 * type adds port and profile to the four strings.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetupConnectionRawResponse extends BaseResponse {

  @Expose
  @SerializedName("new_server_list")
  private NewServerList newServerList;

  private Glossary glossary;

  /**
   * Boxed Integer, so a missing value stays null rather than 0.
   */
  private Integer encrypted;

  @SerializedName("client_ip")
  private String clientIP;

  /**
   * Boxed so absence reads as null; the int setter can set the value but not clear it.
   */
  @SerializedName("new_server_list_version")
  private Integer newServerListVersion;

  public String getClientIP() {
    return clientIP;
  }

  public Integer getEncrypted() {
    return encrypted;
  }

  public Glossary getGlossary() {
    return glossary;
  }

  public NewServerList getNewServerList() {
    return newServerList;
  }

  public Integer getNewServerListVersion() {
    return newServerListVersion;
  }

  public void setClientIP(String clientIP) {
    this.clientIP = clientIP;
  }

  public void setEncrypted(Integer encrypted) {
    this.encrypted = encrypted;
  }

  public void setGlossary(Glossary glossary) {
    this.glossary = glossary;
  }

  public void setNewServerList(NewServerList newServerList) {
    this.newServerList = newServerList;
  }

  public void setNewServerListVersion(int newServerListVersion) {
    this.newServerListVersion = newServerListVersion;
  }

  @Override
  public String toString() {
    // Glossary and NewServerList do not override toString, so both print in the default
    // class-and-hash form rather than their field values.
    return "SetupConnectionRawResponse{"
        + "glossary="
        + glossary
        + ", encrypted="
        + encrypted
        + ", clientIP='"
        + clientIP
        + '\''
        + ", newServerListVersion="
        + newServerListVersion
        + ", newServerList="
        + newServerList
        + '}';
  }

  /**
   * Connection details for one setup: host, port, profile name and credential strings.
   */
  public static class Glossary {
    private String hostname;
    private String password;
    /**
     * A primitive int, so it reads 0 when no port was set.
     */
    private int port;
    private String profile;
    private String sharedsecret;
    private String username;

    public String getHostname() {
      return hostname;
    }

    public String getPassword() {
      return password;
    }

    public int getPort() {
      return port;
    }

    public String getProfile() {
      return profile;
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

    public void setPort(int port) {
      this.port = port;
    }

    public void setProfile(String profile) {
      this.profile = profile;
    }

    public void setSharedsecret(String sharedsecret) {
      this.sharedsecret = sharedsecret;
    }

    public void setUsername(String username) {
      this.username = username;
    }
  }
}
