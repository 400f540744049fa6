/*
 * Request to register a bundle. It carries the bundle's model and subject names, an optional id,
 * and the AsupEntry items it contains. All fields are public and have no accessors.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AsupRegistrationRequest implements Serializable {

    /**
     * Starts as an empty ArrayList, so an omitted list leaves zero entries rather than null.
     */
    @ApiModelProperty(required = true, value = "The bundle entries")
    public List<AsupEntry> entries = new ArrayList<AsupEntry>();
    @ApiModelProperty(required = false, value = "Id of bundle to be registered")
    public String id;
    @ApiModelProperty(required = true, value = "Model name of bundle to be registered")
    public String modelName;
    @ApiModelProperty(required = true, value = "Subject name of bundle to be registered")
    public String subjectName;

}
