package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Device data response bean
 *
 */
@ApiModel
public class DeviceDataResponse {

    /**
     * Package-private rather than private, so classes in this package can set it without the
     * setter.
     */
    @ApiModelProperty("The string representation of the data requested.")
    String responseData;

    /**
     * @return The string representation of the data requested.
     */
    public String getResponseData() {
        return responseData;
    }

    /**
     * @param responseData The string representation of the data requested.
     */
    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
}
