package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;
import com.ni.eseries.aa.restapi.beans.SizeUnit;

import devmgr.api.symbol.CpuUtilizationStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Aggregate statistics for the storage system.
 * 
 */

@XmlRootElement
@ApiModel(description = "Statistics for storage system. some fields may not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
public class AnalysedStorageSystemStatistics extends AnalyzedAggregateStatistics implements Serializable  {
	@ApiModelProperty(required = true, value="")
	static final long serialVersionUID = 1L;
	
	@ApiModelProperty(required = true, value="")
	private String storageSystemId;	// storage device ID
	@ApiModelProperty(required = true, value="")
	private String storageSystemWWN;	// storage device wwn
	@ApiModelProperty(required = true, value="")
	private String storageSystemName;	// storage device name
	
	// Nummerical stuff
	@ApiModelProperty("The percentage of bytes that hit cache."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double cacheHitBytesPercent;	// Cache hit bytes % of total bytes serviced
	@ApiModelProperty("The percentage of IOs that are classified as random."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double randomIosPercent;	// Random IOs % of total IOs transferred
	@ApiModelProperty("The percentage of bytes serviced by the controller that are characterized as cache mirroring related."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double mirrorBytesPercent;	// Mirror bytes %  of total write bytes
	@ApiModelProperty("The percentage of bytes serviced by the controller that are characterized as full stripe writes."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double fullStripeWritesBytesPercent;	// Full stripe bytes %  of total write bytes
	@ApiModelProperty("The max cpu utilization over the observation period."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double maxCpuUtilization;
	@ApiModelProperty("The average CPU utilization."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double cpuAvgUtilization;
	@ApiModelProperty("The percentage of operations serviced to a RAID 0 volume."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double raid0BytesPercent;
	@ApiModelProperty("The percentage of operations serviced to a RAID 1 volume."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double raid1BytesPercent;
	@ApiModelProperty("The percentage of operations serviced to a RAID 5 volume."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double raid5BytesPercent;
	@ApiModelProperty("The percentage of operations serviced to a RAID 6 volume."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double raid6BytesPercent;
	@ApiModelProperty("The percentage of operations serviced to a dynamic disk pool(DDP) volume."
			+ "This field will not populate for systems running code versions older than 08.30.20.xx/11.30.20.xx.")
	private double ddpBytesPercent;
	@ApiModelProperty(required = true, value="Read cache hit response time average in milliseconds.")
	private double readHitResponseTime; 					// milliseconds, average over volumes that had read hits
	@ApiModelProperty(required = true, value="The standard deviation of read cache hit response times")
	private double readHitResponseTimeStdDev;
	@ApiModelProperty(required = true, value="Write cache hit response time average in milliseconds.")
	private double writeHitResponseTime; 					// milliseconds, average over volumes that had write hits
	@ApiModelProperty(required = true, value="The standard deviation of write cache hit response times")
	private double writeHitResponseTimeStdDev;
	@ApiModelProperty(required = true, value="Combined average cache hit response time in milliseconds.")
	private double combinedHitResponseTime; 					// milliseconds, average over volumes with a combined hit response time
	@ApiModelProperty(required = true, value="The standard deviation of combined cache hit response times.")
	private double combinedHitResponseTimeStdDev;
	
	/**
	 * The no-argument constructor leaves every numeric field at 0 and lets XML binding create
	 * instances.
	 */
	public AnalysedStorageSystemStatistics(){}
	
	/**
	 * packages current stats into a checked object for analysing. Some conversion for sanity checking of base stats performed. 
	 * @param device the device to report stats for,
	 * @param currentControllerStats record containing the most recent stats
	 * @param previousControllerStats record containing stats before the most recent
	 * @param currentVolumeStats record containing the most recent storage system volume records
	 * @param previousVolumeStats record containing the storage system vlume records before the most recent.
	 */
	public AnalysedStorageSystemStatistics(StorageDevice device, 
			HxStatsRecord currentControllerStats,	HxStatsRecord previousControllerStats,
			HxStatsRecord currentVolumeStats,	HxStatsRecord previousVolumeStats) {
		this.storageSystemId = device.getId();
		this.storageSystemWWN = device.getWWN();
		this.storageSystemName = device.getMetaData().getArrayName();
		// The source controller comes from the volume record, but the observed time comes from the
		// controller record. device, both current records and device metadata are dereferenced
		// directly, so none of them may be null.
		this.sourceController = currentVolumeStats.getSourceController();// controller the volume records were taken from
		this.setObservedTime(currentControllerStats.getCollectionTime());// time of collection records now
		// Controller aggregation runs last, so the fields it assigns, such as readOps, writeOps,
		// rates and op sizes, end up with controller-derived values whenever it gets that far.
		aggregateVolumeStatistics(device, currentVolumeStats, previousVolumeStats);
		aggregateControllerStatistics(device, currentControllerStats, previousControllerStats);
	}
	
	/**
	 * Turns the current and previous volume records into per-volume analysed stats, adds them into
	 * the system totals, then derives the hit response time averages from the same collection.
	 */
	private void aggregateVolumeStatistics(StorageDevice device, HxStatsRecord currentVolumeStats,
			HxStatsRecord previousVolumeStats) {
		Collection<AnalysedVolumeStatistics> analysedVolumeStatistics =  
				StatsUtil.convertRawVolumeStatsToAnalyzed(device, currentVolumeStats, previousVolumeStats).values();
		// aggregate and add all volumes to the array totals
		StatsUtil.calcAggregateVolumeStats(this, analysedVolumeStatistics); 
		analyseControllerStatisticsFromVolumes(analysedVolumeStatistics);
	}
	
	/**
	 * Averages per-volume cache hit response times in milliseconds into the system-wide hit
	 * fields.
	 */
	private void analyseControllerStatisticsFromVolumes(Collection<AnalysedVolumeStatistics> volumeStats) {
		int reads = 0;
		int writes = 0;
		int combined = 0;
		double totalReadHitResponseTime = 0;
		double totalReadHitResponseTimeStdev = 0;
		double totalWriteHitResponseTime = 0;
		double totalWriteHitResponseTimeStdev = 0;
		double totalCombinedHitResponseTime = 0;
		double totalCombinedHitResponseTimeStdev = 0;
		
		for(AnalysedVolumeStatistics volume: volumeStats) {
			if(volume.getReadHitOps() > 0) {
				reads++;
			}
			if(volume.getWriteHitOps() > 0) {
				writes++;
			}
			// Read and write hit times are summed for every volume, with negative values clamped
			// to 0. The divisor counts only volumes whose hit op count is above zero.
			totalReadHitResponseTime += Math.max(0.0 , volume.getReadHitResponseTime());
			totalWriteHitResponseTime += Math.max(0.0 , volume.getWriteHitResponseTime());
			
			// The reported standard deviation is the plain mean of the per-volume standard
			// deviations, using the same divisor as the matching response time.
			totalReadHitResponseTimeStdev += Math.max(0.0 , volume.getReadHitResponseTimeStdDev());
			totalWriteHitResponseTimeStdev += Math.max(0.0 , volume.getWriteHitResponseTimeStdDev());
			

			// A combined hit time enters both the sum and the divisor only when it is positive.
			// For example, volumes with 2.0 and 4.0 ms give 3.0, and a third volume with 0 ms is
			// left out.
			if(volume.getCombinedHitResponseTime() > 0) {
				combined++;
				totalCombinedHitResponseTime += Math.max(0.0 , volume.getCombinedHitResponseTime());
				totalCombinedHitResponseTimeStdev += Math.max(0.0 , volume.getCombinedHitResponseTimeStdDev());	
			}
		}
		
		// If no volume had read hits, the read hit fields keep their default of 0. The same
		// applies to the write and combined blocks.
		if(reads > 0) {
			this.readHitResponseTime = totalReadHitResponseTime / reads;
			this.readHitResponseTimeStdDev = totalReadHitResponseTimeStdev / reads;
		}
		if(writes > 0) {
			this.writeHitResponseTime = totalWriteHitResponseTime / writes;
			this.writeHitResponseTimeStdDev = totalWriteHitResponseTimeStdev / writes;
		}
		if(combined > 0) {
			this.combinedHitResponseTime = totalCombinedHitResponseTime / combined;
			this.combinedHitResponseTimeStdDev = totalCombinedHitResponseTimeStdev / combined;
		}
	}
	
	/**
	 * Builds one aggregate per snapshot across all controllers. It then derives the observation
	 * interval before computing the controller-based fields.
	 */
	private void aggregateControllerStatistics(StorageDevice device, HxStatsRecord currentControllerStats,
			HxStatsRecord previousControllerStats) {
		Collection<ControllerStats> currentControllerModelStats = StatsUtil.convertRawControllerStatsToModel(device, currentControllerStats).values();	
		Collection<ControllerStats> previousControllerModelStats = StatsUtil.convertRawControllerStatsToModel(device, previousControllerStats).values();

		// If either snapshot has no controllers, no controller-derived field is set and all of
		// them stay at 0.
		if(currentControllerModelStats == null || currentControllerModelStats.isEmpty() ||
				previousControllerModelStats == null || previousControllerModelStats.isEmpty()) {
			//abort
			return;
		}
		ControllerStats currentAggregate = ControllerStats.aggregate(currentControllerModelStats);
		ControllerStats previousAggregate = ControllerStats.aggregate(previousControllerModelStats);
		// Only a null current aggregate ends the method here. A null previous aggregate falls
		// through to the reset-time branch.
		if(currentAggregate == null) {
			return;
		}
		long previousTime;
		// If the previous snapshot can be subtracted, the counters become deltas over the interval
		// and the interval starts at the previous observed time. Otherwise the counters stay
		// cumulative, and the interval starts at the controller's last reset time so that rates
		// still match the counts.
		if(currentAggregate.canSubtract(previousAggregate) && previousAggregate != null) {
			currentAggregate.subtract(previousAggregate);
			previousTime = previousAggregate.getObservedTime().getTime();
		}else {
			previousTime = currentAggregate.getLastResetTime().getTime();
		}
		// work out the observed time
		double observedTime = TimeUnit.MILLISECONDS.toSeconds(currentAggregate.getObservedTime().getTime() - previousTime);
		analyseControllerStatistics(currentAggregate, observedTime);
	}
	
	/**
	 * Converts one aggregated controller snapshot into the percentage, size and rate fields. Any
	 * field whose guard fails keeps its previous value.
	 */
	private void analyseControllerStatistics(ControllerStats controllerStats, double observationSeconds) {  // converts to stats to analyzed model after  calculating any averages.
		double readMB = SizeUnit.mb.fromBytes(controllerStats.getReadBytesTotal());
		double writeMB = SizeUnit.mb.fromBytes(controllerStats.getWriteBytesTotal());
		double readOps =  controllerStats.getReadIopsTotal();
		double writeOps = controllerStats.getWriteIopsTotal();
		double combinedOps = readOps + writeOps;
		
		double totalBytesServiced = controllerStats.getTotalBytesServiced();
		double writeBytesTotal = controllerStats.getWriteBytesTotal();
		double totalIosServiced = controllerStats.getTotalIopsServiced();
		// simple totals
		this.readOps = readOps;
		this.writeOps = writeOps;
		
		// Each percentage is left at 0 when its denominator is 0. For example, 250 cache hit bytes
		// out of 1,000 bytes serviced gives 25.0.
		if(totalBytesServiced > 0) {// catch divide by 0 errors, not handled in parent method
			this.cacheHitBytesPercent = controllerStats.getCacheHitsBytesTotal() / totalBytesServiced * 100.0;
			this.raid0BytesPercent = controllerStats.getRaid0BytesTransferred() / totalBytesServiced * 100.0;
			this.raid1BytesPercent = controllerStats.getRaid1BytesTransferred() / totalBytesServiced * 100.0;
			this.raid5BytesPercent = controllerStats.getRaid5BytesTransferred() / totalBytesServiced * 100.0;
			this.raid6BytesPercent = controllerStats.getRaid6BytesTransferred() / totalBytesServiced * 100.0;
			this.ddpBytesPercent = controllerStats.getDdpBytesTransferred() / totalBytesServiced * 100.0;
		}
		// Mirror and full stripe percentages are shares of write bytes, not of total bytes
		// serviced.
		if(writeBytesTotal > 0) {
			this.mirrorBytesPercent = controllerStats.getMirrorBytesTotal() / writeBytesTotal * 100.0;
			this.fullStripeWritesBytesPercent = controllerStats.getFullStripeWritesBytes() / writeBytesTotal * 100.0;
		}
		// The random share is measured against IOs serviced, not bytes.
		if(totalIosServiced > 0) {
			this.randomIosPercent = controllerStats.getRandomIosTotal() / totalIosServiced * 100.0;
		}
		
		// topology stuff
		if (combinedOps > 0) {
			if(readOps > 0) {
				// Average sizes are in bytes per op. For example, 1,048,576 read bytes over 256
				// reads gives 4,096.
				this.averageReadOpSize = controllerStats.getReadBytesTotal() / readOps;
			}
			if(writeOps > 0) {
				this.averageWriteOpSize = controllerStats.getWriteBytesTotal() / writeOps;
			}
		}
		
		
		// time dependent stuff
		if(observationSeconds > 0) {
			// Rates divide counts by the interval seconds. Those counts are deltas when the
			// previous snapshot was subtracted and cumulative since reset otherwise.
			this.readIOps = readOps / observationSeconds;
			this.writeIOps = writeOps / observationSeconds;
			this.combinedIOps = combinedOps / observationSeconds;
			
			// Throughput is in MB per second because readMB and writeMB were converted through
			// SizeUnit.mb. For example, 600 MB over 60 s gives 10.0.
			this.readThroughput = readMB / observationSeconds;
			this.writeThroughput = writeMB / observationSeconds;
			this.combinedThroughput = (readMB + writeMB) / observationSeconds;
			
			// Each CPU's utilization sum is divided by the interval seconds, and the results are
			// then averaged across CPUs. An empty CPU array yields 0.0.
			this.cpuAvgUtilization = Arrays.stream(controllerStats.getCpuUtilizationStats()).mapToDouble( cpu -> cpu.getSumCpuUtilization() / observationSeconds).average().orElse(0.0);
			// The maximum is taken over each CPU's own maximum and is not divided by time. An
			// empty array yields 0.0.
			this.maxCpuUtilization = Arrays.stream(controllerStats.getCpuUtilizationStats()).mapToDouble( CpuUtilizationStats::getMaxCpuUtilization).max().orElse(0.0);
		}
	}

	/**
	 * @return the storageSystemId
	 */
	public String getStorageSystemId() {
		return storageSystemId;
	}

	/**
	 * @param storageSystemId the storageSystemId to set
	 */
	public AnalysedStorageSystemStatistics setStorageSystemId(String storageSystemId) {
		this.storageSystemId = storageSystemId;
		return this;
	}

	/**
	 * @return the storageSystemWWN
	 */
	public String getStorageSystemWWN() {
		return storageSystemWWN;
	}

	/**
	 * @param storageSystemWWN the storageSystemWWN to set
	 */
	public AnalysedStorageSystemStatistics setStorageSystemWWN(String storageSystemWWN) {
		this.storageSystemWWN = storageSystemWWN;
		return this;
	}

	/**
	 * @return the storageSystemName
	 */
	public String getStorageSystemName() {
		return storageSystemName;
	}

	/**
	 * @param storageSystemName the storageSystemName to set
	 */
	public AnalysedStorageSystemStatistics setStorageSystemName(String storageSystemName) {
		this.storageSystemName = storageSystemName;
		return this;
	}

	/**
	 * @return the cacheHitBytesPercent
	 */
	public double getCacheHitBytesPercent() {
		return cacheHitBytesPercent;
	}

	/**
	 * @param cacheHitBytesPercent the cacheHitBytesPercent to set
	 */
	public AnalysedStorageSystemStatistics setCacheHitBytesPercent(double cacheHitBytesPercent) {
		this.cacheHitBytesPercent = cacheHitBytesPercent;
		return this;
	}

	/**
	 * @return the randomIosPercent
	 */
	public double getRandomIosPercent() {
		return randomIosPercent;
	}

	/**
	 * @param randomIosPercent the randomIosPercent to set
	 */
	public AnalysedStorageSystemStatistics setRandomIosPercent(double randomIosPercent) {
		this.randomIosPercent = randomIosPercent;
		return this;
	}

	/**
	 * @return the mirrorBytesPercent
	 */
	public double getMirrorBytesPercent() {
		return mirrorBytesPercent;
	}

	/**
	 * @param mirrorBytesPercent the mirrorBytesPercent to set
	 */
	public AnalysedStorageSystemStatistics setMirrorBytesPercent(double mirrorBytesPercent) {
		this.mirrorBytesPercent = mirrorBytesPercent;
		return this;
	}

	/**
	 * @return the fullStripeWritesBytesPercent
	 */
	public double getFullStripeWritesBytesPercent() {
		return fullStripeWritesBytesPercent;
	}

	/**
	 * @param fullStripeWritesBytesPercent the fullStripeWritesBytesPercent to set
	 */
	public AnalysedStorageSystemStatistics setFullStripeWritesBytesPercent(double fullStripeWritesBytesPercent) {
		this.fullStripeWritesBytesPercent = fullStripeWritesBytesPercent;
		return this;
	}
	
	/**
	 * @return the maxCpuUtilization
	 */
	public double getMaxCpuUtilization() {
		return maxCpuUtilization;
	}

	/**
	 * @param maxCpuUtilization the maxCpuUtilization to set
	 */
	public AnalysedStorageSystemStatistics setMaxCpuUtilization(double maxCpuUtilization) {
		this.maxCpuUtilization = maxCpuUtilization;
		return this;
	}

	/**
	 * @return the cpuAvgUtilization
	 */
	public double getCpuAvgUtilization() {
		return cpuAvgUtilization;
	}

	/**
	 * @param cpuAvgUtilization the cpuAvgUtilization to set
	 */
	public AnalysedStorageSystemStatistics setCpuAvgUtilization(double cpuAvgUtilization) {
		this.cpuAvgUtilization = cpuAvgUtilization;
		return this;
	}

	/**
	 * @return the raid0BytesPercent
	 */
	public double getRaid0BytesPercent() {
		return raid0BytesPercent;
	}

	/**
	 * @param raid0BytesPercent the raid0BytesPercent to set
	 */
	public AnalysedStorageSystemStatistics setRaid0BytesPercent(double raid0BytesPercent) {
		this.raid0BytesPercent = raid0BytesPercent;
		return this;
	}

	/**
	 * @return the raid1BytesPercent
	 */
	public double getRaid1BytesPercent() {
		return raid1BytesPercent;
	}

	/**
	 * @param raid1BytesPercent the raid1BytesPercent to set
	 */
	public AnalysedStorageSystemStatistics setRaid1BytesPercent(double raid1BytesPercent) {
		this.raid1BytesPercent = raid1BytesPercent;
		return this;
	}

	/**
	 * @return the raid5BytesPercent
	 */
	public double getRaid5BytesPercent() {
		return raid5BytesPercent;
	}

	/**
	 * @param raid5BytesPercent the raid5BytesPercent to set
	 */
	public AnalysedStorageSystemStatistics setRaid5BytesPercent(double raid5BytesPercent) {
		this.raid5BytesPercent = raid5BytesPercent;
		return this;
	}

	/**
	 * @return the raid6BytesPercent
	 */
	public double getRaid6BytesPercent() {
		return raid6BytesPercent;
	}

	/**
	 * @param raid6BytesPercent the raid6BytesPercent to set
	 */
	public AnalysedStorageSystemStatistics setRaid6BytesPercent(double raid6BytesPercent) {
		this.raid6BytesPercent = raid6BytesPercent;
		return this;
	}

	/**
	 * @return the ddpBytesPercent
	 */
	public double getDdpBytesPercent() {
		return ddpBytesPercent;
	}

	/**
	 * @param ddpBytesPercent the ddpBytesPercent to set
	 */
	public AnalysedStorageSystemStatistics setDdpBytesPercent(double ddpBytesPercent) {
		this.ddpBytesPercent = ddpBytesPercent;
		return this;
	}

	/**
	 * @return the readHitResponseTime
	 */
	public double getReadHitResponseTime() {
		return readHitResponseTime;
	}

	/**
	 * @param readHitResponseTime the readHitResponseTime to set
	 */
	public AnalysedStorageSystemStatistics setReadHitResponseTime(double readHitResponseTime) {
		this.readHitResponseTime = readHitResponseTime;
		return this;
	}

	/**
	 * @return the readHitResponseTimeStdDev
	 */
	public double getReadHitResponseTimeStdDev() {
		return readHitResponseTimeStdDev;
	}

	/**
	 * @param readHitResponseTimeStdDev the readHitResponseTimeStdDev to set
	 */
	public AnalysedStorageSystemStatistics setReadHitResponseTimeStdDev(double readHitResponseTimeStdDev) {
		this.readHitResponseTimeStdDev = readHitResponseTimeStdDev;
		return this;
	}

	/**
	 * @return the writeHitResponseTime
	 */
	public double getWriteHitResponseTime() {
		return writeHitResponseTime;
	}

	/**
	 * @param writeHitResponseTime the writeHitResponseTime to set
	 */
	public AnalysedStorageSystemStatistics setWriteHitResponseTime(double writeHitResponseTime) {
		this.writeHitResponseTime = writeHitResponseTime;
		return this;
	}

	/**
	 * @return the writeHitResponseTimeStdDev
	 */
	public double getWriteHitResponseTimeStdDev() {
		return writeHitResponseTimeStdDev;
	}

	/**
	 * @param writeHitResponseTimeStdDev the writeHitResponseTimeStdDev to set
	 */
	public AnalysedStorageSystemStatistics setWriteHitResponseTimeStdDev(double writeHitResponseTimeStdDev) {
		this.writeHitResponseTimeStdDev = writeHitResponseTimeStdDev;
		return this;
	}

	/**
	 * @return the combinedHitResponseTime
	 */
	public double getCombinedHitResponseTime() {
		return combinedHitResponseTime;
	}

	/**
	 * @param combinedHitResponseTime the combinedHitResponseTime to set
	 */
	public AnalysedStorageSystemStatistics setCombinedHitResponseTime(double combinedHitResponseTime) {
		this.combinedHitResponseTime = combinedHitResponseTime;
		return this;
	}

	/**
	 * @return the combinedHitResponseTimeStdDev
	 */
	public double getCombinedHitResponseTimeStdDev() {
		return combinedHitResponseTimeStdDev;
	}

	/**
	 * @param combinedHitResponseTimeStdDev the combinedHitResponseTimeStdDev to set
	 */
	public AnalysedStorageSystemStatistics setCombinedHitResponseTimeStdDev(double combinedHitResponseTimeStdDev) {
		this.combinedHitResponseTimeStdDev = combinedHitResponseTimeStdDev;
		return this;
	}

}
