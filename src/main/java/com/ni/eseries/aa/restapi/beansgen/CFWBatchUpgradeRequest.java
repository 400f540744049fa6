/*
 * Request body of a batch firmware upgrade, mapped to JSON by Jackson and described for Swagger.
 * It carries the systems to upgrade, the firmware and NVSRAM file names, and whether activation
 * follows the transfer. equals, hashCode and toString all cover the same four fields.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "CFW batch upgrade request.")
public class CFWBatchUpgradeRequest {
  /**
   * Starts as an empty list, so a request built in code without setSystemInfos serializes with an
   * empty array rather than null.
   */
  @JsonProperty("systemInfos")
  private List<SystemInfo> systemInfos = new ArrayList<>();

  @JsonProperty("firmwareFile")
  private String firmwareFile = null;

  @JsonProperty("nvsramFile")
  private String nvsramFile = null;

  /**
   * Defaults to false when the JSON omits it, but setActivate or an explicit JSON null can still
   * leave it null, so callers of isActivate must allow for null.
   */
  @JsonProperty("activate")
  private Boolean activate = false;

  @JsonProperty("systemInfos")
  @ApiModelProperty(value = "The storage systems to upgrade.")
  public List<SystemInfo> getSystemInfos() {
    return systemInfos;
  }

  public void setSystemInfos(List<SystemInfo> systemInfos) {
    // Keeps the caller's list itself, not a copy, so later changes to that list show in this
    // request.
    this.systemInfos = systemInfos;
  }

  @JsonProperty("firmwareFile")
  @ApiModelProperty(value = "Name of the firmware file to download; empty to activate staged firmware.")
  public String getFirmwareFile() {
    return firmwareFile;
  }

  public void setFirmwareFile(String firmwareFile) {
    this.firmwareFile = firmwareFile;
  }

  @JsonProperty("nvsramFile")
  @ApiModelProperty(value = "Name of the NVSRAM file to download.")
  public String getNvsramFile() {
    return nvsramFile;
  }

  public void setNvsramFile(String nvsramFile) {
    this.nvsramFile = nvsramFile;
  }

  @JsonProperty("activate")
  @ApiModelProperty(value = "True if activate should follow the file transfer.")
  public Boolean isActivate() {
    return activate;
  }

  public void setActivate(Boolean activate) {
    this.activate = activate;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CFWBatchUpgradeRequest cFWBatchUpgradeRequest = (CFWBatchUpgradeRequest) o;
    // Objects.equals treats two null fields as equal, so two requests with no file names compare
    // equal. The lists are compared element by element through SystemInfo.equals.
    return Objects.equals(this.systemInfos, cFWBatchUpgradeRequest.systemInfos) &&
        Objects.equals(this.firmwareFile, cFWBatchUpgradeRequest.firmwareFile) &&
        Objects.equals(this.nvsramFile, cFWBatchUpgradeRequest.nvsramFile) &&
        Objects.equals(this.activate, cFWBatchUpgradeRequest.activate);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal requests always give equal hash
    // codes.
    return Objects.hash(systemInfos, firmwareFile, nvsramFile, activate);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CFWBatchUpgradeRequest {\n");
    sb.append("    systemInfos: ").append(toIndentedString(systemInfos)).append("\n");
    sb.append("    firmwareFile: ").append(toIndentedString(firmwareFile)).append("\n");
    sb.append("    nvsramFile: ").append(toIndentedString(nvsramFile)).append("\n");
    sb.append("    activate: ").append(toIndentedString(activate)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // A nested value such as a SystemInfo prints over several lines. Each newline gains four
    // spaces, so those lines sit indented under the field name rather than at the left margin.
    return o.toString().replace("\n", "\n    ");
  }
}
