/*
 * Returns the storage system's configuration to the client, which in this shape is only its name,
 * through a plain getter and setter.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "StorageSystem configuration.")
public class StorageSystemConfigResponse {

    @ApiModelProperty(required = true, value = "The name of the storage system")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
