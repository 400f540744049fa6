/*
 * Groups each volume statistics record by pool and streams one aggregated PoolStatistics JSON
 * object per pool. Volume stats are converted, filtered by pool id, and collected into lists keyed
 * by volume group id. Each list is then reduced by calcAggregateVolumeStats into a pool object
 * stamped with the source controller. The id filter here names pools, not volumes.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.PoolStatistics;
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

import org.slf4j.Logger;

class RawStoragePoolStatsFetcher extends StreamedStatsFetcher {

	public RawStoragePoolStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
		this.ids = ids;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		this.device = device;
		this.debugLog = debugLog;
		statsType = HxStatsRecord.StatsType.volume;
		// A set gives constant-time lookups in the per-volume filter; null keeps the meaning "no
		// filter".
		this.idsToUse = (ids == null) ? null : new HashSet<String>(Arrays.asList(ids));
	}

	@Override
	public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
		try {
			// Receives the whole record rather than only its raw stats, unlike the other fetchers.
			Map<String, VolumeIOStats> convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, dbStats);
			if (convertedStats == null) {
				// A record that yields no conversion produces no output.
				return;
			}

			Map<String, List<VolumeIOStats>> poolToVolumeStatsMap = new HashMap<> ();

			Iterator<Map.Entry<String, VolumeIOStats>> iter = convertedStats.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, VolumeIOStats> entry = iter.next();
				VolumeIOStats volumeStatistics = entry.getValue();
				// Volumes are kept or dropped by their pool id; for example, with ids ["g1"],
				// volumes in g1 pass and those in g2 are skipped.
				if (idsToUse != null && !idsToUse.contains(volumeStatistics.getVolumeGroupId()))
					continue;

				// Volumes A and B in g1 and C in g2 give {g1:[A,B], g2:[C]}, so two pool objects
				// are written.
				if (poolToVolumeStatsMap.containsKey(volumeStatistics.getVolumeGroupId()))
					poolToVolumeStatsMap.get(volumeStatistics.getVolumeGroupId()).add(volumeStatistics);
				else {
					List<VolumeIOStats> volStatsList = new ArrayList<VolumeIOStats>();
					volStatsList.add(volumeStatistics);
					poolToVolumeStatsMap.put(volumeStatistics.getVolumeGroupId(), volStatsList);
				}
			}

			// Only pools with at least one volume in this record are written, in HashMap iteration
			// order.
			Iterator<Map.Entry<String, List<VolumeIOStats>>> poolIter = poolToVolumeStatsMap.entrySet().iterator();
			while(poolIter.hasNext()){
				Map.Entry<String, List<VolumeIOStats>> poolEntry = poolIter.next();
				PoolStatistics ap = new PoolStatistics();
				ap.setPoolId(poolEntry.getKey());
				StatsUtil.calcAggregateVolumeStats(ap, poolEntry.getValue());
				ap.setSourceController(dbStats.getSourceController());
				writeDelimiter();
				mapper.writeValue(out, ap);
			}
		} catch (Exception e) {
			debugLog.info("Unable to write stats value", e);
		}
	}

}
