/*
 * Accumulates per-controller averages from pairs of consecutive cumulative samples. Each update
 * call takes a current and a previous ControllerStats and turns their running totals into
 * per-interval deltas. It then feeds each AverageAnalysedValue accumulator once per call, so a
 * series of calls on one instance builds the history. A derived headroom percentage weighs bytes
 * and operations serviced against the capacity the controller reports. The accumulators are
 * exposed through getters, and id is set separately, since update never touches it.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.average;

import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;

import devmgr.api.symbol.CpuUtilizationStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Controller statistics averaged over a time range.")
public class AverageAnalysedControllerStats implements Serializable {

    @ApiModelProperty(value = "", required = true)
    private String id;
    @ApiModelProperty(value = "", required = true)
    private AverageAnalysedValue iopsRead = new AverageAnalysedValue();
    @ApiModelProperty(value = "", required = true)
    private AverageAnalysedValue iopsWrite = new AverageAnalysedValue();
    @ApiModelProperty(value = "Read throughput in B/s" , required = true)
    private AverageAnalysedValue throughputRead = new AverageAnalysedValue();
    @ApiModelProperty(value = "Write throughput in B/s" , required = true)
    private AverageAnalysedValue throughputWrite = new AverageAnalysedValue();
    /**
     * CPU utilization and headroom use the two-flag constructor, unlike the plain counters above;
     * what the flags change is decided inside AverageAnalysedValue.
     */
    @ApiModelProperty(value = "" , required = true)
    private AverageAnalysedValue cpuUtilization = new AverageAnalysedValue(true, false);
    @ApiModelProperty(value = "Performance headroom percentage" , required = true)
    private AverageAnalysedValue headroomPct = new AverageAnalysedValue(true, false);
    

    /**
     * previousStats must be the earlier sample of the same controller; every counter differenced
     * here is a running total, so swapped arguments give negative deltas.
     */
    public void update(ControllerStats stats, ControllerStats previousStats) {

        // Compute total headroom
        // Checking both the bandwidth and the IOPS headroom.
        double secondsDiff = (stats.getObservedTimeInMS() - previousStats.getObservedTimeInMS()) / 1000.0;
        
        double readOpsDiff = stats.getReadIopsTotal() - previousStats.getReadIopsTotal();
        double writeOpsDiff = stats.getWriteIopsTotal() - previousStats.getWriteIopsTotal();
        double readBytesDiff = stats.getReadBytesTotal() - previousStats.getReadBytesTotal();
        double writeBytesDiff = stats.getWriteBytesTotal() - previousStats.getWriteBytesTotal();
        double totalBytesServiced = stats.getTotalBytesServiced() - previousStats.getTotalBytesServiced();
        double totalIopsServiced = stats.getTotalIopsServiced() - previousStats.getTotalIopsServiced();
        // Capacity limits are read from the current sample only and are not differenced like the
        // counters above.
        double maxPossibleBpsUnderCurrentLoad = stats.getMaxPossibleBpsUnderCurrentLoad();
        double maxPossibleIopsUnderCurrentLoad = stats.getMaxPossibleIopsUnderCurrentLoad();
        double throughput = 0;
        double iops = 0;
        CpuUtilizationStats[] cpuUtilizationStats = stats.getCpuUtilizationStats();
        CpuUtilizationStats[] previousCpuUtilizationStats = previousStats.getCpuUtilizationStats();
        // Only the first CpuUtilizationStats entry is used; a null or empty array counts as a sum
        // of zero.
        int sumCpuUtilization = cpuUtilizationStats != null && cpuUtilizationStats.length > 0 ? cpuUtilizationStats[0].getSumCpuUtilization() : 0 ;
        int previousSumCpuUtilization = previousCpuUtilizationStats != null && previousCpuUtilizationStats.length > 0 ? previousCpuUtilizationStats[0].getSumCpuUtilization() : 0 ;
        int sumCpuUtilizationDiff = sumCpuUtilization - previousSumCpuUtilization;
    
        // When time did not advance or a capacity is zero or below, the matching ratio stays 0 and
        // adds no load to the headroom figure.
        if (secondsDiff > 0) {
            if (maxPossibleBpsUnderCurrentLoad > 0) {
                // Bytes serviced per second as a fraction of capacity: 300,000,000 bytes over 2 s
                // against 250,000,000 B/s gives 0.6.
                throughput = totalBytesServiced / maxPossibleBpsUnderCurrentLoad / secondsDiff;
            }
            if (maxPossibleIopsUnderCurrentLoad > 0) {
                iops = totalIopsServiced / maxPossibleIopsUnderCurrentLoad / secondsDiff;
            }
        } 
        
        iopsRead.addValue(readOpsDiff, secondsDiff);
        iopsWrite.addValue(writeOpsDiff, secondsDiff);
        throughputRead.addValue(readBytesDiff, secondsDiff);
        throughputWrite.addValue(writeBytesDiff, secondsDiff);
        cpuUtilization.addValue(sumCpuUtilizationDiff, secondsDiff);
        // Takes the busier of the two ratios, clamps it to 0..1 and converts it to remaining
        // percent: ratios 0.25 and 0.6 give 40, a ratio of 1.3 gives 0, and a negative ratio gives
        // 100.
        headroomPct.addValue(100.0 - Math.min((Math.max(Math.max(throughput, iops), 0) * 100.0), 100));
        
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

    public AverageAnalysedValue getCpuUtilization() {
        return cpuUtilization;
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
