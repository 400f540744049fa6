/*
 * Request body holding the single target RAID level for a migration, bound through one public
 * field.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.RAIDLevel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description="")
public class RaidMigrationRequest {
  
  @ApiModelProperty(required = true, value = "")
  public RAIDLevel raidLevel;
}
