/*
 * Asks for configuration to be replicated from one source system to a list of target systems,
 * naming which configuration elements, as SystemConfigType values, to apply. Both lists start
 * empty and can be filled item by item with the add methods or replaced wholesale, while the
 * source ID starts null. equals, hashCode and toString cover all three fields.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A request for system replication.
 */
public class SystemReplicationRequest   {
  private String sourceSystemId = null;
  /**
   * Both lists start empty rather than null so the add methods work immediately.
   */
  private List<String> targetSystemIds = new ArrayList<>();
  private List<SystemConfigType> configurationElements = new ArrayList<>();

  public SystemReplicationRequest sourceSystemId(String sourceSystemId) {
    this.sourceSystemId = sourceSystemId;
    return this;
  }



  @ApiModelProperty(value = "The ID of the source system.")
  public String getSourceSystemId() {
    return sourceSystemId;
  }

  public void setSourceSystemId(String sourceSystemId) {
    this.sourceSystemId = sourceSystemId;
  }

  /**
   * Stores the caller's list itself, so later edits to that list change this request. After null
   * is passed, addTargetSystemIdsItem throws NullPointerException.
   */
  public SystemReplicationRequest targetSystemIds(List<String> targetSystemIds) {
    this.targetSystemIds = targetSystemIds;
    return this;
  }

  public SystemReplicationRequest addTargetSystemIdsItem(String targetSystemIdsItem) {
    this.targetSystemIds.add(targetSystemIdsItem);
    return this;
  }



  @ApiModelProperty(value = "The IDs of the target systems.")
  public List<String> getTargetSystemIds() {
    return targetSystemIds;
  }

  public void setTargetSystemIds(List<String> targetSystemIds) {
    this.targetSystemIds = targetSystemIds;
  }

  public SystemReplicationRequest configurationElements(List<SystemConfigType> configurationElements) {
    this.configurationElements = configurationElements;
    return this;
  }

  /**
   * Appends to the current list without checking for duplicates. Adding the same element twice
   * leaves two entries, which also makes the request unequal to one that holds a single entry.
   */
  public SystemReplicationRequest addConfigurationElementsItem(SystemConfigType configurationElementsItem) {
    this.configurationElements.add(configurationElementsItem);
    return this;
  }



  @ApiModelProperty(value = "A list of input document elements to apply to the target systems.")
  public List<SystemConfigType> getConfigurationElements() {
    return configurationElements;
  }

  public void setConfigurationElements(List<SystemConfigType> configurationElements) {
    this.configurationElements = configurationElements;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SystemReplicationRequest systemReplicationRequest = (SystemReplicationRequest) o;
    // List equality is order-sensitive, so targets [A, B] and [B, A] give unequal requests and
    // usually different hashes.
    return Objects.equals(this.sourceSystemId, systemReplicationRequest.sourceSystemId) &&
        Objects.equals(this.targetSystemIds, systemReplicationRequest.targetSystemIds) &&
        Objects.equals(this.configurationElements, systemReplicationRequest.configurationElements);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sourceSystemId, targetSystemIds, configurationElements);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SystemReplicationRequest {\n");
    
    sb.append("    sourceSystemId: ").append(toIndentedString(sourceSystemId)).append("\n");
    // An ArrayList of IDs prints on one line, such as [id1, id2], so toIndentedString leaves it
    // unchanged unless an ID itself contains a newline.
    sb.append("    targetSystemIds: ").append(toIndentedString(targetSystemIds)).append("\n");
    sb.append("    configurationElements: ").append(toIndentedString(configurationElements)).append("\n");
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
