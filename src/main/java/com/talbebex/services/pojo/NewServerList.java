/*
 * Holds a replacement server list built from the same Server and Cluster types that InitResponse
 * uses, under the vpnlist and clusters JSON keys.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewServerList {

  /**
   * Both lists start null, unlike the empty lists in InitResponse.Result, so a missing key leaves
   * null for callers to check.
   */
  @SerializedName("vpnlist")
  @Expose
  private List<InitResponse.Server> vpnlist = null;

  @SerializedName("clusters")
  @Expose
  private List<InitResponse.Cluster> clusters = null;

  public List<InitResponse.Cluster> getClusters() {
    return clusters;
  }

  public List<InitResponse.Server> getVpnlist() {
    return vpnlist;
  }

  public void setClusters(List<InitResponse.Cluster> clusters) {
    this.clusters = clusters;
  }

  public void setVpnlist(List<InitResponse.Server> vpnlist) {
    this.vpnlist = vpnlist;
  }
}
