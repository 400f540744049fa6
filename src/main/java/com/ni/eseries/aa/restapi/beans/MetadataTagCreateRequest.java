/*
 * Request body for creating one metadata tag, with a required key and an optional list of values,
 * bound straight through public fields.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * New metadata tag creation
 */
@XmlRootElement
@ApiModel(description="Create a metadata tag with 0 or more key-value pairs")
public class MetadataTagCreateRequest {
    /**
     * JAXB needs this no-argument constructor to build the object before filling its fields.
     */
    public MetadataTagCreateRequest(){}

    public MetadataTagCreateRequest(String key, List<String> values) {
      this.key = key;
      this.values = values;
    }

    @XmlElement(required = true)
    @ApiModelProperty(required=true, value="")
    public String key;

    /**
     * Optional, so it is null when left out and may be empty for a tag with no values.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required=false, value="")
    public List<String> values;
}
