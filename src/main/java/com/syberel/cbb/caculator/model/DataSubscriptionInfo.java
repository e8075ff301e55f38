package com.syberel.cbb.caculator.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Subscription message body
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)

public class DataSubscriptionInfo {
  /**
   * Service system name.
   **/
  @JsonProperty("appName")
  @NotNull
  @Size(min = 0, max = 128)
  @Valid
  private String appName = null;

  @JsonProperty("destination")
  @NotNull
  @Valid
  private DestinationInfo destination = null;

  /**
   * Data filter information, each consisting of resource type, metric group list, and periods.
   **/
  @JsonProperty("dataFilters")
  @Valid
  private List<DataFilter> dataFilters = new ArrayList<DataFilter>();

  /**
   * Service system name.
   **/
  public String getAppName() {
    return appName;
  }

  public DestinationInfo getDestination() {
    return destination;
  }

  /**
   * Data filter information, each consisting of resource type, metric group list, and periods.
   **/
  public List<DataFilter> getDataFilters() {
    // Returns the live list. Changes made through it alter this subscription.
    return dataFilters;
  }

  /**
   * Service system name.
   **/
  @JsonProperty("appName")
  public void setAppName(String appName) {
    this.appName = appName;
  }

  @JsonProperty("destination")
  public void setDestination(DestinationInfo destination) {
    this.destination = destination;
  }

  /**
   * Data filter information, each consisting of resource type, metric group list, and periods.
   **/
  @JsonProperty("dataFilters")
  public void setDataFilters(List<DataFilter> dataFilters) {
    // Stores the reference as given. A null list replaces the empty default and passes @Valid
    // without error.
    this.dataFilters = dataFilters;
  }


}
