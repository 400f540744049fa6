/*
 * Returned as is: public fields with no accessors, so Jackson and JAXB read and write them
 * directly.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Information about the running Webservice.")
public class AboutResponse {
    @ApiModelProperty(value = "True when the Webservice runs as a proxy rather than embedded on a controller", required = true)
    public boolean runningAsProxy;

    @ApiModelProperty(value = "The version of the Webservice", required = true)
    public String version;

    @ApiModelProperty(value = "The unique identifier of this Webservice instance", required = true)
    public String systemId;

    /**
     * A primitive, so a missing value serializes as 0, which the documentation reads as not
     * embedded.
     */
    @ApiModelProperty(value = "The position of the controller this Webservice runs on (1 for A, 2 for B); 0 when not embedded")
    public int controllerPosition;

    @ApiModelProperty(value = "True when SAML authentication is enabled")
    public boolean samlEnabled;

    /**
     * Whole seconds, not milliseconds, so a value from System.currentTimeMillis() needs dividing
     * by 1000.
     */
    @ApiModelProperty(value = "The time the Webservice was started, in seconds since the epoch", required = true)
    public long startTimestamp;
}
