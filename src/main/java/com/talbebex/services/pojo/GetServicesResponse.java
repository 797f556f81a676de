/*
 * Models a response carrying a list of services, each with an id, name, description, an integer
 * active flag and a user_settings string. Lookup by id scans the list in order. Equality and
 * hashing of the response depend on the services list alone, so inherited fields never affect
 * them.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GetServicesResponse extends BaseResponse {
  /**
   * Starts empty so lookups and iteration work before a setter runs; setServices can still replace
   * it with null.
   */
  private List<Service> services = new ArrayList<>();

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof GetServicesResponse)) {
      return false;
    }
    GetServicesResponse that = (GetServicesResponse) o;

    // Equal only when both lists are non-null, of the same size and equal element by element in
    // order; for example [a, b] and [b, a] differ. Two null lists are equal, while one null and
    // one non-null list are not.
    if (this.services != null
        && that.services != null
        && this.services.size() == that.services.size()) {
      for (int i = 0; i < this.services.size(); i++) {
        if (!Objects.equals(this.services.get(i), that.services.get(i))) {
          return false;
        }
      }
      return true;
    } else return this.services == null && that.services == null;
  }

  /**
   * Returns the first service whose id equals the argument, or null when none match or the list is
   * empty.
   */
  public Service getService(String id) {
    for (Service service : services) {
      if (service.getId().equals(id)) {
        return service;
      }
    }
    return null;
  }

  public List<Service> getServices() {
    return services;
  }

  @Override
  public int hashCode() {
    return Objects.hash(services);
  }

  public void setServices(List<Service> services) {
    this.services = services;
  }

  public static class Service {
    private String id;
    private String name;
    private String description;
    private int active;

    @SerializedName("user_settings")
    private String userSettings;

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Service)) {
        return false;
      }
      Service service = (Service) o;
      return active == service.active
          && Objects.equals(id, service.id)
          && Objects.equals(name, service.name)
          && Objects.equals(description, service.description)
          && Objects.equals(userSettings, service.userSettings);
    }

    /**
     * Only the value 1 reads as true; 0, 2 or any other number reads as false, while equals and
     * hashCode still compare the raw number, so 0 and 2 count as different services.
     */
    public boolean getActive() {
      return active == 1;
    }

    public String getDescription() {
      return description;
    }

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getUserSettings() {
      return userSettings;
    }

    @Override
    public int hashCode() {
      return Objects.hash(id, name, description, active, userSettings);
    }

    public void setActive(int active) {
      this.active = active;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setUserSettings(String userSettings) {
      this.userSettings = userSettings;
    }
  }
}
