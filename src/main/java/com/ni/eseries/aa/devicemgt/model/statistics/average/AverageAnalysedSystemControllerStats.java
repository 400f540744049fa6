/*
 * Accumulates average CPU utilization for one controller within a series of storage-system
 * samples. AverageAnalysedSystemStats creates one instance per controller id. It calls update with
 * the system sample pair plus that controller's entry from each sample.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.average;

import com.ni.eseries.aa.devicemgt.model.StorageSystemControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.StorageSystemStats;

import devmgr.api.symbol.CpuUtilizationStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The statistics for a controller averaged over a time range." )
public class AverageAnalysedSystemControllerStats implements Serializable {

	@ApiModelProperty(value = "", required = true)
	private String controllerId;
	@ApiModelProperty(value = "", required = true)
	private AverageAnalysedValue cpuUtilization = new AverageAnalysedValue(true, false);

	/**
	 * Elapsed time is taken from the system-level observation stamps rather than from the
	 * controller entries. Only the first CpuUtilizationStats entry counts, and a null or empty
	 * array counts as zero.
	 */
	public void update(StorageSystemStats systemStats, StorageSystemStats previousSystemStats, StorageSystemControllerStats controllerStats, StorageSystemControllerStats previousControllerStats) {
		CpuUtilizationStats[] cpuUtilizationStats = controllerStats.getCpuUtilizationStats();
		CpuUtilizationStats[] previousCpuUtilizationStats = previousControllerStats.getCpuUtilizationStats();
		int sumCpuUtilization = cpuUtilizationStats != null && cpuUtilizationStats.length > 0 ? cpuUtilizationStats[0].getSumCpuUtilization() : 0 ;
		int previousSumCpuUtilization = previousCpuUtilizationStats != null && previousCpuUtilizationStats.length > 0 ? previousCpuUtilizationStats[0].getSumCpuUtilization() : 0 ;
		int sumCpuUtilizationDiff = sumCpuUtilization - previousSumCpuUtilization;
		double secondsDiff = (systemStats.getObservedTimeInMS() - previousSystemStats.getObservedTimeInMS()) / 1000.0;
		// Passes the difference of the running CPU sums along with elapsed seconds; sums of 5000
		// then 5600 taken 2000 ms apart pass 600 and 2.0.
		cpuUtilization.addValue(sumCpuUtilizationDiff, secondsDiff);
	}

	public String getControllerId() {
		return controllerId;
	}

	public void setControllerId(String controllerId) {
		this.controllerId = controllerId;
	}

	public AverageAnalysedValue getCpuUtilization() {
		return cpuUtilization;
	}
}
