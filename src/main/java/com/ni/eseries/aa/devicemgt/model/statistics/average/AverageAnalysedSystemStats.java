/*
 * Accumulates averages for a whole storage system from consecutive cumulative samples, and keeps
 * one AverageAnalysedSystemControllerStats per controller id. Each update differences the
 * system-wide counters into the IOPS and throughput accumulators. It then matches the current
 * sample's controllers to the previous sample's by id and updates only those present in both.
 * Controller accumulators persist in controllerStatsMap across calls, so repeated updates on one
 * instance build each controller's history.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.average;

import com.ni.eseries.aa.devicemgt.model.StorageSystemControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.StorageSystemStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The statistics for a storage system averaged over a time range.")
public class AverageAnalysedSystemStats implements Serializable {

    @ApiModelProperty(value = "", required = true)
    private String id;
    @ApiModelProperty(value = "", required = true)
    private AverageAnalysedValue iopsRead = new AverageAnalysedValue();
    @ApiModelProperty(value = "", required = true)
    private AverageAnalysedValue iopsWrite = new AverageAnalysedValue();
    @ApiModelProperty(value = "Read throughput in B/s", required = true)
    private AverageAnalysedValue throughputRead = new AverageAnalysedValue();
    @ApiModelProperty(value = "Write throughput in B/s", required = true)
    private AverageAnalysedValue throughputWrite = new AverageAnalysedValue();
    /**
     * Keyed by controller id; entries are created on the first call where a controller appears in
     * both samples and are never removed.
     */
    @ApiModelProperty(value = "", required = true)
    private Map<String, AverageAnalysedSystemControllerStats> controllerStatsMap = new HashMap<>();

    public void update(StorageSystemStats stats, StorageSystemStats previousStats) {
		double secondsDiff = (stats.getObservedTimeInMS() - previousStats.getObservedTimeInMS()) / 1000.0;

        double readOpsDiff = stats.getReadIopsTotal() - previousStats.getReadIopsTotal();
        double writeOpsDiff = stats.getWriteIopsTotal() - previousStats.getWriteIopsTotal();
        double readBytesDiff = stats.getReadBytesTotal() - previousStats.getReadBytesTotal();
        double writeBytesDiff = stats.getWriteBytesTotal() - previousStats.getWriteBytesTotal();

        // Rebuilt on every call from the previous sample only; if two entries share a controller
        // id, the later one wins.
        Map<String, StorageSystemControllerStats> previousControllerStatsMap = new HashMap<>();

		iopsRead.addValue(readOpsDiff, secondsDiff);
		iopsWrite.addValue(writeOpsDiff, secondsDiff);
		throughputRead.addValue(readBytesDiff, secondsDiff);
		throughputWrite.addValue(writeBytesDiff, secondsDiff);

        for(StorageSystemControllerStats systemControllerStats : previousStats.getControllerStats()) {
            previousControllerStatsMap.put(systemControllerStats.getControllerId(), systemControllerStats);
        }

        // A controller found only in the current sample is skipped this round and gets its
        // accumulator on the next call; one missing from the current sample keeps its accumulator
        // unchanged.
        for(StorageSystemControllerStats currentControllerStats : stats.getControllerStats()) {
            String controllerId = currentControllerStats.getControllerId();

            AverageAnalysedSystemControllerStats averageControllerStats = controllerStatsMap.get(controllerId);
            StorageSystemControllerStats previousControllerStats = previousControllerStatsMap.get(controllerId);
            // The array of controllers isn't static, so we need to ensure
            // there is a previous sample to compare to before updating the
            // controller
            if(previousControllerStats != null) {
                if(averageControllerStats == null) {
                    averageControllerStats = new AverageAnalysedSystemControllerStats();
                    averageControllerStats.setControllerId(controllerId);
                    controllerStatsMap.put(controllerId, averageControllerStats);
                }
				// Passes the system sample pair as well, so the controller's CPU delta is paired
				// with the system's elapsed time.
				averageControllerStats.update(stats, previousStats, currentControllerStats, previousControllerStats);
            }
        }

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

    /**
     * Exposes the map values as an array whose order follows HashMap iteration and is therefore
     * unspecified.
     */
    @ApiModelProperty(value = "", required = true)
    public AverageAnalysedSystemControllerStats[] getControllerStats() {
        return controllerStatsMap.values().toArray(new AverageAnalysedSystemControllerStats[0]);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
