/*
 * Converts each stored volume statistics record into per-volume VolumeIOStats models and writes
 * them as JSON, each tagged with the record's source controller. The constructor sets the device,
 * optional id filter and date range and selects the volume stats type. With an id list, matching
 * volumes are written in list order; without one, every volume in the map is written.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;

class RawVolumeStatsFetcher extends StreamedStatsFetcher {

	public RawVolumeStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
		this.ids = ids;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		this.device = device;
		this.debugLog = debugLog;
		statsType = HxStatsRecord.StatsType.volume;
	}

	@Override
	public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
		try {
			Map<String, VolumeIOStats> rawVolumeStatisticsMap = StatsUtil.convertRawVolumeStatsToModel(device, dbStats.getRawStats());

			if (ids != null) {
				for (String id : ids) {
					// Missing ids are skipped, and a duplicated id writes its volume twice.
					VolumeIOStats rawVolumeStats = rawVolumeStatisticsMap.get(id); 
					if (rawVolumeStats != null) {
						rawVolumeStats.setSourceController(dbStats.getSourceController());
						writeDelimiter();
						mapper.writeValue(out, rawVolumeStats);
					}
				}
			} else {
					for (VolumeIOStats rawVolumeStats : rawVolumeStatisticsMap.values()) {
						rawVolumeStats.setSourceController(dbStats.getSourceController());
						writeDelimiter();
						mapper.writeValue(out, rawVolumeStats);
				   }
			}

		} catch (Exception e) {
			// A failure is logged and the remaining volumes of this record are dropped.
			debugLog.info("Unable to write stats value", e);
		}
	}	
}
