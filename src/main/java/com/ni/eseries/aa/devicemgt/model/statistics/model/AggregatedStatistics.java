package com.ni.eseries.aa.devicemgt.model.statistics.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Cumulative counters for a set of member volumes on an array. Two snapshots are only subtracted
 * when the member set is unchanged, which memberIdsHash records.
 */
@XmlRootElement
@ApiModel(description = "")
public abstract class AggregatedStatistics extends ModelStatistics {
	  
	@ApiModelProperty(required = true, value = "")
	String arrayId;
	
	@ApiModelProperty(required = true, value = "")
    String arrayWwn;
	
	/**
	 * Compared by canSubtract. Snapshots whose hashes differ, including one null and one not, are
	 * never subtracted. Two null hashes compare equal.
	 */
	@ApiModelProperty(required = true, value = "Hash of member volume ids.")
	private String memberIdsHash;
    
	/**
	 * Counters are held as double, which is exact for integers only up to 2^53, about 9.0e15.
	 * Beyond that, small differences between snapshots lose precision.
	 */
	@ApiModelProperty(required = true, value = "Number of read operations")
	double readOps;

	/**
	 * Numerator of the primary cache read hit percentage, with readOps as its denominator.
	 */
	@ApiModelProperty(required = true, value = "Number of read operations that hit cache")
	double readHitOps;
	@ApiModelProperty(required = true, value = "Number of bytes read from cache")
    double readHitBytes;
	/**
	 * AverageAnalysedVolumeStats divides differences of this total by 1000 and by the read op
	 * difference to give read latency in milliseconds, treating it as microseconds.
	 */
	@ApiModelProperty(required = true, value = "")
    double readTimeTotal;
	@ApiModelProperty(required = true, value = "")
	double readHitTimeTotal;

	@ApiModelProperty(required = true, value = "Number of write operations")
    double writeOps;
	/**
	 * AverageAnalysedVolumeStats divides differences of this total by 1000 and by the write op
	 * difference to give write latency in milliseconds.
	 */
	@ApiModelProperty(required = true, value = "")
    double writeTimeTotal;
	
	@ApiModelProperty(required = true, value = "")
	double writeHitTimeTotal;
	
	@ApiModelProperty(required = true, value = "")
	double errRedundancyChkIndeterminateReads;
	@ApiModelProperty(required = true, value = "")
	double errRedundancyChkRecoveredReads;
	@ApiModelProperty(required = true, value = "")
	double errRedundancyChkUnrecoveredReads;
	@ApiModelProperty(required = true, value = "")
	double idleTime;
	@ApiModelProperty(required = true, value = "")
	double otherOps;
	@ApiModelProperty(required = true, value = "")
	double otherTimeMax;
	@ApiModelProperty(required = true, value = "")
	double otherTimeTotal;
	/**
	 * A difference in readBytes or writeBytes over the elapsed seconds between snapshots gives
	 * throughput in B/s.
	 */
	@ApiModelProperty(required = true, value = "")
	double  readBytes;
	@ApiModelProperty(required = true, value = "")
    double readHitTimeMax;
	@ApiModelProperty(required = true, value = "")
    double readTimeMax;
	@ApiModelProperty(required = true, value = "")
    double writeBytes;
	@ApiModelProperty(required = true, value = "Number of bytes written to cache")
	double writeHitBytes;
	/**
	 * Numerator of the primary cache write hit percentage, with writeOps as its denominator.
	 */
	@ApiModelProperty(required = true, value = "Number of write operations that hit cache")
	double writeHitOps;
	@ApiModelProperty(required = true, value = "")
	double writeHitTimeMax;
	@ApiModelProperty(required = true, value = "")
	double writeTimeMax;
	
	@ApiModelProperty(required = true, value = "Total channel queue depth.")
	private double queueDepthTotal;
	
	@ApiModelProperty(required = true, value = "Maximum channel queue depth.")
	private double queueDepthMax;
	
	/**
	 * Numerator of the SSD cache read hit percentage. Its denominator is readOps, not a
	 * flash-specific op count.
	 */
	@ApiModelProperty(
			value = "The number of flash cache read hit operations.",
			required = true)
    @XmlElement(required = true)
	private double flashCacheReadHitOps;
	
	@ApiModelProperty(
			value = "The number of flash cache read hit bytes.",
			required = true)
    @XmlElement(required = true)
	private double flashCacheReadHitBytes;
	
	@ApiModelProperty(
			value = "The sum of all response times for all reads that have cache hits, in microseconds",
			required = true)
    @XmlElement(required = true)
	private double flashCacheReadHitTimeTotal;
	
	@ApiModelProperty(value = "Maximum I/O time in microseconds for any one read I/O that has a cache hit", required = true)
    @XmlElement(required = true)
	private double flashCacheReadHitTimeMax;

	/**
	 * @return the arrayId
	 */
	public String getArrayId() {
		return arrayId;
	}

	/**
	 * @param arrayId the arrayId to set
	 */
	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}

	/**
	 * @return the arrayWwn
	 */
	public String getArrayWwn() {
		return arrayWwn;
	}

	/**
	 * @param arrayWwn the arrayWwn to set
	 */
	public void setArrayWwn(String arrayWwn) {
		this.arrayWwn = arrayWwn;
	}

	/**
	 * @return the member volume ids hash
	 */
	public String getMemberIdsHash() {
		return memberIdsHash;
	}

	/**
	 * @param memberIdsHash the member volume ids hash to set
	 */
	public void setMemberIdsHash(String memberIdsHash) {
		this.memberIdsHash = memberIdsHash;
	}

	/**
	 * @return the readOps
	 */
	public double getReadOps() {
		return readOps;
	}

	/**
	 * @param readOps the readOps to set
	 */
	public void setReadOps(double readOps) {
		this.readOps = readOps;
	}

	/**
	 * @return the readHitOps
	 */
	public double getReadHitOps() {
		return readHitOps;
	}

	/**
	 * @param readHitOps the readHitOps to set
	 */
	public void setReadHitOps(double readHitOps) {
		this.readHitOps = readHitOps;
	}

	/**
	 * @return the readTimeTotal
	 */
	public double getReadTimeTotal() {
		return readTimeTotal;
	}

	/**
	 * @param readTimeTotal the readTimeTotal to set
	 */
	public void setReadTimeTotal(double readTimeTotal) {
		this.readTimeTotal = readTimeTotal;
	}

	/**
	 * @return the readHitTimeTotal
	 */
	public double getReadHitTimeTotal() {
		return readHitTimeTotal;
	}

	/**
	 * @param readHitTimeTotal the readHitTimeTotal to set
	 */
	public void setReadHitTimeTotal(double readHitTimeTotal) {
		this.readHitTimeTotal = readHitTimeTotal;
	}

	/**
	 * @return the writeOps
	 */
	public double getWriteOps() {
		return writeOps;
	}

	/**
	 * @param writeOps the writeOps to set
	 */
	public void setWriteOps(double writeOps) {
		this.writeOps = writeOps;
	}

	/**
	 * @return the writeTimeTotal
	 */
	public double getWriteTimeTotal() {
		return writeTimeTotal;
	}

	/**
	 * @param writeTimeTotal the writeTimeTotal to set
	 */
	public void setWriteTimeTotal(double writeTimeTotal) {
		this.writeTimeTotal = writeTimeTotal;
	}

	/**
	 * @return the writeHitTimeTotal
	 */
	public double getWriteHitTimeTotal() {
		return writeHitTimeTotal;
	}

	/**
	 * @param writeHitTimeTotal the writeHitTimeTotal to set
	 */
	public void setWriteHitTimeTotal(double writeHitTimeTotal) {
		this.writeHitTimeTotal = writeHitTimeTotal;
	}

	/**
	 * @return the errRedundancyChkIndeterminateReads
	 */
	public double getErrRedundancyChkIndeterminateReads() {
		return errRedundancyChkIndeterminateReads;
	}

	/**
	 * @param errRedundancyChkIndeterminateReads the errRedundancyChkIndeterminateReads to set
	 */
	public void setErrRedundancyChkIndeterminateReads(double errRedundancyChkIndeterminateReads) {
		this.errRedundancyChkIndeterminateReads = errRedundancyChkIndeterminateReads;
	}

	/**
	 * @return the errRedundancyChkRecoveredReads
	 */
	public double getErrRedundancyChkRecoveredReads() {
		return errRedundancyChkRecoveredReads;
	}

	/**
	 * @param errRedundancyChkRecoveredReads the errRedundancyChkRecoveredReads to set
	 */
	public void setErrRedundancyChkRecoveredReads(double errRedundancyChkRecoveredReads) {
		this.errRedundancyChkRecoveredReads = errRedundancyChkRecoveredReads;
	}

	/**
	 * @return the errRedundancyChkUnrecoveredReads
	 */
	public double getErrRedundancyChkUnrecoveredReads() {
		return errRedundancyChkUnrecoveredReads;
	}

	/**
	 * @param errRedundancyChkUnrecoveredReads the errRedundancyChkUnrecoveredReads to set
	 */
	public void setErrRedundancyChkUnrecoveredReads(double errRedundancyChkUnrecoveredReads) {
		this.errRedundancyChkUnrecoveredReads = errRedundancyChkUnrecoveredReads;
	}

	/**
	 * @return the idleTime
	 */
	public double getIdleTime() {
		return idleTime;
	}

	/**
	 * @param idleTime the idleTime to set
	 */
	public void setIdleTime(double idleTime) {
		this.idleTime = idleTime;
	}

	/**
	 * @return the otherOps
	 */
	public double getOtherOps() {
		return otherOps;
	}

	/**
	 * @param otherOps the otherOps to set
	 */
	public void setOtherOps(double otherOps) {
		this.otherOps = otherOps;
	}

	/**
	 * @return the otherTimeMax
	 */
	public double getOtherTimeMax() {
		return otherTimeMax;
	}

	/**
	 * @param otherTimeMax the otherTimeMax to set
	 */
	public void setOtherTimeMax(double otherTimeMax) {
		this.otherTimeMax = otherTimeMax;
	}

	/**
	 * @return the otherTimeTotal
	 */
	public double getOtherTimeTotal() {
		return otherTimeTotal;
	}

	/**
	 * @param otherTimeTotal the otherTimeTotal to set
	 */
	public void setOtherTimeTotal(double otherTimeTotal) {
		this.otherTimeTotal = otherTimeTotal;
	}

	/**
	 * @return the readBytes
	 */
	public double getReadBytes() {
		return readBytes;
	}

	/**
	 * @param readBytes the readBytes to set
	 */
	public void setReadBytes(double readBytes) {
		this.readBytes = readBytes;
	}

	/**
	 * @return the readHitBytes
	 */
	public double getReadHitBytes() {
		return readHitBytes;
	}

	/**
	 * @param readHitBytes the readHitBytes to set
	 */
	public void setReadHitBytes(double readHitBytes) {
		this.readHitBytes = readHitBytes;
	}

	/**
	 * @return the readHitTimeMax
	 */
	public double getReadHitTimeMax() {
		return readHitTimeMax;
	}

	/**
	 * @param readHitTimeMax the readHitTimeMax to set
	 */
	public void setReadHitTimeMax(double readHitTimeMax) {
		this.readHitTimeMax = readHitTimeMax;
	}

	/**
	 * @return the readTimeMax
	 */
	public double getReadTimeMax() {
		return readTimeMax;
	}

	/**
	 * @param readTimeMax the readTimeMax to set
	 */
	public void setReadTimeMax(double readTimeMax) {
		this.readTimeMax = readTimeMax;
	}

	/**
	 * @return the writeBytes
	 */
	public double getWriteBytes() {
		return writeBytes;
	}

	/**
	 * @param writeBytes the writeBytes to set
	 */
	public void setWriteBytes(double writeBytes) {
		this.writeBytes = writeBytes;
	}

	/**
	 * @return the writeHitBytes
	 */
	public double getWriteHitBytes() {
		return writeHitBytes;
	}

	/**
	 * @param writeHitBytes the writeHitBytes to set
	 */
	public void setWriteHitBytes(double writeHitBytes) {
		this.writeHitBytes = writeHitBytes;
	}

	/**
	 * @return the writeHitOps
	 */
	public double getWriteHitOps() {
		return writeHitOps;
	}

	/**
	 * @param writeHitOps the writeHitOps to set
	 */
	public void setWriteHitOps(double writeHitOps) {
		this.writeHitOps = writeHitOps;
	}

	/**
	 * @return the writeHitTimeMax
	 */
	public double getWriteHitTimeMax() {
		return writeHitTimeMax;
	}

	/**
	 * @param writeHitTimeMax the writeHitTimeMax to set
	 */
	public void setWriteHitTimeMax(double writeHitTimeMax) {
		this.writeHitTimeMax = writeHitTimeMax;
	}

	/**
	 * @return the writeTimeMax
	 */
	public double getWriteTimeMax() {
		return writeTimeMax;
	}

	/**
	 * @param writeTimeMax the writeTimeMax to set
	 */
	public void setWriteTimeMax(double writeTimeMax) {
		this.writeTimeMax = writeTimeMax;
	}

	/**
	 * @return the flashCacheReadHitOps
	 */
	public double getFlashCacheReadHitOps() {
		return flashCacheReadHitOps;
	}

	/**
	 * @param x The flashCacheReadHitOps to set.
	 */
	public void setFlashCacheReadHitOps(double x) {
		this.flashCacheReadHitOps = x;
	}

	/**
	 * @return the flashCacheReadHitBytes
	 */
	public double getFlashCacheReadHitBytes() {
		return flashCacheReadHitBytes;
	}

	/**
	 * @param x The flashCacheReadHitBytes to set.
	 */
	public void setFlashCacheReadHitBytes(double x) {
		this.flashCacheReadHitBytes = x;
	}

	/**
	 * @return the flashCacheReadHitTimeTotal
	 */
	public double getFlashCacheReadHitTimeTotal() {
		return flashCacheReadHitTimeTotal;
	}

	/**
	 * @param x The flashCacheReadHitTimeTotal to set.
	 */
	public void setFlashCacheReadHitTimeTotal(double x) {
		this.flashCacheReadHitTimeTotal = x;
	}

	/**
	 * @return the flashCacheReadHitTimeMax
	 */
	public double getFlashCacheReadHitTimeMax() {
		return flashCacheReadHitTimeMax;
	}

	/**
	 * @param x The flashCacheReadHitTimeMax to set.
	 */
	public void setFlashCacheReadHitTimeMax(double x) {
		this.flashCacheReadHitTimeMax = x;
	}

	/**
	 * @return the queueDepthTotal
	 */
	public double getQueueDepthTotal() {
		return queueDepthTotal;
	}

	/**
	 * @param queueDepthTotal the queueDepthTotal to set
	 */
	public void setQueueDepthTotal(double queueDepthTotal) {
		this.queueDepthTotal = queueDepthTotal;
	}

	/**
	 * @return the queueDepthMax
	 */
	public double getQueueDepthMax() {
		return queueDepthMax;
	}

	/**
	 * @param queueDepthMax the queueDepthMax to set
	 */
	public void setQueueDepthMax(double queueDepthMax) {
		this.queueDepthMax = queueDepthMax;
	}

	/**
	 * Can only be subtracted if each have the same member volume ids.
	 * 
	 *  see {@link com.ni.eseries.aa.devicemgt.model.statistics.model.ModelStatistics#canSubtract(ModelStatistics)}
	 *  
	 */
	public boolean canSubtract(@Nullable AggregatedStatistics prior) {
		// prior is checked for null first, so neither the parent check nor the hash comparison
		// ever sees a null prior. Both the parent rule and equal member hashes must hold.
		return prior != null && super.canSubtract(prior) &&
				Objects.equals(getMemberIdsHash(), prior.getMemberIdsHash());
	}

}
