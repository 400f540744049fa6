/*
 * Turns each stored disk statistics record into per-drive DiskIOStats models and writes them as
 * JSON to the inherited output stream, each stamped with the record's source controller. The
 * constructor fills the inherited device, id filter and date range and selects the disk stats
 * type, after which handleRecord runs once per record. With an id list, only listed drives are
 * written, in list order; without one, every drive in the converted map is written.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.model.DiskIOStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 
 * This class is used to stream raw disk stats in JSON format
 *
 */
class RawDriveStatsFetcher extends StreamedStatsFetcher {

	public RawDriveStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
		this.ids = ids;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		this.device = device;
		this.debugLog = debugLog;
		statsType = HxStatsRecord.StatsType.disk;
	}

	@Override
	public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
		try {
			Map<String, DiskIOStats> rawDiskStatisticsMap = StatsUtil.convertRawDiskStatsToModel(device, dbStats.getRawStats());
			if (ids != null) {
				for (String id : ids) {
					// Ids with no drive in this record are skipped silently, and an id listed
					// twice writes that drive twice because the array is walked as given.
					DiskIOStats diskIOStats = rawDiskStatisticsMap.get(id); 
					if (diskIOStats != null) {
						diskIOStats.setSourceController(dbStats.getSourceController());
						writeDelimiter();
						mapper.writeValue(out, diskIOStats);
					}
				}
			} else {
					for (DiskIOStats diskIOStats : rawDiskStatisticsMap.values()) {
						diskIOStats.setSourceController(dbStats.getSourceController());
						writeDelimiter();
						mapper.writeValue(out, diskIOStats);
					}
			}

		} catch (Exception e) {
			// A conversion or write failure is logged and ends this record only; objects already
			// written for it stay in the stream.
			debugLog.info("Unable to write stats value", e);
		}
	}
}
