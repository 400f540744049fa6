/*
 * Reports one step of a batch job: which system it ran against, what URL and verb it called, and
 * how far and how well it got, with an optional nested result. Every property is a boxed type
 * starting at null, so an absent value stays distinguishable from zero or false. equals, hashCode
 * and toString all walk the same twelve fields in the same order.
 */
package com.ni.eseries.aa.restapi.beansgen;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * The status of one job step of a batch.
 */
public class BatchJobStepStatus {
  /**
   * Null here and in the other fields means not reported. The getters hand back that null, so
   * callers must check before unboxing, since auto-unboxing a null Integer or Boolean throws
   * NullPointerException.
   */
  private Integer jobId = null;

  private String jobName = null;

  private String systemId = null;

  private String systemName = null;

  private String executionUrl = null;

  private String httpVerb = null;

  private Boolean jobComplete = null;

  private Integer percentComplete = null;

  private JobStepState resultStatus = null;

  /**
   * An Integer count of milliseconds tops out at 2,147,483,647, about 24.8 days of run time.
   */
  private Integer executionMillis = null;

  private Integer retriesAttempted = null;

  /**
   * When null, equals treats it like any other null field and toString prints null.
   */
  private BatchJobDetails stepResult = null;

  @ApiModelProperty(value = "The ID of this job step.")
  public Integer getJobId() {
    return jobId;
  }

  public void setJobId(Integer jobId) {
    this.jobId = jobId;
  }

  @ApiModelProperty(value = "The name of the job.")
  public String getJobName() {
    return jobName;
  }

  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  @ApiModelProperty(value = "The ID of the storage system the step ran against.")
  public String getSystemId() {
    return systemId;
  }

  public void setSystemId(String systemId) {
    this.systemId = systemId;
  }

  @ApiModelProperty(value = "The name of the storage system the step ran against.")
  public String getSystemName() {
    return systemName;
  }

  public void setSystemName(String systemName) {
    this.systemName = systemName;
  }

  @ApiModelProperty(value = "The URL called by this step.")
  public String getExecutionUrl() {
    return executionUrl;
  }

  public void setExecutionUrl(String executionUrl) {
    this.executionUrl = executionUrl;
  }

  @ApiModelProperty(value = "The HTTP verb used by this step.")
  public String getHttpVerb() {
    return httpVerb;
  }

  public void setHttpVerb(String httpVerb) {
    this.httpVerb = httpVerb;
  }

  @ApiModelProperty(value = "If true the job step is complete.")
  public Boolean getJobComplete() {
    return jobComplete;
  }

  public void setJobComplete(Boolean jobComplete) {
    this.jobComplete = jobComplete;
  }

  @ApiModelProperty(value = "The percentage of the step that is complete.")
  public Integer getPercentComplete() {
    return percentComplete;
  }

  public void setPercentComplete(Integer percentComplete) {
    this.percentComplete = percentComplete;
  }

  @ApiModelProperty(value = "The result status of the step.")
  public JobStepState getResultStatus() {
    return resultStatus;
  }

  public void setResultStatus(JobStepState resultStatus) {
    this.resultStatus = resultStatus;
  }

  @ApiModelProperty(value = "The execution time of the step in milliseconds.")
  public Integer getExecutionMillis() {
    return executionMillis;
  }

  public void setExecutionMillis(Integer executionMillis) {
    this.executionMillis = executionMillis;
  }

  @ApiModelProperty(value = "The number of retries attempted.")
  public Integer getRetriesAttempted() {
    return retriesAttempted;
  }

  public void setRetriesAttempted(Integer retriesAttempted) {
    this.retriesAttempted = retriesAttempted;
  }

  @ApiModelProperty(value = "The HTTP result of the step, when details are requested.")
  public BatchJobDetails getStepResult() {
    return stepResult;
  }

  public void setStepResult(BatchJobDetails stepResult) {
    this.stepResult = stepResult;
  }

  /**
   * Two statuses are equal only when all twelve fields match by Objects.equals. Two null values
   * count as equal, and stepResult is compared through its own equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BatchJobStepStatus batchJobStepStatus = (BatchJobStepStatus) o;
    return Objects.equals(this.jobId, batchJobStepStatus.jobId) &&
        Objects.equals(this.jobName, batchJobStepStatus.jobName) &&
        Objects.equals(this.systemId, batchJobStepStatus.systemId) &&
        Objects.equals(this.systemName, batchJobStepStatus.systemName) &&
        Objects.equals(this.executionUrl, batchJobStepStatus.executionUrl) &&
        Objects.equals(this.httpVerb, batchJobStepStatus.httpVerb) &&
        Objects.equals(this.jobComplete, batchJobStepStatus.jobComplete) &&
        Objects.equals(this.percentComplete, batchJobStepStatus.percentComplete) &&
        Objects.equals(this.resultStatus, batchJobStepStatus.resultStatus) &&
        Objects.equals(this.executionMillis, batchJobStepStatus.executionMillis) &&
        Objects.equals(this.retriesAttempted, batchJobStepStatus.retriesAttempted) &&
        Objects.equals(this.stepResult, batchJobStepStatus.stepResult);
  }

  /**
   * Hashes the same twelve fields that equals uses, so equal statuses hash alike. Changing any
   * field of an instance held in a hash set or used as a map key strands it under its old hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(jobId, jobName, systemId, systemName, executionUrl, httpVerb, jobComplete, percentComplete, resultStatus, executionMillis, retriesAttempted, stepResult);
  }

  /**
   * Builds one labelled line per field between a class header and a closing brace. Each value
   * passes through toIndentedString, so a multi-line stepResult stays indented under its label.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BatchJobStepStatus {\n");
    sb.append("    jobId: ").append(toIndentedString(jobId)).append("\n");
    sb.append("    jobName: ").append(toIndentedString(jobName)).append("\n");
    sb.append("    systemId: ").append(toIndentedString(systemId)).append("\n");
    sb.append("    systemName: ").append(toIndentedString(systemName)).append("\n");
    sb.append("    executionUrl: ").append(toIndentedString(executionUrl)).append("\n");
    sb.append("    httpVerb: ").append(toIndentedString(httpVerb)).append("\n");
    sb.append("    jobComplete: ").append(toIndentedString(jobComplete)).append("\n");
    sb.append("    percentComplete: ").append(toIndentedString(percentComplete)).append("\n");
    sb.append("    resultStatus: ").append(toIndentedString(resultStatus)).append("\n");
    sb.append("    executionMillis: ").append(toIndentedString(executionMillis)).append("\n");
    sb.append("    retriesAttempted: ").append(toIndentedString(retriesAttempted)).append("\n");
    sb.append("    stepResult: ").append(toIndentedString(stepResult)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as the text null instead of failing on toString.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every line break, e.g. "x\ny" becomes "x\n    y", aligning nested
    // lines with this object's field lines.
    return o.toString().replace("\n", "\n    ");
  }
}
