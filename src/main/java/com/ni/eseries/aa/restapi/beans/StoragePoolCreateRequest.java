/*
 * Request body for creating a storage pool from a RAID level, drive ids, a name and an optional
 * flag to erase previously secured drives. The no-argument constructor leaves every field null for
 * binding, and the other two constructors fill fields directly.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.RAIDLevel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The request to create a new Storage Pool.
 */
@XmlRootElement
@ApiModel(
        description = "Creates a Storage Pool."
)
public class StoragePoolCreateRequest {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The RAID configuration for the new storage pool.")
    public RAIDLevel raidLevel;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The identifiers of the disk drives to use " +
            "for creating the storage pool.")
    public List<String> diskDriveIds;

    /**
     * Boxed Boolean so that an omitted value is null rather than false; the three-argument
     * constructor also leaves it null.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Security-enabled drives that were previously part of a secured " +
			"storage pool must be erased before they can be re-used. Enable to automatically erase such drives.")
    public Boolean eraseSecuredDrives;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The user-label to assign to the new " +
            "storage pool.")
    public String name;

    public StoragePoolCreateRequest() {
    }

    public StoragePoolCreateRequest(RAIDLevel raidLevel, List<String> diskDriveIds, String name){
      this.raidLevel = raidLevel;
      this.diskDriveIds = diskDriveIds;
      this.name = name;
    }

	/**
	 * Callers must follow this order, name first and drive ids last, which differs from the
	 * three-argument constructor's order.
	 */
	public StoragePoolCreateRequest(String name, RAIDLevel raidLevel,
	    Boolean eraseSecuredDrives, List<String> diskDriveIds) {
	  this.name = name;
	  this.eraseSecuredDrives = eraseSecuredDrives;
	  this.diskDriveIds = diskDriveIds;
	  this.raidLevel = raidLevel;
	}
}
