/*
 * Request bean that pairs a current value with its replacement; both public fields are marked
 * required for XML binding and in the API model.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents an value update request.
 */
@XmlRootElement
@ApiModel(description = "Update the value for a specific key/value pair")
public class ValueUpdateRequest {
    @ApiModelProperty(required = true, value = "")
    @XmlElement(required = true)
        public String oldValue;

    @ApiModelProperty(required = true, value = "")
    @XmlElement(required = true)
        public String newValue;
}
