package com.ni.eseries.aa.devicemgt.model.statistics.average;

import com.ni.eseries.aa.devicemgt.model.statistics.model.AggregatedStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

// Classname:       AverageAnalysedVolumeStats
/////////////////////////////////////////////////////////////////////////////
@XmlRootElement
@ApiModel(description = "The statistics for a volume averaged over a time range.")
public class AverageAnalysedVolumeStats implements Serializable {

	@ApiModelProperty(required = true, value = "")
    private String id;
	
	@ApiModelProperty(required = true, value = "Lantency in milliseconds")
    private AverageAnalysedValue latencyRead = new AverageAnalysedValue();

	@ApiModelProperty(required = true, value = "Latency in milliseconds")
    private AverageAnalysedValue latencyWrite = new AverageAnalysedValue();

	@ApiModelProperty(required = true, value = "")
    private AverageAnalysedValue iopsRead = new AverageAnalysedValue();

	@ApiModelProperty(required = true, value = "")
    private AverageAnalysedValue iopsWrite = new AverageAnalysedValue();

	@ApiModelProperty(required = true, value = "Read throughput in B/s")	
    private AverageAnalysedValue throughputRead = new AverageAnalysedValue();

	@ApiModelProperty(required = true, value = "Write throughput in B/s")	
    private AverageAnalysedValue throughputWrite = new AverageAnalysedValue();

	/**
	 * The hit percentages are built with (true, true): each ratio is a fraction, scaled by 100 and
	 * clamped to 0..100. The other stats use the plain constructor and keep ratios unscaled and
	 * unclamped.
	 */
	@ApiModelProperty(required = true, value = "")
    private AverageAnalysedValue primaryCacheReadHitPct = 
    		new AverageAnalysedValue(true, true);

	@ApiModelProperty(required = true, value = "")
    private AverageAnalysedValue primaryCacheWriteHitPct = 
    		new AverageAnalysedValue(true, true);

	@ApiModelProperty(required = true, value = "")
    private AverageAnalysedValue ssdCacheReadHitPct = 
    		new AverageAnalysedValue(true, true);

	/**
	 * Updates the averaged values using two AggregatedStatistics objects.
	 * 
	 * @param stats
	 * @param previousStats
	 */
	public void update(AggregatedStatistics stats, AggregatedStatistics previousStats) {
		// Neither argument may be null, since both are dereferenced while being copied.
		VolumeIOStats vstats = convertToVolumeStats(stats);
		VolumeIOStats pvstats = convertToVolumeStats(previousStats);
		update(vstats, pvstats);
	}
	
	/**
	 * Update the averages using two VolumeIOStats objects.
	 * 
	 * @param stats
	 * @param previousStats
	 */
	public void update(VolumeIOStats stats, VolumeIOStats previousStats) {
    	
		// Each quantity is the difference between two cumulative snapshots, so previousStats must
		// be the earlier one. A negative difference passes straight into latency, IOPS and
		// throughput. For the hit percentages only the resulting ratio is clamped to 0..100.
		final double ro = stats.getReadOps() - previousStats.getReadOps();
    	final double wo = stats.getWriteOps() - previousStats.getWriteOps();
    	final double rho = stats.getReadHitOps() - previousStats.getReadHitOps();
    	final double who = stats.getWriteHitOps() - previousStats.getWriteHitOps();
    	final double sho = stats.getFlashCacheReadHitOps() 
    			- previousStats.getFlashCacheReadHitOps(); 
    	
    	// sample duration in seconds
    	final double td = (stats.getObservedTimeInMS() - previousStats.getObservedTimeInMS())/1000.0;
    	final double mst = 1000.0; // useconds to msec
    	
    	final double rtt = stats.getReadTimeTotal() - previousStats.getReadTimeTotal();
    	// Latency is total time over op count for the sample. For example, 50,000 us over 100
    	// reads gives 50 / 100 = 0.5 ms. A sample with no reads records 0.
    	this.latencyRead.addValue(rtt / mst, ro);
    	
    	final double wtt = stats.getWriteTimeTotal() - previousStats.getWriteTimeTotal();
    	this.latencyWrite.addValue(wtt / mst, wo);
    	
    	// IOPS is the ops over this sample divided by the sample duration
    	
    	this.iopsRead.addValue(ro, td);
    	// If both snapshots have the same observed time, td is 0, so the IOPS and throughput
    	// samples record 0 while the op and byte counts still join the totals.
    	this.iopsWrite.addValue(wo, td);
    	
    	final double rbr = stats.getReadBytes() - previousStats.getReadBytes();
    	final double rbw = stats.getWriteBytes() - previousStats.getWriteBytes();
    	
    	// Throughput is bytes over seconds. For example, 10,485,760 bytes over 10 s gives
    	// 1,048,576 B/s.
    	this.throughputRead.addValue(rbr, td);
    	this.throughputWrite.addValue(rbw, td);

    	// Hit ops over total ops gives a fraction that is then scaled to a percentage. For
    	// example, 90 read hits out of 120 reads gives 0.75, reported as 75.0.
    	this.primaryCacheReadHitPct.addValue(rho, ro);
    	this.primaryCacheWriteHitPct.addValue(who, wo);
    	// SSD read hits are divided by all reads, not by primary cache misses. Both read hit
    	// percentages therefore share the same base.
    	this.ssdCacheReadHitPct.addValue(sho, ro);
	}

	/**
	 * @return the latency for the overall read operations.
	 */
	public AverageAnalysedValue getLatencyRead() {
		return this.latencyRead;
	}

	/**
	 * @return the latency for the overall write operations.
	 */
	public AverageAnalysedValue getLatencyWrite() {
		return this.latencyWrite;
	}

	/**
	 * @return the I/O per-second for the overall read operations.
	 */
	public AverageAnalysedValue getIopsRead() {
		return this.iopsRead;
	}

	/**
	 * @return the I/O per-second for the overall write operations.
	 */
	public AverageAnalysedValue getIopsWrite() {
		return this.iopsWrite;
	}

	/**
	 * @return the throughput for the overall read operations.
	 */
	public AverageAnalysedValue getThroughputRead() {
		return this.throughputRead;
	}

	/**
	 * @return the throughput for the overall write operations.
	 */
	public AverageAnalysedValue getThroughputWrite() {
		return this.throughputWrite;
	}

	/**
	 * @return the caching effectiveness for the overall read operations, 
	 *  measured by comparing the read that hit the disk or disk cache with 
	 *  cache miss.
	 */
	@ApiModelProperty(required = true, value = "")
	public AverageAnalysedValue getPrimaryCacheReadHitPct() {
		return this.primaryCacheReadHitPct;
	}

	/**
	 * @return the caching effectiveness for the overall write operations, 
	 *  measured by comparing the writes that hit the cache with 
	 *  cache miss.
	 */
	@ApiModelProperty(required = true, value = "")
	public AverageAnalysedValue getPrimaryCacheWriteHitPct() {
		return this.primaryCacheWriteHitPct;
	}

	/**
	 * @return the caching effectiveness for the overall read operations measured 
	 *  by comparing the read that hit the disk or disk cache with   
	 *  cache miss an the successful SSD cache read hit percentage.
	 */
	@ApiModelProperty(required = true, value = "")
	public AverageAnalysedValue getSsdCacheReadHitPct() {
		return this.ssdCacheReadHitPct;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

    /**
     * Copies the fields needed for averaging into a VolumeIOStats.
     */
	private VolumeIOStats convertToVolumeStats(AggregatedStatistics stats) {
		// Only the fields read by update are copied. The other fields of the new VolumeIOStats are
		// not set here.
		VolumeIOStats vstats = new VolumeIOStats();
		vstats.setReadOps(stats.getReadOps());
		vstats.setWriteOps(stats.getWriteOps());
		vstats.setReadHitOps(stats.getReadHitOps());
		vstats.setWriteHitOps(stats.getWriteHitOps());
		vstats.setFlashCacheReadHitOps(stats.getFlashCacheReadHitOps());
		vstats.setReadTimeTotal(stats.getReadTimeTotal());
		vstats.setWriteTimeTotal(stats.getWriteTimeTotal());
		vstats.setReadBytes(stats.getReadBytes());
		vstats.setWriteBytes(stats.getWriteBytes());
		vstats.setObservedTime(stats.getObservedTime());
	     return vstats;

	}

}
