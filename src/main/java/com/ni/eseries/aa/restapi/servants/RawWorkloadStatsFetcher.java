/*
 * Aggregates each volume statistics record by workload and streams one WorkloadStatistics JSON
 * object per workload. On first use it loads the device's workloads and keeps those in scope in
 * workloadSet, which later records reuse. Each volume is placed under its workload id, with
 * volumes lacking one grouped under a null key. Each group is then reduced by
 * calcAggregateVolumeStats and stamped with the source controller. The id filter names workloads,
 * and the literal string "null" selects volumes without a workload.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.WorkloadStatistics;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManager;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManagerFactory;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

class RawWorkloadStatsFetcher extends StreamedStatsFetcher {
	/**
	 * Shared across every handleRecord call on this instance. An empty set is refilled from the
	 * workload manager on the next call.
	 */
	final Set<String> workloadSet = new HashSet<> ();

	public RawWorkloadStatsFetcher(StorageDevice device, String[] ids, Date startDate, Date endDate, Logger debugLog) {
		this.ids = ids;
		mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		this.device = device;
		this.debugLog = debugLog;
		statsType = HxStatsRecord.StatsType.volume;
		this.idsToUse = (ids == null) ? null : new HashSet<String>(Arrays.asList(ids));
	}

	@Override
	public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
		try {
			// The workload list is loaded only while the set is empty, so a device whose workloads
			// all fall outside the filter is queried again on each record.
			if (workloadSet.isEmpty()) {
				WorkloadManager workloadManager = WorkloadManagerFactory.getWorkloadManager(device);
				List<WorkloadModel> workloads = workloadManager.getWorkloads();
				for (WorkloadModel wl : workloads) {
					if (idsToUse != null && !idsToUse.contains(wl.getId())) 
						continue;
					workloadSet.add(wl.getId());
				}
			}
			
			// also we need to add null workloadIds, as that is a valid aggregate (though they may not be "in scope" based upon the supplied id list)
			if (idsToUse == null || idsToUse.contains("null")) { //$NON-NLS-1$
				// Re-adding null on every call is harmless because the container is a set.
				workloadSet.add(null);
			}
			
			if (workloadSet.isEmpty()) {
				// Nothing is in scope, so the record is skipped before conversion.
				return;
			}
			
			Map<String, VolumeIOStats> convertedStats = StatsUtil.convertRawVolumeStatsToModel(device, dbStats.getRawStats());
			
			if (convertedStats == null) {
				return;
			}

			Map<String, List<VolumeIOStats>> workloadToVolumeStatsMap = new HashMap<> ();

			Iterator<Map.Entry<String, VolumeIOStats>> iter = convertedStats.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, VolumeIOStats> entry = iter.next();
				VolumeIOStats volumeStatistics = entry.getValue();
				
				String workloadId = volumeStatistics.getWorkloadId();

				// For example, with ids ["w1","null"] the set is {w1,null}. Volumes v1(w1), v2(w2)
				// and v3(no workload) keep v1 and v3 and drop v2.
				if (!workloadSet.contains (workloadId))
					continue;
				
				// HashMap accepts a null key, so workload-less volumes form their own group here.
				if (workloadToVolumeStatsMap.containsKey(workloadId))
					workloadToVolumeStatsMap.get(workloadId).add(volumeStatistics);
				else {
					List<VolumeIOStats> volStatsList = new ArrayList<VolumeIOStats>();
					volStatsList.add(volumeStatistics);
					workloadToVolumeStatsMap.put(workloadId, volStatsList);
				}
			}

			Iterator<Map.Entry<String, List<VolumeIOStats>>> workloadIter = workloadToVolumeStatsMap.entrySet().iterator();
			while(workloadIter.hasNext()){
				Map.Entry<String, List<VolumeIOStats>> poolEntry = workloadIter.next();
				// Only workloads with at least one volume in this record produce an object. In the
				// example above, two are written: w1 from v1 and null from v3.
				WorkloadStatistics rw = new WorkloadStatistics();
				rw.setWorkloadId(poolEntry.getKey());
				StatsUtil.calcAggregateVolumeStats(rw, poolEntry.getValue());
				rw.setSourceController(dbStats.getSourceController());
				writeDelimiter();
				mapper.writeValue(out, rw);
			}
		} catch (Exception e) {
			debugLog.info("Unable to write stats value", e);
		}
	}

}
