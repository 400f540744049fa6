/*
 * Carries the reported state of one firmware batch upgrade job as a mutable bean. Jackson reads
 * and writes each field under the key named in its @JsonProperty annotation, and the Swagger
 * annotations describe the model for API documentation. Each field can be filled in three ways: a
 * fluent method that sets it and returns this for chaining, a plain setter, or Jackson. The two
 * lists also have an add-item method that creates the list on first use. Getters hand back the
 * stored references, so callers share the lists and the Date with the bean. Equality, hashing and
 * the text form all cover the same thirteen fields.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "CFW batch upgrade response Object from a GET operation.")

public class CFWBatchUpgradeResponse   {
  @JsonProperty("jobId")
  private String jobId = null;

  @JsonProperty("systemInfos")
  private List<SystemInfo> systemInfos = null;

  @JsonProperty("firmwareFilename")
  private String firmwareFilename = null;

  @JsonProperty("nvsramFilename")
  private String nvsramFilename = null;

  /**
   * Starts as false rather than null, so a bean that never sets the flag reports false; the fluent
   * method and the setter still accept null, which then replaces the default.
   */
  @JsonProperty("activate")
  private Boolean activate = false;

  @JsonProperty("phase")
  private CFWBatchUpgradePhase phase = null;

  @JsonProperty("phaseText")
  private String phaseText = null;

  @JsonProperty("status")
  private CFWBatchUpgradeState status = null;

  @JsonProperty("statusText")
  private String statusText = null;

  /**
   * Boxed, so null means no count was set, as distinct from a reported zero.
   */
  @JsonProperty("systemFailureCount")
  private Integer systemFailureCount = null;

  @JsonProperty("startTime")
  private Date startTime = null;

  /**
   * Boxed like the failure count: null means no value was set, where a primitive would report 0.
   */
  @JsonProperty("elapsedTime")
  private Long elapsedTime = null;

  @JsonProperty("statusEntries")
  private List<CFWBatchUpgradeStatusDetail> statusEntries = null;

  /**
   * Stores the value and returns this same instance, so calls chain as new
   * CFWBatchUpgradeResponse().jobId(a).phase(p); nothing is validated, and null is accepted.
   */
  public CFWBatchUpgradeResponse jobId(String jobId) {
    this.jobId = jobId;
    return this;
  }

   /**
   * The job Id for this controller firmware upgrade batch.
   * @return jobId
  **/
  @JsonProperty("jobId")
  @ApiModelProperty("The job Id for this controller firmware upgrade batch.")
  public String getJobId() {
    return jobId;
  }

  public void setJobId(String jobId) {
    this.jobId = jobId;
  }

  /**
   * Keeps the caller's list itself, not a copy, so later changes to that list show through this
   * bean, and addSystemInfosItem will append into it.
   */
  public CFWBatchUpgradeResponse systemInfos(List<SystemInfo> systemInfos) {
    this.systemInfos = systemInfos;
    return this;
  }

  public CFWBatchUpgradeResponse addSystemInfosItem(SystemInfo systemInfosItem) {
    // Lazy creation: the list stays null, and serializes as null, until the first item is added,
    // so a bean that was never given systems differs from one that was given an empty list.
    if (this.systemInfos == null) {
      this.systemInfos = new ArrayList<>();
    }
    // If the stored list came from the caller and is unmodifiable, this add throws
    // UnsupportedOperationException; a null item is simply appended.
    this.systemInfos.add(systemInfosItem);
    return this;
  }

   /**
   * The system Id's of the controllers being upgraded.
   * @return systemInfos
  **/
  @JsonProperty("systemInfos")
  @ApiModelProperty(value = "The system Id's of the controllers being upgraded.")
  public List<SystemInfo> getSystemInfos() {
    // Returns the live list, so a caller's edits change this bean and its hashCode.
    return systemInfos;
  }

  public void setSystemInfos(List<SystemInfo> systemInfos) {
    this.systemInfos = systemInfos;
  }

  public CFWBatchUpgradeResponse firmwareFilename(String firmwareFilename) {
    this.firmwareFilename = firmwareFilename;
    return this;
  }

   /**
   * Name of the firmware file being downloaded.
   * @return firmwareFilename
  **/
  @JsonProperty("firmwareFilename")
  @ApiModelProperty("Name of the firmware file being downloaded.")
  public String getFirmwareFilename() {
    return firmwareFilename;
  }

  public void setFirmwareFilename(String firmwareFilename) {
    this.firmwareFilename = firmwareFilename;
  }

  public CFWBatchUpgradeResponse nvsramFilename(String nvsramFilename) {
    this.nvsramFilename = nvsramFilename;
    return this;
  }

   /**
   * Name of the NVSRAM file being downloaded.
   * @return nvsramFilename
  **/
  @JsonProperty("nvsramFilename")
  @ApiModelProperty("Name of the NVSRAM file being downloaded.")
  public String getNvsramFilename() {
    return nvsramFilename;
  }

  public void setNvsramFilename(String nvsramFilename) {
    this.nvsramFilename = nvsramFilename;
  }

  public CFWBatchUpgradeResponse activate(Boolean activate) {
    this.activate = activate;
    return this;
  }

   /**
   * True if activate should follow the file transfer.
   * @return activate
  **/
  @JsonProperty("activate")
  @ApiModelProperty("True if activate should follow the file transfer.")
  public Boolean isActivate() {
    // May return null if null was set through the setter or fluent method, and unboxing that into
    // a primitive boolean throws NullPointerException.
    return activate;
  }

  public void setActivate(Boolean activate) {
    this.activate = activate;
  }

  public CFWBatchUpgradeResponse phase(CFWBatchUpgradePhase phase) {
    this.phase = phase;
    return this;
  }

   /**
   * Current phase of batch operation.
   * @return phase
  **/
  @JsonProperty("phase")
  @ApiModelProperty("Current phase of batch operation.")
  public CFWBatchUpgradePhase getPhase() {
    return phase;
  }

  public void setPhase(CFWBatchUpgradePhase phase) {
    this.phase = phase;
  }

  /**
   * Nothing links this text to the phase field; changing phase leaves the old text in place until
   * this is set as well.
   */
  public CFWBatchUpgradeResponse phaseText(String phaseText) {
    this.phaseText = phaseText;
    return this;
  }

   /**
   * Localized string representation of the phase.
   * @return phaseText
  **/
  @JsonProperty("phaseText")
  @ApiModelProperty("Localized string representation of the phase.")
  public String getPhaseText() {
    return phaseText;
  }

  public void setPhaseText(String phaseText) {
    this.phaseText = phaseText;
  }

  public CFWBatchUpgradeResponse status(CFWBatchUpgradeState status) {
    this.status = status;
    return this;
  }

   /**
   * Current state of the batch process.
   * @return status
  **/
  @JsonProperty("status")
  @ApiModelProperty("Current state of the batch process.")
  public CFWBatchUpgradeState getStatus() {
    return status;
  }

  public void setStatus(CFWBatchUpgradeState status) {
    this.status = status;
  }

  /**
   * Kept separately from status in the same way as phaseText; neither field is derived from the
   * other.
   */
  public CFWBatchUpgradeResponse statusText(String statusText) {
    this.statusText = statusText;
    return this;
  }

   /**
   * Localized string representation of the status.
   * @return statusText
  **/
  @JsonProperty("statusText")
  @ApiModelProperty("Localized string representation of the status.")
  public String getStatusText() {
    return statusText;
  }

  public void setStatusText(String statusText) {
    this.statusText = statusText;
  }

  public CFWBatchUpgradeResponse systemFailureCount(Integer systemFailureCount) {
    this.systemFailureCount = systemFailureCount;
    return this;
  }

   /**
   * Number of system upgrades that have failed during processing.
   * @return systemFailureCount
  **/
  @JsonProperty("systemFailureCount")
  @ApiModelProperty("Number of system upgrades that have failed during processing.")
  public Integer getSystemFailureCount() {
    return systemFailureCount;
  }

  public void setSystemFailureCount(Integer systemFailureCount) {
    this.systemFailureCount = systemFailureCount;
  }

  public CFWBatchUpgradeResponse startTime(Date startTime) {
    this.startTime = startTime;
    return this;
  }

   /**
   * The start time for this job.
   * @return startTime
  **/
  @JsonProperty("startTime")
  @ApiModelProperty("The start time for this job.")
  public Date getStartTime() {
    // Returns the stored Date instance, so mutating it changes this bean's state, its equality and
    // its hash.
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public CFWBatchUpgradeResponse elapsedTime(Long elapsedTime) {
    this.elapsedTime = elapsedTime;
    return this;
  }

   /**
   * Total runtime for the job in seconds. If the job is still in progress, depicts time thus far.
   * @return elapsedTime
  **/
  @JsonProperty("elapsedTime")
  @ApiModelProperty("Total runtime for the job in seconds. If the job is still in progress, depicts time thus far.")
  public Long getElapsedTime() {
    return elapsedTime;
  }

  public void setElapsedTime(Long elapsedTime) {
    this.elapsedTime = elapsedTime;
  }

  public CFWBatchUpgradeResponse statusEntries(List<CFWBatchUpgradeStatusDetail> statusEntries) {
    this.statusEntries = statusEntries;
    return this;
  }

  /**
   * Uses the same lazy creation as addSystemInfosItem. An item added after statusEntries(null)
   * therefore starts a fresh list.
   */
  public CFWBatchUpgradeResponse addStatusEntriesItem(CFWBatchUpgradeStatusDetail statusEntriesItem) {
    if (this.statusEntries == null) {
      this.statusEntries = new ArrayList<>();
    }
    this.statusEntries.add(statusEntriesItem);
    return this;
  }

   /**
   * A list of system status records. Note, these values are only supplied if detailed results are requested.
   * @return statusEntries
  **/
  @JsonProperty("statusEntries")
  @ApiModelProperty("A list of system status records. Note, these values are only supplied if detailed results are requested.")
  public List<CFWBatchUpgradeStatusDetail> getStatusEntries() {
    return statusEntries;
  }

  public void setStatusEntries(List<CFWBatchUpgradeStatusDetail> statusEntries) {
    this.statusEntries = statusEntries;
  }


  @Override
  public boolean equals(Object o) {
    // Identity shortcut; it also makes a bean equal to itself even when its fields are null.
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a plain
    // instance, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CFWBatchUpgradeResponse cfWBatchUpgradeResponse = (CFWBatchUpgradeResponse) o;
    // Objects.equals treats two nulls as equal. Lists compare element by element in order, so the
    // same systems listed in a different order make two responses unequal. Dates compare by their
    // millisecond value.
    return Objects.equals(this.jobId, cfWBatchUpgradeResponse.jobId) &&
        Objects.equals(this.systemInfos, cfWBatchUpgradeResponse.systemInfos) &&
        Objects.equals(this.firmwareFilename, cfWBatchUpgradeResponse.firmwareFilename) &&
        Objects.equals(this.nvsramFilename, cfWBatchUpgradeResponse.nvsramFilename) &&
        Objects.equals(this.activate, cfWBatchUpgradeResponse.activate) &&
        Objects.equals(this.phase, cfWBatchUpgradeResponse.phase) &&
        Objects.equals(this.phaseText, cfWBatchUpgradeResponse.phaseText) &&
        Objects.equals(this.status, cfWBatchUpgradeResponse.status) &&
        Objects.equals(this.statusText, cfWBatchUpgradeResponse.statusText) &&
        Objects.equals(this.systemFailureCount, cfWBatchUpgradeResponse.systemFailureCount) &&
        Objects.equals(this.startTime, cfWBatchUpgradeResponse.startTime) &&
        Objects.equals(this.elapsedTime, cfWBatchUpgradeResponse.elapsedTime) &&
        Objects.equals(this.statusEntries, cfWBatchUpgradeResponse.statusEntries);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal beans hash equally. If any field
    // changes while the bean is a HashSet entry or a HashMap key, lookups for it there fail.
    return Objects.hash(jobId, systemInfos, firmwareFilename, nvsramFilename, activate, phase, phaseText, status, statusText, systemFailureCount, startTime, elapsedTime, statusEntries);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CFWBatchUpgradeResponse {\n");
    
    // Each value passes through toIndentedString, so a nested object's continuation lines stay
    // indented beneath this field's label.
    sb.append("    jobId: ").append(toIndentedString(jobId)).append("\n");
    sb.append("    systemInfos: ").append(toIndentedString(systemInfos)).append("\n");
    sb.append("    firmwareFilename: ").append(toIndentedString(firmwareFilename)).append("\n");
    sb.append("    nvsramFilename: ").append(toIndentedString(nvsramFilename)).append("\n");
    sb.append("    activate: ").append(toIndentedString(activate)).append("\n");
    sb.append("    phase: ").append(toIndentedString(phase)).append("\n");
    sb.append("    phaseText: ").append(toIndentedString(phaseText)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    statusText: ").append(toIndentedString(statusText)).append("\n");
    sb.append("    systemFailureCount: ").append(toIndentedString(systemFailureCount)).append("\n");
    sb.append("    startTime: ").append(toIndentedString(startTime)).append("\n");
    sb.append("    elapsedTime: ").append(toIndentedString(elapsedTime)).append("\n");
    sb.append("    statusEntries: ").append(toIndentedString(statusEntries)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null becomes the literal text null instead of throwing on toString.
    if (o == null) {
      return "null";
    }
    // For example, a nested value whose text is "class X {\n    a: 1\n}" becomes "class X {\n
    // a: 1\n    }". Its inner lines gain four spaces and line up under the enclosing field.
    return o.toString().replace("\n", "\n    ");
  }
}
