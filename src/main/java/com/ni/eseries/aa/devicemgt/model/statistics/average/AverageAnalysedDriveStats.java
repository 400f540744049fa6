/*
 * Accumulates per-drive averages from consecutive cumulative DiskIOStats samples. Each update
 * differences the current and previous counters, then feeds the results into each
 * AverageAnalysedValue. Latency values are paired with operation counts, and rates are paired with
 * elapsed seconds. The getters expose those accumulators, and id is set separately.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.average;

import com.ni.eseries.aa.devicemgt.model.statistics.model.DiskIOStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The statistics for a drive averaged over a time range.")
public class AverageAnalysedDriveStats implements Serializable {

	@ApiModelProperty(value = "", required = true)
	private String id;
	@ApiModelProperty(value = "Latency in milliseconds", required = true)
	private AverageAnalysedValue latencyRead = new AverageAnalysedValue();
	@ApiModelProperty(value = "Latency in milliseconds", required = true)
	private AverageAnalysedValue latencyWrite = new AverageAnalysedValue();
	@ApiModelProperty(value = "", required = true)
	private AverageAnalysedValue iopsRead = new AverageAnalysedValue();
	@ApiModelProperty(value = "", required = true)
	private AverageAnalysedValue iopsWrite = new AverageAnalysedValue();
	@ApiModelProperty(value = "Read throughput in B/s", required = true)
	private AverageAnalysedValue throughputRead = new AverageAnalysedValue();
	@ApiModelProperty(value = "Write throughput in B/s", required = true)
	private AverageAnalysedValue throughputWrite = new AverageAnalysedValue();

	/**
	 * previousStats must be the earlier sample of the same drive, because every field read here is
	 * a running total and only the difference is recorded.
	 */
	public void update(DiskIOStats stats, DiskIOStats previousStats) {
		double readOpsDiff = stats.getReadOps() - previousStats.getReadOps();
		double writeOpsDiff = stats.getWriteOps() - previousStats.getWriteOps();
		double secondsDiff = (stats.getObservedTimeInMS() - previousStats.getObservedTimeInMS()) / 1000.0;
		double readTimeTotalDiff = stats.getReadTimeTotal() - previousStats.getReadTimeTotal();
		double writeTimeTotalDiff = stats.getWriteTimeTotal() - previousStats.getWriteTimeTotal();
		double readBytesDiff = stats.getReadBytes() - previousStats.getReadBytes();
		double writeBytesDiff = stats.getWriteBytes() - previousStats.getWriteBytes();

		// Latency pairs the time delta, scaled down by 1000, with the operation delta instead of
		// the elapsed seconds; an interval with no reads passes zero as that second argument.
		latencyRead.addValue(readTimeTotalDiff / 1000.0, readOpsDiff);
		latencyWrite.addValue(writeTimeTotalDiff / 1000.0, writeOpsDiff);
		// All four rate accumulators share the same secondsDiff, so a zero or negative interval
		// reaches each of them alike.
		iopsRead.addValue(readOpsDiff, secondsDiff);
		iopsWrite.addValue(writeOpsDiff, secondsDiff);
		throughputRead.addValue(readBytesDiff, secondsDiff);
		throughputWrite.addValue(writeBytesDiff, secondsDiff);
	}

	public AverageAnalysedValue getLatencyRead() {
		return latencyRead;
	}

	public AverageAnalysedValue getLatencyWrite() {
		return latencyWrite;
	}

	public AverageAnalysedValue getIopsRead() {
		return iopsRead;
	}

	public AverageAnalysedValue getIopsWrite() {
		return iopsWrite;
	}

	public AverageAnalysedValue getThroughputRead() {
		return throughputRead;
	}

	public AverageAnalysedValue getThroughputWrite() {
		return throughputWrite;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
