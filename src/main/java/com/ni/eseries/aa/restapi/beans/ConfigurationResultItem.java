/*
 * Result record for one storage system in a batch configuration run, pairing the system's key with
 * a success flag and, on failure, the call response.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Holds the result of the configuration actiopn for a single storage system")
public class ConfigurationResultItem implements Serializable {
    @ApiModelProperty(value = "The key from the csv file  for the storage system")
    public String systemKey;
    @ApiModelProperty(value = "True if the configuration did not have any reported errors")
    public boolean success;
    @ApiModelProperty(value = "If the operation did not succeed, this properties has the error information")
    public CallResponse response;
}
