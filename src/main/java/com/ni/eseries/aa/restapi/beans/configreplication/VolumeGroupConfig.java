/*
 * Adds a single RAID level field, with a getter and setter, to what it inherits from DriveGroup.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "A RAID group for configuring volumes")
public class VolumeGroupConfig extends DriveGroup {

  @ApiModelProperty(required = true, value = "The RAID level of the volume group")
  private RaidLevel raidLevel;

  public RaidLevel getRaidLevel() {
    return raidLevel;
  }

  public void setRaidLevel(RaidLevel raidLevel) {
    this.raidLevel = raidLevel;
  }
}
