/*
 * Request body naming the operation to run on a container, and restart is the only one defined.
 * Jackson maps the operationType property, the JAXB annotation marks it required in XML, and
 * equals, hashCode and toString cover that one field.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

@ApiModel(description = "An operation to perform on a container.")
public class ContainerOperationRequest {

  /**
   * The operations a container supports.
   */
  public enum OperationTypeEnum {
    restart
  }

  /**
   * Starts null, and the required flags only document the property: this class itself accepts a
   * body that leaves it unset.
   */
  @JsonProperty("operationType")
  @XmlElement(required = true)
  private OperationTypeEnum operationType = null;

  @JsonProperty("operationType")
  @ApiModelProperty(required = true, value = "The operation to perform.")
  public OperationTypeEnum getOperationType() {
    return operationType;
  }

  public void setOperationType(OperationTypeEnum operationType) {
    this.operationType = operationType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ContainerOperationRequest containerOperationRequest = (ContainerOperationRequest) o;
    return Objects.equals(this.operationType, containerOperationRequest.operationType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(operationType);
  }

  @Override
  public String toString() {
    // String concatenation prints an unset operation type as the text null instead of failing.
    return "class ContainerOperationRequest {\n    operationType: " + operationType + "\n}";
  }
}
