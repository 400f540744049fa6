/*
 * Wraps the list of component name and version pairs that describes the server build, exposed as a
 * public field with no accessors.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "API response object that includes component build information.")
public class BuildInfoResponse implements Serializable {

  @ApiModelProperty(required = true, value = "Build information for server components")
  public List<BuildInfoComponent> components;
}
