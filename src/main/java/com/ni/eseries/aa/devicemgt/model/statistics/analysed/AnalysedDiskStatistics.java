/*
 * Carries one disk's analyzed statistics on top of the shared AnalysedStatistics fields, adding
 * physical IOps, maximum service times, queue depths and random-access percentages. The read and
 * write IOps setters are overridden to copy each total into the matching physical count, because
 * for disk drives the physical IOps equal the total IOps. The physical setters take a boxed Double
 * so these overrides can pass a null through. Every metric here is a primitive that defaults to 0.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Instances of this class represent storage system analyzed metric values
 * obtained from the disk level
 */
@XmlRootElement
@ApiModel(description = "Disk statistics for storage system.")
public class AnalysedDiskStatistics extends AnalysedStatistics implements Serializable {

	/**
	 * Explicit serialization version id; because the field is static, it is neither part of the
	 * serialized data nor a bean property.
	 */
	@ApiModelProperty(required = true, value = "")
	static final long serialVersionUID = 1;

	@ApiModelProperty(required = true, value = "Id for the disk")
	private String diskId;

	@Nonnull
	@ApiModelProperty(required = true, value = "Physical read operations per second. For disk drives, the physical IOps will be"
			+ "equal to the total IOps.")
	private double readPhysicalIOps = 0;

	@Nonnull
	@ApiModelProperty(required = true, value = "Physical write operations per second. For disk drives, the physical IOps will be"
			+ "equal to the total IOps.")
	private double writePhysicalIOps = 0;

	@Nonnull
	@ApiModelProperty(required = true, value = "The max time servicing read operations.")
	private double readTimeMax = 0;

	@Nonnull
	@ApiModelProperty(required = true, value = "The max time servicing write operations.")
	private double writeTimeMax = 0;

	@Nonnull
	@ApiModelProperty(required = true, value = "Maximum queue depth.")
	private double queueDepthMax = 0;

	@Nonnull
	@ApiModelProperty(required = true, value = "Average queue depth over the observation time.")
	private double averageQueueDepth = 0;

	@Nonnull
	@ApiModelProperty(required = true, value = "The percentage of IOs that are classified as random.")
	private double randomIosPercent = 0;

	@Nonnull
	@ApiModelProperty(required = true, value = "The percentage of bytes that are classified as random.")
	private double randomBytesPercent = 0;

	/**
	 * @exclude
	 * @hide
	 */
	@Override
	public void setWriteIOps(Double writeIOps) {
		// The base value is set first. If writeIOps is null, the physical count is set to 0.
		super.setWriteIOps(writeIOps);
		// Runs after the base setter, so a later call to setWritePhysicalIOps can still override
		// the mirrored value.
		setWritePhysicalIOps(writeIOps);
	}

	/**
	 * @exclude
	 * @hide
	 */
	@Override
	public void setReadIOps(Double readIOps) {
		super.setReadIOps(readIOps);
		// Example: setReadIOps(120.0) stores 120.0 through the base setter, and readPhysicalIOps
		// becomes 120.0; calling setReadIOps again overwrites any physical value set in between.
		setReadPhysicalIOps(readIOps);
	}

	public double getReadPhysicalIOps() {
		return readPhysicalIOps;
	}

	/**
	 * Takes a boxed Double but stores a primitive, so null is stored as 0.
	 */
	public void setReadPhysicalIOps(Double readPhysicalIOps) {
		// Unboxing happens only on the non-null branch, so a null argument causes no
		// NullPointerException here.
		this.readPhysicalIOps = readPhysicalIOps == null ? 0 : readPhysicalIOps;
	}

	public double getWritePhysicalIOps() {
		return writePhysicalIOps;
	}

	public void setWritePhysicalIOps(Double writePhysicalIOps) {
		this.writePhysicalIOps = writePhysicalIOps == null ? 0 : writePhysicalIOps;
	}

	public double getReadTimeMax() {
		return readTimeMax;
	}

	/**
	 * The max and queue-depth setters take primitives and store the value as given, with no range
	 * check.
	 */
	public void setReadTimeMax(double readTimeMax) {
		this.readTimeMax = readTimeMax;
	}

	public double getWriteTimeMax() {
		return writeTimeMax;
	}

	public void setWriteTimeMax(double writeTimeMax) {
		this.writeTimeMax = writeTimeMax;
	}

	public double getQueueDepthMax() {
		return queueDepthMax;
	}

	public void setQueueDepthMax(double queueDepthMax) {
		this.queueDepthMax = queueDepthMax;
	}

	public double getAverageQueueDepth() {
		return averageQueueDepth;
	}

	public void setAverageQueueDepth(double averageQueueDepth) {
		this.averageQueueDepth = averageQueueDepth;
	}

	public double getRandomIosPercent() {
		return randomIosPercent;
	}

	public void setRandomIosPercent(double randomIosPercent) {
		this.randomIosPercent = randomIosPercent;
	}

	public double getRandomBytesPercent() {
		return randomBytesPercent;
	}

	public void setRandomBytesPercent(double randomBytesPercent) {
		this.randomBytesPercent = randomBytesPercent;
	}

	public String getDiskId() {
		return diskId;
	}

	public void setDiskId(String diskId) {
		this.diskId = diskId;
	}

	@Override
	public String toString() {
		// Prints observedTime and the rate and response-time fields straight from the superclass;
		// the physical IOps, averageQueueDepth and both random percentages are not included.
		return "AnalysedDiskStatistics[diskId='" + diskId + '\'' + ", observedTime=" + observedTime + ", readIOps="
				+ readIOps + ", writeIOps=" + writeIOps + ", otherIOps=" + otherIOps + ", combinedIOps="
				+ combinedIOps + ", readThroughput=" + readThroughput + ", writeThroughput=" + writeThroughput
				+ ", combinedThroughput=" + combinedThroughput + ", readResponseTime=" + readResponseTime
				+ ", writeResponseTime=" + writeResponseTime + ", combinedResponseTime=" + combinedResponseTime
				+ ", readTimeMax=" + readTimeMax + ", writeTimeMax=" + writeTimeMax + ",queueDepthMax=" + queueDepthMax
				+ ']';
	}
}
