/*
 * Error payload returned by the API. It holds a message and its localized form, a return code with
 * the kind of code it is, the request fields found invalid, and extra developer detail. Every
 * field is an object with a plain getter and setter and starts as null, so a client must handle
 * any of them being absent.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * API response object returned that can include an indicator of success or failure.
 */
@XmlRootElement()
@ApiModel(description = "API response object that reports an error back to the user.")
public class CallResponse {

  @ApiModelProperty(value = "The error message.")
  private String errorMessage;

  @ApiModelProperty(value = "The error message localized for the client's locale.")
  private String localizedMessage;

  /**
   * The same text field holds either a SYMbol code or a Web Services error name, so read codeType
   * to tell which kind it is.
   */
  @ApiModelProperty(value = "The return code: a SYMbol return code or a Web Services error name.")
  private String retcode;

  @ApiModelProperty(value = "The kind of error the return code belongs to.")
  private ApiErrorCodeType codeType;

  /**
   * A null list and an empty list are different values here; nothing converts one into the other.
   */
  @ApiModelProperty(value = "The request fields found invalid, if known.")
  private List<String> invalidFieldsIfKnown;

  @ApiModelProperty(value = "Additional detail for developers.")
  private String developerMessage;

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getLocalizedMessage() {
    return localizedMessage;
  }

  public void setLocalizedMessage(String localizedMessage) {
    this.localizedMessage = localizedMessage;
  }

  public String getRetcode() {
    return retcode;
  }

  public void setRetcode(String retcode) {
    this.retcode = retcode;
  }

  public ApiErrorCodeType getCodeType() {
    return codeType;
  }

  public void setCodeType(ApiErrorCodeType codeType) {
    this.codeType = codeType;
  }

  public List<String> getInvalidFieldsIfKnown() {
    return invalidFieldsIfKnown;
  }

  /**
   * This stores the caller's list itself, not a copy, so later changes to that list show in this
   * response.
   */
  public void setInvalidFieldsIfKnown(List<String> invalidFieldsIfKnown) {
    this.invalidFieldsIfKnown = invalidFieldsIfKnown;
  }

  public String getDeveloperMessage() {
    return developerMessage;
  }

  public void setDeveloperMessage(String developerMessage) {
    this.developerMessage = developerMessage;
  }
}
