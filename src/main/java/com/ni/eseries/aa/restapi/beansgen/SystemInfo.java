/*
 * One storage system in a batch firmware upgrade request: its id, and whether activation may go
 * ahead when the MEL event health check fails. It serializes as one element of the request's
 * systemInfos array, and equals, hashCode and toString cover both fields.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "A storage system of a batch firmware upgrade.")
public class SystemInfo {
  /**
   * Null until set; this class itself does not check that an id is given.
   */
  @JsonProperty("systemId")
  private String systemId = null;

  /**
   * Defaults to false when omitted, so activating a non-optimal system needs an explicit true. A
   * JSON null or a setter call can still make it null.
   */
  @JsonProperty("allowNonOptimalActivation")
  private Boolean allowNonOptimalActivation = false;

  @JsonProperty("systemId")
  @ApiModelProperty(value = "The storage system id.")
  public String getSystemId() {
    return systemId;
  }

  public void setSystemId(String systemId) {
    this.systemId = systemId;
  }

  @JsonProperty("allowNonOptimalActivation")
  @ApiModelProperty(value = "True to activate even when the MEL event health check fails.")
  public Boolean isAllowNonOptimalActivation() {
    return allowNonOptimalActivation;
  }

  public void setAllowNonOptimalActivation(Boolean allowNonOptimalActivation) {
    this.allowNonOptimalActivation = allowNonOptimalActivation;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SystemInfo systemInfo = (SystemInfo) o;
    // Equal only when the id and the flag both match, so the same system listed once with true and
    // once with false gives two unequal entries.
    return Objects.equals(this.systemId, systemInfo.systemId) &&
        Objects.equals(this.allowNonOptimalActivation, systemInfo.allowNonOptimalActivation);
  }

  @Override
  public int hashCode() {
    return Objects.hash(systemId, allowNonOptimalActivation);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SystemInfo {\n");
    sb.append("    systemId: ").append(toIndentedString(systemId)).append("\n");
    // A null flag prints as the text null through toIndentedString, not as false.
    sb.append("    allowNonOptimalActivation: ").append(toIndentedString(allowNonOptimalActivation)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
}
