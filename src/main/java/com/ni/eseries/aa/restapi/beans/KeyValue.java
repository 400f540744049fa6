/*
 * Pairs one key with a list of string values for the REST layer, so a single key can carry many
 * values; the list is optional and stays null when its element is absent.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A key with a list of values")
public class KeyValue {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The key")
    public String key;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The values of the key")
    public List<String> valueList;
}
