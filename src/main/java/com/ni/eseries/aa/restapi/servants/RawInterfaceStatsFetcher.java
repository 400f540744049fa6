/*
 * Turns each stored interface statistics record into per-interface InterfaceStats models and
 * writes them as JSON to the inherited stream, each tagged with the record's source controller.
 * The constructor sets the device, optional id filter and date range and selects the iface stats
 * type. With an id list, matching interfaces are written in list order; without one, every
 * interface in the converted map is written.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.model.InterfaceStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;

class RawInterfaceStatsFetcher extends StreamedStatsFetcher {

	public RawInterfaceStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
		this.ids = ids;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		this.device = device;
		this.debugLog = debugLog;
		statsType = HxStatsRecord.StatsType.iface;
	}

	@Override
	public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
		try {
			Map<String, InterfaceStats> rawInterfaceStatisticsMap = StatsUtil.convertRawInterfaceStatsToModel(device, dbStats.getRawStats());
			if (ids != null) {
				for (String id : ids) {
					// Unknown ids are skipped, and an id that appears twice in the array is
					// written twice.
					InterfaceStats interfaceStats = rawInterfaceStatisticsMap.get(id);
					if (interfaceStats != null) {
						interfaceStats.setSourceController(dbStats.getSourceController());
						writeDelimiter();
						mapper.writeValue(out, interfaceStats);
					}
				}
			} else {
					for (InterfaceStats interfaceStats : rawInterfaceStatisticsMap.values()) {
						interfaceStats.setSourceController(dbStats.getSourceController());
						writeDelimiter();
						mapper.writeValue(out, interfaceStats);
					}
			}

		} catch (Exception e) {
			// A failure is logged and abandons the rest of this record only.
			debugLog.info("Unable to write stats value", e);
		}
	}
}
