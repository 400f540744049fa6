/*
 * Error body that pairs category, error code, description and developer message with a
 * CallResponse built from those same values. @JsonUnwrapped places the CallResponse fields in the
 * same JSON object, beside the new fields. Both constructors assign every field they take before
 * calling makeCallResponse, because it reads those fields.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.CallResponse;

import io.swagger.annotations.ApiModelProperty;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerErrorResponse {
    public static final Logger LOG = LoggerFactory.getLogger(ServerErrorResponse.class);

    @ApiModelProperty(value = "The general type of error status.")
    private ErrorCategory category;

    @ApiModelProperty(value = "An error code that is unique when paired with the errorCategory.")
    private ErrorCode errorCode;

    @ApiModelProperty(value = "A standard, localized description of the error condition.")
    private String description;

    @ApiModelProperty(value = "This is an optional message that may provide further information on the cause of the error status.")
    private String developerMessage;

    @JsonUnwrapped
    private CallResponse callResponse;

    public String getDeveloperMessage() {
        return developerMessage;
    }

    /**
     * Every category except symbol maps to the devicemgrerror code type. The description fills
     * both the error and localized messages, the retcode is the error code's name, and the
     * invalid-fields list is empty.
     */
    private void makeCallResponse() {
        final CallResponse response = new CallResponse();
        if (category != ErrorCategory.symbol) {
            response.setCodeType(ApiErrorCodeType.devicemgrerror);
        } else {
            response.setCodeType(ApiErrorCodeType.symbol);
        }

        response.setErrorMessage(description);
        response.setLocalizedMessage(description);
        response.setRetcode(errorCode.name());
        response.setInvalidFieldsIfKnown(Collections.emptyList());
        response.setDeveloperMessage(developerMessage);
        this.callResponse = response;
    }

    ServerErrorResponse(ErrorCategory category, ErrorCode errorCode, String description, String developerMessage) {
        this.category = category;
        this.errorCode = errorCode;
        this.description = description;
        this.developerMessage = developerMessage;
        makeCallResponse();
    }

    /**
     * developerMessage stays null here, so the derived CallResponse also has a null developer
     * message.
     */
    ServerErrorResponse(ErrorCategory category, ErrorCode errorCode, String description) {
        this.category = category;
        this.errorCode = errorCode;
        this.description = description;
        makeCallResponse();
    }
    public ErrorCategory getCategory() {
        return category;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
