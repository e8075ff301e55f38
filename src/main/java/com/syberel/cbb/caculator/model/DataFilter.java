/*
 * Holds one JSON data filter: a required resource type of at most 128 characters, plus lists of
 * metric group names and period numbers. Jackson reads the fields directly and the annotated
 * accessors, and it ignores unknown JSON properties. Both lists start empty, so a missing key
 * gives an empty list rather than null.
 */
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
 * Data filter information, consisting of the resource type, metric groups, and periods.
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)

public class DataFilter {
  /**
   * Data resource type.
   **/
  @JsonProperty("resourceType")
  @NotNull
  @Size(min = 0, max = 128)
  @Valid
  private String resourceType = null;

  /**
   * Data metric groups.
   **/
  @JsonProperty("metricGroups")
  @Valid
  private List<String> metricGroups = new ArrayList<String>();

  /**
   * Data periods.
   **/
  @JsonProperty("periods")
  @Valid
  private List<Integer> periods = new ArrayList<Integer>();

  /**
   * Data resource type.
   **/
  @JsonProperty("resourceType")
  public String getResourceType() {
    return resourceType;
  }

  /**
   * Data metric groups.
   **/
  @JsonProperty("metricGroups")
  public List<String> getMetricGroups() {
    // Returns the stored list itself, so a caller who changes it changes this filter.
    return metricGroups;
  }

  /**
   * Data periods.
   **/
  @JsonProperty("periods")
  public List<Integer> getPeriods() {
    return periods;
  }

  /**
   * Data resource type.
   **/
  @JsonProperty("resourceType")
  public void setResourceType(String resourceType) {
    this.resourceType = resourceType;
  }

  /**
   * Data metric groups.
   **/
  @JsonProperty("metricGroups")
  public void setMetricGroups(List<String> metricGroups) {
    // Stores the given reference as is. Passing null replaces the empty default, so later
    // getMetricGroups calls return null.
    this.metricGroups = metricGroups;
  }

  /**
   * Data periods.
   **/
  @JsonProperty("periods")
  public void setPeriods(List<Integer> periods) {
    // Same as setMetricGroups: the list is kept by reference, and null overrides the empty
    // default.
    this.periods = periods;
  }


}
