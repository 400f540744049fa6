/*
 * Carries one sample of cumulative I/O counters for a single host-side or drive-side interface,
 * tagged with the interface, the storage system and the channel it sits on. It is a plain bean.
 * Every field starts at null or 0, each setter stores its argument unchanged, and each getter
 * returns it, with no checks between them. All counters are doubles, so a value stays exact only
 * up to 2^53 and a larger count is rounded. Because the counters only accumulate, figures for an
 * interval come from subtracting an earlier sample of the same interface from a later one.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.model;

import devmgr.api.symbol.ChannelType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Raw (cumulative) I/O counters of one host or drive interface.
 */
@XmlRootElement
@ApiModel(description = "Raw interface I/O statistics.")
public class InterfaceStats extends ModelStatistics {
    /**
     * Fixed so that, when instances go through Java serialization, adding a member does not by
     * itself change the computed version and make earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Marked required only in the API documentation; nothing in this class rejects a null here,
     * and neither does ParamValidator, which reads only XmlElement.
     */
    @ApiModelProperty(required = true, value = "Id of the interface.")
    private String interfaceId;

    @ApiModelProperty(required = true, value = "Id of the storage system.")
    private String arrayId;

    @ApiModelProperty(required = true, value = "World wide name of the storage system.")
    private String arrayWwn;

    /**
     * Stays null until set; together with channelNumber it tells which channel of the storage
     * system the interface sits on.
     */
    @ApiModelProperty(required = true, value = "Type of the channel: host side or drive side.")
    private ChannelType channelType;

    /**
     * A primitive int, so an unset channel reads as 0 and cannot be told apart from a real channel
     * 0.
     */
    @ApiModelProperty(required = true, value = "Number of the channel.")
    private int channelNumber;

    @ApiModelProperty(required = true, value = "Number of errors on the channel.")
    private double channelErrorCount;

    @ApiModelProperty(required = true, value = "Number of read operations.")
    private double readOps;

    @ApiModelProperty(required = true, value = "Number of bytes read.")
    private double readBytes;

    /**
     * Divide by readOps for the mean read time: with readOps 4 and readTimeTotal 400, the mean is
     * 100 microseconds. When readOps is 0 the division gives NaN or infinity, so check the count
     * first.
     */
    @ApiModelProperty(required = true, value = "Total time spent on read operations, in microseconds.")
    private double readTimeTotal;

    /**
     * Kept beside the count and the total so the spread of read times can be found without storing
     * each time: with readOps 4, readTimeTotal 400 and readTimeTotalSq 50000, the variance is
     * 50000 / 4 − 100² = 2500, a standard deviation of 50 microseconds.
     */
    @ApiModelProperty(required = true, value = "Sum of the squares of the read operation times.")
    private double readTimeTotalSq;

    /**
     * A maximum, not a sum, so subtracting two samples does not give the maximum of the interval
     * between them.
     */
    @ApiModelProperty(required = true, value = "Maximum time of a read operation, in microseconds.")
    private double readTimeMax;

    @ApiModelProperty(required = true, value = "Number of write operations.")
    private double writeOps;

    @ApiModelProperty(required = true, value = "Number of bytes written.")
    private double writeBytes;

    @ApiModelProperty(required = true, value = "Total time spent on write operations, in microseconds.")
    private double writeTimeTotal;

    /**
     * Used like readTimeTotalSq: the write variance is writeTimeTotalSq / writeOps minus the
     * square of the mean write time.
     */
    @ApiModelProperty(required = true, value = "Sum of the squares of the write operation times.")
    private double writeTimeTotalSq;

    @ApiModelProperty(required = true, value = "Maximum time of a write operation, in microseconds.")
    private double writeTimeMax;

    /**
     * Counts operations that are neither reads nor writes, so readOps + writeOps + otherOps gives
     * all operations on the interface.
     */
    @ApiModelProperty(required = true, value = "Number of operations other than reads and writes.")
    private double otherOps;

    @ApiModelProperty(required = true, value = "Total time spent on other operations, in microseconds.")
    private double otherTimeTotal;

    @ApiModelProperty(required = true, value = "Sum of the squares of the other operation times.")
    private double otherTimeTotalSq;

    @ApiModelProperty(required = true, value = "Maximum time of an other operation, in microseconds.")
    private double otherTimeMax;

    /**
     * Dividing by the total of readOps, writeOps and otherOps gives the mean queue depth; for
     * example, 30 over 10 operations is 3.
     */
    @ApiModelProperty(required = true, value = "Sum of the queue depths seen by the operations.")
    private double queueDepthTotal;

    /**
     * A high-water mark like the time maxima, so it is read as it stands rather than differenced.
     */
    @ApiModelProperty(required = true, value = "Maximum queue depth.")
    private double queueDepthMax;

    public String getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(String interfaceId) {
        this.interfaceId = interfaceId;
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public String getArrayWwn() {
        return arrayWwn;
    }

    public void setArrayWwn(String arrayWwn) {
        this.arrayWwn = arrayWwn;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public double getChannelErrorCount() {
        return channelErrorCount;
    }

    public void setChannelErrorCount(double channelErrorCount) {
        this.channelErrorCount = channelErrorCount;
    }

    public double getReadOps() {
        return readOps;
    }

    public void setReadOps(double readOps) {
        this.readOps = readOps;
    }

    public double getReadBytes() {
        return readBytes;
    }

    public void setReadBytes(double readBytes) {
        this.readBytes = readBytes;
    }

    public double getReadTimeTotal() {
        return readTimeTotal;
    }

    public void setReadTimeTotal(double readTimeTotal) {
        this.readTimeTotal = readTimeTotal;
    }

    public double getReadTimeTotalSq() {
        return readTimeTotalSq;
    }

    public void setReadTimeTotalSq(double readTimeTotalSq) {
        this.readTimeTotalSq = readTimeTotalSq;
    }

    public double getReadTimeMax() {
        return readTimeMax;
    }

    public void setReadTimeMax(double readTimeMax) {
        this.readTimeMax = readTimeMax;
    }

    public double getWriteOps() {
        return writeOps;
    }

    public void setWriteOps(double writeOps) {
        this.writeOps = writeOps;
    }

    public double getWriteBytes() {
        return writeBytes;
    }

    public void setWriteBytes(double writeBytes) {
        this.writeBytes = writeBytes;
    }

    public double getWriteTimeTotal() {
        return writeTimeTotal;
    }

    public void setWriteTimeTotal(double writeTimeTotal) {
        this.writeTimeTotal = writeTimeTotal;
    }

    public double getWriteTimeTotalSq() {
        return writeTimeTotalSq;
    }

    public void setWriteTimeTotalSq(double writeTimeTotalSq) {
        this.writeTimeTotalSq = writeTimeTotalSq;
    }

    public double getWriteTimeMax() {
        return writeTimeMax;
    }

    public void setWriteTimeMax(double writeTimeMax) {
        this.writeTimeMax = writeTimeMax;
    }

    public double getOtherOps() {
        return otherOps;
    }

    public void setOtherOps(double otherOps) {
        this.otherOps = otherOps;
    }

    public double getOtherTimeTotal() {
        return otherTimeTotal;
    }

    public void setOtherTimeTotal(double otherTimeTotal) {
        this.otherTimeTotal = otherTimeTotal;
    }

    public double getOtherTimeTotalSq() {
        return otherTimeTotalSq;
    }

    public void setOtherTimeTotalSq(double otherTimeTotalSq) {
        this.otherTimeTotalSq = otherTimeTotalSq;
    }

    public double getOtherTimeMax() {
        return otherTimeMax;
    }

    public void setOtherTimeMax(double otherTimeMax) {
        this.otherTimeMax = otherTimeMax;
    }

    public double getQueueDepthTotal() {
        return queueDepthTotal;
    }

    public void setQueueDepthTotal(double queueDepthTotal) {
        this.queueDepthTotal = queueDepthTotal;
    }

    public double getQueueDepthMax() {
        return queueDepthMax;
    }

    public void setQueueDepthMax(double queueDepthMax) {
        this.queueDepthMax = queueDepthMax;
    }
}
