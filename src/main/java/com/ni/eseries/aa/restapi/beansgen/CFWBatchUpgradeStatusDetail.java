/*
 * Describes one array's progress within a firmware batch upgrade, as a mutable bean that Jackson
 * maps field by field to the JSON keys in its @JsonProperty annotations. It follows the same
 * pattern as the batch-level response. Fluent methods set a field and return this, plain setters
 * do the same without chaining, and getters return the stored reference. equals, hashCode and
 * toString cover all eleven fields. There are no lists and so no add-item methods. The phase
 * appears twice, as a current phase and a final phase, and each is paired with a separate text
 * field that nothing in the class keeps in step.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Objects;

@ApiModel(description = "Detailed upgrade status of an individual array.")

public class CFWBatchUpgradeStatusDetail   {
  /**
   * Starts null. A caller-supplied Date is kept by reference, not copied.
   */
  @JsonProperty("startTime")
  private Date startTime = null;

  /**
   * Any string, including null or an empty one, is stored as given; no format is checked.
   */
  @JsonProperty("systemId")
  private String systemId = null;

  @JsonProperty("systemName")
  private String systemName = null;

  @JsonProperty("status")
  private CFWBatchUpgradeState status = null;

  @JsonProperty("statusText")
  private String statusText = null;

  /**
   * Starts as null; only the fluent method, the setter or Jackson deserialization put a phase
   * here.
   */
  @JsonProperty("finalPhase")
  private CFWBatchUpgradePhase finalPhase = null;

  @JsonProperty("finalPhaseText")
  private String finalPhaseText = null;

  /**
   * Independent of finalPhase; setting either one never changes the other, so the two may hold
   * different phases at the same time.
   */
  @JsonProperty("currentPhase")
  private CFWBatchUpgradePhase currentPhase = null;

  @JsonProperty("currentPhaseText")
  private String currentPhaseText = null;

  @JsonProperty("statusDesc")
  private String statusDesc = null;

  @JsonProperty("statusParams")
  private String statusParams = null;

  /**
   * Returns this for chaining, as in new CFWBatchUpgradeStatusDetail().systemId(id).status(s); the
   * Date reference is shared with the caller.
   */
  public CFWBatchUpgradeStatusDetail startTime(Date startTime) {
    this.startTime = startTime;
    return this;
  }

   /**
   * The time that this step started.
   * @return startTime
  **/
  @JsonProperty("startTime")
  @ApiModelProperty("The time that this step started.")
  public Date getStartTime() {
    // Returns the same Date instance, so mutating it alters this bean and its hashCode.
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public CFWBatchUpgradeStatusDetail systemId(String systemId) {
    this.systemId = systemId;
    return this;
  }

   /**
   * The Id of the system that had the failure.
   * @return systemId
  **/
  @JsonProperty("systemId")
  @ApiModelProperty("The Id of the system that had the failure.")
  public String getSystemId() {
    return systemId;
  }

  public void setSystemId(String systemId) {
    this.systemId = systemId;
  }

  public CFWBatchUpgradeStatusDetail systemName(String systemName) {
    this.systemName = systemName;
    return this;
  }

   /**
   * The name of the system that had the failure.
   * @return systemName
  **/
  @JsonProperty("systemName")
  @ApiModelProperty("The name of the system that had the failure.")
  public String getSystemName() {
    return systemName;
  }

  public void setSystemName(String systemName) {
    this.systemName = systemName;
  }

  /**
   * Stores the state as given; statusText is not recomputed from it.
   */
  public CFWBatchUpgradeStatusDetail status(CFWBatchUpgradeState status) {
    this.status = status;
    return this;
  }

   /**
   * Current status of this array process.
   * @return status
  **/
  @JsonProperty("status")
  @ApiModelProperty("Current status of this array process.")
  public CFWBatchUpgradeState getStatus() {
    return status;
  }

  public void setStatus(CFWBatchUpgradeState status) {
    this.status = status;
  }

  /**
   * Plain text kept apart from status; it must be set separately to stay consistent with it.
   */
  public CFWBatchUpgradeStatusDetail statusText(String statusText) {
    this.statusText = statusText;
    return this;
  }

   /**
   * Localized string of the current status.
   * @return statusText
  **/
  @JsonProperty("statusText")
  @ApiModelProperty("Localized string of the current status.")
  public String getStatusText() {
    return statusText;
  }

  public void setStatusText(String statusText) {
    this.statusText = statusText;
  }

  /**
   * Stores the phase without touching finalPhaseText or currentPhase.
   */
  public CFWBatchUpgradeStatusDetail finalPhase(CFWBatchUpgradePhase finalPhase) {
    this.finalPhase = finalPhase;
    return this;
  }

   /**
   * The final phase if the process did not complete successfully. Will be set to None until the process is in a terminal state.
   * @return finalPhase
  **/
  @JsonProperty("finalPhase")
  @ApiModelProperty("The final phase if the process did not complete successfully. Will be set to None until the process is in a terminal state.")
  public CFWBatchUpgradePhase getFinalPhase() {
    return finalPhase;
  }

  public void setFinalPhase(CFWBatchUpgradePhase finalPhase) {
    this.finalPhase = finalPhase;
  }

  /**
   * Kept apart from finalPhase, in the same way as currentPhaseText is kept apart from
   * currentPhase.
   */
  public CFWBatchUpgradeStatusDetail finalPhaseText(String finalPhaseText) {
    this.finalPhaseText = finalPhaseText;
    return this;
  }

   /**
   * Localized string representation of the final phase.
   * @return finalPhaseText
  **/
  @JsonProperty("finalPhaseText")
  @ApiModelProperty("Localized string representation of the final phase.")
  public String getFinalPhaseText() {
    return finalPhaseText;
  }

  public void setFinalPhaseText(String finalPhaseText) {
    this.finalPhaseText = finalPhaseText;
  }

  /**
   * Stores the phase without touching currentPhaseText or finalPhase.
   */
  public CFWBatchUpgradeStatusDetail currentPhase(CFWBatchUpgradePhase currentPhase) {
    this.currentPhase = currentPhase;
    return this;
  }

   /**
   * The phase the batch upgrade proccess is currently in.
   * @return currentPhase
  **/
  @JsonProperty("currentPhase")
  @ApiModelProperty("The phase the batch upgrade proccess is currently in.")
  public CFWBatchUpgradePhase getCurrentPhase() {
    return currentPhase;
  }

  public void setCurrentPhase(CFWBatchUpgradePhase currentPhase) {
    this.currentPhase = currentPhase;
  }

  public CFWBatchUpgradeStatusDetail currentPhaseText(String currentPhaseText) {
    this.currentPhaseText = currentPhaseText;
    return this;
  }

   /**
   * Localized string representation of the current phase.
   * @return currentPhaseText
  **/
  @JsonProperty("currentPhaseText")
  @ApiModelProperty("Localized string representation of the current phase.")
  public String getCurrentPhaseText() {
    return currentPhaseText;
  }

  public void setCurrentPhaseText(String currentPhaseText) {
    this.currentPhaseText = currentPhaseText;
  }

  /**
   * Stored verbatim; this class never builds or parses the description.
   */
  public CFWBatchUpgradeStatusDetail statusDesc(String statusDesc) {
    this.statusDesc = statusDesc;
    return this;
  }

   /**
   * A text description of the result status of the operation.
   * @return statusDesc
  **/
  @JsonProperty("statusDesc")
  @ApiModelProperty("A text description of the result status of the operation.")
  public String getStatusDesc() {
    return statusDesc;
  }

  public void setStatusDesc(String statusDesc) {
    this.statusDesc = statusDesc;
  }

  /**
   * Held as one plain string rather than a structured value, and stored as given.
   */
  public CFWBatchUpgradeStatusDetail statusParams(String statusParams) {
    this.statusParams = statusParams;
    return this;
  }

   /**
   * A text description of any status paramaters.
   * @return statusParams
  **/
  @JsonProperty("statusParams")
  @ApiModelProperty("A text description of any status paramaters.")
  public String getStatusParams() {
    return statusParams;
  }

  public void setStatusParams(String statusParams) {
    this.statusParams = statusParams;
  }


  @Override
  public boolean equals(Object o) {
    // Identity shortcut before the field-by-field comparison.
    if (this == o) {
      return true;
    }
    // Uses getClass, so a subclass instance never equals a plain one and equals stays symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CFWBatchUpgradeStatusDetail cfWBatchUpgradeStatusDetail = (CFWBatchUpgradeStatusDetail) o;
    // Compares all eleven fields with Objects.equals, where two nulls count as equal. Two details
    // for the same system id still differ if any text field differs.
    return Objects.equals(this.startTime, cfWBatchUpgradeStatusDetail.startTime) &&
        Objects.equals(this.systemId, cfWBatchUpgradeStatusDetail.systemId) &&
        Objects.equals(this.systemName, cfWBatchUpgradeStatusDetail.systemName) &&
        Objects.equals(this.status, cfWBatchUpgradeStatusDetail.status) &&
        Objects.equals(this.statusText, cfWBatchUpgradeStatusDetail.statusText) &&
        Objects.equals(this.finalPhase, cfWBatchUpgradeStatusDetail.finalPhase) &&
        Objects.equals(this.finalPhaseText, cfWBatchUpgradeStatusDetail.finalPhaseText) &&
        Objects.equals(this.currentPhase, cfWBatchUpgradeStatusDetail.currentPhase) &&
        Objects.equals(this.currentPhaseText, cfWBatchUpgradeStatusDetail.currentPhaseText) &&
        Objects.equals(this.statusDesc, cfWBatchUpgradeStatusDetail.statusDesc) &&
        Objects.equals(this.statusParams, cfWBatchUpgradeStatusDetail.statusParams);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares, so equal details give equal hashes.
    // Changing a field while the bean is a hash key breaks lookups for it.
    return Objects.hash(startTime, systemId, systemName, status, statusText, finalPhase, finalPhaseText, currentPhase, currentPhaseText, statusDesc, statusParams);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CFWBatchUpgradeStatusDetail {\n");
    
    // Routes each value through toIndentedString, so nested multi-line values keep their
    // indentation under the field label.
    sb.append("    startTime: ").append(toIndentedString(startTime)).append("\n");
    sb.append("    systemId: ").append(toIndentedString(systemId)).append("\n");
    sb.append("    systemName: ").append(toIndentedString(systemName)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    statusText: ").append(toIndentedString(statusText)).append("\n");
    sb.append("    finalPhase: ").append(toIndentedString(finalPhase)).append("\n");
    sb.append("    finalPhaseText: ").append(toIndentedString(finalPhaseText)).append("\n");
    sb.append("    currentPhase: ").append(toIndentedString(currentPhase)).append("\n");
    sb.append("    currentPhaseText: ").append(toIndentedString(currentPhaseText)).append("\n");
    sb.append("    statusDesc: ").append(toIndentedString(statusDesc)).append("\n");
    sb.append("    statusParams: ").append(toIndentedString(statusParams)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null prints as the literal text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every newline, so "a\nb" becomes "a\n    b"; the first line is left
    // as it is.
    return o.toString().replace("\n", "\n    ");
  }
}
