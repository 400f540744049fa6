/*
 * Request body naming which bundle to send and under which dispatch type code.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel(description = "Dispatch an ASUP bundle")
@XmlRootElement
public class AsupDispatchRequest {

    /**
     * A primitive int, so a request that omits it arrives as 0.
     */
    @ApiModelProperty(required = true, value = "The dispatch type code, used for logging")
    public int dispatchType;

    /**
     * Null or empty sends the built-in client info bundle.
     */
    @ApiModelProperty(required = false, value = "Id of a registered bundle to dispatch")
    public String id;
}
