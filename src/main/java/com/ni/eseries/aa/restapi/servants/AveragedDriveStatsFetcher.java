package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedDriveStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.DiskIOStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Extends the ReducingStreamingStatsFetcher class.
 * Processes drive statistics and reduces them for return by the REST API
 *
 */
class AveragedDriveStatsFetcher extends ReducingStreamingStatsFetcher<AverageAnalysedDriveStats> {
	
	// Map to store previous stats objects keyed on ID
	private final Map<String, DiskIOStats> previousStatsMap = new HashMap<>();

	/**
	 * Constructor.
	 * @param storageDevice The storage device
	 * @param driveIds ids of the drives
	 * @param startDate time start
	 * @param endDate time end
	 * @param log log object
	 */
	public AveragedDriveStatsFetcher(StorageDevice storageDevice, String[] driveIds, Date startDate, Date endDate, Logger log) {
		ids = driveIds;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		device = storageDevice;
		this.debugLog = log;
		// Disk records are read directly, keyed by drive id. No idsToUse filter is set here.
		statsType = HxStatsRecord.StatsType.disk;
	}
	
	/**
	 * Method to handle an hx stats record.
	 * @param startTime Stat start timestamp
	 * @param dbStats hxstats record object to process
	 */
	@Override
	public void handleRecord(Long startTime, HxStatsRecord dbStats) {
		// A null conversion skips the whole record, and the existing baselines stay in place.
		final Map<String, DiskIOStats> convertedStats = StatsUtil.convertRawDiskStatsToModel(device, dbStats);
		if (convertedStats == null) {
			return;
		}

		Iterator<Map.Entry<String, DiskIOStats>> iter;
		final Set<Map.Entry<String, DiskIOStats>> stats = convertedStats.entrySet();
		iter = stats.iterator();
		
		// Combine previous information with current record for this interval
		while (iter.hasNext()) {
			final Map.Entry<String, DiskIOStats> entry = iter.next();
			final String id = entry.getKey();
			final DiskIOStats currentStats = entry.getValue();
			
			// The first record for a drive only creates the entry and baseline. Three records give
			// two averaged intervals.
			if (objectMap.containsKey(id)) {
				DiskIOStats previousStats = previousStatsMap.get(id);
				AverageAnalysedDriveStats objectStats = objectMap.get(id);
				// Incompatible pairs are skipped rather than averaged, and the current record
				// still replaces the baseline.
				if (currentStats.canSubtract(previousStats)) {
					objectStats.update(currentStats, previousStats);
				}
			} else {
				AverageAnalysedDriveStats objectStats = new AverageAnalysedDriveStats();
				objectStats.setId(id);
				objectMap.put(id, objectStats);
			}
			// Updated on every pass, so differences always span adjacent records.
			previousStatsMap.put(id, currentStats);
		}
	}

}
