/*
 * Serializable body for renaming a FlashCache or changing its usage configuration. Both fields are
 * optional and stay null when not supplied.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.FlashCacheConfigType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel
public class FlashCacheUpdateRequest implements Serializable {

    @XmlElement(required = false)
    @ApiModelProperty(value = "The new name for the FlashCache")
    private String name;

    /**
     * Holds a symbol API enum value; it is null when omitted, and no default is set here.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "The usage configuration for the flashCache")
    private FlashCacheConfigType configType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FlashCacheConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(FlashCacheConfigType configType) {
        this.configType = configType;
    }
}
