/*
 * Carries one controller's analyzed statistics as a serializable bean: inherited aggregate metrics
 * plus controller-only percentages, CPU figures and cache hit response times. Every metric is a
 * field with a plain getter and setter and no validation, so whatever the producer computes is
 * stored unchanged. JAXB and Swagger read the bean through those accessor pairs. toString prints
 * controllerId, the inherited rate and response-time fields, and most scalar fields declared here.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Instances of this class represent storage system statistics analyzed metric
 * values for a controller
 */
@XmlRootElement
@ApiModel(description = "Controller statistics for storage system.")
public class AnalysedControllerStatistics extends AnalyzedAggregateStatistics implements Serializable {

	/**
	 * Explicit version id; Java serialization rejects a stream whose class carries a different id,
	 * so keep it in step with incompatible field changes.
	 */
	private static final long serialVersionUID = 2L;

	@ApiModelProperty(required = true, value = "")
	private String controllerId;

	/**
	 * Primitive doubles start at 0.0, so a metric that was never set cannot be told apart from a
	 * measured zero; this holds for every scalar metric in the class.
	 */
	@ApiModelProperty(value = "The percentage of bytes that hit cache.")
	private double cacheHitBytesPercent;

	@ApiModelProperty(value = "The percentage of IOs that are classified as random.")
	private double randomIosPercent;

	@ApiModelProperty(value = "The percentage of bytes serviced by the controller that are characterized as cache mirroring related.")
	private double mirrorBytesPercent;

	@ApiModelProperty(value = "The percentage of bytes serviced by the controller that are characterized as full stripe writes.")
	private double fullStripeWritesBytesPercent;

	@ApiModelProperty(value = "The max cpu utilization over the observation period.")
	private double maxCpuUtilization;

	/**
	 * The per-core arrays stay null until set, unlike the scalar fields, so readers must handle
	 * null.
	 */
	@ApiModelProperty(value = "The max cpu utilization over the observation period per core.")
	private double[] maxCpuUtilizationPerCore;

	/**
	 * Average over the observation period; the class does not check that it matches the mean of
	 * cpuAvgUtilizationPerCore.
	 */
	@ApiModelProperty(value = "The average CPU utilization.")
	private double cpuAvgUtilization;

	@ApiModelProperty(value = "The average percentage of CPU core utilization.")
	private double[] cpuAvgUtilizationPerCore;

	@ApiModelProperty(value = "The standard deviation of CPU core utilization.")
	private double[] cpuAvgUtilizationPerCoreStdDev;

	/**
	 * The RAID and DDP percentages are separate fields, and nothing here forces them to sum to
	 * 100.
	 */
	@ApiModelProperty(value = "The percentage of operations serviced to a RAID 0 volume.")
	private double raid0BytesPercent;

	@ApiModelProperty(value = "The percentage of operations serviced to a RAID 1 volume.")
	private double raid1BytesPercent;

	@ApiModelProperty(value = "The percentage of operations serviced to a RAID 5 volume.")
	private double raid5BytesPercent;

	@ApiModelProperty(value = "The percentage of operations serviced to a RAID 6 volume.")
	private double raid6BytesPercent;

	@ApiModelProperty(value = "The percentage of operations serviced to a dynamic disk pool(DDP) volume.")
	private double ddpBytesPercent;

	/**
	 * The hit response times and their deviations are marked required for the API model, yet the
	 * class never checks them; unset, they read as 0.0.
	 */
	@ApiModelProperty(required = true, value = "Read cache hit response time average in milliseconds.")
	private double readHitResponseTime;

	@ApiModelProperty(required = true, value = "The standard deviation of read cache hit response times")
	private double readHitResponseTimeStdDev;

	@ApiModelProperty(required = true, value = "Write cache hit response time average in milliseconds.")
	private double writeHitResponseTime;

	@ApiModelProperty(required = true, value = "The standard deviation of write cache hit response times")
	private double writeHitResponseTimeStdDev;

	@ApiModelProperty(required = true, value = "Combined average cache hit response time in milliseconds.")
	private double combinedHitResponseTime;

	@ApiModelProperty(required = true, value = "The standard deviation of combined cache hit response times.")
	private double combinedHitResponseTimeStdDev;

	/**
	 * None of the plain accessors validates range, so a percentage outside 0 to 100, or a NaN, is
	 * stored and returned as given.
	 */
	public double getCacheHitBytesPercent() {
		return cacheHitBytesPercent;
	}

	public void setCacheHitBytesPercent(double cacheHitBytesPercent) {
		this.cacheHitBytesPercent = cacheHitBytesPercent;
	}

	public double getRandomIosPercent() {
		return randomIosPercent;
	}

	public void setRandomIosPercent(double randomIosPercent) {
		this.randomIosPercent = randomIosPercent;
	}

	public double getMirrorBytesPercent() {
		return mirrorBytesPercent;
	}

	public void setMirrorBytesPercent(double mirrorBytesPercent) {
		this.mirrorBytesPercent = mirrorBytesPercent;
	}

	public double getFullStripeWritesBytesPercent() {
		return fullStripeWritesBytesPercent;
	}

	public void setFullStripeWritesBytesPercent(double fullStripeWritesBytesPercent) {
		this.fullStripeWritesBytesPercent = fullStripeWritesBytesPercent;
	}

	public double getMaxCpuUtilization() {
		return maxCpuUtilization;
	}

	public void setMaxCpuUtilization(double maxCpuUtilization) {
		this.maxCpuUtilization = maxCpuUtilization;
	}

	public double getRaid0BytesPercent() {
		return raid0BytesPercent;
	}

	public void setRaid0BytesPercent(double raid0BytesPercent) {
		this.raid0BytesPercent = raid0BytesPercent;
	}

	public double getRaid1BytesPercent() {
		return raid1BytesPercent;
	}

	public void setRaid1BytesPercent(double raid1BytesPercent) {
		this.raid1BytesPercent = raid1BytesPercent;
	}

	public double getRaid5BytesPercent() {
		return raid5BytesPercent;
	}

	public void setRaid5BytesPercent(double raid5BytesPercent) {
		this.raid5BytesPercent = raid5BytesPercent;
	}

	public double getRaid6BytesPercent() {
		return raid6BytesPercent;
	}

	public void setRaid6BytesPercent(double raid6BytesPercent) {
		this.raid6BytesPercent = raid6BytesPercent;
	}

	public double getDdpBytesPercent() {
		return ddpBytesPercent;
	}

	public void setDdpBytesPercent(double ddpBytesPercent) {
		this.ddpBytesPercent = ddpBytesPercent;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes the caller makes to it show up in
	 * this object.
	 */
	public double[] getCpuAvgUtilizationPerCore() {
		return cpuAvgUtilizationPerCore;
	}

	/**
	 * Keeps the caller's array reference; later writes to that array change this object's values.
	 */
	public void setCpuAvgUtilizationPerCore(double[] cpuAvgUtilizationPerCore) {
		this.cpuAvgUtilizationPerCore = cpuAvgUtilizationPerCore;
	}

	public double getCpuAvgUtilization() {
		return cpuAvgUtilization;
	}

	public void setCpuAvgUtilization(double cpuAvgUtilization) {
		this.cpuAvgUtilization = cpuAvgUtilization;
	}

	public double[] getCpuAvgUtilizationPerCoreStdDev() {
		return cpuAvgUtilizationPerCoreStdDev;
	}

	public void setCpuAvgUtilizationPerCoreStdDev(double[] cpuAvgUtilizationPerCoreStdDev) {
		this.cpuAvgUtilizationPerCoreStdDev = cpuAvgUtilizationPerCoreStdDev;
	}

	/**
	 * Each response time and its StdDev partner are set by separate calls, so callers must set
	 * both to keep them consistent.
	 */
	public double getReadHitResponseTime() {
		return readHitResponseTime;
	}

	public void setReadHitResponseTime(double readHitResponseTime) {
		this.readHitResponseTime = readHitResponseTime;
	}

	public double getReadHitResponseTimeStdDev() {
		return readHitResponseTimeStdDev;
	}

	public void setReadHitResponseTimeStdDev(double readHitResponseTimeStdDev) {
		this.readHitResponseTimeStdDev = readHitResponseTimeStdDev;
	}

	public double getWriteHitResponseTime() {
		return writeHitResponseTime;
	}

	public void setWriteHitResponseTime(double writeHitResponseTime) {
		this.writeHitResponseTime = writeHitResponseTime;
	}

	public double getWriteHitResponseTimeStdDev() {
		return writeHitResponseTimeStdDev;
	}

	public void setWriteHitResponseTimeStdDev(double writeHitResponseTimeStdDev) {
		this.writeHitResponseTimeStdDev = writeHitResponseTimeStdDev;
	}

	public double getCombinedHitResponseTime() {
		return combinedHitResponseTime;
	}

	public void setCombinedHitResponseTime(double combinedHitResponseTime) {
		this.combinedHitResponseTime = combinedHitResponseTime;
	}

	public double getCombinedHitResponseTimeStdDev() {
		return combinedHitResponseTimeStdDev;
	}

	public void setCombinedHitResponseTimeStdDev(double combinedHitResponseTimeStdDev) {
		this.combinedHitResponseTimeStdDev = combinedHitResponseTimeStdDev;
	}

	/**
	 * Same sharing as the other per-core arrays: the internal reference is returned directly.
	 */
	public double[] getMaxCpuUtilizationPerCore() {
		return maxCpuUtilizationPerCore;
	}

	public void setMaxCpuUtilizationPerCore(double[] maxCpuUtilizationPerCore) {
		this.maxCpuUtilizationPerCore = maxCpuUtilizationPerCore;
	}

	@Override
	public String toString() {
		// Reads observedTime and the IOps, throughput and response-time fields directly from the
		// superclass, so those fields must stay visible to subclasses. The per-core arrays and the
		// hit response times with their deviations are left out of the text. Some labels differ
		// from the field names, such as cacheHitBytePercentage for cacheHitBytesPercent, so search
		// logs by the printed label.
		return "AnalysedControllerStatistics [controllerId=" + controllerId + ",, observedTime=" + observedTime
				+ ", readIOps=" + readIOps + ", readPhysicalIOps=" + readPhysicalIOps + ", writeIOps=" + writeIOps
				+ ", writePhysicalIOps=" + writePhysicalIOps + ", otherIOps=" + otherIOps + ", combinedIOps="
				+ combinedIOps + ", readThroughput=" + readThroughput + ", writeThroughput=" + writeThroughput
				+ ", combinedThroughput=" + combinedThroughput + ", readResponseTime=" + readResponseTime
				+ ", writeResponseTime=" + writeResponseTime + ", combinedResponseTime=" + combinedResponseTime
				+ ", cpuAvgUtilization=" + cpuAvgUtilization + ", cacheHitBytePercentage=" + cacheHitBytesPercent
				+ ", randomIosPercent=" + randomIosPercent + ", mirrorBytesPercent=" + mirrorBytesPercent
				+ ", fullStripeWriteBytesPercent=" + fullStripeWritesBytesPercent + ",maxCpuUtilization="
				+ maxCpuUtilization + ", raid0BytePercent=" + raid0BytesPercent + ", raid1BytePercent="
				+ raid1BytesPercent + ", raid5BytePercent=" + raid5BytesPercent + ", raid6BytePercent="
				+ raid6BytesPercent + ", ddpBytePercent=" + ddpBytesPercent + "]";
	}

	/**
	 * Identifies which controller these values describe; it is null until set, and toString prints
	 * it first.
	 */
	public void setControllerId(String controllerId) {
		this.controllerId = controllerId;
	}

	public String getControllerId() {
		return controllerId;
	}
}
