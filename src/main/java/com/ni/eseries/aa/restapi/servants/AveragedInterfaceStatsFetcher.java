package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedInterfaceData;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedInterfaceStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.InterfaceStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbolutils.InterfaceUtilities;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Extends the ReducingStreamingStatsFetcher class.
 * Processes interface statistics and reduces them for return by the REST API
 *
 */
class AveragedInterfaceStatsFetcher extends ReducingStreamingStatsFetcher<AverageAnalysedInterfaceStats> {
	
	// Map to store previous stats objects keyed on ID
	private final Map<String, InterfaceStats> previousStatsMap = new HashMap<>();

	// Host side and drive side interface data keyed on interface ID
	private final Map<String, AverageAnalysedInterfaceData> interfaceDataMap;

	/**
	 * Constructor.
	 * @param storageDevice The storage device
	 * @param interfaceIds ids of the interfaces
	 * @param startDate time start
	 * @param endDate time end
	 * @param log log object
	 */
	public AveragedInterfaceStatsFetcher(StorageDevice storageDevice, String[] interfaceIds, Date startDate, Date endDate, Logger log) {
		ids = interfaceIds;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		device = storageDevice;
		this.debugLog = log;
		statsType = HxStatsRecord.StatsType.iface;

		// Built once at construction from the device graph. Interfaces absent from the graph at
		// that moment have no data entry for the rest of this fetch.
		interfaceDataMap = buildInterfaceDataMap();
	}

	/**
	 * Host-side interfaces are added first and drive-side ones second. If an id appears in both,
	 * the drive-side entry replaces the host-side one.
	 */
	private HashMap<String, AverageAnalysedInterfaceData> buildInterfaceDataMap() {
		HashMap<String, AverageAnalysedInterfaceData> interfaceDataMap = new HashMap<>();
		for (IOInterfaceTypeData iface : InterfaceUtilities.getIoInterfaceTypeData(device.getGraph(), ChannelType.hostside)) {
			AverageAnalysedInterfaceData interfaceData = new AverageAnalysedInterfaceData(iface);
			interfaceDataMap.put(interfaceData.getId(), interfaceData);
		}
		for (IOInterfaceTypeData iface : InterfaceUtilities.getIoInterfaceTypeData(device.getGraph(), ChannelType.driveside)) {
			AverageAnalysedInterfaceData interfaceData = new AverageAnalysedInterfaceData(iface);
			interfaceDataMap.put(interfaceData.getId(), interfaceData);
		}
		return interfaceDataMap;
	}

	/**
	 * Method to handle an hx stats record.
	 * @param startTime Stat start timestamp
	 * @param dbStats hxstats record object to process
	 */
	@Override
	public void handleRecord(Long startTime, HxStatsRecord dbStats) {
		// A null conversion skips the record, and every baseline is left as it was.
		final Map<String, InterfaceStats> convertedStats = StatsUtil.convertRawInterfaceStatsToModel(device, dbStats);
		if (convertedStats == null) {
			return;
		}

		Iterator<Map.Entry<String, InterfaceStats>> iter;
		final Set<Map.Entry<String, InterfaceStats>> stats = convertedStats.entrySet();
		iter = stats.iterator();
		
		// Combine previous information with current record for this interval
		while (iter.hasNext()) {
			final Map.Entry<String, InterfaceStats> entry = iter.next();
			final String id = entry.getKey();
			final InterfaceStats currentStats = entry.getValue();
			
			// The first record for an interface only seeds the entry and baseline. Averaging
			// starts with the second record.
			if (objectMap.containsKey(id)) {
				InterfaceStats previousStats = previousStatsMap.get(id);
				AverageAnalysedInterfaceStats objectStats = objectMap.get(id);
				if (currentStats.canSubtract(previousStats)) {
					// The lookup uses the interface id from the stats, not the map key. It yields
					// null for interfaces missing from the snapshot taken at construction.
					objectStats.update(currentStats, previousStats, interfaceDataMap.get(currentStats.getInterfaceId()));
				}
			} else {
				AverageAnalysedInterfaceStats objectStats = new AverageAnalysedInterfaceStats();
				objectStats.setId(id);
				objectMap.put(id, objectStats);
			}
			// Always replaced, so the next interval is measured from this record even when this
			// pair was skipped.
			previousStatsMap.put(id, currentStats);
		}
	}

}
