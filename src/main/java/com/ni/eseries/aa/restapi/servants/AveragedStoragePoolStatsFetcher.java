package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.PoolStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedPoolStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Extends the ReducingStreamingStatsFetcher class.
 * Processes storage pool statistics and reduces them for return by the REST API
 *
 */
class AveragedStoragePoolStatsFetcher extends ReducingStreamingStatsFetcher<AverageAnalysedPoolStats> {
	
	// Map to store previous stats objects keyed on ID
	private final Map<String, PoolStatistics> previousStatsMap = new HashMap<>();

	/**
	 * Constructor.
	 * @param storageDevice The storage device
	 * @param poolIds ids of the storage pools
	 * @param startDate time start
	 * @param endDate time end
	 * @param log log object
	 */
	public AveragedStoragePoolStatsFetcher(StorageDevice storageDevice, String[] poolIds, Date startDate, Date endDate, Logger log) {
		ids = poolIds;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		device = storageDevice;
		this.debugLog = log;
		// Volume records are read because pool figures are aggregated from the volumes of each
		// pool.
		statsType = HxStatsRecord.StatsType.volume;
		// Filtering is by volume group id. A null array keeps every pool.
		idsToUse = poolIds == null ? null : new HashSet<>(Arrays.asList(poolIds));		
	}
		
	/**
	 * Method to handle an hx stats record.
	 * @param startTime Stat start timestamp
	 * @param dbStats hxstats record object to process
	 */
	@Override
	public void handleRecord(Long startTime, HxStatsRecord dbStats) {
		final Map<String, VolumeIOStats> convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, dbStats);
		if (convertedStats == null) {
			return;
		}

		Map<String, List<VolumeIOStats>> poolToVolumeStatsMap = new HashMap<>();

		Iterator<Map.Entry<String, VolumeIOStats>> iter;
		final Set<Map.Entry<String, VolumeIOStats>> stats = convertedStats.entrySet();
		iter = stats.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, VolumeIOStats> entry = iter.next();
			VolumeIOStats volumeStatistics = entry.getValue();

			// Volumes whose group is filtered out are dropped before aggregation, so they never
			// reach any pool total.
			if (idsToUse == null || idsToUse.contains(volumeStatistics.getVolumeGroupId())) {
				if (poolToVolumeStatsMap.containsKey(volumeStatistics.getVolumeGroupId())) {
					poolToVolumeStatsMap.get(volumeStatistics.getVolumeGroupId()).add(volumeStatistics);
				} else {
					List<VolumeIOStats> volStatsList = new ArrayList<>();
					volStatsList.add(volumeStatistics);
					poolToVolumeStatsMap.put(volumeStatistics.getVolumeGroupId(), volStatsList);
				}
			}
		}

		List<PoolStatistics> rawStats = new ArrayList<>();
		Iterator<Entry<String, List<VolumeIOStats>>> poolIter = poolToVolumeStatsMap.entrySet().iterator();
		while(poolIter.hasNext()) {
			Entry<String, List<VolumeIOStats>> poolEntry = poolIter.next();
			PoolStatistics ap = new PoolStatistics();
			ap.setPoolId(poolEntry.getKey());
			// One aggregate per pool per record, built only from that record's volumes. The source
			// controller is copied so consecutive records can be checked for compatibility.
			StatsUtil.calcAggregateVolumeStats(ap,poolEntry.getValue());
			ap.setSourceController(dbStats.getSourceController());
			rawStats.add(ap);
		}
		
		// Combine previous information with current record for this interval
		for(PoolStatistics currentStats : rawStats) {
			
			final String id = currentStats.getPoolId();
			
			// The first record for a pool only creates the entry and baseline. A pool needs at
			// least two records to produce an average.
			if (objectMap.containsKey(id)) {
				PoolStatistics previousStats = previousStatsMap.get(id);
				AverageAnalysedPoolStats objectStats = objectMap.get(id);
				// Rejected pairs skip the interval, but the current aggregate still becomes the
				// baseline below.
				if (currentStats.canSubtract(previousStats)) {
					objectStats.update(currentStats, previousStats);
				}
			} else {
				AverageAnalysedPoolStats objectStats = new AverageAnalysedPoolStats();
				objectStats.setId(id);
				objectMap.put(id, objectStats);
			}
			// Always replaced, so each difference spans two adjacent records for the pool.
			previousStatsMap.put(id, currentStats);
		}
	}

}
