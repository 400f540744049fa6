/*
 * Same request-ID contract as the numeric-ID interface, but the ID is a string. The Swagger
 * annotations describe it for later status retrieval.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel( description = "Provides a unique string identifier for requesting status of an asynchronous call." )
public interface AsyncStringResponse {
    @ApiModelProperty( required = true, value = "A unique value that identifies the request ID for later retrieval." )
    String getRequestId();
    void setRequestId(String requestId);
}
