/*
 * Reduces volume statistics records into per-application averages, where an application is the set
 * of workloads whose profileId attribute carries its id. The first record builds a map from
 * application id to workload ids; each record is then converted to per-volume stats, grouped by
 * application, and summed into one ApplicationStatistics snapshot per application. An
 * application's first snapshot only creates its averaged entry in the inherited objectMap. Each
 * later one updates that entry from the difference with the previous snapshot, so records must
 * arrive in time order.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.statistics.ApplicationStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.average.AverageAnalysedApplicationStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManager;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManagerFactory;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.WorkloadAttribute;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;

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
 * Processes application statistics and reduces them for return by the REST API
 *
 */
class AveragedApplicationStatsFetcher extends ReducingStreamingStatsFetcher<AverageAnalysedApplicationStats> {
	
	// Maps application ID to the IDs of its workloads
	private final Map<String, List<String>> applicationMap = new HashMap<>();
	
	// Map to store previous stats objects keyed on ID
	private final Map<String, ApplicationStatistics> previousStatsMap = new HashMap<>();

	/**
	 * Constructor.
	 * @param storageDevice The storage device
	 * @param appIds ids of the applications
	 * @param startDate time start
	 * @param endDate time end
	 * @param log log object
	 */
	public AveragedApplicationStatsFetcher(StorageDevice storageDevice, String[] appIds, Date startDate, Date endDate, Logger log) {
		ids = appIds;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		device = storageDevice;
		this.debugLog = log;
		// Application figures are built from volume records, so the volume stats type is read.
		statsType = HxStatsRecord.StatsType.volume;
		// A null id array leaves idsToUse null, which handleRecord treats as accepting every
		// application.
		idsToUse = appIds == null ? null : new HashSet<>(Arrays.asList(appIds));
	}
	
	/**
	 * Method to handle an hx stats record.
	 * @param startTime Stat start timestamp
	 * @param dbStats hxstats record object to process
	 */
	@Override
	public void handleRecord(Long startTime, HxStatsRecord dbStats) {
		// The workload map is built lazily and reused for later records; if loading fails or no
		// workload matches, it stays empty and the lookup is retried on the next record.
		if(applicationMap.isEmpty()) {
			final WorkloadManager manager = WorkloadManagerFactory.getWorkloadManager(device);
			try {
				List<WorkloadModel> workloads = manager.getWorkloads();
				for (WorkloadModel wl : workloads) {
					for (WorkloadAttribute attribute : wl.getWorkloadAttributes()) {
						String attributeValue = attribute.getValue();
						if ("profileId".equals(attribute.getKey())) {
							if(idsToUse == null || idsToUse.contains(attributeValue)){
								if (applicationMap.containsKey(attributeValue)) {
									applicationMap.get(attributeValue).add(wl.getId());
								} else {
									List<String> wlList = new ArrayList<>();
									wlList.add(wl.getId());
									applicationMap.put(attributeValue, wlList);
								}
							}
							// Only a workload's first profileId attribute is used; the break also
							// applies when that id is filtered out.
							break;
						}
					}
				}
			} catch (SanModelException e) {
				// The failure is logged rather than thrown; the empty-map check below then skips
				// this record.
				debugLog.info("Unable to get workloads. ", e);
			}
		}
		
		// With no applications mapped there is nothing to group volumes under.
		if(applicationMap.isEmpty()) {
			return;
		}

		final Map<String, VolumeIOStats> convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, dbStats);
		if (convertedStats == null) {
			return;
		}

		Map<String, List<VolumeIOStats>> applicationToVolumeStatsMap = new HashMap<>();

		Iterator<Map.Entry<String, VolumeIOStats>> iter;
		final Set<Map.Entry<String, VolumeIOStats>> stats = convertedStats.entrySet();
		iter = stats.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, VolumeIOStats> entry = iter.next();
			VolumeIOStats volumeStatistics = entry.getValue();

			Iterator<Entry<String, List<String>>> appMapIter = applicationMap.entrySet().iterator();
			while(appMapIter.hasNext()) {
				Entry<String, List<String>> appMapEntry = appMapIter.next();
				List<String> workloadsTmp = appMapEntry.getValue();
				String appId = appMapEntry.getKey();
				// Each volume counts toward at most one application: the first, in HashMap
				// iteration order, whose workload list holds its workload id. For example, with
				// workload w1 mapped to application A, a volume on w1 joins A's list and the break
				// stops the search.
				if (workloadsTmp.contains(volumeStatistics.getWorkloadId())) {
					if (applicationToVolumeStatsMap.containsKey(appId)) {
						applicationToVolumeStatsMap.get(appId).add(volumeStatistics);
					} else {
						List<VolumeIOStats> volStatsList = new ArrayList<>();
						volStatsList.add(volumeStatistics);
						applicationToVolumeStatsMap.put(appId, volStatsList);
					}
					break;
				}
			}
		}

		// Each application's volume stats are summed into a single snapshot tagged with this
		// record's source controller.
		List<ApplicationStatistics> rawStats = new ArrayList<>();
		Iterator<Entry<String, List<VolumeIOStats>>> applicatonIter = applicationToVolumeStatsMap.entrySet().iterator();
		while(applicatonIter.hasNext()) {
			Entry<String, List<VolumeIOStats>> applicationEntry = applicatonIter.next();
			ApplicationStatistics ap = new ApplicationStatistics();
			ap.setApplicationId(applicationEntry.getKey());
			StatsUtil.calcAggregateVolumeStats(ap,applicationEntry.getValue());
			ap.setSourceController(dbStats.getSourceController());
			rawStats.add(ap);
		}
		
		// Combine previous information with current record for this interval
		for(ApplicationStatistics currentStats : rawStats) {
			
			final String id = currentStats.getApplicationId();
			
			// A rate needs two snapshots, so the first sighting only creates the entry. With
			// records r1, r2, r3, r1 creates it, r2 updates it from (r2, r1) and r3 from (r3, r2),
			// provided canSubtract accepts each pair.
			if (objectMap.containsKey(id)) {
				ApplicationStatistics previousStats = previousStatsMap.get(id);
				AverageAnalysedApplicationStats objectStats = objectMap.get(id);
				if (currentStats.canSubtract(previousStats)) {
					objectStats.update(currentStats, previousStats);
				}
			} else {
				AverageAnalysedApplicationStats objectStats = new AverageAnalysedApplicationStats();
				objectStats.setId(id);
				objectMap.put(id, objectStats);
			}
			// The baseline is replaced even when canSubtract rejected the pair, so the next record
			// is compared against this one.
			previousStatsMap.put(id, currentStats);
		}
	}

}
