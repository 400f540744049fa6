package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Extends the ReducingStreamingStatsFetcher class.
 * Processes controller statistics and reduces them for return by the REST API
 *
 */
class AveragedControllerStatsFetcher extends ReducingStreamingStatsFetcher<AverageAnalysedControllerStats> {
	
	// Map to store previous stats objects keyed on ID
	private final Map<String, ControllerStats> previousStatsMap = new HashMap<>();
	
	/**
	 * Constructor.
	 * @param storageDevice The storage device
	 * @param controllerIds ids of the controllers
	 * @param startDate time start
	 * @param endDate time end
	 * @param log log object
	 */
	public AveragedControllerStatsFetcher(StorageDevice storageDevice, String[] controllerIds, Date startDate, Date endDate, Logger log) {
		ids = controllerIds;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		device = storageDevice;
		this.debugLog = log;
		// Controller records are read directly. Unlike the volume-based fetchers, no idsToUse
		// filter is set here.
		statsType = HxStatsRecord.StatsType.controller;
	}
	
	/**
	 * Method to handle an hx stats record.
	 * @param startTime Stat start timestamp
	 * @param dbStats hxstats record object to process
	 */
	@Override
	public void handleRecord(Long startTime, HxStatsRecord dbStats) {
		// A null result means the record could not be converted, and it is skipped without
		// touching any baseline.
		final Map<String, ControllerStats> convertedStats = StatsUtil.convertRawControllerStatsToModel(device, dbStats);
		if (convertedStats == null) {
			return;
		}

		Iterator<Map.Entry<String, ControllerStats>> iter;
		final Set<Map.Entry<String, ControllerStats>> stats = convertedStats.entrySet();
		iter = stats.iterator();
		
		// Combine previous information with current record for this interval
		while (iter.hasNext()) {
			final Map.Entry<String, ControllerStats> entry = iter.next();
			final String id = entry.getKey();
			final ControllerStats currentStats = entry.getValue();
			
			// The first record for a controller only seeds its entry and baseline. Controllers
			// seen in only one record contribute no interval.
			if (objectMap.containsKey(id)) {
				ControllerStats previousStats = previousStatsMap.get(id);
				AverageAnalysedControllerStats objectStats = objectMap.get(id);
				// Rejected pairs skip the interval, but the current record still becomes the
				// baseline below.
				if (currentStats.canSubtract(previousStats)) {
					objectStats.update(currentStats, previousStats);
				}
			} else {
				AverageAnalysedControllerStats objectStats = new AverageAnalysedControllerStats();
				objectStats.setId(id);
				objectMap.put(id, objectStats);
			}
			// Always replaced, so the next difference is taken against this record.
			previousStatsMap.put(id, currentStats);
		}
	}

}
