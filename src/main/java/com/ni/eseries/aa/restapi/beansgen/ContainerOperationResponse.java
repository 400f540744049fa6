/*
 * Response body reporting the outcome of a container operation, whose only defined status is
 * completed; equals, hashCode and toString cover that one field.
 */
package com.ni.eseries.aa.restapi.beansgen;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "The result of a container operation.")
public class ContainerOperationResponse {

  /**
   * The states a container operation reports.
   */
  public enum StatusEnum {
    completed
  }

  /**
   * Null until setStatus is called; toString then prints it as the text null.
   */
  @JsonProperty("status")
  private StatusEnum status = null;

  @JsonProperty("status")
  @ApiModelProperty(value = "The status of the operation.")
  public StatusEnum getStatus() {
    return status;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ContainerOperationResponse containerOperationResponse = (ContainerOperationResponse) o;
    return Objects.equals(this.status, containerOperationResponse.status);
  }

  @Override
  public int hashCode() {
    return Objects.hash(status);
  }

  @Override
  public String toString() {
    return "class ContainerOperationResponse {\n    status: " + status + "\n}";
  }
}
