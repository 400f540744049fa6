/*
 * Accumulates per-interface averages from consecutive cumulative InterfaceStats samples. Each
 * update differences the counters and feeds the latency, IOPS and throughput accumulators. It also
 * derives a headroom percentage from the observed byte rates against the limits in an optional
 * AverageAnalysedInterfaceData. The caller supplies a matching current and previous sample on
 * every call, and id is set separately.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.average;

import com.ni.eseries.aa.devicemgt.model.statistics.model.InterfaceStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The statistics for an interface averaged over a time range.")
public class AverageAnalysedInterfaceStats implements Serializable {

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
    @ApiModelProperty(value = "Read throughput in B/s" , required = true)
    private AverageAnalysedValue throughputRead = new AverageAnalysedValue();
    @ApiModelProperty(value = "Write throughput in B/s" , required = true)
    private AverageAnalysedValue throughputWrite = new AverageAnalysedValue();
    @ApiModelProperty(value = "Performance headroom percentage" , required = true)
    private AverageAnalysedValue headroomPct = new AverageAnalysedValue(true, false);

    /**
     * interfaceData may be null, in which case both limits are 0 and the headroom recorded for
     * this interval is 100.
     */
    public void update(InterfaceStats stats, InterfaceStats previousStats, AverageAnalysedInterfaceData interfaceData) {
        double secondsDiff = (stats.getObservedTimeInMS() - previousStats.getObservedTimeInMS()) / 1000.0;

        double readOpsDiff = stats.getReadOps() - previousStats.getReadOps();
        double writeOpsDiff = stats.getWriteOps() - previousStats.getWriteOps();
        double readTimeTotalDiff = stats.getReadTimeTotal() - previousStats.getReadTimeTotal();
        double writeTimeTotalDiff = stats.getWriteTimeTotal() - previousStats.getWriteTimeTotal();
        double readBytesDiff = stats.getReadBytes() - previousStats.getReadBytes();
        double writeBytesDiff = stats.getWriteBytes() - previousStats.getWriteBytes();
        
        // Compute headroom
	    // A system can run at a utilization above the maximum
	    // sustained threshold, but only the minimum of the current system
	    // headroom is shown.
        double readHeadroom = 0.0;
        double writeHeadroom = 0.0;
        double biDirectionalHeadroom = 0.0;
    	double oneWayMaxRate = (interfaceData != null) ? interfaceData.getOneWayMaxRate() : 0 ;
    	double bidirectionalMaxRate = (interfaceData != null) ? interfaceData.getBiDirectionalMaxRate() : 0 ;
        // Ratios stay at 0 when time did not advance or a limit is missing, so there is never a
        // division by a zero interval or limit.
        if(secondsDiff > 0){
        	if(oneWayMaxRate > 0){
	        	// Read and write are each measured against the one-way limit alone: 400,000,000
	        	// read bytes over 1 s against 800,000,000 B/s gives 0.5.
	        	readHeadroom = (readBytesDiff / secondsDiff) / oneWayMaxRate;
	        	writeHeadroom = (writeBytesDiff / secondsDiff) / oneWayMaxRate;
        	}
        	if(bidirectionalMaxRate > 0){
        		// Combined traffic is measured against the bidirectional limit: 400,000,000 plus
        		// 300,000,000 bytes over 1 s against 1,600,000,000 B/s gives 0.4375.
        		biDirectionalHeadroom = ((readBytesDiff + writeBytesDiff) / secondsDiff) / bidirectionalMaxRate;
        	}
        }
        
        // The most loaded measure decides headroom; with the figures above the maximum is the read
        // ratio of 0.5.
        double interfaceHeadroom = Math.max(Math.max(readHeadroom, writeHeadroom),biDirectionalHeadroom);

        // Latency pairs the time delta, scaled down by 1000, with the operation count rather than
        // with elapsed seconds.
        latencyRead.addValue(readTimeTotalDiff / 1000.0, readOpsDiff);
        latencyWrite.addValue(writeTimeTotalDiff / 1000.0, writeOpsDiff);
        iopsRead.addValue(readOpsDiff, secondsDiff);
        iopsWrite.addValue(writeOpsDiff, secondsDiff);
        throughputRead.addValue(readBytesDiff, secondsDiff);
        throughputWrite.addValue(writeBytesDiff, secondsDiff);
        // Utilization is clamped to 0..1 before conversion: 0.5 becomes 50 percent headroom,
        // anything above 1 becomes 0, and a negative value becomes 100.
        headroomPct.addValue(100.0 - Math.min(Math.max(interfaceHeadroom, 0) * 100.0, 100));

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

    public AverageAnalysedValue getHeadroomPct() {
        return headroomPct;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
