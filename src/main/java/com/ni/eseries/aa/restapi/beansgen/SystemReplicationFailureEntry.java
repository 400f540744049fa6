/*
 * Records one failed step of a replication against a target system: when it started, which system
 * by ID and name, the step's sequence number, its type as both an enum and text, how long it took,
 * the object acted on, and the status description, the status code and the source of that code.
 * Every field can be filled through chained methods that return this or through bean setters, and
 * the getters carry @ApiModelProperty text for Swagger. equals, hashCode and toString each cover
 * all eleven fields in the same order.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepType;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Objects;

/**
 * A system replication failure entry.
 */
public class SystemReplicationFailureEntry   {
  /**
   * Every field starts null, so a partly filled entry prints and compares with nulls in the unset
   * places.
   */
  private Date startTime = null;
  private String systemId = null;
  private String systemName = null;
  /**
   * Boxed so that an unset sequence number stays null instead of defaulting to 0.
   */
  private Integer sequenceNum = null;
  /**
   * The step type is kept twice, as the JobStepType enum and as free text in jobStepTypeText.
   * Nothing here keeps the two in agreement, so each must be set separately.
   */
  private JobStepType jobStepType = null;
  private String jobStepTypeText = null;
  /**
   * Holds milliseconds according to the getter's annotation, so a step that took 2.5 seconds is
   * stored as 2500L.
   */
  private Long stepDuration = null;
  private String objectName = null;
  private String statusDesc = null;
  /**
   * statusCode is a String, not a number, and statusCodeSource records which kind of source
   * produced it. The same code text under two different sources therefore gives two unequal
   * entries.
   */
  private String statusCode = null;
  private JobStepErrorType statusCodeSource = null;

  /**
   * Holds the caller's Date object itself, so changing that Date afterwards also changes this
   * entry's equality and hash.
   */
  public SystemReplicationFailureEntry startTime(Date startTime) {
    this.startTime = startTime;
    return this;
  }



  @ApiModelProperty(value = "The time that this step started.")
  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public SystemReplicationFailureEntry systemId(String systemId) {
    this.systemId = systemId;
    return this;
  }



  @ApiModelProperty(value = "The Id of the system that had the failure.")
  public String getSystemId() {
    return systemId;
  }

  public void setSystemId(String systemId) {
    this.systemId = systemId;
  }

  public SystemReplicationFailureEntry systemName(String systemName) {
    this.systemName = systemName;
    return this;
  }



  @ApiModelProperty(value = "The name of the system that had the failure.")
  public String getSystemName() {
    return systemName;
  }

  public void setSystemName(String systemName) {
    this.systemName = systemName;
  }

  /**
   * Chained setters allow an entry to be built in one expression, such as new
   * SystemReplicationFailureEntry().systemId(id).sequenceNum(3).statusCode(code).
   */
  public SystemReplicationFailureEntry sequenceNum(Integer sequenceNum) {
    this.sequenceNum = sequenceNum;
    return this;
  }



  @ApiModelProperty(value = "The sequence number of the operation that was performed on the system.")
  public Integer getSequenceNum() {
    return sequenceNum;
  }

  public void setSequenceNum(Integer sequenceNum) {
    this.sequenceNum = sequenceNum;
  }

  public SystemReplicationFailureEntry jobStepType(JobStepType jobStepType) {
    this.jobStepType = jobStepType;
    return this;
  }



  @ApiModelProperty(value = "Job step type enumeration.")
  public JobStepType getJobStepType() {
    return jobStepType;
  }

  public void setJobStepType(JobStepType jobStepType) {
    this.jobStepType = jobStepType;
  }

  public SystemReplicationFailureEntry jobStepTypeText(String jobStepTypeText) {
    this.jobStepTypeText = jobStepTypeText;
    return this;
  }



  @ApiModelProperty(value = "Text description of the operation.")
  public String getJobStepTypeText() {
    return jobStepTypeText;
  }

  public void setJobStepTypeText(String jobStepTypeText) {
    this.jobStepTypeText = jobStepTypeText;
  }

  public SystemReplicationFailureEntry stepDuration(Long stepDuration) {
    this.stepDuration = stepDuration;
    return this;
  }



  @ApiModelProperty(value = "The duration that the step took in milliseconds.")
  public Long getStepDuration() {
    return stepDuration;
  }

  public void setStepDuration(Long stepDuration) {
    this.stepDuration = stepDuration;
  }

  public SystemReplicationFailureEntry objectName(String objectName) {
    this.objectName = objectName;
    return this;
  }



  @ApiModelProperty(value = "The name of the object that was operated on.")
  public String getObjectName() {
    return objectName;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public SystemReplicationFailureEntry statusDesc(String statusDesc) {
    this.statusDesc = statusDesc;
    return this;
  }



  @ApiModelProperty(value = "A text description of the result status of the operation.")
  public String getStatusDesc() {
    return statusDesc;
  }

  public void setStatusDesc(String statusDesc) {
    this.statusDesc = statusDesc;
  }

  public SystemReplicationFailureEntry statusCode(String statusCode) {
    this.statusCode = statusCode;
    return this;
  }



  @ApiModelProperty(value = "The status code of the operation.")
  public String getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(String statusCode) {
    this.statusCode = statusCode;
  }

  public SystemReplicationFailureEntry statusCodeSource(JobStepErrorType statusCodeSource) {
    this.statusCodeSource = statusCodeSource;
    return this;
  }



  @ApiModelProperty(value = "The status code source type enumeration.")
  public JobStepErrorType getStatusCodeSource() {
    return statusCodeSource;
  }

  public void setStatusCodeSource(JobStepErrorType statusCodeSource) {
    this.statusCodeSource = statusCodeSource;
  }


  /**
   * Compares all eleven fields with Objects.equals, so two nulls match. startTime is compared by
   * millisecond value through Date.equals, and the getClass check excludes subclasses.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SystemReplicationFailureEntry systemReplicationFailureEntry = (SystemReplicationFailureEntry) o;
    return Objects.equals(this.startTime, systemReplicationFailureEntry.startTime) &&
        Objects.equals(this.systemId, systemReplicationFailureEntry.systemId) &&
        Objects.equals(this.systemName, systemReplicationFailureEntry.systemName) &&
        Objects.equals(this.sequenceNum, systemReplicationFailureEntry.sequenceNum) &&
        Objects.equals(this.jobStepType, systemReplicationFailureEntry.jobStepType) &&
        Objects.equals(this.jobStepTypeText, systemReplicationFailureEntry.jobStepTypeText) &&
        Objects.equals(this.stepDuration, systemReplicationFailureEntry.stepDuration) &&
        Objects.equals(this.objectName, systemReplicationFailureEntry.objectName) &&
        Objects.equals(this.statusDesc, systemReplicationFailureEntry.statusDesc) &&
        Objects.equals(this.statusCode, systemReplicationFailureEntry.statusCode) &&
        Objects.equals(this.statusCodeSource, systemReplicationFailureEntry.statusCodeSource);
  }

  @Override
  public int hashCode() {
    // Built from the same eleven fields as equals. Every setter changes the hash, so an entry must
    // not be modified while it is a key in a hash-based collection.
    return Objects.hash(startTime, systemId, systemName, sequenceNum, jobStepType, jobStepTypeText, stepDuration, objectName, statusDesc, statusCode, statusCodeSource);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SystemReplicationFailureEntry {\n");
    
    // Uses Date's own toString, which prints in the JVM's default time zone rather than in a fixed
    // format.
    sb.append("    startTime: ").append(toIndentedString(startTime)).append("\n");
    sb.append("    systemId: ").append(toIndentedString(systemId)).append("\n");
    sb.append("    systemName: ").append(toIndentedString(systemName)).append("\n");
    sb.append("    sequenceNum: ").append(toIndentedString(sequenceNum)).append("\n");
    sb.append("    jobStepType: ").append(toIndentedString(jobStepType)).append("\n");
    sb.append("    jobStepTypeText: ").append(toIndentedString(jobStepTypeText)).append("\n");
    sb.append("    stepDuration: ").append(toIndentedString(stepDuration)).append("\n");
    sb.append("    objectName: ").append(toIndentedString(objectName)).append("\n");
    sb.append("    statusDesc: ").append(toIndentedString(statusDesc)).append("\n");
    sb.append("    statusCode: ").append(toIndentedString(statusCode)).append("\n");
    sb.append("    statusCodeSource: ").append(toIndentedString(statusCodeSource)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Turns a null field into the text null and indents every line after the first by four spaces,
    // so "bad\nvalue" prints as "bad\n    value" under its label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
