package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Diagnostic data request bean
 *
 */
@ApiModel
public class DiagnosticDataRequest {

    /**
     * name() and valueOf() use these constant names, so renaming one changes which text maps to
     * it.
     */
    public enum RequestType {
        deviceProfile,
        firmwareInventory
    }

    @ApiModelProperty("Data to request")
    RequestType requestType;

    /**
     * @return Data to request
     */
    public RequestType getRequestType() {
        return requestType;
    }

    /**
     * @param requestType Data to request
     */
    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }
}
