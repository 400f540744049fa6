package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The response to a request to get the firmware upgrade logs.
 */
@XmlRootElement
@ApiModel(description = "Class that holds details on the firmware upgrade timestamps and log messages.")
public class UpgradeLogsResponse implements Serializable {

	/**
	 * The four timestamps start null and stay null until set; readers must allow a missing value
	 * for each kind of upgrade.
	 */
	@ApiModelProperty(value = "Timestamp of the last successful controller firmware upgrade")
	private Date cfwUpgradeTS = null;

	@ApiModelProperty(value = "Timestamp of the last successful iom firmware upgrade")
	private Date iomUpgradeTS = null;

	@ApiModelProperty(value = "Timestamp of the last successful drive firmware upgrade")
	private Date driveUpgradeTS = null;

	@ApiModelProperty(value = "Timestamp of the last successful NVSRAM upgrade")
	private Date nvsramUpgradeTS = null;
	
	/**
	 * The log arrays default to null rather than an empty array, so an unset log and an empty log
	 * are different states.
	 */
	@ApiModelProperty(value = "Array of log records for controller firmware upgrades")
	private UpgradeLogRecord[] cfwLog;

	@ApiModelProperty(value = "Array of log records for iom firmware upgrades")
	private UpgradeLogRecord[] iomLog;

	@ApiModelProperty(value = "Array of log records for drive firmware upgrades")
	private UpgradeLogRecord[] driveLog;

	@ApiModelProperty(value = "Array of log records for NVSRAM upgrades")
	private UpgradeLogRecord[] nvsramLog;

	/**
	 * @return Returns the cfwUpgradeTS.
	 */
	public Date getCfwUpgradeTS() {
		return this.cfwUpgradeTS;
	}

	/**
	 * @param cfwUpgradeTS The cfwUpgradeTS to set.
	 */
	public void setCfwUpgradeTS(final Date cfwUpgradeTS) {
		// Stores the caller's Date object itself; changes made to it later through either
		// reference show up in this response.
		this.cfwUpgradeTS = cfwUpgradeTS;
	}
	
	/**
	 * @return Returns the iomUpgradeTS.
	 */
	public Date getIomUpgradeTS() {
		return this.iomUpgradeTS;
	}

	/**
	 * @param iomUpgradeTS The iomUpgradeTS to set.
	 */
	public void setIomUpgradeTS(final Date iomUpgradeTS) {
		this.iomUpgradeTS = iomUpgradeTS;
	}

	/**
	 * @return Returns the driveUpgradeTS.
	 */
	public Date getDriveUpgradeTS() {
		return this.driveUpgradeTS;
	}

	/**
	 * @param driveUpgradeTS The driveUpgradeTS to set.
	 */
	public void setDriveUpgradeTS(final Date driveUpgradeTS) {
		this.driveUpgradeTS = driveUpgradeTS;
	}

	/**
	 * @return Returns the nvsramUpgradeTS.
	 */
	public Date getNvsramUpgradeTS() {
		return this.nvsramUpgradeTS;
	}

	/**
	 * @param nvsramUpgradeTS The nvsramUpgradeTS to set.
	 */
	public void setNvsramUpgradeTS(final Date nvsramUpgradeTS) {
		this.nvsramUpgradeTS = nvsramUpgradeTS;
	}

	/**
	 * @return Returns the cfwLog.
	 */
	public UpgradeLogRecord[] getCfwLog() {
		// Returns the stored array itself, which is null if setCfwLog was never called.
		return this.cfwLog;
	}

	/**
	 * @param cfwLog The cfwLog to set.
	 */
	public void setCfwLog(final UpgradeLogRecord[] cfwLog) {
		// Keeps the given array by reference, and the getter hands out that same array, so element
		// changes are shared both ways.
		this.cfwLog = cfwLog;
	}
	
	/**
	 * @return Returns the iomLog.
	 */
	public UpgradeLogRecord[] getIomLog() {
		return this.iomLog;
	}

	/**
	 * @param iomLog The iomLog to set.
	 */
	public void setIomLog(final UpgradeLogRecord[] iomLog) {
		this.iomLog = iomLog;
	}

	/**
	 * @return Returns the driveLog.
	 */
	public UpgradeLogRecord[] getDriveLog() {
		return this.driveLog;
	}

	/**
	 * @param driveLog The driveLog to set.
	 */
	public void setDriveLog(final UpgradeLogRecord[] driveLog) {
		this.driveLog = driveLog;
	}

	/**
	 * @return Returns the nvsramLog.
	 */
	public UpgradeLogRecord[] getNvsramLog() {
		return this.nvsramLog;
	}

	/**
	 * @param nvsramLog The nvsramLog to set.
	 */
	public void setNvsramLog(final UpgradeLogRecord[] nvsramLog) {
		this.nvsramLog = nvsramLog;
	}
}
