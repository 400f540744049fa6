/*
 * Holds the state and result of one replication job as a mutable bean. Each field has three
 * accessors: a fluent setter that returns this, a getter annotated for the Swagger model, and a
 * plain setter. The three list fields start as empty ArrayLists, so the add*Item methods can
 * append on a freshly built object. equals, hashCode and toString all read the same thirteen
 * fields, so a new field must be added to all three to keep them in step.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The state and result of a system replication job.
 */
public class SystemReplicationResponseData {
  /**
   * Scalar fields default to null, meaning not reported; wrapper types such as Integer and Long
   * let a missing value stay distinct from zero.
   */
  private String jobId = null;
  private String sourceSystemId = null;
  private String sourceSystemName = null;
  /**
   * Starts empty rather than null, so addTargetSystemIdsItem can be called without a prior setter
   * call.
   */
  private List<String> targetSystemIds = new ArrayList<String>();
  private SystemReplicationState state = null;
  private String processFailureReason = null;
  private Integer percentComplete = null;
  private Integer systemFailureCount = null;
  private Date startTime = null;
  private Long elapsedTime = null;
  private String sourceDocument = null;
  private List<SystemConfigType> configTypes = new ArrayList<SystemConfigType>();
  private List<SystemReplicationFailureEntry> failureEntries = new ArrayList<SystemReplicationFailureEntry>();

  public SystemReplicationResponseData jobId(String jobId) {
    this.jobId = jobId;
    return this;
  }

   /**
   * The ID for this system replication job.
   * @return jobId
  **/
  @ApiModelProperty("The ID for this system replication job.")
  public String getJobId() {
    return jobId;
  }

  public void setJobId(String jobId) {
    this.jobId = jobId;
  }

  public SystemReplicationResponseData sourceSystemId(String sourceSystemId) {
    this.sourceSystemId = sourceSystemId;
    return this;
  }

   /**
   * The ID of the source system.
   * @return sourceSystemId
  **/
  @ApiModelProperty("The ID of the source system.")
  public String getSourceSystemId() {
    return sourceSystemId;
  }

  public void setSourceSystemId(String sourceSystemId) {
    this.sourceSystemId = sourceSystemId;
  }

  public SystemReplicationResponseData sourceSystemName(String sourceSystemName) {
    this.sourceSystemName = sourceSystemName;
    return this;
  }

   /**
   * Name of the source system.
   * @return sourceSystemName
  **/
  @ApiModelProperty("Name of the source system.")
  public String getSourceSystemName() {
    return sourceSystemName;
  }

  public void setSourceSystemName(String sourceSystemName) {
    this.sourceSystemName = sourceSystemName;
  }

  /**
   * Stores the caller's list by reference, not a copy, so later changes the caller makes to that
   * list show up here. Passing null makes a later addTargetSystemIdsItem throw
   * NullPointerException.
   */
  public SystemReplicationResponseData targetSystemIds(List<String> targetSystemIds) {
    this.targetSystemIds = targetSystemIds;
    return this;
  }

  public SystemReplicationResponseData addTargetSystemIdsItem(String targetSystemIdsItem) {
    // Appends to whatever list is current: the initial empty list, or one installed by
    // targetSystemIds or setTargetSystemIds.
    this.targetSystemIds.add(targetSystemIdsItem);
    return this;
  }

   /**
   * The IDs of the target systems.
   * @return targetSystemIds
  **/
  @ApiModelProperty("The IDs of the target systems.")
  public List<String> getTargetSystemIds() {
    // Returns the live list, so callers that modify it change this object and its equals and
    // hashCode results.
    return targetSystemIds;
  }

  public void setTargetSystemIds(List<String> targetSystemIds) {
    this.targetSystemIds = targetSystemIds;
  }

  public SystemReplicationResponseData state(SystemReplicationState state) {
    this.state = state;
    return this;
  }

   /**
   * The current or final state of the job.
   * @return state
  **/
  @ApiModelProperty("The current or final state of the job.")
  public SystemReplicationState getState() {
    return state;
  }

  public void setState(SystemReplicationState state) {
    this.state = state;
  }

  public SystemReplicationResponseData processFailureReason(String processFailureReason) {
    this.processFailureReason = processFailureReason;
    return this;
  }

   /**
   * A text reason that the overall process failed. Only set if the replication process failed, not if an individual array did not complete successfully.
   * @return processFailureReason
  **/
  @ApiModelProperty("A text reason that the overall process failed. Only set if the replication process failed, not if an individual array did not complete successfully.")
  public String getProcessFailureReason() {
    return processFailureReason;
  }

  public void setProcessFailureReason(String processFailureReason) {
    this.processFailureReason = processFailureReason;
  }

  /**
   * The fluent name differs from the field, but it writes the same percentComplete field that
   * setPercentComplete writes.
   */
  public SystemReplicationResponseData pctComplete(Integer pctComplete) {
    this.percentComplete = pctComplete;
    return this;
  }

   /**
   * The overall percent complete for this job.
   * @return percentComplete
  **/
  @ApiModelProperty("The overall percent complete for this job.")
  public Integer getPercentComplete() {
    return percentComplete;
  }

  public void setPercentComplete(Integer percentComplete) {
    this.percentComplete = percentComplete;
  }

  public SystemReplicationResponseData systemFailureCount(Integer systemFailureCount) {
    this.systemFailureCount = systemFailureCount;
    return this;
  }

   /**
   * The number of systems that incurred failures during processing.
   * @return systemFailureCount
  **/
  @ApiModelProperty("The number of systems that incurred failures during processing.")
  public Integer getSystemFailureCount() {
    return systemFailureCount;
  }

  public void setSystemFailureCount(Integer systemFailureCount) {
    this.systemFailureCount = systemFailureCount;
  }

  public SystemReplicationResponseData startTime(Date startTime) {
    this.startTime = startTime;
    return this;
  }

   /**
   * The start time for this job.
   * @return startTime
  **/
  @ApiModelProperty("The start time for this job.")
  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public SystemReplicationResponseData elapsedTime(Long elapsedTime) {
    this.elapsedTime = elapsedTime;
    return this;
  }

   /**
   * Total runtime for the job in seconds. If the job is still in progress, depicts time thus far.
   * @return elapsedTime
  **/
  @ApiModelProperty("Total runtime for the job in seconds. If the job is still in progress, depicts time thus far.")
  public Long getElapsedTime() {
    return elapsedTime;
  }

  public void setElapsedTime(Long elapsedTime) {
    this.elapsedTime = elapsedTime;
  }

  public SystemReplicationResponseData sourceDocument(String sourceDocument) {
    this.sourceDocument = sourceDocument;
    return this;
  }

   /**
   * The source input document describing the system that was replicated.
   * @return sourceDocument
  **/
  @ApiModelProperty("The source input document describing the system that was replicated.")
  public String getSourceDocument() {
    return sourceDocument;
  }

  public void setSourceDocument(String sourceDocument) {
    this.sourceDocument = sourceDocument;
  }

  public SystemReplicationResponseData configTypes(List<SystemConfigType> configTypes) {
    this.configTypes = configTypes;
    return this;
  }

  /**
   * Same rule as addTargetSystemIdsItem: it appends to the current list and fails if that list was
   * set to null.
   */
  public SystemReplicationResponseData addConfigTypesItem(SystemConfigType configTypesItem) {
    this.configTypes.add(configTypesItem);
    return this;
  }

   /**
   * List of the types of configuration elements applied to the target systems.
   * @return configTypes
  **/
  @ApiModelProperty("List of the types of configuration elements applied to the target systems.")
  public List<SystemConfigType> getConfigTypes() {
    return configTypes;
  }

  public void setConfigTypes(List<SystemConfigType> configTypes) {
    this.configTypes = configTypes;
  }

  public SystemReplicationResponseData failureEntries(List<SystemReplicationFailureEntry> failureEntries) {
    this.failureEntries = failureEntries;
    return this;
  }

  /**
   * Appends to the current failure list; it throws NullPointerException if failureEntries or
   * setFailureEntries stored null.
   */
  public SystemReplicationResponseData addFailureEntriesItem(SystemReplicationFailureEntry failureEntriesItem) {
    this.failureEntries.add(failureEntriesItem);
    return this;
  }

   /**
   * A list of system failure records. Note, these values are only supplied if detailed results are requested.
   * @return failureEntries
  **/
  @ApiModelProperty("A list of system failure records. Note, these values are only supplied if detailed results are requested.")
  public List<SystemReplicationFailureEntry> getFailureEntries() {
    return failureEntries;
  }

  public void setFailureEntries(List<SystemReplicationFailureEntry> failureEntries) {
    this.failureEntries = failureEntries;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // Same reference, so it is equal without comparing any fields.
    if (this == o) {
      return true;
    }
    // Uses getClass instead of instanceof, so a subclass instance never equals a base instance and
    // equals stays symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SystemReplicationResponseData systemReplicationResponseData = (SystemReplicationResponseData) o;
    // Objects.equals treats two nulls as equal. Lists compare element by element in order, so the
    // same target IDs in a different order make two objects unequal.
    return Objects.equals(this.jobId, systemReplicationResponseData.jobId) &&
        Objects.equals(this.sourceSystemId, systemReplicationResponseData.sourceSystemId) &&
        Objects.equals(this.sourceSystemName, systemReplicationResponseData.sourceSystemName) &&
        Objects.equals(this.targetSystemIds, systemReplicationResponseData.targetSystemIds) &&
        Objects.equals(this.state, systemReplicationResponseData.state) &&
        Objects.equals(this.processFailureReason, systemReplicationResponseData.processFailureReason) &&
        Objects.equals(this.percentComplete, systemReplicationResponseData.percentComplete) &&
        Objects.equals(this.systemFailureCount, systemReplicationResponseData.systemFailureCount) &&
        Objects.equals(this.startTime, systemReplicationResponseData.startTime) &&
        Objects.equals(this.elapsedTime, systemReplicationResponseData.elapsedTime) &&
        Objects.equals(this.sourceDocument, systemReplicationResponseData.sourceDocument) &&
        Objects.equals(this.configTypes, systemReplicationResponseData.configTypes) &&
        Objects.equals(this.failureEntries, systemReplicationResponseData.failureEntries);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal objects give equal hashes. Changing
    // a field while the object sits in a HashSet or HashMap key changes its hash.
    return Objects.hash(jobId, sourceSystemId, sourceSystemName, targetSystemIds, state, processFailureReason, percentComplete, systemFailureCount, startTime, elapsedTime, sourceDocument, configTypes, failureEntries);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SystemReplicationResponseData {\n");
    
    // Each value goes through toIndentedString so that a nested object's multi-line text lines up
    // under its field name.
    sb.append("    jobId: ").append(toIndentedString(jobId)).append("\n");
    sb.append("    sourceSystemId: ").append(toIndentedString(sourceSystemId)).append("\n");
    sb.append("    sourceSystemName: ").append(toIndentedString(sourceSystemName)).append("\n");
    sb.append("    targetSystemIds: ").append(toIndentedString(targetSystemIds)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    processFailureReason: ").append(toIndentedString(processFailureReason)).append("\n");
    sb.append("    percentComplete: ").append(toIndentedString(percentComplete)).append("\n");
    sb.append("    systemFailureCount: ").append(toIndentedString(systemFailureCount)).append("\n");
    sb.append("    startTime: ").append(toIndentedString(startTime)).append("\n");
    sb.append("    elapsedTime: ").append(toIndentedString(elapsedTime)).append("\n");
    sb.append("    sourceDocument: ").append(toIndentedString(sourceDocument)).append("\n");
    sb.append("    configTypes: ").append(toIndentedString(configTypes)).append("\n");
    sb.append("    failureEntries: ").append(toIndentedString(failureEntries)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the literal null instead of throwing from toString.
    if (o == null) {
      return "null";
    }
    // For example, "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }", which
    // indents every line after the first by four more spaces.
    return o.toString().replace("\n", "\n    ");
  }
}
