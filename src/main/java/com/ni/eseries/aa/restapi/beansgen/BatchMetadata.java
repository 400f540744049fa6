/*
 * Summarizes one batch: its id, name, group, state, the systems it targets and the API URLs it
 * calls. The two lists start empty and the other fields start null. equals, hashCode and toString
 * all cover the same six fields.
 */
package com.ni.eseries.aa.restapi.beansgen;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Summary data for one batch.
 */
public class BatchMetadata {
  private Integer batchId = null;

  private String batchName = null;

  private String batchGroupId = null;

  private JobState state = null;

  /**
   * Starts empty rather than null so callers can add ids without a null check; the setter may
   * still put null back.
   */
  private List<String> systemIds = new ArrayList<>();

  private List<String> apiUrl = new ArrayList<>();

  @ApiModelProperty(value = "The ID for this batch request.")
  public Integer getBatchId() {
    return batchId;
  }

  public void setBatchId(Integer batchId) {
    this.batchId = batchId;
  }

  @ApiModelProperty(value = "The batch name.")
  public String getBatchName() {
    return batchName;
  }

  public void setBatchName(String batchName) {
    this.batchName = batchName;
  }

  @ApiModelProperty(value = "The batch group id.")
  public String getBatchGroupId() {
    return batchGroupId;
  }

  public void setBatchGroupId(String batchGroupId) {
    this.batchGroupId = batchGroupId;
  }

  @ApiModelProperty(value = "The current state of the batch.")
  public JobState getState() {
    return state;
  }

  public void setState(JobState state) {
    this.state = state;
  }

  @ApiModelProperty(value = "The storage system ids the batch operates on.")
  public List<String> getSystemIds() {
    return systemIds;
  }

  /**
   * Keeps the caller's list rather than copying it, so later edits to that list change this
   * metadata and its hash.
   */
  public void setSystemIds(List<String> systemIds) {
    this.systemIds = systemIds;
  }

  @ApiModelProperty(value = "The API URLs called by the batch.")
  public List<String> getApiUrl() {
    return apiUrl;
  }

  public void setApiUrl(List<String> apiUrl) {
    this.apiUrl = apiUrl;
  }

  /**
   * Lists compare element by element in order, so systemIds [a, b] and [b, a] make two otherwise
   * identical metadata objects unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BatchMetadata batchMetadata = (BatchMetadata) o;
    return Objects.equals(this.batchId, batchMetadata.batchId) &&
        Objects.equals(this.batchName, batchMetadata.batchName) &&
        Objects.equals(this.batchGroupId, batchMetadata.batchGroupId) &&
        Objects.equals(this.state, batchMetadata.state) &&
        Objects.equals(this.systemIds, batchMetadata.systemIds) &&
        Objects.equals(this.apiUrl, batchMetadata.apiUrl);
  }

  /**
   * Consistent with equals, including list order, so an instance used as a hash key must not be
   * mutated while it is held.
   */
  @Override
  public int hashCode() {
    return Objects.hash(batchId, batchName, batchGroupId, state, systemIds, apiUrl);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BatchMetadata {\n");
    sb.append("    batchId: ").append(toIndentedString(batchId)).append("\n");
    sb.append("    batchName: ").append(toIndentedString(batchName)).append("\n");
    sb.append("    batchGroupId: ").append(toIndentedString(batchGroupId)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    systemIds: ").append(toIndentedString(systemIds)).append("\n");
    sb.append("    apiUrl: ").append(toIndentedString(apiUrl)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null becomes the text null, so unset fields such as batchId print instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents continuation lines by four spaces, e.g. "s\nt" prints as "s\n    t".
    return o.toString().replace("\n", "\n    ");
  }
}
