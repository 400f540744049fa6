/*
 * Request body for changing one global metadata tag: renaming its key and replacing, adding,
 * removing or updating its values. Every field is public and optional, so any field left out of
 * the request stays null.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request for global metadata tag management.
 */
@XmlRootElement
@ApiModel(description="Request for global tag management")
public class MetadataTagUpdateRequest  {
    @XmlElement(required = false)
    @ApiModelProperty(required=false, value="Remove all specified pairs from the pool of key/value pairs")
    public List<String> deleteValues;

    /**
     * The API description gives a non-null list here precedence over deleteValues, valueUpdates
     * and newValues.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required=false, value="If specified, all other value modification parameters are ignored.")
    public List<String> setValues;

    @XmlElement(required = false)
    @ApiModelProperty(required=false, value="Change the key.")
    public String newKey;

    @XmlElement(required = false)
    @ApiModelProperty(required=false, value="Update the value for the provided key/value pairs. No effect if the key does not exist.")
    public List<ValueUpdateRequest> valueUpdates;

    @XmlElement(required = false)
    @ApiModelProperty(required=false, value="A list of new keys to add to the available pool")
    public List<String> newValues;
}
