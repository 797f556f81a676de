/*
 * Models a nested init payload in which the top object holds one Result. Result gathers
 * distribution strings, a list of Server entries, a list of Cluster entries, the closest host, a
 * Location, a code and a server-list version. Cluster names its servers as plain strings, and
 * nothing here links them to Server objects. Only InitResponse, Result and Location override
 * toString, so printing a response expands the location fields but shows Server and Cluster
 * elements in the default class-and-hash form.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InitResponse {

  /**
   * Null until set, in which case toString prints it as the text null.
   */
  private Result result;

  public Result getResult() {
    return result;
  }

  public void setResult(Result result) {
    this.result = result;
  }

  @Override
  public String toString() {
    return "InitResponse{" +
            "result=" + result +
            '}';
  }

  public static class Cluster {
    private String name;
    private String description;
    /**
     * Starts empty so a cluster without servers iterates as an empty list rather than null, unless
     * setServers stores null.
     */
    private List<String> servers = new ArrayList<>();

    public String getDescription() {
      return description;
    }

    public String getName() {
      return name;
    }

    public List<String> getServers() {
      return servers;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setServers(List<String> servers) {
      this.servers = servers;
    }
  }

  /**
   * Latitude and longitude stay strings, so callers must parse them before any numeric use and
   * handle text that is not a number.
   */
  public static class Coordinates {
    private String latitude;
    private String longitude;

    public String getLatitude() {
      return latitude;
    }

    public String getLongitude() {
      return longitude;
    }

    public void setLatitude(String latitude) {
      this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
      this.longitude = longitude;
    }
  }

  /**
   * Describes a location with an ip, description, city, region, country and continent, all
   * strings; its toString quotes each value, so an unset one prints as 'null'.
   */
  public static class Location {
    private String ip;
    private String description;
    private String city;
    private String region;
    private String country;
    private String continent;

    public String getCity() {
      return city;
    }

    public String getContinent() {
      return continent;
    }

    public String getCountry() {
      return country;
    }

    public String getDescription() {
      return description;
    }

    public String getIp() {
      return ip;
    }

    public String getRegion() {
      return region;
    }

    public void setCity(String city) {
      this.city = city;
    }

    public void setContinent(String continent) {
      this.continent = continent;
    }

    public void setCountry(String country) {
      this.country = country;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setIp(String ip) {
      this.ip = ip;
    }

    public void setRegion(String region) {
      this.region = region;
    }

    @Override
    public String toString() {
      return "Location{" +
              "ip='" + ip + '\'' +
              ", description='" + description + '\'' +
              ", city='" + city + '\'' +
              ", region='" + region + '\'' +
              ", country='" + country + '\'' +
              ", continent='" + continent + '\'' +
              '}';
    }
  }

  public static class Result {
    private String disttoururl;
    private String distemail;
    private String distfaqurl;
    /**
     * Both lists start empty, so a Result with no vpnlist or clusters still iterates without a
     * null check until a setter replaces a list.
     */
    private List<Server> vpnlist = new ArrayList<>();
    private List<Cluster> clusters = new ArrayList<>();
    private String vpnclosesthost;
    private Location location;
    private String code;

    /**
     * Boxed so a missing value stays null; the setter takes an int, so code can set the value but
     * never clear it, and callers unboxing the getter's result must check for null first.
     */
    @SerializedName("new_server_list_version")
    private Integer newServerListVersion;

    public List<Cluster> getClusters() {
      return clusters;
    }

    public String getCode() {
      return code;
    }

    public String getDistemail() {
      return distemail;
    }

    public String getDistfaqurl() {
      return distfaqurl;
    }

    public String getDisttoururl() {
      return disttoururl;
    }

    public Location getLocation() {
      return location;
    }

    public Integer getNewServerListVersion() {
      return newServerListVersion;
    }

    public String getVpnclosesthost() {
      return vpnclosesthost;
    }

    public List<Server> getVpnlist() {
      return vpnlist;
    }

    public void setClusters(List<Cluster> clusters) {
      this.clusters = clusters;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public void setDistemail(String distemail) {
      this.distemail = distemail;
    }

    public void setDistfaqurl(String distfaqurl) {
      this.distfaqurl = distfaqurl;
    }

    public void setDisttoururl(String disttoururl) {
      this.disttoururl = disttoururl;
    }

    public void setLocation(Location location) {
      this.location = location;
    }

    public void setNewServerListVersion(int newServerListVersion) {
      this.newServerListVersion = newServerListVersion;
    }

    public void setVpnclosesthost(String vpnclosesthost) {
      this.vpnclosesthost = vpnclosesthost;
    }

    public void setVpnlist(List<Server> vpnlist) {
      this.vpnlist = vpnlist;
    }

    @Override
    public String toString() {
      // Lists print through their elements' toString, which Server and Cluster do not override, so
      // their entries show as class name and hash rather than field values.
      return "Result{" +
              "disttoururl='" + disttoururl + '\'' +
              ", distemail='" + distemail + '\'' +
              ", distfaqurl='" + distfaqurl + '\'' +
              ", vpnlist=" + vpnlist +
              ", clusters=" + clusters +
              ", vpnclosesthost='" + vpnclosesthost + '\'' +
              ", location=" + location +
              ", code='" + code + '\'' +
              ", newServerListVersion=" + newServerListVersion +
              '}';
    }
  }

  /**
   * One entry of the server list with hostname, state, country, city and name as strings, plus a
   * Coordinates object that stays null until set.
   */
  public static class Server {
    private String hostname;
    private String state;
    private String country;
    private String city;
    private String name;
    private Coordinates coordinates;

    public String getCity() {
      return city;
    }

    public Coordinates getCoordinates() {
      return coordinates;
    }

    public String getCountry() {
      return country;
    }

    public String getHostname() {
      return hostname;
    }

    public String getName() {
      return name;
    }

    public String getState() {
      return state;
    }

    public void setCity(String city) {
      this.city = city;
    }

    public void setCoordinates(Coordinates coordinates) {
      this.coordinates = coordinates;
    }

    public void setCountry(String country) {
      this.country = country;
    }

    public void setHostname(String hostname) {
      this.hostname = hostname;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setState(String state) {
      this.state = state;
    }
  }
}
