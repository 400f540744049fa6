/*
 * Carries a request to start a named batch: the batch name, an optional group ID and the list of
 * JobDescriptor steps to run. Fields are set through chained methods that return this or through
 * bean setters. equals, hashCode and toString each cover all three fields, and toString nests each
 * descriptor's multi-line text.
 */
package com.ni.eseries.aa.restapi.beansgen;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StartBatchRequest   {
  private String batchName = null;
  /**
   * Unlike the other properties, this one has its Swagger annotation on the field rather than on
   * its getter. It starts null, and the annotation says a group ID is generated when none is
   * given.
   */
  @ApiModelProperty(required = false, value = "The optional group ID which can be used to group multiple batch operations together, if not specified a group id will be generated.")
  private String batchGroupId;
  /**
   * Starts empty so addJobDescriptionItem works at once. jobDescription(list) and
   * setJobDescription keep the caller's list, not a copy.
   */
  private List<JobDescriptor> jobDescription = new ArrayList<>();

  public StartBatchRequest batchName(String batchName) {
    this.batchName = batchName;
    return this;
  }



  @ApiModelProperty(required = true, value = "The name of the batch to be started")
  public String getBatchName() {
    return batchName;
  }

  public void setBatchName(String batchName) {
    this.batchName = batchName;
  }

  public StartBatchRequest batchGroupId(String batchGroupId) {
    this.batchGroupId = batchGroupId;
    return this;
  }



  public String getBatchGroupId() {
    return batchGroupId;
  }

  public void setBatchGroupId(String batchGroupId) {
    this.batchGroupId = batchGroupId;
  }

  public StartBatchRequest jobDescription(List<JobDescriptor> jobDescription) {
    this.jobDescription = jobDescription;
    return this;
  }

  public StartBatchRequest addJobDescriptionItem(JobDescriptor jobDescriptionItem) {
    this.jobDescription.add(jobDescriptionItem);
    return this;
  }



  @ApiModelProperty(required = true, value = "")
  public List<JobDescriptor> getJobDescription() {
    return jobDescription;
  }

  public void setJobDescription(List<JobDescriptor> jobDescription) {
    this.jobDescription = jobDescription;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StartBatchRequest startBatchRequest = (StartBatchRequest) o;
    return Objects.equals(this.batchName, startBatchRequest.batchName) &&
        Objects.equals(this.batchGroupId, startBatchRequest.batchGroupId) &&
        Objects.equals(this.jobDescription, startBatchRequest.jobDescription);
  }

  @Override
  public int hashCode() {
    return Objects.hash(batchName, batchGroupId, jobDescription);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StartBatchRequest {\n");
    
    sb.append("    batchName: ").append(toIndentedString(batchName)).append("\n");
    sb.append("    batchGroupId: ").append(toIndentedString(batchGroupId)).append("\n");
    // The list prints as "[class JobDescriptor {" followed by the descriptor's field lines.
    // toIndentedString adds four spaces after each newline, so each descriptor's fields end up
    // eight spaces in, one level below jobDescription.
    sb.append("    jobDescription: ").append(toIndentedString(jobDescription)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
