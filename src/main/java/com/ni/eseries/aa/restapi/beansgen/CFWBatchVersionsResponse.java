/*
 * Pairs one system id with the firmware versions installed on it and the firmware staged for it,
 * as a mutable bean that Jackson serializes under the @JsonProperty keys. Installed versions are
 * held as a list of VersionDescriptor, and staged versions as a single StagedFirmwareResponse.
 * Fluent methods set a field and return this, and an add method creates the installed list on
 * first use. equals, hashCode and toString cover all four fields.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ni.eseries.aa.restapi.beans.StagedFirmwareResponse;

import devmgr.api.symbol.VersionDescriptor;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Container object for installed and staged firmware versions for an array.")

public class CFWBatchVersionsResponse   {
  @JsonProperty("systemId")
  private String systemId = null;

  /**
   * Defaults to false. Nothing here derives it from stagedVersions, so the two are set
   * independently and can disagree.
   */
  @JsonProperty("isStagedValid")
  private Boolean isStagedValid = false;

  @JsonProperty("installedVersions")
  private List<VersionDescriptor> installedVersions = null;

  @JsonProperty("stagedVersions")
  private StagedFirmwareResponse stagedVersions = null;

  public CFWBatchVersionsResponse systemId(String systemId) {
    this.systemId = systemId;
    return this;
  }

   /**
   * The Id of the system of the array associated with the firmware.
   * @return systemId
  **/
  @JsonProperty("systemId")
  @ApiModelProperty("The Id of the system of the array associated with the firmware.")
  public String getSystemId() {
    return systemId;
  }

  public void setSystemId(String systemId) {
    this.systemId = systemId;
  }

  public CFWBatchVersionsResponse isStagedValid(Boolean isStagedValid) {
    this.isStagedValid = isStagedValid;
    return this;
  }

   /**
   * Flag to indicate if valid staged firmware is present.
   * @return isStagedValid
  **/
  @JsonProperty("isStagedValid")
  @ApiModelProperty("Flag to indicate if valid staged firmware is present.")
  public Boolean isIsStagedValid() {
    // The @JsonProperty on this getter binds it to the key isStagedValid, so the doubled prefix in
    // the method name does not reach the JSON. It may return null if null was set.
    return isStagedValid;
  }

  public void setIsStagedValid(Boolean isStagedValid) {
    this.isStagedValid = isStagedValid;
  }

  /**
   * Keeps the caller's list itself, not a copy, so later changes to that list are seen here.
   */
  public CFWBatchVersionsResponse installedVersions(List<VersionDescriptor> installedVersions) {
    this.installedVersions = installedVersions;
    return this;
  }

  public CFWBatchVersionsResponse addInstalledVersionsItem(VersionDescriptor installedVersionsItem) {
    // Lazy creation: the list stays null until the first item is added, which keeps "never given"
    // distinct from "given an empty list".
    if (this.installedVersions == null) {
      this.installedVersions = new ArrayList<>();
    }
    // An unmodifiable list supplied through installedVersions makes this add throw
    // UnsupportedOperationException.
    this.installedVersions.add(installedVersionsItem);
    return this;
  }

   /**
   * Get installedVersions
   * @return installedVersions
  **/
  @JsonProperty("installedVersions")
  @ApiModelProperty(value = "")
  public List<VersionDescriptor> getInstalledVersions() {
    // Returns the live list; edits made through it change this bean's equality and hash.
    return installedVersions;
  }

  public void setInstalledVersions(List<VersionDescriptor> installedVersions) {
    this.installedVersions = installedVersions;
  }

  public CFWBatchVersionsResponse stagedVersions(StagedFirmwareResponse stagedVersions) {
    this.stagedVersions = stagedVersions;
    return this;
  }

   /**
   * Get stagedVersions
   * @return stagedVersions
  **/
  @JsonProperty("stagedVersions")
  @ApiModelProperty(value = "")
  public StagedFirmwareResponse getStagedVersions() {
    // Returns the stored instance, shared with whoever set it.
    return stagedVersions;
  }

  public void setStagedVersions(StagedFirmwareResponse stagedVersions) {
    this.stagedVersions = stagedVersions;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CFWBatchVersionsResponse cfWBatchVersionsResponse = (CFWBatchVersionsResponse) o;
    // The installed lists must hold equal elements in the same order. stagedVersions is compared
    // through its own equals.
    return Objects.equals(this.systemId, cfWBatchVersionsResponse.systemId) &&
        Objects.equals(this.isStagedValid, cfWBatchVersionsResponse.isStagedValid) &&
        Objects.equals(this.installedVersions, cfWBatchVersionsResponse.installedVersions) &&
        Objects.equals(this.stagedVersions, cfWBatchVersionsResponse.stagedVersions);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, keeping equal beans' hashes equal.
    return Objects.hash(systemId, isStagedValid, installedVersions, stagedVersions);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CFWBatchVersionsResponse {\n");
    
    // Each value is indented through toIndentedString, so the text of nested versions lines up
    // under its label.
    sb.append("    systemId: ").append(toIndentedString(systemId)).append("\n");
    sb.append("    isStagedValid: ").append(toIndentedString(isStagedValid)).append("\n");
    sb.append("    installedVersions: ").append(toIndentedString(installedVersions)).append("\n");
    sb.append("    stagedVersions: ").append(toIndentedString(stagedVersions)).append("\n");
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
    // Adds four spaces after each newline, so a nested value's later lines sit one level deeper
    // than its label.
    return o.toString().replace("\n", "\n    ");
  }
}
