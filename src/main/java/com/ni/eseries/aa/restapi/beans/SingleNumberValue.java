package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class to represent a single number.  This is typically required when a scalar value is required in a web services call.
 */
@XmlRootElement
@ApiModel(
    description = "Object to represent a single number (int).")
public class SingleNumberValue implements Serializable {
    @ApiModelProperty(
        required = true,
        value = "A numeric value")
    public int value;

    public SingleNumberValue(int value) {
        super();
        this.value = value;
    }

    /**
     * No-arg form for deserializers; value then stays 0, which cannot be told apart from an
     * explicit 0.
     */
    public SingleNumberValue() {
        super();
    }

}
