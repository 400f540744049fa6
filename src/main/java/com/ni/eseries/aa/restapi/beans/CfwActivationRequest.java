/*
 * Holds two optional flags for an activation request, both defaulting to false.
 */
package com.ni.eseries.aa.restapi.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties({"ignoreHealthCheck"})
@ApiModel(description = "")
public class CfwActivationRequest {

  // Listed in JsonIgnoreProperties, so Jackson neither reads nor writes it and it stays false
  // under JSON binding; JAXB still maps it.
  @XmlElement(required = false, defaultValue = "false")
  @ApiModelProperty(required = false, value = "")
  public Boolean ignoreHealthCheck = false;


  // Boxed; an omitted value keeps the declared default of false.
  @XmlElement(required = false, defaultValue = "false")
  @ApiModelProperty(required = false, value = "")
  public Boolean skipMelCheck = false;
}
