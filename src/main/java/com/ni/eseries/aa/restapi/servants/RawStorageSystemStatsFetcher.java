/*
 * Converts each controller statistics record into one array-wide StorageSystemStats object and
 * streams it as JSON. The constructor keeps the id list both as an array and as a set. The set
 * decides whether this device is in scope at all, and the array decides how many times the object
 * is written.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.model.StorageSystemStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.slf4j.Logger;

class RawStorageSystemStatsFetcher extends StreamedStatsFetcher {

	public RawStorageSystemStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
		this.ids = ids;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		this.device = device;
		this.debugLog = debugLog;
		this.statsType = HxStatsRecord.StatsType.controller;
		this.idsToUse = (ids == null) ? null : new HashSet<String>(Arrays.asList(ids));
	}

	@Override
	public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
		try {
			// The filter is checked against the device's own id, so an out-of-scope device skips
			// the record before any conversion work.
			if (idsToUse != null && !idsToUse.contains(device.getId()))
				return;
			
			StorageSystemStats rawStorageSystemStatistics = StatsUtil.convertRawControllerStatsToSystem(device, dbStats.getRawStats());
			if (rawStorageSystemStatistics != null)
					rawStorageSystemStatistics.setSourceController(dbStats.getSourceController());

			// The object is written once for each listed id equal to its array id, so an id
			// repeated in the list writes it repeatedly.
			if (ids != null && rawStorageSystemStatistics != null) {
					for (String id : ids) {
						if (id != null && rawStorageSystemStatistics.getArrayId().equals(id)) {
							writeDelimiter();
							mapper.writeValue(out, rawStorageSystemStatistics);
						}
					}
			} else {
				writeDelimiter();
				mapper.writeValue(out, rawStorageSystemStatistics);
			}

		} catch (Exception e) {
			// A failure is logged and only this record is lost.
			debugLog.info("Unable to write stats value", e);
		}		
	}
}
