/*
 * Describes a whole batch run as a mutable bean: its identity (id, name, group), start time,
 * completion flag, percent complete, state, counts, and a list of per-step statuses. Each field
 * has a getter, a setter and a fluent method of the same name that returns this, so calls can be
 * chained when building a response. Equality, hashing and toString all cover every field,
 * including the step list.
 */
package com.ni.eseries.aa.restapi.beansgen;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The batch response represents the entire set of results returned by the batch process. It is a high level summary of all of the results returned.
 */
public class BatchResponse   {
  
  /**
   * Every scalar field is boxed and starts null, so an unset value stays distinct from zero or
   * false and prints as null in toString.
   */
  private Integer batchId = null;
  private String batchName = null;
  private String batchGroupId = null;
  /**
   * Date is mutable, and the getter and setter pass the same reference through, so changing a
   * returned Date changes this bean.
   */
  private Date startTime = null;
  private Boolean batchComplete = null;
  /**
   * Set independently of batchComplete, and the bean does not check its range.
   */
  private Integer percentComplete = null;
  private JobState batchState = null;
  /**
   * The three counts are plain values the caller supplies; none is computed from the size of
   * jobStepStatus.
   */
  private Integer numberJobs = null;
  private Integer numberSystemIds = null;
  private Integer numberJobSteps = null;
  /**
   * This is the only field initialised non-null, so addJobStepStatusItem works on a new bean
   * without first calling setJobStepStatus.
   */
  private List<BatchJobStepStatus> jobStepStatus = new ArrayList<BatchJobStepStatus>();

   /**
   * The ID for this batch request.
   * @return batchId
  **/
  @ApiModelProperty(value = "The ID for this batch request.")
  public Integer getBatchId() {
    return batchId;
  }

  public void setBatchId(Integer batchId) {
    this.batchId = batchId;
  }

  /**
   * Fluent form of the setter: new BatchResponse().batchId(7).batchName("nightly") builds one
   * object with both fields set.
   */
  public BatchResponse batchId(Integer batchId) {
    this.batchId = batchId;
    return this;
  }

   /**
   * The batch name.
   * @return batchName
  **/
  @ApiModelProperty(value = "The batch name.")
  public String getBatchName() {
    return batchName;
  }

  public void setBatchName(String batchName) {
    this.batchName = batchName;
  }

  public BatchResponse batchName(String batchName) {
    this.batchName = batchName;
    return this;
  }

   /**
   * The batch group id.
   * @return batchGroupId
  **/
  @ApiModelProperty(value = "The batch group id.")
  public String getBatchGroupId() {
    return batchGroupId;
  }

  public void setBatchGroupId(String batchGroupId) {
    this.batchGroupId = batchGroupId;
  }

  public BatchResponse batchGroupId(String batchGroupId) {
    this.batchGroupId = batchGroupId;
    return this;
  }

   /**
   * The time that this batch was initiated.
   * @return startTime
  **/
  @ApiModelProperty(value = "The time that this batch was initiated.")
  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public BatchResponse startTime(Date startTime) {
    this.startTime = startTime;
    return this;
  }

   /**
   * If true the entire batch is complete.
   * @return batchComplete
  **/
  @ApiModelProperty(value = "If true the entire batch is complete.")
  public Boolean getBatchComplete() {
    return batchComplete;
  }

  public void setBatchComplete(Boolean batchComplete) {
    this.batchComplete = batchComplete;
  }

  public BatchResponse batchComplete(Boolean batchComplete) {
    this.batchComplete = batchComplete;
    return this;
  }

   /**
   * The percent complete for the entire batch (estimated).
   * @return percentComplete
  **/
  @ApiModelProperty(value = "The percent complete for the entire batch (estimated).")
  public Integer getPercentComplete() {
    return percentComplete;
  }

  public void setPercentComplete(Integer percentComplete) {
    this.percentComplete = percentComplete;
  }

  public BatchResponse percentComplete(Integer percentComplete) {
    this.percentComplete = percentComplete;
    return this;
  }

   /**
   * Describes the process state for this batch request.
   * @return batchState
  **/
  @ApiModelProperty(value = "Describes the process state for this batch request.")
  public JobState getBatchState() {
    return batchState;
  }

  public void setBatchState(JobState batchState) {
    this.batchState = batchState;
  }

  public BatchResponse batchState(JobState batchState) {
    this.batchState = batchState;
    return this;
  }

   /**
   * The number of job status results contained within the batch response.
   * @return numberJobs
  **/
  @ApiModelProperty(value = "The number of job status results contained within the batch response.")
  public Integer getNumberJobs() {
    return numberJobs;
  }

  public void setNumberJobs(Integer numberJobs) {
    this.numberJobs = numberJobs;
  }

  public BatchResponse numberJobs(Integer numberJobs) {
    this.numberJobs = numberJobs;
    return this;
  }

   /**
   * The number of system Ids the batch was executed against.
   * @return numberSystemIds
  **/
  @ApiModelProperty(value = "The number of system Ids the batch was executed against.")
  public Integer getNumberSystemIds() {
    return numberSystemIds;
  }

  public void setNumberSystemIds(Integer numberSystemIds) {
    this.numberSystemIds = numberSystemIds;
  }

  public BatchResponse numberSystemIds(Integer numberSystemIds) {
    this.numberSystemIds = numberSystemIds;
    return this;
  }

   /**
   * The number of individual job steps executed within this batch.
   * @return numberJobSteps
  **/
  @ApiModelProperty(value = "The number of individual job steps executed within this batch.")
  public Integer getNumberJobSteps() {
    return numberJobSteps;
  }

  public void setNumberJobSteps(Integer numberJobSteps) {
    this.numberJobSteps = numberJobSteps;
  }

  public BatchResponse numberJobSteps(Integer numberJobSteps) {
    this.numberJobSteps = numberJobSteps;
    return this;
  }

   /**
   * An array of BatchJobStepStatus objects.
   * @return jobStepStatus
  **/
  @ApiModelProperty(value = "An array of BatchJobStepStatus objects.")
  public List<BatchJobStepStatus> getJobStepStatus() {
    return jobStepStatus;
  }

  /**
   * This replaces the list reference outright, so passing null makes a later addJobStepStatusItem
   * throw NullPointerException.
   */
  public void setJobStepStatus(List<BatchJobStepStatus> jobStepStatus) {
    this.jobStepStatus = jobStepStatus;
  }

  public BatchResponse jobStepStatus(List<BatchJobStepStatus> jobStepStatus) {
    this.jobStepStatus = jobStepStatus;
    return this;
  }

  /**
   * Items are appended to whatever list is held now, so after jobStepStatus(someList) they go into
   * the caller's own list, and an unmodifiable list rejects the add.
   */
  public BatchResponse addJobStepStatusItem(BatchJobStepStatus jobStepStatusItem) {
    this.jobStepStatus.add(jobStepStatusItem);
    return this;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing with getClass rather than instanceof means a subclass instance never equals a
    // BatchResponse, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BatchResponse batchResponse = (BatchResponse) o;
    // Compares field by field with Objects.equals, which treats two nulls as equal; the step lists
    // compare element by element in order.
    return Objects.equals(this.batchId, batchResponse.batchId) &&
        Objects.equals(this.batchName, batchResponse.batchName) &&
        Objects.equals(this.batchGroupId, batchResponse.batchGroupId) &&
        Objects.equals(this.startTime, batchResponse.startTime) &&
        Objects.equals(this.batchComplete, batchResponse.batchComplete) &&
        Objects.equals(this.percentComplete, batchResponse.percentComplete) &&
        Objects.equals(this.batchState, batchResponse.batchState) &&
        Objects.equals(this.numberJobs, batchResponse.numberJobs) &&
        Objects.equals(this.numberSystemIds, batchResponse.numberSystemIds) &&
        Objects.equals(this.numberJobSteps, batchResponse.numberJobSteps) &&
        Objects.equals(this.jobStepStatus, batchResponse.jobStepStatus);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares, so equal objects get equal hash codes.
    // Changing any field afterwards changes the hash, so don't alter a bean while it is held in a
    // hash set or used as a map key.
    return Objects.hash(batchId, batchName, batchGroupId, startTime, batchComplete, percentComplete, batchState, numberJobs, numberSystemIds, numberJobSteps, jobStepStatus);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // Builds one labelled line per field inside braces, passing each value through
    // toIndentedString so multi-line values stay indented.
    sb.append("class BatchResponse {\n");
    
    sb.append("    batchId: ").append(toIndentedString(batchId)).append("\n");
    sb.append("    batchName: ").append(toIndentedString(batchName)).append("\n");
    sb.append("    batchGroupId: ").append(toIndentedString(batchGroupId)).append("\n");
    sb.append("    startTime: ").append(toIndentedString(startTime)).append("\n");
    sb.append("    batchComplete: ").append(toIndentedString(batchComplete)).append("\n");
    sb.append("    percentComplete: ").append(toIndentedString(percentComplete)).append("\n");
    sb.append("    batchState: ").append(toIndentedString(batchState)).append("\n");
    sb.append("    numberJobs: ").append(toIndentedString(numberJobs)).append("\n");
    sb.append("    numberSystemIds: ").append(toIndentedString(numberSystemIds)).append("\n");
    sb.append("    numberJobSteps: ").append(toIndentedString(numberJobSteps)).append("\n");
    // The whole step list is rendered through its own toString, so the lines of each element after
    // the first are shifted right by four spaces.
    sb.append("    jobStepStatus: ").append(toIndentedString(jobStepStatus)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null fields print as the literal null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Inserts four spaces after every newline, so "a\nb" becomes "a\n    b". The first line is
    // left as is because the caller has already prefixed it.
    return o.toString().replace("\n", "\n    ");
  }

}
