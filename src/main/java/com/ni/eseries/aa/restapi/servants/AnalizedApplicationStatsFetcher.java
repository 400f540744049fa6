/*
 * Turns a stream of raw volume statistics records into per-application statistics, where an
 * application is the set of workloads sharing one profileId attribute value. On the first record
 * handled, handleRecord maps each wanted profileId to its workload ids; then, for every record, it
 * converts raw stats to analysed volume stats against the previous record, groups the volumes by
 * application and writes one aggregated JSON object per application, each preceded by a delimiter.
 * The state carried between calls is the application map and previousStats, while the constructor
 * fills the inherited device, mapper, date range and id filter.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedApplicationStatistics;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManager;
import com.ni.eseries.aa.devicemgt.workloads.WorkloadManagerFactory;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.WorkloadAttribute;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

class AnalizedApplicationStatsFetcher extends StreamedStatsFetcher {


    /**
     * Keyed by profileId value and holding the ids of workloads with that profile; built lazily
     * and reused for later records.
     */
    private final Map<String, List<String>> applicationMap = new HashMap<>();

    public AnalizedApplicationStatsFetcher(StorageDevice device,
                                           String[] ids,
                                           Date startDate,
                                           Date endDate,
                                           Logger debugLog) {
        this.ids = ids;
        this.mapper = ObjectMapperFactory.getObjectMapper();
        this.startDate = startDate;
        this.endDate = endDate;
        this.device = device;
        this.debugLog = debugLog;
        this.statsType = HxStatsRecord.StatsType.volume;
        // A null ids array means no filter, so every profileId is kept; duplicate ids collapse in
        // the set.
        this.idsToUse = (ids == null) ? null : new HashSet<>(Arrays.asList(ids));
    }

    @Override
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification = "05/06/16:Intentional:devuser")
    public void handleRecord(Long timestamp, HxStatsRecord dbStats) {
        try {
            // The map is built only while it is empty, so if no workload matches, the workload
            // query repeats on every record.
            if (applicationMap.isEmpty()) {
                WorkloadManager workloadManager = WorkloadManagerFactory.getWorkloadManager(device);
                List<WorkloadModel> workloads = workloadManager.getWorkloads();

                for (WorkloadModel wl : workloads) {
                    for (WorkloadAttribute attribute : wl.getWorkloadAttributes()) {
                        String attributeValue = attribute.getValue();

                        if ("profileId".equals(attribute.getKey())) {
                            // A workload whose profileId is not among the requested ids is skipped
                            // entirely, and because of the breaks only its first profileId
                            // attribute is ever considered.
                            if(idsToUse != null && !(idsToUse.contains(attributeValue))) {
                                break;
                            }
                            if (applicationMap.containsKey(attributeValue)) {
                                applicationMap.get(attributeValue).add(wl.getId());
                            } else {
                                List<String> wlList = new ArrayList<>();
                                wlList.add(wl.getId());
                                applicationMap.put(attributeValue, wlList);
                            }
                            break;
                        }
                    }
                }
            }
            // With no applications to report, the record is dropped before previousStats is
            // updated.
            if (applicationMap.isEmpty()) {
                return;
            }

            Map<String, AnalysedVolumeStatistics> analysedVolumeStatisticsMap = StatsUtil.convertRawVolumeStatsToAnalyzed(device, dbStats, previousStats);
            // previousStats advances before the null check, so the next record is compared with
            // this one even when this conversion produced nothing.
            previousStats = dbStats;
            if (analysedVolumeStatisticsMap == null) {
                return;
            }

            Map<String, List<AnalysedVolumeStatistics>> applicationToVolumeStatsMap = new HashMap<>();
            for (Iterator<Map.Entry<String, AnalysedVolumeStatistics>> iter = analysedVolumeStatisticsMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, AnalysedVolumeStatistics> entry = iter.next();
                AnalysedVolumeStatistics volumeStatistics = entry.getValue();

                for (Iterator<Map.Entry<String, List<String>>> appMapIter = applicationMap.entrySet().iterator(); appMapIter.hasNext(); ) {
                    Map.Entry<String, List<String>> appMapEntry = appMapIter.next();
                    List<String> workloadsTmp = appMapEntry.getValue();
                    String appId = appMapEntry.getKey();

                    // A volume joins the first application whose workload list holds its workload
                    // id, and the search then stops, so each volume counts toward at most one
                    // application. For example, with P holding W1 and W2 and Q holding W3, volumes
                    // on W1 and W2 go to P, a volume on W3 goes to Q, and volumes on any other
                    // workload are not reported.
                    if (workloadsTmp.contains(volumeStatistics.getWorkLoadId())) {
                        if (applicationToVolumeStatsMap.containsKey(appId)) {
                            applicationToVolumeStatsMap.get(appId).add(volumeStatistics);
                        } else {
                            List<AnalysedVolumeStatistics> volStatsList = new ArrayList<>();
                            volStatsList.add(volumeStatistics);
                            applicationToVolumeStatsMap.put(appId, volStatsList);
                        }
                        break;
                    }
                }
            }

            for (Iterator<Map.Entry<String, List<AnalysedVolumeStatistics>>> applicatonIter = applicationToVolumeStatsMap.entrySet().iterator(); applicatonIter.hasNext(); ) {
                Map.Entry<String, List<AnalysedVolumeStatistics>> applicationEntry = applicatonIter.next();
                AnalyzedApplicationStatistics aa = new AnalyzedApplicationStatistics();
                aa.setApplicationId(applicationEntry.getKey());
                StatsUtil.calcAggregateVolumeStats(aa, (Collection) applicationEntry.getValue());
                aa.setSourceController(dbStats.getSourceController());
                // The delimiter precedes each object, and one object is written per application
                // that had at least one volume in this record.
                writeDelimiter();
                mapper.writeValue(out, aa);
            }
        } catch (Exception e) {
            // Any failure is logged at info level and the rest of this record's output is
            // abandoned; the method then returns normally.
            debugLog.info("Unable to write stats value", e);
        }

    }
}
