/*
 * Models a usage response with four lists of Session records, two plain and two aggregated. Each
 * session carries an int active value, an int ad_hit, the date_of_usage and duration as strings,
 * and savings and traffic_mb as doubles.
 */
package com.talbebex.services.pojo;

import java.util.ArrayList;
import java.util.List;

public class UsageResponse extends BaseResponse {

  private List<Session> sessions;
  private List<Session> all_sessions;
  private List<Session> aggregated_sessions;
  private List<Session> aggregated_all_sessions;

  /**
   * All four lists start empty so callers can iterate without null checks; the setters accept any
   * list, including null.
   */
  public UsageResponse() {
    this.sessions = new ArrayList<>();
    this.all_sessions = new ArrayList<>();
    this.aggregated_sessions = new ArrayList<>();
    this.aggregated_all_sessions = new ArrayList<>();
  }

  public List<Session> getAggregated_all_sessions() {
    return aggregated_all_sessions;
  }

  public List<Session> getAggregated_sessions() {
    return aggregated_sessions;
  }

  public List<Session> getAll_sessions() {
    return all_sessions;
  }

  public List<Session> getSessions() {
    return sessions;
  }

  public void setAggregated_all_sessions(List<Session> aggregated_all_sessions) {
    this.aggregated_all_sessions = aggregated_all_sessions;
  }

  public void setAggregated_sessions(List<Session> aggregated_sessions) {
    this.aggregated_sessions = aggregated_sessions;
  }

  public void setAll_sessions(List<Session> all_sessions) {
    this.all_sessions = all_sessions;
  }

  public void setSessions(List<Session> sessions) {
    this.sessions = sessions;
  }

  /**
   * Primitive fields read 0 or 0.0 until set, while the two strings stay null.
   */
  public static class Session {
    private int active;
    private int ad_hit;
    private String date_of_usage;
    /**
     * Kept as a string, so any numeric use of the duration needs parsing by the caller.
     */
    private String duration;
    private double savings;
    private double traffic_mb;

    /**
     * An explicit no-argument constructor, so a Session can be built with no values and filled
     * through its setters.
     */
    public Session() {}

    public int getActive() {
      return active;
    }

    public int getAd_hit() {
      return ad_hit;
    }

    public String getDate_of_usage() {
      return date_of_usage;
    }

    public String getDuration() {
      return duration;
    }

    public double getSavings() {
      return savings;
    }

    public double getTraffic_mb() {
      return traffic_mb;
    }

    public void setActive(int active) {
      this.active = active;
    }

    public void setAd_hit(int ad_hit) {
      this.ad_hit = ad_hit;
    }

    public void setDate_of_usage(String date_of_usage) {
      this.date_of_usage = date_of_usage;
    }

    public void setDuration(String duration) {
      this.duration = duration;
    }

    public void setSavings(double savings) {
      this.savings = savings;
    }

    public void setTraffic_mb(double traffic_mb) {
      this.traffic_mb = traffic_mb;
    }
  }
}
