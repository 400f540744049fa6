/*
 * Request body for picking drives for a pool. It holds a drive count plus optional limits on
 * spindle speed, minimum capacity, media and interface type, FDE and Data Assurance support, RAID
 * level and total capacity. Capacity limits are given in the unit held by sizeUnit. The three
 * constructors differ only in whether they set the count and the Data Assurance flag.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.DriveMediaType;
import devmgr.api.symbol.DriveType;
import devmgr.api.symbol.RAIDLevel;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filters for choosing pool drives. Fields with a declared defaultValue that the selection reads
 * start at that default; other filters left unset are null.
 */
@XmlRootElement
@ApiModel
public class DriveSelectionRequest {
		
	/**
	 * Boxed, so a request without a count leaves null here. The API doc gives the range as 1 and
	 * up.
	 */
	@XmlElement(required = true)
    @ApiModelProperty(allowableValues="range[1, Infinity]", required = true)
	public Integer driveCount;
	
	/**
	 * A Set, so a spindle speed listed twice counts once.
	 */
	@XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Only select drives with these spindle speeds")
	public Set<Integer> selectedSpindleSpeeds;
    
	@XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "Only select FDE capable drives")
	public Boolean fdeCapableOnly = false;
	
	/**
	 * Read in sizeUnit: with the default gb, a value of 500 means 500 GB. The 0 default sets no
	 * lower bound.
	 */
	@XmlElement(required = false, defaultValue = "0")
    @ApiModelProperty(required = false, allowableValues="range[0, Infinity]", 
    value = "Only consider drives with at least this minimum raw capacity in SizeUnits")
	public Long driveCapacityMin = 0L;
	
	@XmlElement(required = false)
    @ApiModelProperty(required = false, allowableValues="ssd, hdd", 
    		value = "Only consider drives of this media type")
	public DriveMediaType driveType;
	
	@XmlElement(required = false)
    @ApiModelProperty(required = false, allowableValues="fibre, sas, sata", 
    		value = "Only consider drives of this interface type")
	public DriveType interfaceType;

	@XmlElement(required = false, defaultValue = "false")
	@ApiModelProperty(required = false, value = "Only consider drives that have Data Assurance capability.")
	public Boolean protectionInformationCapable = false;
	
	/**
	 * The unit for both capacity fields, driveCapacityMin and targetUsableCapacity.
	 */
	@XmlElement(required = false, defaultValue = "gb") 
	@ApiModelProperty(required = false, value = "Use this unit for any capacity based parameters")
	public SizeUnit sizeUnit = SizeUnit.gb;

	/**
	 * Unlike the XML defaultValue of raidAll, the field has no initialiser, so an object built
	 * through any constructor holds null here.
	 */
	@XmlElement(required = false, defaultValue = "raidAll")
	@ApiModelProperty(required = false, value = "The intended RAID level for the storage-pool.")
	public RAIDLevel raidLevel;
	
	/**
	 * Boxed and unset by default, so it stays null unless a value is given. Its doc counts it in
	 * sizeUnit.
	 */
	@XmlElement(required = false) 
	@ApiModelProperty(required = false, allowableValues="range[1, Infinity]", 
	value = "The aggregate capacity of the selected drives must be at least " + 
			"this many SizeUnits ")
	public Integer targetUsableCapacity;
	
	/**
	 * Leaves driveCount and the filters without a default null, though the API marks driveCount
	 * required.
	 */
	public DriveSelectionRequest()
	{
		
	}
	
	/**
	 * Sets only the count. Every other field keeps its declared initial value, or null where it
	 * has none.
	 */
	public DriveSelectionRequest(Integer driveCount) {
		this.driveCount = driveCount;
	}	

	/**
	 * Sets only the count and the Data Assurance filter; all other filters keep their defaults.
	 */
	public DriveSelectionRequest(Integer driveCount, Boolean protectionInformationCapable) {
		this.driveCount = driveCount;
		this.protectionInformationCapable = protectionInformationCapable;
	}
	
}
