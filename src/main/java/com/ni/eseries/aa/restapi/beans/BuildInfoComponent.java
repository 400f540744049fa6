/*
 * Names one server component and its version as a plain bean with public fields, used as an entry
 * in a build information response.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "API object for component build information.")
public class BuildInfoComponent implements Serializable{
  @ApiModelProperty(required = true, value = "Component name")
  public String name;
  @ApiModelProperty(required = true, value = "Component version")
  public String version;
}
