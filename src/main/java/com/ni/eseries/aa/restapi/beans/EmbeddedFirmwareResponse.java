/*
 * Gathers, for each firmware kind (controller firmware, NVSRAM, drive and IOM), when its last
 * upgrade happened and the log records of that upgrade. Each kind has one Date and one LogRecord
 * array, set and read through plain accessors.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.logging.LogRecord;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Firmware upgrade times and logs of the storage system.")
public class EmbeddedFirmwareResponse {

    /**
     * Each timestamp stays null until set, so a kind with no recorded upgrade returns no time.
     */
    @ApiModelProperty(value = "The time of the last controller firmware upgrade")
    private Date cfwUpgradeTS;

    @ApiModelProperty(value = "The time of the last NVSRAM upgrade")
    private Date nvsramUpgradeTS;

    @ApiModelProperty(value = "The time of the last drive firmware upgrade")
    private Date driveUpgradeTS;

    @ApiModelProperty(value = "The time of the last IOM firmware upgrade")
    private Date iomUpgradeTS;

    /**
     * The log fields use java.util.logging.LogRecord, so each entry carries the level, message and
     * millis that class defines.
     */
    @ApiModelProperty(value = "The controller firmware upgrade log")
    private LogRecord[] cfwLog;

    @ApiModelProperty(value = "The NVSRAM upgrade log")
    private LogRecord[] nvsramLog;

    @ApiModelProperty(value = "The drive firmware upgrade log")
    private LogRecord[] driveLog;

    @ApiModelProperty(value = "The IOM firmware upgrade log")
    private LogRecord[] iomLog;

    public Date getCfwUpgradeTS() {
        return cfwUpgradeTS;
    }

    public void setCfwUpgradeTS(Date cfwUpgradeTS) {
        this.cfwUpgradeTS = cfwUpgradeTS;
    }

    public Date getNvsramUpgradeTS() {
        return nvsramUpgradeTS;
    }

    public void setNvsramUpgradeTS(Date nvsramUpgradeTS) {
        this.nvsramUpgradeTS = nvsramUpgradeTS;
    }

    public Date getDriveUpgradeTS() {
        return driveUpgradeTS;
    }

    public void setDriveUpgradeTS(Date driveUpgradeTS) {
        this.driveUpgradeTS = driveUpgradeTS;
    }

    public Date getIomUpgradeTS() {
        return iomUpgradeTS;
    }

    public void setIomUpgradeTS(Date iomUpgradeTS) {
        this.iomUpgradeTS = iomUpgradeTS;
    }

    /**
     * Getters and setters pass the array reference straight through, so a caller who modifies a
     * returned array changes this response's contents.
     */
    public LogRecord[] getCfwLog() {
        return cfwLog;
    }

    public void setCfwLog(LogRecord[] cfwLog) {
        this.cfwLog = cfwLog;
    }

    public LogRecord[] getNvsramLog() {
        return nvsramLog;
    }

    public void setNvsramLog(LogRecord[] nvsramLog) {
        this.nvsramLog = nvsramLog;
    }

    public LogRecord[] getDriveLog() {
        return driveLog;
    }

    public void setDriveLog(LogRecord[] driveLog) {
        this.driveLog = driveLog;
    }

    public LogRecord[] getIomLog() {
        return iomLog;
    }

    public void setIomLog(LogRecord[] iomLog) {
        this.iomLog = iomLog;
    }
}
