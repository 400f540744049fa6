/*
 * Streams per-application I/O statistics built from volume stats records. For each record it
 * converts the raw volume stats and groups them by the application whose workload owns each
 * volume. It then aggregates each group into an ApplicationStatistics object and writes it to the
 * inherited output stream after a delimiter. The workload-to-application map is built from the
 * device's workloads on the first record and reused for later records handled by the same
 * instance. The optional ids restrict which applications are included.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.ApplicationStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManager;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManagerFactory;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.WorkloadAttribute;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Retrieves and calculates on a per application basis
 *
 */
class RawApplicationStatsFetcher extends StreamedStatsFetcher
{
	/**
	 * Keys are profileId attribute values, treated as application ids; values are the ids of the
	 * workloads tagged with that profile.
	 */
	final Map<String, List<String>> applicationMap = new HashMap<>();

	public RawApplicationStatsFetcher(StorageDevice device,
			String[] ids,
			Date startDate,
			Date endDate,
			Logger debugLog)
	{
		this.ids = ids;
		this.mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		this.device = device;
		this.debugLog = debugLog;
		this.statsType = HxStatsRecord.StatsType.volume;
		// A null id array means no filter, so every profile found on the workloads is mapped.
		this.idsToUse = ids == null ? null : new HashSet<>(Arrays.asList(ids));
	}

	@SuppressFBWarnings(value = "REC_CATCH_EXCEPTION",
		justification = "05/06/16:Intentional:devteam")
	@Override
	public void handleRecord(Long timestamp, HxStatsRecord dbStats)
	{
		try
		{
			// The map is built lazily; if no workload matches, it stays empty and this rebuild
			// runs again on every later record.
			if (applicationMap.isEmpty())
			{
				WorkloadManager workloadManager = WorkloadManagerFactory.getWorkloadManager(device);
				List<WorkloadModel> workloads = workloadManager.getWorkloads();
				for (WorkloadModel wl : workloads)
				{
					for (WorkloadAttribute attribute : wl.getWorkloadAttributes())
					{
						String attributeValue = attribute.getValue();
						if ("profileId".equals(attribute.getKey()))
						{
							// Only a workload's first profileId attribute counts: a filtered-out
							// profile drops the workload, and the break after mapping stops the
							// attribute scan.
							if (idsToUse != null && !idsToUse.contains(attributeValue))
							{
								break;
							}
							if (applicationMap.containsKey(attributeValue))
							{
								applicationMap.get(attributeValue).add(wl.getId());
							} else
							{
								List<String> wlList = new ArrayList<>();
								wlList.add(wl.getId());
								applicationMap.put(attributeValue, wlList);
							}
							break;
						}
					}
				}
			}

			if (applicationMap.isEmpty())
			{
				return;
			}

			Map<String, VolumeIOStats> convertedStats = StatsUtil
					.convertRawVolumeStatsToModel(device, dbStats.getRawStats());

			if (convertedStats == null)
			{
				return;
			}

			Map<String, List<VolumeIOStats>> applicationToVolumeStatsMap = new HashMap<>();

			Iterator<Map.Entry<String, VolumeIOStats>> iter = convertedStats.entrySet().iterator();
			// Here we group the volume statistics based on the application to which
			// they belong
			while (iter.hasNext())
			{
				Map.Entry<String, VolumeIOStats> entry = iter.next();
				VolumeIOStats volumeStatistics = entry.getValue();

				Iterator<Map.Entry<String, List<String>>> appMapIter = applicationMap.entrySet().iterator();

				while(appMapIter.hasNext())
				{
					Map.Entry<String, List<String>> appMapEntry = appMapIter.next();
					List<String> workloadsTmp = appMapEntry.getValue();
					String appId = appMapEntry.getKey();
					// Each volume joins only the first application that lists its workload id, and
					// the break keeps it from being counted twice. For example, workload W1 under
					// profile P1 puts every volume with workloadId W1 into P1's list.
					if (workloadsTmp.contains(volumeStatistics.getWorkloadId()))
					{
						if (applicationToVolumeStatsMap.containsKey(appId))
						{
							applicationToVolumeStatsMap.get(appId).add(volumeStatistics);
						} else
						{
							List<VolumeIOStats> volStatsList = new ArrayList<>();
							volStatsList.add(volumeStatistics);
							applicationToVolumeStatsMap.put(appId, volStatsList);
						}
						break;
					}
				}
			}

			Iterator<Map.Entry<String, List<VolumeIOStats>>> applicatonIter = applicationToVolumeStatsMap.entrySet().iterator();

			// For each application to which the read volume stats belong we create an application stats object which
			// contains all of the aggregated stats for that application
			while(applicatonIter.hasNext())
			{
				Map.Entry<String, List<VolumeIOStats>> applicationEntry = applicatonIter.next();
				ApplicationStatistics ap = new ApplicationStatistics();
				ap.setApplicationId(applicationEntry.getKey());
				StatsUtil.calcAggregateVolumeStats(ap, applicationEntry.getValue());
				ap.setSourceController(dbStats.getSourceController());
				writeDelimiter();
				mapper.writeValue(out, ap);
			}
		} catch (Exception e)
		{
			// Any failure skips the rest of this record, but objects already written for it stay
			// in the stream.
			debugLog.info("Unable to write stats value", e);
		}
	}
}
