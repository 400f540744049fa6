/*
 * Describes one job step to run against one or more storage systems: the HTTP verb, the API URL,
 * the target system IDs, the retry count, the timeout and an optional JSON body. Each field can be
 * set through a chained method that returns this, so a descriptor can be built in one expression,
 * or through a plain bean setter. The getters carry @ApiModelProperty text for Swagger. equals,
 * hashCode and toString all read the same six fields, and toString nests inside a parent's output
 * through toIndentedString.
 */
package com.ni.eseries.aa.restapi.beansgen;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The details of a job step being performed against single or multiple target systems.
 */
public class JobDescriptor   {
  /**
   * All scalar fields start as null until a chained method or a setter assigns them.
   */
  private JobStepType httpVerb = null;
  private String apiURL = null;
  /**
   * Starts as an empty list so addSystemIdsItem can append without a prior call to systemIds or
   * setSystemIds.
   */
  private List<String> systemIds = new ArrayList<>();
  private Integer numberRetries = null;
  private Integer timeoutSeconds = null;
  private String requestBodyDocument = null;

  public JobDescriptor httpVerb(JobStepType httpVerb) {
    this.httpVerb = httpVerb;
    return this;
  }


  @ApiModelProperty(required = true, value = "Designates the type of HTTP request to be made (GET, POST, etc.).")
  public JobStepType getHttpVerb() {
    return httpVerb;
  }

  public void setHttpVerb(JobStepType httpVerb) {
    this.httpVerb = httpVerb;
  }

  public JobDescriptor apiURL(String apiURL) {
    this.apiURL = apiURL;
    return this;
  }


  @ApiModelProperty(example = "/devmgr/v2/storage-systems/{id}/device-alerts", required = true, value = "The URL for the operation that is to be called. For paths behind \"storage-systems\" that have a system ID, use a place holder for the ID {id}. This value will be substituted before making the call. Any other query parameters or path values should be specified directly in the URL.")
  public String getApiURL() {
    return apiURL;
  }

  public void setApiURL(String apiURL) {
    this.apiURL = apiURL;
  }

  /**
   * Keeps the caller's list itself rather than a copy, so later changes to that list show up here.
   * After null is passed, addSystemIdsItem throws NullPointerException.
   */
  public JobDescriptor systemIds(List<String> systemIds) {
    this.systemIds = systemIds;
    return this;
  }

  /**
   * Appends to whichever list is currently held, which may be the caller's own list from systemIds
   * or setSystemIds.
   */
  public JobDescriptor addSystemIdsItem(String systemIdsItem) {
    this.systemIds.add(systemIdsItem);
    return this;
  }


  @ApiModelProperty(required = true, value = "A list of storage system ID's (or WWN's) that the operation is performed against.")
  public List<String> getSystemIds() {
    return systemIds;
  }

  public void setSystemIds(List<String> systemIds) {
    this.systemIds = systemIds;
  }

  public JobDescriptor numberRetries(Integer numberRetries) {
    this.numberRetries = numberRetries;
    return this;
  }


  @ApiModelProperty(example = "1", value = "The number of times a given job will be retried if a timeout or failure occurs.")
  public Integer getNumberRetries() {
    return numberRetries;
  }

  public void setNumberRetries(Integer numberRetries) {
    this.numberRetries = numberRetries;
  }

  public JobDescriptor timeoutSeconds(Integer timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
    return this;
  }


  @ApiModelProperty(example = "60", value = "The number of seconds to wait on an API call against a target system before timing out.")
  public Integer getTimeoutSeconds() {
    return timeoutSeconds;
  }

  public void setTimeoutSeconds(Integer timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }

  public JobDescriptor requestBodyDocument(String requestBodyDocument) {
    this.requestBodyDocument = requestBodyDocument;
    return this;
  }


  @ApiModelProperty(value = "The JSON payload body for this request (POST, PUT). Blank if there is no body.")
  public String getRequestBodyDocument() {
    return requestBodyDocument;
  }

  public void setRequestBodyDocument(String requestBodyDocument) {
    this.requestBodyDocument = requestBodyDocument;
  }


  /**
   * Uses getClass rather than instanceof, so a subclass instance never equals a plain
   * JobDescriptor. systemIds is compared element by element in order, so the same IDs in another
   * order are not equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JobDescriptor jobDescriptor = (JobDescriptor) o;
    return Objects.equals(this.httpVerb, jobDescriptor.httpVerb) &&
        Objects.equals(this.apiURL, jobDescriptor.apiURL) &&
        Objects.equals(this.systemIds, jobDescriptor.systemIds) &&
        Objects.equals(this.numberRetries, jobDescriptor.numberRetries) &&
        Objects.equals(this.timeoutSeconds, jobDescriptor.timeoutSeconds) &&
        Objects.equals(this.requestBodyDocument, jobDescriptor.requestBodyDocument);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal descriptors share a hash. Every
    // field is mutable, so changing one after storing the object in a hash set or as a map key
    // changes its hash.
    return Objects.hash(httpVerb, apiURL, systemIds, numberRetries, timeoutSeconds, requestBodyDocument);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class JobDescriptor {\n");
    
    sb.append("    httpVerb: ").append(toIndentedString(httpVerb)).append("\n");
    sb.append("    apiURL: ").append(toIndentedString(apiURL)).append("\n");
    sb.append("    systemIds: ").append(toIndentedString(systemIds)).append("\n");
    sb.append("    numberRetries: ").append(toIndentedString(numberRetries)).append("\n");
    sb.append("    timeoutSeconds: ").append(toIndentedString(timeoutSeconds)).append("\n");
    sb.append("    requestBodyDocument: ").append(toIndentedString(requestBodyDocument)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text null. Otherwise every newline in the value's text gets four
    // spaces after it, so "x\ny" becomes "x\n    y" and continuation lines sit indented under
    // their label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
