/*
 * Converts raw cumulative counter bundles from a storage array into statistics models for volumes,
 * drives, controllers and interfaces, then turns a current and a previous snapshot into rates,
 * averages, percentages and standard deviations. A bundle passes through translateSymToModel,
 * which sums its counter groups after reading each unsigned 64-bit counter as a double, then a
 * convertRaw…ToModel method adds names, WWNs and group ids from the device graph. A
 * convertModel…ToAnalyzed method subtracts the previous snapshot when canSubtract allows, else
 * uses totals since the last reset, and an analyze method divides by elapsed seconds and operation
 * counts. Controller results also take response times averaged from their volumes. Every member is
 * static; only constants and a logger are shared.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.collect.Maps;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.StorageSystemControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedControllerStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedDiskStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedAggregateStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedInterfaceStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.AggregatedStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.DiskIOStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.InterfaceStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.StorageSystemStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;

import devmgr.api.model.PitViewEx;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeMetadataItem;
import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerCounterGroup;
import devmgr.api.symbol.CounterGroup;
import devmgr.api.symbol.CpuUtilizationStats;
import devmgr.api.symbol.CumulativeStatisticsBundle;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveCounterGroup;
import devmgr.api.symbol.InterfaceCounterGroup;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PhysicalDriveType;
import devmgr.api.symbol.Volume;
import devmgr.api.symbol.VolumeCounterGroup;
import devmgr.api.symbol.VolumeGroup;
import devmgr.api.symbolutils.ByteUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods and constants, so no call depends on an earlier one; each conversion
 * builds fresh maps and model objects rather than changing its inputs, apart from the
 * HxStatsRecord overloads that stamp a source controller on the models they just created.
 */
public class StatsUtil {

    /**
     * Bytes-per-megabyte divisor for every throughput figure: 3,145,728 read bytes over a 10
     * second interval become 3 MB and then 0.3 MB/s.
     */
    private static final int MB = 1024 * 1024; // 1 megabyte

    /**
     * Used three ways: time totals are divided by it to get the values the code names Ms, array
     * timestamps in seconds are multiplied by it to build a Date, and millisecond intervals are
     * divided by it to get seconds.
     */
    private static final int MS = 1000;

    /**
     * The square of MS. A sum of squared times must be scaled by the square of the factor used on
     * the plain time totals, or the mean of squares and the squared mean in getStandardDeviation
     * would be in different units.
     */
    private static final int MS_SQ = 1000000; // ms^2

    /**
     * Metadata key whose value getWorkload copies into the volume model's workload id.
     */
    private static final String WORKLOAD_ID_TAG = "workloadId";

    private static final Logger LOG = LoggerFactory.getLogger(StatsUtil.class);

    /**
     * Builds one VolumeIOStats per raw bundle whose key resolves to a standard volume, a thin
     * volume or a point-in-time view, in that order of preference, and whose volume group exists
     * in the graph. Entries that resolve to neither are left out of the result, so the returned
     * map can be smaller than the input.
     */
    public static Map<String, VolumeIOStats> convertRawVolumeStatsToModel(StorageDevice device,
        Map<String, CumulativeStatisticsBundle> rawVolumeStats) {

        // A null device or raw map gives null rather than an empty map; the analysed converter
        // downstream treats null as "no data" and returns an empty result.
        if (device == null || rawVolumeStats == null) {
            return null;
        }

        Map<String, VolumeIOStats> currentModelVolumeStats = new HashMap<>();
        // The four lookup maps are built once per call so each bundle costs a few hash lookups
        // instead of scans of the graph arrays.
        Map<String, VolumeEx> volumeMap = getMapOfVolumes(device);
        Map<String, ThinVolumeEx> thinMap = getMapOfThinVolumes(device);
        Map<String, VolumeGroup> mapOfGroups = getMapOfGroups(device);
        Map<String, PitViewEx> mapOfViews = getMapOfPitViews(device);
        // A missing array id is stored as an empty string so the models never carry a null array
        // id from this method.
        String arrayId = device.getId() == null ? "" : device.getId();
        // The array WWN is read once from the storage array's safe id and copied into every volume
        // model built below.
        String arrayWWN = device.getGraph().getSa().getSafeId().getWorldWideName();

        for (Iterator<Entry<String, CumulativeStatisticsBundle>> statsIter = rawVolumeStats.entrySet()
            .iterator(); statsIter.hasNext();) {
            Entry<String, CumulativeStatisticsBundle> entry = statsIter.next();
            String volumeId = entry.getKey();
            VolumeEx vol = volumeMap.get(volumeId);
            ThinVolumeEx thin = thinMap.get(volumeId);
            PitViewEx pit = mapOfViews.get(volumeId);

            // An id unknown to all three maps has no group or name to attach, so its counters are
            // dropped for this snapshot.
            if (vol == null && thin == null && pit == null) {
                continue;
            }

            // Only standard and thin volumes carry metadata, so a point-in-time view always leaves
            // workload null.
            String volGroupId;
            String workload = null;
            if (vol != null) {
                volGroupId = vol.getVolumeGroupRef();
                workload = getWorkload(vol.getMetadata());
            } else if (thin != null) {
                volGroupId = thin.getVolumeGroupRef();
                workload = getWorkload(thin.getMetadata());
            } else {
                Volume v = volumeMap.get(pit.getBaseVol());
                if (v != null) {
                    volGroupId = v.getVolumeGroupRef();
                } else {
                    ThinVolumeEx thinVol = thinMap.get(pit.getBaseVol());
                    // When the base volume is in neither map the group id becomes an empty string,
                    // which finds no group below and so drops the entry.
                    volGroupId = thinVol == null ? "" : thinVol.getVolumeGroupRef();
                }
            }

            VolumeGroup vg = mapOfGroups.get(volGroupId);
            // Skips entries whose group is not in the graph, including views whose base volume
            // could not be found.
            if (vg == null) {
                continue;
            }

            String groupWWN = vg.getWorldWideName();
            // The WWN, label and owning controller follow the same precedence as the group lookup,
            // so all identity fields describe the same object.
            String volWWN = vol != null ? vol.getWorldWideName() : thin != null ? thin.getWorldWideName() : pit.getWwn();
            String volName = vol != null ? vol.getLabel() : thin != null ? thin.getLabel() : pit.getLabel();
            String controllerId = vol != null
                ? vol.getCurrentManager() : thin != null ? thin.getCurrentManager() : pit.getCurrentManager();
            CumulativeStatisticsBundle cumulativeStatisticsBundle = entry.getValue();
            // A bundle may hold several counter groups; each contributes its volume counter group
            // so translateSymToModel can add them into one set of totals.
            CounterGroup[] counterGroup = cumulativeStatisticsBundle.getCounterGroup();
            VolumeCounterGroup[] volCounterGroup = new VolumeCounterGroup[counterGroup.length];
            for (int i = 0; i < volCounterGroup.length; i++) {
                volCounterGroup[i] = counterGroup[i].getVolCounterGroup();
            }

            // The translated model already holds summed counters and the latest reset time; the
            // setters below add only identity and the observation time.
            VolumeIOStats volumeStats = translateSymToModel(volCounterGroup);
            volumeStats.setArrayWwn(arrayWWN);
            volumeStats.setArrayId(arrayId);
            volumeStats.setVolumeWwn(volWWN);
            volumeStats.setVolumeId(volumeId);
            volumeStats.setWorkloadId(workload);
            volumeStats.setVolumeGroupWwn(groupWWN);
            volumeStats.setVolumeName(volName);
            volumeStats.setControllerId(controllerId);
            volumeStats.setVolumeGroupId(volGroupId);
            // The bundle's observation time is in array seconds and becomes a Date in
            // milliseconds, e.g. 90 becomes 90,000 ms.
            volumeStats.setObservedTime(convertArrayTimeStampToDate(cumulativeStatisticsBundle.getObservationTime()));

            // Keyed by the raw bundle key, which is also the key the analysed converter uses to
            // pair current and previous snapshots.
            currentModelVolumeStats.put(volumeId, volumeStats);
        }
        return currentModelVolumeStats;
    }

    /**
     * Same conversion for a record that also names the controller the counters were read from;
     * that controller is stamped on every model produced.
     */
    public static Map<String, VolumeIOStats> convertRawVolumeStatsToModel(StorageDevice device, HxStatsRecord rawVolumeHxStats) {
        if (device == null || rawVolumeHxStats == null) {
            return null;
        }

        Map<String, VolumeIOStats> volumeStatsMap = convertRawVolumeStatsToModel(device, rawVolumeHxStats.getRawStats());
        // The inner call returns null only on null input, which the guard above already excludes,
        // but the check keeps the loop from running on null.
        if (volumeStatsMap != null) {
            for (VolumeIOStats stats : volumeStatsMap.values()) {
                stats.setSourceController(rawVolumeHxStats.getSourceController());
            }
        }

        return volumeStatsMap;
    }

    /**
     * Returns the value of the first metadata item whose key is the workload tag, or null when the
     * list is null or holds no such item.
     */
    @Nullable
    private static String getWorkload(@Nullable List<VolumeMetadataItem> metadata) {
        if (metadata != null) {
            for (VolumeMetadataItem item : metadata) {
                if (item.key.equals(WORKLOAD_ID_TAG)) {
                    return item.value;
                }
            }
        }
        return null;
    }

    /**
     * Computes a standard deviation from a count, a sum of squares and a mean as
     * sqrt(|sumOfSquares / n − mean²|). For times 2, 4 and 6 the sum of squares is 56, n is 3 and
     * the mean is 4, giving |18.67 − 16| = 2.67 and a result of about 1.63.
     */
    private static double getStandardDeviation(double sumOfSquares, double numberOfOperations, double average) {
        // A zero or negative count would divide by zero, so the method logs a warning and returns
        // 0 instead.
        if (numberOfOperations <= 0) {
            LOG.warn("Invalid number of operations or observed time when calculating standard deviation. Must be greater than zero.");
            return 0.0;
        }
        // Taking the absolute value keeps the square root real when the difference comes out
        // slightly negative, so Math.sqrt does not return NaN for such a case.
        double variance = Math.abs(sumOfSquares / numberOfOperations - Math.pow(average, 2));
        double standardDeviation = Math.sqrt(variance);
        // Huge sums can overflow to infinity; those results, and any NaN, are logged and replaced
        // by 0 so callers store a finite value.
        if (Double.isInfinite(variance) || Double.isNaN(standardDeviation) || Double.isInfinite(standardDeviation)) {
            LOG.warn("Error calculating standard deviation: standardDeviation={}, sumOfSquares={}, numberOfOperations={}, average={}.",
                standardDeviation, sumOfSquares, numberOfOperations, average);
            return 0.0;
        }
        return standardDeviation;
    }

    /**
     * Indexes drives by drive ref; if two drives shared a ref the later one in the array would
     * replace the earlier.
     */
    private static Map<String, Drive> getMapOfDrives(StorageDevice device) {
        Map<String, Drive> ret = new HashMap<>();
        Drive[] drives = device.getGraph().getDrive();
        for (Drive d : drives) {
            String id = d.getDriveRef();
            ret.put(id, d);
        }
        return ret;
    }

    /**
     * Indexes controllers by controller ref, which is the key used by the raw controller bundles.
     */
    private static Map<String, Controller> getMapOfControllers(StorageDevice device) {
        Map<String, Controller> ret = new HashMap<>();
        Controller[] controllers = device.getGraph().getController();
        for (Controller c : controllers) {
            String id = c.getControllerRef();
            ret.put(id, c);
        }
        return ret;
    }

    /**
     * Indexes volume groups by group ref, matching the group refs held by volumes, thin volumes
     * and drives.
     */
    private static Map<String, VolumeGroup> getMapOfGroups(StorageDevice device) {
        Map<String, VolumeGroup> ret = new HashMap<>();
        VolumeGroup[] groups = device.getGraph().getVolumeGroup();
        for (VolumeGroup g : groups) {
            String id = g.getVolumeGroupRef();
            ret.put(id, g);
        }
        return ret;
    }

    /**
     * Indexes standard volumes by volume ref, the same key as the raw volume bundles.
     */
    private static Map<String, VolumeEx> getMapOfVolumes(StorageDevice device) {
        Map<String, VolumeEx> ret = new HashMap<>();
        VolumeEx[] volumes = device.getGraph().getVolume();
        for (VolumeEx v : volumes) {
            String id = v.getVolumeRef();
            ret.put(id, v);
        }
        return ret;
    }

    /**
     * Thin volumes come from the high-level volume bundle, whose array may be null; that case
     * yields an empty map so lookups simply miss.
     */
    private static Map<String, ThinVolumeEx> getMapOfThinVolumes(StorageDevice device) {
        Map<String, ThinVolumeEx> ret = new HashMap<>();
        ThinVolumeEx[] vols = device.getGraph().getHighLevelVolBundle().getThinVolume();
        if (vols != null) {
            for (ThinVolumeEx v : vols) {
                ret.put(v.getVolumeRef(), v);
            }
        }
        return ret;
    }

    /**
     * Point-in-time views are keyed by their id rather than a ref, and a null array also yields an
     * empty map.
     */
    private static Map<String, PitViewEx> getMapOfPitViews(StorageDevice device) {
        Map<String, PitViewEx> ret = new HashMap<>();
        PitViewEx[] vols = device.getGraph().getHighLevelVolBundle().getPitView();
        if (vols != null) {
            for (PitViewEx v : vols) {
                ret.put(v.getId(), v);
            }
        }
        return ret;
    }

    /**
     * Pairs each current volume model with the previous one of the same id, computes the
     * interval's counts and rates, then marks each result with the volume's mapped flag from the
     * given object bundle. A null current map gives an empty, non-null map.
     */
    @Nonnull
    public static Map<String, AnalysedVolumeStatistics> convertModelVolumeStatsToAnalyzed(
            Map<String, VolumeIOStats> currentModelVolumeStats,
            @Nullable Map<String, VolumeIOStats> previousModelVolumeStats, ObjectBundle bundle) {
        Map<String, AnalysedVolumeStatistics> retMap = new HashMap<>();

        if (currentModelVolumeStats == null) {
            return retMap;
        }

        for (Iterator<Entry<String, VolumeIOStats>> volumeStatsIter = currentModelVolumeStats.entrySet()
            .iterator(); volumeStatsIter.hasNext();) {
            Entry<String, VolumeIOStats> statsEntry = volumeStatsIter.next();
            String id = statsEntry.getKey();
            VolumeIOStats volumeStats = statsEntry.getValue();
            // With no previous map every volume is analysed against its own totals since the last
            // reset.
            VolumeIOStats prev = previousModelVolumeStats == null
                    ? null
                    : previousModelVolumeStats.get(id);

            Date prevTime;
            VolumeIOStats volStatsToUse;
            // When the two snapshots cannot be subtracted, as decided by the model's canSubtract,
            // the totals since the last counter reset are used and the interval starts at that
            // reset time.
            if (volumeStats.canSubtract(prev) == false) {
                prevTime = volumeStats.getLastResetTime();
                volStatsToUse = volumeStats;
            } else {
                prevTime = prev.getObservedTime();
                // Otherwise the interval covers only the time between the two observations, and
                // subtract yields the counts accumulated in it.
                volStatsToUse = subtract(volumeStats, prev);
            }
            // The interval is computed in milliseconds and then divided by MS keeping the
            // fraction, so 65,500 ms becomes 65.5 seconds.
            double secondsToUse = volumeStats.getObservedTime().getTime() - prevTime.getTime();
            secondsToUse /= MS;
            AnalysedVolumeStatistics analysedVolumeStatistics = analyzeVolumeStats(volStatsToUse, secondsToUse);
            retMap.put(id, analysedVolumeStatistics);
        }
        VolumeEx[] volumes = bundle.getVolume();
        // Guava's uniqueIndex throws IllegalArgumentException when two volumes share an id, so the
        // bundle's volume ids must be distinct.
        Map<String, VolumeEx> volumeMap = Maps.uniqueIndex(Arrays.asList(volumes), volume -> volume.getId());
        for (AnalysedVolumeStatistics analysedVolumeStatistics : retMap.values()) {
            VolumeEx volume = volumeMap.get(analysedVolumeStatistics.getVolumeId());
            // Results with no matching volume in the bundle keep the model's default mapped value;
            // this includes thin volumes and views, which are not in the bundle's volume array.
            if (volume != null) {
                analysedVolumeStatistics.setMapped(volume.isMapped());
            }
        }
        return retMap;
    }

    /**
     * Builds the per-interval difference of two volume snapshots: cumulative counters and sums of
     * squares are subtracted, while maxima, idle time and identity fields are copied from the
     * newer snapshot, since a difference of two maxima is not itself a maximum. Neither input is
     * changed.
     */
    private static VolumeIOStats subtract(VolumeIOStats entity, VolumeIOStats compareTo) {
        VolumeIOStats returnable = new VolumeIOStats();
        returnable.setIdleTime(entity.getIdleTime());
        returnable.setOtherOps(entity.getOtherOps() - compareTo.getOtherOps());
        returnable.setOtherTimeMax(entity.getOtherTimeMax());
        returnable.setOtherTimeTotal(entity.getOtherTimeTotal() - compareTo.getOtherTimeTotal());
        returnable.setReadBytes(entity.getReadBytes() - compareTo.getReadBytes());
        returnable.setReadOps(entity.getReadOps() - compareTo.getReadOps());
        returnable.setReadTimeMax(entity.getReadTimeMax());
        returnable.setReadTimeTotal(entity.getReadTimeTotal() - compareTo.getReadTimeTotal());
        returnable.setReadHitBytes(entity.getReadHitBytes() - compareTo.getReadHitBytes());
        returnable.setReadHitOps(entity.getReadHitOps() - compareTo.getReadHitOps());
        returnable.setReadHitTimeMax(entity.getReadHitTimeMax());
        returnable.setReadHitTimeTotal(entity.getReadHitTimeTotal() - compareTo.getReadHitTimeTotal());
        returnable.setWriteBytes(entity.getWriteBytes() - compareTo.getWriteBytes());
        returnable.setWriteOps(entity.getWriteOps() - compareTo.getWriteOps());
        returnable.setWriteTimeMax(entity.getWriteTimeMax());
        returnable.setWriteTimeTotal(entity.getWriteTimeTotal() - compareTo.getWriteTimeTotal());
        returnable.setWriteHitBytes(entity.getWriteHitBytes() - compareTo.getWriteHitBytes());
        returnable.setWriteHitOps(entity.getWriteHitOps() - compareTo.getWriteHitOps());
        returnable.setWriteHitTimeMax(entity.getWriteHitTimeMax());
        returnable.setWriteHitTimeTotal(entity.getWriteHitTimeTotal() - compareTo.getWriteHitTimeTotal());
        returnable.setErrRedundancyChkIndeterminateReads(entity.getErrRedundancyChkIndeterminateReads() - compareTo.getErrRedundancyChkIndeterminateReads());
        returnable.setErrRedundancyChkRecoveredReads(entity.getErrRedundancyChkRecoveredReads() - compareTo.getErrRedundancyChkRecoveredReads());
        returnable.setErrRedundancyChkUnrecoveredReads(entity.getErrRedundancyChkUnrecoveredReads() - compareTo.getErrRedundancyChkUnrecoveredReads());
        returnable.setReadHitTimeTotal(entity.getReadHitTimeTotal() - compareTo.getReadHitTimeTotal());
        returnable.setWriteHitTimeTotal(entity.getWriteHitTimeTotal() - compareTo.getWriteHitTimeTotal());
        returnable.setReadHitOps(entity.getReadHitOps() - compareTo.getReadHitOps());
        returnable.setReadHitBytes(entity.getReadHitBytes() - compareTo.getReadHitBytes());
        returnable.setReadHitTimeMax(entity.getReadHitTimeMax());
        returnable.setWriteHitBytes(entity.getWriteHitBytes() - compareTo.getWriteHitBytes());
        returnable.setWriteHitOps(entity.getWriteHitOps() - compareTo.getWriteHitOps());
        returnable.setWriteHitTimeMax(entity.getWriteHitTimeMax());
        returnable.setFlashCacheReadHitBytes(entity.getFlashCacheReadHitBytes() - compareTo.getFlashCacheReadHitBytes());
        returnable.setFlashCacheReadHitOps(entity.getFlashCacheReadHitOps() - compareTo.getFlashCacheReadHitOps());
        returnable.setFlashCacheReadHitTimeMax(entity.getFlashCacheReadHitTimeMax());
        returnable.setFlashCacheReadHitTimeTotal(entity.getFlashCacheReadHitTimeTotal() - compareTo.getFlashCacheReadHitTimeTotal());
        returnable.setRandomIosTotal(entity.getRandomIosTotal() - compareTo.getRandomIosTotal());
        returnable.setRandomBytesTotal(entity.getRandomBytesTotal() - compareTo.getRandomBytesTotal());
        returnable.setCacheWriteWaitHitIops(entity.getCacheWriteWaitHitIops() - compareTo.getCacheWriteWaitHitIops());
        returnable.setCacheWriteWaitHitBytes(entity.getCacheWriteWaitHitBytes() - compareTo.getCacheWriteWaitHitBytes());
        returnable.setFullStripeWriteBytes(entity.getFullStripeWriteBytes() - compareTo.getFullStripeWriteBytes());
        returnable.setTotalIosShipped(entity.getTotalIosShipped() - compareTo.getTotalIosShipped());
        returnable.setTotalBlksEvicted(entity.getTotalBlksEvicted() - compareTo.getTotalBlksEvicted());
        returnable.setCacheBlksInUse(entity.getCacheBlksInUse() - compareTo.getCacheBlksInUse());
        returnable.setReadHitTimeTotalSq(entity.getReadHitTimeTotalSq() - compareTo.getReadHitTimeTotalSq());
        returnable.setWriteHitTimeTotalSq(entity.getWriteHitTimeTotalSq() - compareTo.getWriteHitTimeTotalSq());
        returnable.setOtherTimeTotalSq(entity.getOtherTimeTotalSq() - compareTo.getOtherTimeTotalSq());
        returnable.setReadTimeTotalSq(entity.getReadTimeTotalSq() - compareTo.getReadTimeTotalSq());
        returnable.setWriteTimeTotalSq(entity.getWriteTimeTotalSq() - compareTo.getWriteTimeTotalSq());
        returnable.setFlashCacheReadHitTimeTotalSq(entity.getFlashCacheReadHitTimeTotalSq()
            - compareTo.getFlashCacheReadHitTimeTotalSq());
        returnable.setVolumeName(entity.getVolumeName());
        returnable.setVolumeWwn(entity.getVolumeWwn());
        returnable.setVolumeGroupWwn(entity.getVolumeGroupWwn());
        // The newer snapshot's reset and observation times are kept so the result still describes
        // when its interval ended.
        returnable.setLastResetTime(entity.getLastResetTime());
        returnable.setObservedTime(entity.getObservedTime());
        returnable.setVolumeId(entity.getVolumeId());
        returnable.setVolumeGroupId(entity.getVolumeGroupId());
        returnable.setControllerId(entity.getControllerId());
        returnable.setWorkloadId(entity.getWorkloadId());
        // Queue depth total is cumulative and is subtracted, while the maximum is taken from the
        // newer snapshot only.
        returnable.setQueueDepthTotal(entity.getQueueDepthTotal() - compareTo.getQueueDepthTotal());
        returnable.setQueueDepthMax(entity.getQueueDepthMax());
        returnable.setPrefetchHitBytes(entity.getPrefetchHitBytes() - compareTo.getPrefetchHitBytes());
        returnable.setPrefetchMissBytes(entity.getPrefetchMissBytes() - compareTo.getPrefetchMissBytes());
        return returnable;
    }

    /**
     * Interval difference of two interface snapshots: operation, byte, time and error counters are
     * subtracted, maxima and channel identity come from the newer snapshot. The squared-time
     * fields are set twice with the same values, so the result does not depend on that order.
     */
    private static InterfaceStats subtract(InterfaceStats entity, InterfaceStats compareTo) {
        InterfaceStats returnable = new InterfaceStats();
        returnable.setReadOps(entity.getReadOps() - compareTo.getReadOps());
        returnable.setReadBytes(entity.getReadBytes() - compareTo.getReadBytes());
        returnable.setReadTimeTotal(entity.getReadTimeTotal() - compareTo.getReadTimeTotal());
        returnable.setReadTimeMax(entity.getReadTimeMax());
        returnable.setWriteOps(entity.getWriteOps() - compareTo.getWriteOps());
        returnable.setWriteBytes(entity.getWriteBytes() - compareTo.getWriteBytes());
        returnable.setWriteTimeTotal(entity.getWriteTimeTotal() - compareTo.getWriteTimeTotal());
        returnable.setWriteTimeMax(entity.getWriteTimeMax());
        returnable.setOtherOps(entity.getOtherOps() - compareTo.getOtherOps());
        returnable.setOtherTimeTotal(entity.getOtherTimeTotal() - compareTo.getOtherTimeTotal());
        returnable.setOtherTimeMax(entity.getOtherTimeMax());
        returnable.setReadTimeTotalSq(entity.getReadTimeTotalSq() - compareTo.getReadTimeTotalSq());
        returnable.setWriteTimeTotalSq(entity.getWriteTimeTotalSq() - compareTo.getWriteTimeTotalSq());
        returnable.setOtherTimeTotalSq(entity.getOtherTimeTotalSq() - compareTo.getOtherTimeTotalSq());
        returnable.setQueueDepthTotal(entity.getQueueDepthTotal() - compareTo.getQueueDepthTotal());
        returnable.setQueueDepthMax(entity.getQueueDepthMax());
        returnable.setChannelErrorCount(entity.getChannelErrorCount() - compareTo.getChannelErrorCount());
        // Channel number and type are copied rather than combined because they describe the port,
        // not a count.
        returnable.setInterfaceId(entity.getInterfaceId());

        returnable.setChannelNumber(entity.getChannelNumber());
        returnable.setChannelType(entity.getChannelType());
        returnable.setArrayId(entity.getArrayId());
        returnable.setArrayWwn(entity.getArrayWwn());

        returnable.setLastResetTime(entity.getLastResetTime());
        returnable.setObservedTime(entity.getObservedTime());

        returnable.setOtherTimeTotalSq(entity.getOtherTimeTotalSq() - compareTo.getOtherTimeTotalSq());
        returnable.setReadTimeTotalSq(entity.getReadTimeTotalSq() - compareTo.getReadTimeTotalSq());
        returnable.setWriteTimeTotalSq(entity.getWriteTimeTotalSq() - compareTo.getWriteTimeTotalSq());

        return returnable;
    }

    /**
     * Turns one volume's counts for an interval into response times, standard deviations,
     * percentages and per-second rates. Each ratio is written only when its denominator is
     * positive, so fields for an idle volume keep the defaults of AnalysedVolumeStatistics instead
     * of holding NaN or infinity.
     */
    private static AnalysedVolumeStatistics analyzeVolumeStats(VolumeIOStats volumeStats, double observationSeconds) {
        double readMB = volumeStats.getReadBytes() / MB;
        double writeMB = volumeStats.getWriteBytes() / MB;
        // Converts the megabyte sum back to bytes so random byte counts below can be compared
        // against all bytes moved.
        double combinedBytes = (readMB + writeMB) * MB;
        double fcReadMB = volumeStats.getFlashCacheReadHitBytes() / MB;
        // Time totals are divided by MS to give the values named Ms, and the squared totals are
        // later divided by MS_SQ to match.
        double totalReadTimeMs = volumeStats.getReadTimeTotal() / MS;
        double totalReadHitTimeMs = volumeStats.getReadHitTimeTotal() / MS;
        double totalWriteTimeMs = volumeStats.getWriteTimeTotal() / MS;
        double totalWriteHitTimeMs = volumeStats.getWriteHitTimeTotal() / MS;
        double totalFcReadTimeMs = volumeStats.getFlashCacheReadHitTimeTotal() / MS;
        double readOps = volumeStats.getReadOps();
        double writeOps = volumeStats.getWriteOps();
        double combinedOps = readOps + writeOps;
        double readHitOps = volumeStats.getReadHitOps();
        double writeHitOps = volumeStats.getWriteHitOps();
        double combinedHitOps = readHitOps + writeHitOps;
        double totalPrefetchBytes = volumeStats.getPrefetchHitBytes() + volumeStats.getPrefetchMissBytes();
        // getCacheHitPercentage returns a fraction, not a percentage: 1,000 reads with 250 hits
        // gives 0.25.
        double readCacheHitPct = getCacheHitPercentage(readOps, volumeStats.getReadHitOps());
        double writeCacheHitPct = getCacheHitPercentage(writeOps, volumeStats.getWriteHitOps());
        // The flash cache hit fraction uses all read operations as its base, so it reports flash
        // hits among all reads.
        double fcReadCacheHitPct = getCacheHitPercentage(readOps, volumeStats.getFlashCacheReadHitOps());

        AnalysedVolumeStatistics analysis = new AnalysedVolumeStatistics();
        analysis.setVolumeId(volumeStats.getVolumeId());
        analysis.setPoolId(volumeStats.getVolumeGroupId());
        analysis.setWorkLoadId(volumeStats.getWorkloadId());
        analysis.setControllerId(volumeStats.getControllerId());
        analysis.setObservedTime(volumeStats.getObservedTime());
        analysis.setVolumeName(volumeStats.getVolumeName());
        analysis.setReadHitOps(volumeStats.getReadHitOps());
        analysis.setReadHitBytes(volumeStats.getReadHitBytes());
        analysis.setWriteHitOps(volumeStats.getWriteHitOps());
        analysis.setWriteHitBytes(volumeStats.getWriteHitBytes());
        analysis.setReadOps(readOps);
        analysis.setWriteOps(writeOps);
        analysis.setQueueDepthMax(volumeStats.getQueueDepthMax());
        analysis.setQueueDepthTotal(volumeStats.getQueueDepthTotal());
        analysis.setFlashCacheReadHitOps(volumeStats.getFlashCacheReadHitOps());
        analysis.setFlashCacheReadHitBytes(volumeStats.getFlashCacheReadHitBytes());
        analysis.setReadTimeMax(volumeStats.getReadTimeMax());
        analysis.setWriteTimeMax(volumeStats.getWriteTimeMax());
        analysis.setFlashCacheHitPct(fcReadCacheHitPct);

        // The mean flash cache read time is total flash hit time over flash hit operations; it is
        // skipped with no flash hits.
        if (volumeStats.getFlashCacheReadHitOps() > 0) {
            analysis.setFlashCacheReadResponseTime(totalFcReadTimeMs / volumeStats.getFlashCacheReadHitOps());
        }
        if (totalPrefetchBytes > 0) {
            // Share of prefetched bytes that were hits: 300 hit bytes and 100 miss bytes give 300
            // / 400 × 100 = 75.
            analysis.setPrefetchHitPercent(volumeStats.getPrefetchHitBytes() / totalPrefetchBytes * 100);
        }
        // The hit block is skipped when there were no cache hits at all; inside it the read and
        // write parts are checked again so one can be empty.
        if (combinedHitOps > 0) {
            if (readHitOps > 0) {
                double readHitResponseTime = totalReadHitTimeMs / readHitOps;
                analysis.setReadHitResponseTime(readHitResponseTime);
                // The sum of squared read-hit times is scaled by MS_SQ so it is in the same units
                // as the mean it is combined with.
                analysis.setReadHitResponseTimeStdDev(getStandardDeviation(volumeStats.getReadHitTimeTotalSq() / MS_SQ, readHitOps,
                    readHitResponseTime));
            }
            if (writeHitOps > 0) {
                double writeHitResponseTime = totalWriteHitTimeMs / writeHitOps;
                analysis.setWriteHitResponseTime(writeHitResponseTime);
                // Percentage of write hits that waited in cache: 40 of 200 write hit operations
                // gives 20.
                analysis.setCacheWriteWaitOpsPercent(volumeStats.getCacheWriteWaitHitIops() / writeHitOps * 100);
                analysis.setCacheWriteWaitBytesPercent(volumeStats.getCacheWriteWaitHitBytes() / volumeStats.getWriteHitBytes() * 100);
                analysis.setWriteHitResponseTimeStdDev(getStandardDeviation(volumeStats.getWriteHitTimeTotalSq() / MS_SQ, writeHitOps,
                    writeHitResponseTime));
            }
            // Pooling both squared sums and both counts with the combined mean gives the standard
            // deviation of all hit operations together, not an average of the two deviations.
            double combinedHitTimeTotalSq = volumeStats.getWriteHitTimeTotalSq() + volumeStats.getReadHitTimeTotalSq();
            double combinedHitResponseTime = (totalReadHitTimeMs + totalWriteHitTimeMs) / combinedHitOps;
            analysis.setCombinedHitResponseTime(combinedHitResponseTime);
            analysis.setCombinedHitResponseTimeStdDev(getStandardDeviation(combinedHitTimeTotalSq / MS_SQ, combinedHitOps,
                combinedHitResponseTime));
        }
        // Read and write figures are only written when that kind of operation occurred, so a
        // read-only volume keeps default write response values.
        if (combinedOps > 0) {
            if (readOps > 0) {
                double readResponseTime = totalReadTimeMs / readOps;
                analysis.setReadResponseTime(readResponseTime);
                // Average read size is in bytes, not MB: 4,096,000 bytes over 1,000 reads gives
                // 4,096 bytes per read.
                analysis.setAverageReadOpSize(volumeStats.getReadBytes() / readOps);
                // Share of read bytes that were served from cache hits, as a percentage.
                analysis.setReadCacheUtilization(volumeStats.getReadHitBytes() / volumeStats.getReadBytes() * 100);
                analysis.setReadResponseTimeStdDev(getStandardDeviation(volumeStats.getReadTimeTotalSq() / MS_SQ, readOps, readResponseTime));
            }
            if (writeOps > 0) {
                double writeResponseTime = totalWriteTimeMs / writeOps;
                analysis.setWriteResponseTime(writeResponseTime);
                analysis.setAverageWriteOpSize(volumeStats.getWriteBytes() / writeOps);
                analysis.setWriteCacheUtilization(volumeStats.getWriteHitBytes() / volumeStats.getWriteBytes() * 100);
                analysis.setFullStripeWritesBytesPercent(volumeStats.getFullStripeWriteBytes() / volumeStats.getWriteBytes() * 100);
                analysis.setWriteResponseTimeStdDev(getStandardDeviation(volumeStats.getWriteTimeTotalSq() / MS_SQ, writeOps, writeResponseTime));
            }
            // As in the hit block, the combined standard deviation pools the squared sums of reads
            // and writes over all operations.
            double combinedTimeTotalSq = volumeStats.getWriteTimeTotalSq() + volumeStats.getReadTimeTotalSq();
            double combinedResponseTime = (totalReadTimeMs + totalWriteTimeMs) / combinedOps;
            analysis.setCombinedResponseTime(combinedResponseTime);
            // Average queue depth is the accumulated queue depth total divided by the number of
            // reads and writes.
            analysis.setAverageQueueDepth(volumeStats.getQueueDepthTotal() / combinedOps);
            // Random percentages compare random operations with reads plus writes, and random
            // bytes with read plus write bytes.
            analysis.setRandomIosPercent(volumeStats.getRandomIosTotal() / combinedOps * 100);
            analysis.setRandomBytesPercent(volumeStats.getRandomBytesTotal() / combinedBytes * 100);
            analysis.setCombinedResponseTimeStdDev(getStandardDeviation(combinedTimeTotalSq / MS_SQ, combinedOps, combinedResponseTime));
        }
        // Per-second rates need a positive interval; a zero interval, such as two snapshots with
        // the same time, leaves every rate at its default.
        if (observationSeconds > 0) {
            analysis.setReadIOps(readOps / observationSeconds);
            // Physical IOPS remove the cache-hit fraction: 1,000 reads with hit fraction 0.25 over
            // 10 seconds gives 1,000 × 0.75 / 10 = 75.
            analysis.setReadPhysicalIOps(readOps * (1 - readCacheHitPct) / observationSeconds);
            analysis.setWriteIOps(writeOps / observationSeconds);
            analysis.setWritePhysicalIOps(writeOps * (1 - writeCacheHitPct) / observationSeconds);
            analysis.setOtherIOps(volumeStats.getOtherOps() / observationSeconds);
            analysis.setCombinedIOps(combinedOps / observationSeconds);
            analysis.setReadThroughput(readMB / observationSeconds);
            analysis.setWriteThroughput(writeMB / observationSeconds);
            // Combined throughput is in MB per second, the sum of read and write megabytes over
            // the interval.
            analysis.setCombinedThroughput((readMB + writeMB) / observationSeconds);
            analysis.setFlashCacheReadThroughput(fcReadMB / observationSeconds);
        }
        return analysis;
    }

    /**
     * Turns one controller's interval counts into percentages, average sizes, rates and per-core
     * CPU figures. Byte-share percentages use total bytes serviced as their base, mirror and
     * full-stripe shares use written bytes, and random operations use total operations serviced;
     * each is skipped when its base is zero.
     */
    private static AnalysedControllerStatistics analyzeControllerStats(ControllerStats controllerStats, double observationSeconds) {
        AnalysedControllerStatistics analysis = new AnalysedControllerStatistics();
        double readMB = controllerStats.getReadBytesTotal() / MB;
        double writeMB = controllerStats.getWriteBytesTotal() / MB;
        double readOps = controllerStats.getReadIopsTotal();
        double writeOps = controllerStats.getWriteIopsTotal();
        double combinedOps = readOps + writeOps;
        double totalBytesServiced = controllerStats.getTotalBytesServiced();
        double writeBytesTotal = controllerStats.getWriteBytesTotal();
        double totalIosServiced = controllerStats.getTotalIopsServiced();

        analysis.setControllerId(controllerStats.getControllerId());
        analysis.setObservedTime(controllerStats.getObservedTime());
        analysis.setReadOps(readOps);
        analysis.setWriteOps(writeOps);

        if (totalBytesServiced > 0) {
            // Cache hit bytes as a share of all bytes serviced: 250 MB of hits out of 1,000 MB
            // gives 25.
            analysis.setCacheHitBytesPercent(controllerStats.getCacheHitsBytesTotal() / totalBytesServiced * 100);
            analysis.setRaid0BytesPercent(controllerStats.getRaid0BytesTransferred() / totalBytesServiced * 100);
            analysis.setRaid1BytesPercent(controllerStats.getRaid1BytesTransferred() / totalBytesServiced * 100);
            analysis.setRaid5BytesPercent(controllerStats.getRaid5BytesTransferred() / totalBytesServiced * 100);
            analysis.setRaid6BytesPercent(controllerStats.getRaid6BytesTransferred() / totalBytesServiced * 100);
            analysis.setDdpBytesPercent(controllerStats.getDdpBytesTransferred() / totalBytesServiced * 100);
        }
        if (writeBytesTotal > 0) {
            // Mirror and full-stripe shares are measured against written bytes only, since both
            // concern writes.
            analysis.setMirrorBytesPercent(controllerStats.getMirrorBytesTotal() / writeBytesTotal * 100);
            analysis.setFullStripeWritesBytesPercent(controllerStats.getFullStripeWritesBytes() / writeBytesTotal * 100);
        }
        if (totalIosServiced > 0) {
            analysis.setRandomIosPercent(controllerStats.getRandomIosTotal() / totalIosServiced * 100);
        }
        if (combinedOps > 0) {
            // Average op size is only written for a direction that had operations, avoiding a
            // division by zero.
            if (readOps > 0) {
                analysis.setAverageReadOpSize(controllerStats.getReadBytesTotal() / readOps);
            }
            if (writeOps > 0) {
                analysis.setAverageWriteOpSize(controllerStats.getWriteBytesTotal() / writeOps);
            }
        }
        // CPU figures are computed here as well as the I/O rates, because both are sums over the
        // interval that need the interval's length.
        if (observationSeconds > 0) {
            analysis.setReadIOps(readOps / observationSeconds);
            analysis.setWriteIOps(writeOps / observationSeconds);
            analysis.setCombinedIOps(combinedOps / observationSeconds);
            analysis.setReadThroughput(readMB / observationSeconds);
            analysis.setWriteThroughput(writeMB / observationSeconds);
            analysis.setCombinedThroughput((readMB + writeMB) / observationSeconds);
            // Per-core average utilisation is that core's utilisation sum over the interval's
            // seconds: a sum of 450 over 10 seconds gives 45.
            double[] cpuUtilizationAvgPerCore = Arrays.stream(controllerStats.getCpuUtilizationStats())
                .mapToDouble(cpu -> cpu.getSumCpuUtilization() / observationSeconds)
                .toArray();
            // The controller average is the plain mean of the per-core averages, and 0 when the
            // controller reports no cores.
            double cpuUtilizationAvg = Arrays.stream(cpuUtilizationAvgPerCore)
                .average()
                .orElse(0.0);
            // Passes the interval's seconds as the sample count, so the sum and the sum of squares
            // are treated as one utilisation sample per second, with the per-core average as the
            // mean.
            double[] cpuCoreUtilizationPerCoreSq = Arrays.stream(controllerStats.getCpuUtilizationStats())
                .mapToDouble(cpu -> getStandardDeviation(cpu.getSsqCpuUtilization(), observationSeconds,
                    cpu.getSumCpuUtilization() / observationSeconds))
                .toArray();
            analysis.setCpuAvgUtilizationPerCore(cpuUtilizationAvgPerCore);
            analysis.setCpuAvgUtilization(cpuUtilizationAvg);
            analysis.setCpuAvgUtilizationPerCoreStdDev(cpuCoreUtilizationPerCoreSq);
            // Per-core maxima are taken as reported, and the controller maximum is the largest of
            // them, or 0 with no cores.
            double[] maxCpuUtilizationPerCore = Arrays.stream(controllerStats.getCpuUtilizationStats())
                .mapToDouble(CpuUtilizationStats::getMaxCpuUtilization)
                .toArray();
            analysis.setMaxCpuUtilizationPerCore(maxCpuUtilizationPerCore);
            analysis.setMaxCpuUtilization(Arrays.stream(maxCpuUtilizationPerCore)
                .max()
                .orElse(0.0));
        }
        return analysis;
    }

    /**
     * Turns one interface's interval counts into response times, their standard deviations,
     * average op sizes and per-second rates, writing each ratio only when its denominator is
     * positive.
     */
    private static AnalyzedInterfaceStatistics analyzeInterfaceStats(InterfaceStats interfaceStats, double observationSeconds) {
        AnalyzedInterfaceStatistics analysis = new AnalyzedInterfaceStatistics();

        double readMB = interfaceStats.getReadBytes() / MB;
        double writeMB = interfaceStats.getWriteBytes() / MB;
        double totalReadTimeMs = interfaceStats.getReadTimeTotal() / MS;
        double totalWriteTimeMs = interfaceStats.getWriteTimeTotal() / MS;
        double readOps = interfaceStats.getReadOps();
        double writeOps = interfaceStats.getWriteOps();
        double combinedOps = readOps + writeOps;

        analysis.setInterfaceId(interfaceStats.getInterfaceId());
        analysis.setObservedTime(interfaceStats.getObservedTime());
        analysis.setReadOps(readOps);
        analysis.setWriteOps(writeOps);
        analysis.setOtherIOps(interfaceStats.getOtherOps());
        analysis.setChannelNumber(interfaceStats.getChannelNumber());
        analysis.setChannelErrorCounts(interfaceStats.getChannelErrorCount());
        analysis.setQueueDepthMax(interfaceStats.getQueueDepthMax());
        analysis.setQueueDepthTotal(interfaceStats.getQueueDepthTotal());
        analysis.setChannelType(interfaceStats.getChannelType());

        if (combinedOps > 0) {
            if (readOps > 0) {
                double readResponseTime = totalReadTimeMs / readOps;
                analysis.setReadResponseTime(readResponseTime);
                analysis.setAverageReadOpSize(interfaceStats.getReadBytes() / readOps);
                // The squared read-time total is scaled by MS_SQ so it matches the mean built from
                // the total divided by MS.
                analysis.setReadResponseTimeStdDev(getStandardDeviation(interfaceStats.getReadTimeTotalSq() / MS_SQ, readOps, readResponseTime));
            }
            if (writeOps > 0) {
                double writeResponseTime = totalWriteTimeMs / writeOps;
                analysis.setWriteResponseTime(writeResponseTime);
                analysis.setAverageWriteOpSize(interfaceStats.getWriteBytes() / writeOps);
                analysis.setWriteResponseTimeStdDev(getStandardDeviation(interfaceStats.getWriteTimeTotalSq() / MS_SQ, writeOps, writeResponseTime));
            }
            // Reads and writes are pooled for the combined deviation, as for volumes.
            double combinedTimeTotalSq = interfaceStats.getWriteTimeTotalSq() + interfaceStats.getReadTimeTotalSq();
            double combinedResponseTime = (totalReadTimeMs + totalWriteTimeMs) / combinedOps;
            analysis.setCombinedResponseTime(combinedResponseTime);
            analysis.setCombinedResponseTimeStdDev(getStandardDeviation(combinedTimeTotalSq / MS_SQ, combinedOps, combinedResponseTime));
        }
        // Without a positive interval the rate fields keep their defaults.
        if (observationSeconds > 0) {
            analysis.setReadIOps(readOps / observationSeconds);
            analysis.setReadThroughput(readMB / observationSeconds);
            analysis.setWriteIOps(writeOps / observationSeconds);
            analysis.setWriteThroughput(writeMB / observationSeconds);
            analysis.setCombinedIOps(combinedOps / observationSeconds);
            analysis.setCombinedThroughput((readMB + writeMB) / observationSeconds);
        }
        return analysis;
    }

    /**
     * Returns 0 when either count is zero or negative, so the callers never divide by zero.
     * Otherwise it returns the hit ratio as a fraction, not a percentage: 100 ops with 25 hits
     * gives 0.25.
     */
    private static double getCacheHitPercentage(double physicalOperations, double cacheHitOperations) {
        if (physicalOperations <= 0 || cacheHitOperations <= 0) {
            return 0;
        }
        return cacheHitOperations / physicalOperations;
    }

    /**
     * Converts a disk record and stamps the record's source controller on every resulting model;
     * unlike the volume overload, the result is used directly without a null check.
     */
    public static Map<String, DiskIOStats> convertRawDiskStatsToModel(@Nonnull StorageDevice device, @Nonnull HxStatsRecord rawDiskHxStats) {
        Map<String, DiskIOStats> diskStatsMap = convertRawDiskStatsToModel(device, rawDiskHxStats.getRawStats());
        for (DiskIOStats stats : diskStatsMap.values()) {
            stats.setSourceController(rawDiskHxStats.getSourceController());
        }

        return diskStatsMap;
    }

    /**
     * Builds one DiskIOStats per raw bundle whose key matches a drive in the graph, adding drive
     * identity, location and group details. Bundles for unknown drives are skipped, and the result
     * is never null.
     */
    @Nonnull
    public static Map<String, DiskIOStats> convertRawDiskStatsToModel(@Nonnull StorageDevice device,
        @Nonnull Map<String, CumulativeStatisticsBundle> rawDiskStats) {

        // Sized for the number of raw entries, the most it can hold.
        Map<String, DiskIOStats> diskIOStatsMap = Maps.newHashMapWithExpectedSize(rawDiskStats.size());
        Map<String, Drive> driveMap = getMapOfDrives(device);
        Map<String, VolumeGroup> mapOfGroups = getMapOfGroups(device);
        String arrayId = device.getId();
        String arrayWWN = device.getGraph().getSa().getSafeId().getWorldWideName();

        for (Entry<String, CumulativeStatisticsBundle> statsEntry : rawDiskStats.entrySet()) {

            // Gather the disk info.
            String id = statsEntry.getKey();
            Drive drive = driveMap.get(id);

            if (drive == null) {
                continue;
            }

            // A drive that belongs to no group keeps null group id, name and WWN.
            String volGroupId = drive.getCurrentVolumeGroupRef();
            String groupName = null;
            String groupWWN = null;

            if (volGroupId != null) {
                VolumeGroup vg = mapOfGroups.get(volGroupId);
                if (vg != null) {
                    groupName = vg.getLabel();
                    groupWWN = vg.getWorldWideName();
                } else {
                    // A group ref that is not in the graph is cleared, so the model never points
                    // at a group whose details are unknown.
                    volGroupId = null;
                }
            }

            String diskSerial = drive.getSerialNumber();
            String diskWWN = drive.getWorldWideName();
            String diskMan = drive.getManufacturer();
            String diskSoftwareVer;
            // SATA drives report their firmware revision through the ATA attributes; all other
            // drive types use the drive's software version.
            if (drive.getPhyDriveType() == PhysicalDriveType.sata) {
                diskSoftwareVer = drive.getPhyDriveTypeData().getSataDriveAttributes().getAtaDiskFwRevision();
            } else {
                diskSoftwareVer = drive.getSoftwareVersion();
            }

            // Slot and tray come from the drive's physical location.
            int slotId = drive.getPhysicalLocation().getSlot();
            String trayId = drive.getPhysicalLocation().getTrayRef();
            CumulativeStatisticsBundle cumulativeStatisticsBundle = statsEntry.getValue();
            CounterGroup[] counterGroups = cumulativeStatisticsBundle.getCounterGroup();
            // One drive counter group per counter group in the bundle; translateSymToModel adds
            // them up.
            DriveCounterGroup[] drvCounterGroup = new DriveCounterGroup[cumulativeStatisticsBundle.getCounterGroup().length];
            for (int i = 0; i < drvCounterGroup.length; i++) {
                drvCounterGroup[i] = counterGroups[i].getDrvCounterGroup();
            }
            DiskIOStats diskStats = translateSymToModel(id, drvCounterGroup);
            diskStats.setSerialNumber(diskSerial);
            diskStats.setVolGroupId(volGroupId);
            diskStats.setVolGroupName(groupName);
            diskStats.setVolGroupWWN(groupWWN);
            diskStats.setDiskManufacture(diskMan);
            diskStats.setDiskSoftwareVersion(diskSoftwareVer);
            diskStats.setTrayId(trayId);
            diskStats.setSlot(slotId);
            diskStats.setArrayId(arrayId);
            diskStats.setArrayWWN(arrayWWN);
            diskStats.setDriveWWN(diskWWN);
            // The bundle's observation time in seconds becomes a Date in milliseconds.
            Date observedTime = convertArrayTimeStampToDate(cumulativeStatisticsBundle.getObservationTime());
            diskStats.setObservedTime(observedTime);
            diskIOStatsMap.put(id, diskStats);
        }
        return diskIOStatsMap;
    }

    /**
     * Pairs each current disk model with the previous model of the same id and analyses the
     * interval. Both maps must be non-null; a drive missing from the previous map is handed to
     * canSubtract as null.
     */
    @Nonnull
    private static Map<String, AnalysedDiskStatistics> convertModelDiskStatsToAnalyzed(
            @Nonnull Map<String, DiskIOStats> currentModelDiskStats, @Nonnull Map<String, DiskIOStats> previousModelDiskStats) {
        Map<String, AnalysedDiskStatistics> retMap = Maps.newHashMapWithExpectedSize(currentModelDiskStats.size());

        for (Entry<String, DiskIOStats> statsEntry : currentModelDiskStats.entrySet()) {
            String diskId = statsEntry.getKey();
            DiskIOStats diskStats = statsEntry.getValue();
            DiskIOStats prev = previousModelDiskStats.get(diskId);

            Date prevTime;
            DiskIOStats diskStatsToUse;
            // When subtraction is not allowed the totals since the last reset are used, and the
            // interval starts at that reset.
            if (!diskStats.canSubtract(prev)) {
                prevTime = diskStats.getLastResetTime();
                diskStatsToUse = diskStats;
            } else {
                prevTime = prev.getObservedTime();
                diskStatsToUse = StatsUtil.subtract(diskStats, prev);
            }
            // TimeUnit.toSeconds truncates to whole seconds, so 65,500 ms becomes 65; an interval
            // under one second becomes 0 and leaves the disk's rates unset.
            double secondsToUse = TimeUnit.MILLISECONDS.toSeconds(diskStats.getObservedTime().getTime() - prevTime.getTime());
            AnalysedDiskStatistics analysedDiskStatistics = analyseDiskStats(diskStatsToUse, diskId, secondsToUse);
            retMap.put(diskId, analysedDiskStatistics);
        }
        return retMap;
    }

    /**
     * Turns one drive's interval counts into response times, deviations, average sizes, queue
     * depth, random shares and rates, each guarded by a positive denominator.
     */
    private static AnalysedDiskStatistics analyseDiskStats(DiskIOStats diskStats, String diskId, double observationSeconds) {
        AnalysedDiskStatistics analysis = new AnalysedDiskStatistics();
        double readMB = diskStats.getReadBytes() / MB;
        double writeMB = diskStats.getWriteBytes() / MB;
        // Converts the megabyte sum back to bytes for the random-bytes percentage.
        double combinedBytes = (readMB + writeMB) * MB;
        double totalReadTimeMs = diskStats.getReadTimeTotal() / MS;
        double totalWriteTimeMs = diskStats.getWriteTimeTotal() / MS;
        double readOps = diskStats.getReadOps();
        double writeOps = diskStats.getWriteOps();
        double combinedOps = readOps + writeOps;
        analysis.setDiskId(diskId);
        analysis.setObservedTime(diskStats.getObservedTime());
        analysis.setReadOps(readOps);
        analysis.setWriteOps(writeOps);
        analysis.setReadTimeMax(diskStats.getReadTimeMax());
        analysis.setWriteTimeMax(diskStats.getWriteTimeMax());
        analysis.setQueueDepthMax(diskStats.getQueueDepthMax());

        if (combinedOps > 0) {
            if (readOps > 0) {
                double readResponseTime = totalReadTimeMs / readOps;
                analysis.setReadResponseTime(readResponseTime);
                analysis.setAverageReadOpSize(diskStats.getReadBytes() / readOps);
                analysis.setReadResponseTimeStdDev(getStandardDeviation(diskStats.getReadTimeTotalSq() / MS_SQ, readOps, readResponseTime));
            }
            if (writeOps > 0) {
                double writeResponseTime = totalWriteTimeMs / writeOps;
                analysis.setWriteResponseTime(writeResponseTime);
                analysis.setAverageWriteOpSize(diskStats.getWriteBytes() / writeOps);
                analysis.setWriteResponseTimeStdDev(getStandardDeviation(diskStats.getWriteTimeTotalSq() / MS_SQ, writeOps, writeResponseTime));
            }
            double combinedTimeTotalSq = diskStats.getWriteTimeTotalSq() + diskStats.getReadTimeTotalSq();
            double combinedResponseTime = (totalReadTimeMs + totalWriteTimeMs) / combinedOps;
            analysis.setCombinedResponseTime(combinedResponseTime);
            // Average queue depth is the accumulated queue depth total per read or write
            // operation.
            analysis.setAverageQueueDepth(diskStats.getQueueDepthTotal() / combinedOps);
            analysis.setRandomIosPercent(diskStats.getRandomIosTotal() / combinedOps * 100);
            analysis.setRandomBytesPercent(diskStats.getRandomBytesTotal() / combinedBytes * 100);
            analysis.setCombinedResponseTimeStdDev(getStandardDeviation(combinedTimeTotalSq / MS_SQ, combinedOps, combinedResponseTime));
        }
        // Rates are only written for a positive interval in whole seconds.
        if (observationSeconds > 0) {
            analysis.setReadIOps(readOps / observationSeconds);
            analysis.setWriteIOps(diskStats.getWriteOps() / observationSeconds);
            analysis.setCombinedIOps(combinedOps / observationSeconds);
            analysis.setOtherIOps(diskStats.getOtherOps() / observationSeconds);
            analysis.setReadThroughput(readMB / observationSeconds);
            analysis.setWriteThroughput(writeMB / observationSeconds);
            analysis.setCombinedThroughput((readMB + writeMB) / observationSeconds);
        }
        return analysis;
    }

    /**
     * Interval difference of two drive snapshots. The copy constructor first carries the newer
     * snapshot's identity, location and times; the setters then overwrite the counters with
     * differences while the maxima stay as in the newer snapshot.
     */
    private static DiskIOStats subtract(DiskIOStats entity, DiskIOStats compareTo) {
        DiskIOStats returnable = new DiskIOStats(entity);
        // Idle time is subtracted here, so the drive result holds idle time for the interval only.
        returnable.setIdleTime(entity.getIdleTime() - compareTo.getIdleTime());
        returnable.setOtherOps(entity.getOtherOps() - compareTo.getOtherOps());
        returnable.setOtherTimeTotal(entity.getOtherTimeTotal() - compareTo.getOtherTimeTotal());
        returnable.setReadBytes(entity.getReadBytes() - compareTo.getReadBytes());
        returnable.setReadOps(entity.getReadOps() - compareTo.getReadOps());
        returnable.setReadTimeMax(entity.getReadTimeMax());
        returnable.setReadTimeTotal(entity.getReadTimeTotal() - compareTo.getReadTimeTotal());
        returnable.setRecoveredErrors(entity.getRecoveredErrors() - compareTo.getRecoveredErrors());
        returnable.setRetriedIos(entity.getRetriedIos() - compareTo.getRetriedIos());
        returnable.setTimeouts(entity.getTimeouts() - compareTo.getTimeouts());
        returnable.setUnrecoveredErrors(entity.getUnrecoveredErrors() - compareTo.getUnrecoveredErrors());
        returnable.setWriteBytes(entity.getWriteBytes() - compareTo.getWriteBytes());
        returnable.setWriteOps(entity.getWriteOps() - compareTo.getWriteOps());
        returnable.setWriteTimeMax(entity.getWriteTimeMax());
        returnable.setWriteTimeTotal(entity.getWriteTimeTotal() - compareTo.getWriteTimeTotal());
        returnable.setOtherTimeTotalSq(entity.getOtherTimeTotalSq() - compareTo.getOtherTimeTotalSq());
        returnable.setReadTimeTotalSq(entity.getReadTimeTotalSq() - compareTo.getReadTimeTotalSq());
        returnable.setWriteTimeTotalSq(entity.getWriteTimeTotalSq() - compareTo.getWriteTimeTotalSq());
        returnable.setQueueDepthTotal(entity.getQueueDepthTotal() - compareTo.getQueueDepthTotal());
        returnable.setQueueDepthMax(entity.getQueueDepthMax());
        returnable.setRandomIosTotal(entity.getRandomIosTotal() - compareTo.getRandomIosTotal());
        returnable.setRandomBytesTotal(entity.getRandomBytesTotal() - compareTo.getRandomBytesTotal());
        // LBA counters are cumulative as well and are reduced to the interval's change.
        returnable.setCumulativeLBA(entity.getCumulativeLBA() - compareTo.getCumulativeLBA());
        returnable.setCumulativeDeltaLBA(entity.getCumulativeDeltaLBA() - compareTo.getCumulativeDeltaLBA());
        return returnable;
    }

    /**
     * Builds analysed controller statistics from current and previous controller snapshots, then
     * overlays response-time and hit figures taken from the statistics already derived from that
     * controller's volumes. A null current map gives an empty map.
     */
    private static Map<String, AnalysedControllerStatistics> convertModelControllerStatsToAnalyzed(Map<String, ControllerStats> currentModelControllerStats,
            Map<String, ControllerStats> previousControllerStats, Map<String, AnalysedControllerStatistics> analysedStatsMapFromVolumes) {
        Map<String, AnalysedControllerStatistics> retMap = new HashMap<>();

        if (currentModelControllerStats == null) {
            return retMap;
        }

        for (Entry<String, ControllerStats> statsEntry : currentModelControllerStats.entrySet()) {
            String controllerId = statsEntry.getKey();
            ControllerStats controllerStats = statsEntry.getValue();
            ControllerStats prev = previousControllerStats == null
                    ? null
                    : previousControllerStats.get(controllerId);

            Date prevTime;
            ControllerStats controllerStatsToUse;

            // A missing previous snapshot or one that cannot be subtracted means the totals since
            // the controller's last reset are analysed instead.
            if (!controllerStats.canSubtract(prev) || prev == null) {
                prevTime = controllerStats.getLastResetTime();
                controllerStatsToUse = controllerStats;
            } else {
                prevTime = prev.getObservedTime();
                controllerStatsToUse = StatsUtil.subtract(controllerStats, prev);
            }
            // The interval is truncated to whole seconds, as for disks.
            double secondsToUse = TimeUnit.MILLISECONDS.toSeconds(controllerStats.getObservedTime().getTime() - prevTime.getTime());
            AnalysedControllerStatistics analysedControllerStatistics = analyzeControllerStats(controllerStatsToUse, secondsToUse);
            // The controller fields set in translateSymToModel hold no time totals, so response
            // times, their deviations and physical and other IOPS are taken from the
            // volume-derived map; with no entry for the controller those fields keep their
            // defaults.
            AnalysedControllerStatistics aggregatedStats = analysedStatsMapFromVolumes.get(controllerId);
            if (aggregatedStats != null) {
                analysedControllerStatistics.setReadResponseTime(aggregatedStats.getReadResponseTime());
                analysedControllerStatistics.setWriteResponseTime(aggregatedStats.getWriteResponseTime());
                analysedControllerStatistics.setCombinedResponseTime(aggregatedStats.getCombinedResponseTime());
                analysedControllerStatistics.setReadResponseTimeStdDev(aggregatedStats.getReadResponseTimeStdDev());
                analysedControllerStatistics.setWriteResponseTimeStdDev(aggregatedStats.getWriteResponseTimeStdDev());
                analysedControllerStatistics.setCombinedResponseTimeStdDev(aggregatedStats.getCombinedResponseTimeStdDev());
                analysedControllerStatistics.setReadPhysicalIOps(aggregatedStats.getReadPhysicalIOps());
                analysedControllerStatistics.setWritePhysicalIOps(aggregatedStats.getWritePhysicalIOps());
                analysedControllerStatistics.setOtherIOps(aggregatedStats.getOtherIOps());
                analysedControllerStatistics.setReadHitResponseTime(aggregatedStats.getReadHitResponseTime());
                analysedControllerStatistics.setWriteHitResponseTime(aggregatedStats.getWriteHitResponseTime());
                analysedControllerStatistics.setCombinedHitResponseTime(aggregatedStats.getCombinedHitResponseTime());
                analysedControllerStatistics.setReadHitResponseTimeStdDev(aggregatedStats.getReadHitResponseTimeStdDev());
                analysedControllerStatistics.setWriteHitResponseTimeStdDev(aggregatedStats.getWriteHitResponseTimeStdDev());
                analysedControllerStatistics.setCombinedHitResponseTimeStdDev(aggregatedStats.getCombinedHitResponseTimeStdDev());
            }
            retMap.put(controllerId, analysedControllerStatistics);
        }
        return retMap;
    }

    /**
     * Interval difference of two controller snapshots. Counters are subtracted, the two capacity
     * figures and identity come from the newer snapshot, and CPU statistics are differenced core
     * by core into new objects, leaving both inputs unchanged.
     */
    static ControllerStats subtract(ControllerStats entity, ControllerStats compareTo) {
        ControllerStats returnable = new ControllerStats();

        returnable.setArrayId(entity.getArrayId());
        returnable.setArrayWwn(entity.getArrayWwn());
        returnable.setSourceController(entity.getSourceController());
        returnable.setMaxPossibleBpsUnderCurrentLoad(entity.getMaxPossibleBpsUnderCurrentLoad());
        returnable.setMaxPossibleIopsUnderCurrentLoad(entity.getMaxPossibleIopsUnderCurrentLoad());
        returnable.setTotalBytesServiced(entity.getTotalBytesServiced() - compareTo.getTotalBytesServiced());
        returnable.setCacheHitsBytesTotal(entity.getCacheHitsBytesTotal() - compareTo.getCacheHitsBytesTotal());
        returnable.setCacheHitsIopsTotal(entity.getCacheHitsIopsTotal() - compareTo.getCacheHitsIopsTotal());
        returnable.setDdpBytesTransferred(entity.getDdpBytesTransferred() - compareTo.getDdpBytesTransferred());
        returnable.setFullStripeWritesBytes(entity.getFullStripeWritesBytes() - compareTo.getFullStripeWritesBytes());
        returnable.setMirrorBytesTotal(entity.getMirrorBytesTotal() - compareTo.getMirrorBytesTotal());
        returnable.setMirrorIopsTotal(entity.getMirrorIopsTotal() - compareTo.getMirrorIopsTotal());
        returnable.setRaid0BytesTransferred(entity.getRaid0BytesTransferred() - compareTo.getRaid0BytesTransferred());
        returnable.setRaid1BytesTransferred(entity.getRaid1BytesTransferred() - compareTo.getRaid1BytesTransferred());
        returnable.setRaid5BytesTransferred(entity.getRaid5BytesTransferred() - compareTo.getRaid5BytesTransferred());
        returnable.setRaid6BytesTransferred(entity.getRaid6BytesTransferred() - compareTo.getRaid6BytesTransferred());
        returnable.setRandomBytesTotal(entity.getRandomBytesTotal() - compareTo.getRandomBytesTotal());
        returnable.setRandomIosTotal(entity.getRandomIosTotal() - compareTo.getRandomIosTotal());
        returnable.setReadBytesTotal(entity.getReadBytesTotal() - compareTo.getReadBytesTotal());
        returnable.setReadIopsTotal(entity.getReadIopsTotal() - compareTo.getReadIopsTotal());
        returnable.setTotalBytesServiced(entity.getTotalBytesServiced() - compareTo.getTotalBytesServiced());
        returnable.setTotalIopsServiced(entity.getTotalIopsServiced() - compareTo.getTotalIopsServiced());
        returnable.setWriteBytesTotal(entity.getWriteBytesTotal() - compareTo.getWriteBytesTotal());
        returnable.setWriteIopsTotal(entity.getWriteIopsTotal() - compareTo.getWriteIopsTotal());
        CpuUtilizationStats[] entityCpuStats = entity.getCpuUtilizationStats();
        CpuUtilizationStats[] compareCpuStats = compareTo.getCpuUtilizationStats();
        // The result has one CPU entry per core of the newer snapshot.
        CpuUtilizationStats[] resolvedCpuStats = new CpuUtilizationStats[entityCpuStats.length];
        for (int i = 0; i < entityCpuStats.length; i++) {
            CpuUtilizationStats stat = entityCpuStats[i];
            CpuUtilizationStats resolvedStat = new CpuUtilizationStats();
            int ssqUtilization;
            int cpuUtilization;
            int maxCpu = stat.getMaxCpuUtilization();
            // Differences are clamped at zero: sums of 500 and 300 give 200, while 300 and 500
            // give 0 instead of a negative value.
            if (compareCpuStats.length > i) {
                ssqUtilization = Math.max(0, stat.getSsqCpuUtilization() - compareCpuStats[i].getSsqCpuUtilization());
                cpuUtilization = Math.max(0, stat.getSumCpuUtilization() - compareCpuStats[i].getSumCpuUtilization());
            } else {
                ssqUtilization = stat.getSsqCpuUtilization();
                cpuUtilization = stat.getSumCpuUtilization();
            }
            // The per-core maximum is taken from the newer snapshot, as a difference of maxima
            // would mean nothing.
            resolvedStat.setMaxCpuUtilization(maxCpu);
            resolvedStat.setSsqCpuUtilization(ssqUtilization);
            resolvedStat.setSumCpuUtilization(cpuUtilization);
            resolvedCpuStats[i] = resolvedStat;
        }
        returnable.setCpuUtilizationStats(resolvedCpuStats);
        returnable.setLastResetTime(entity.getLastResetTime());
        returnable.setObservedTime(entity.getObservedTime());
        returnable.setControllerId(entity.getControllerId());
        return returnable;
    }

    /**
     * Adds two controller snapshots into a new one for system totals. Counters are summed, the
     * reset time is the later of the two, the observation time, identity and both capacity figures
     * come from the first argument, and CPU statistics are combined core by core.
     */
    static ControllerStats add(ControllerStats entity, ControllerStats compareTo) {
        ControllerStats returnable = new ControllerStats();

        returnable.setArrayWwn(entity.getArrayWwn());
        returnable.setArrayId(entity.getArrayId());
        returnable.setSourceController(entity.getSourceController());

        // Taking the later reset keeps the total from claiming a span longer than the more
        // recently reset controller covered.
        Date lastResetTime = new Date(Math.max(entity.getLastResetTimeInMS(), compareTo.getLastResetTimeInMS()));
        returnable.setLastResetTime(lastResetTime);
        returnable.setObservedTime(entity.getObservedTime());
        returnable.setControllerId(entity.getControllerId());
        returnable.setMaxPossibleBpsUnderCurrentLoad(entity.getMaxPossibleBpsUnderCurrentLoad());
        returnable.setMaxPossibleIopsUnderCurrentLoad(entity.getMaxPossibleIopsUnderCurrentLoad());
        returnable.setTotalBytesServiced(entity.getTotalBytesServiced() + compareTo.getTotalBytesServiced());
        returnable.setCacheHitsBytesTotal(entity.getCacheHitsBytesTotal() + compareTo.getCacheHitsBytesTotal());
        returnable.setCacheHitsIopsTotal(entity.getCacheHitsIopsTotal() + compareTo.getCacheHitsIopsTotal());
        returnable.setDdpBytesTransferred(entity.getDdpBytesTransferred() + compareTo.getDdpBytesTransferred());
        returnable.setFullStripeWritesBytes(entity.getFullStripeWritesBytes() + compareTo.getFullStripeWritesBytes());
        returnable.setMirrorBytesTotal(entity.getMirrorBytesTotal() + compareTo.getMirrorBytesTotal());
        returnable.setMirrorIopsTotal(entity.getMirrorIopsTotal() + compareTo.getMirrorIopsTotal());
        returnable.setRaid0BytesTransferred(entity.getRaid0BytesTransferred() + compareTo.getRaid0BytesTransferred());
        returnable.setRaid1BytesTransferred(entity.getRaid1BytesTransferred() + compareTo.getRaid1BytesTransferred());
        returnable.setRaid5BytesTransferred(entity.getRaid5BytesTransferred() + compareTo.getRaid5BytesTransferred());
        returnable.setRaid6BytesTransferred(entity.getRaid6BytesTransferred() + compareTo.getRaid6BytesTransferred());
        returnable.setRandomBytesTotal(entity.getRandomBytesTotal() + compareTo.getRandomBytesTotal());
        returnable.setRandomIosTotal(entity.getRandomIosTotal() + compareTo.getRandomIosTotal());
        returnable.setReadBytesTotal(entity.getReadBytesTotal() + compareTo.getReadBytesTotal());
        returnable.setReadIopsTotal(entity.getReadIopsTotal() + compareTo.getReadIopsTotal());
        returnable.setTotalBytesServiced(entity.getTotalBytesServiced() + compareTo.getTotalBytesServiced());
        returnable.setTotalIopsServiced(entity.getTotalIopsServiced() + compareTo.getTotalIopsServiced());
        returnable.setWriteBytesTotal(entity.getWriteBytesTotal() + compareTo.getWriteBytesTotal());
        returnable.setWriteIopsTotal(entity.getWriteIopsTotal() + compareTo.getWriteIopsTotal());

        CpuUtilizationStats[] entityCpuStats = entity.getCpuUtilizationStats();
        CpuUtilizationStats[] compareCpuStats = compareTo.getCpuUtilizationStats();
        // The result has the first argument's core count; cores present only in the second
        // argument are not included.
        CpuUtilizationStats[] resolvedCpuStats = new CpuUtilizationStats[entityCpuStats.length];
        for (int i = 0; i < entityCpuStats.length; i++) {
            CpuUtilizationStats stat = entityCpuStats[i];
            int cpuUtilization = stat.getSumCpuUtilization();
            int ssqUtilization = stat.getSsqCpuUtilization();
            int maxCpu = stat.getMaxCpuUtilization();
            CpuUtilizationStats resolvedStat = new CpuUtilizationStats();
            // Matching cores add their sums and sums of squares and keep the larger maximum:
            // maxima of 80 and 65 give 80.
            if (compareCpuStats.length > i) {
                cpuUtilization += compareCpuStats[i].getSumCpuUtilization();
                ssqUtilization += compareCpuStats[i].getSsqCpuUtilization();
                maxCpu = Math.max(maxCpu, compareCpuStats[i].getMaxCpuUtilization());
            }
            resolvedStat.setMaxCpuUtilization(maxCpu);
            resolvedStat.setSsqCpuUtilization(ssqUtilization);
            resolvedStat.setSumCpuUtilization(cpuUtilization);
            resolvedCpuStats[i] = resolvedStat;
        }
        returnable.setCpuUtilizationStats(resolvedCpuStats);

        return returnable;
    }

    /**
     * Pairs each current interface model with the previous one of the same id and analyses the
     * interval. A null current map gives an empty map; a null previous map analyses each interface
     * since its last reset.
     */
    @Nonnull
    private static Map<String, AnalyzedInterfaceStatistics> convertModelInterfaceStatsToAnalyzed(
        Map<String, InterfaceStats> currentModelIoInterfaceStats, Map<String, InterfaceStats> previousModelIoInterfaceStats) {
        Map<String, AnalyzedInterfaceStatistics> retMap = new HashMap<>();
        if (currentModelIoInterfaceStats == null) {
            return retMap;
        }

        for (Iterator<Entry<String, InterfaceStats>> interfaceStatsIter = currentModelIoInterfaceStats.entrySet()
            .iterator(); interfaceStatsIter.hasNext();) {
            Entry<String, InterfaceStats> statsEntry = interfaceStatsIter.next();
            String interfaceId = statsEntry.getKey();
            InterfaceStats interfaceStats = statsEntry.getValue();
            InterfaceStats prev = previousModelIoInterfaceStats == null ? null : previousModelIoInterfaceStats.get(interfaceId);

            Date prevTime;
            InterfaceStats interfaceStatsToUse;
            // Without a usable previous snapshot the interval runs from the interface's last
            // reset.
            if (interfaceStats.canSubtract(prev) == false) {
                prevTime = interfaceStats.getLastResetTime();
                interfaceStatsToUse = interfaceStats;
            } else {
                prevTime = prev.getObservedTime();
                interfaceStatsToUse = subtract(interfaceStats, prev);
            }
            // The interval is converted to seconds keeping the fraction, unlike the disk and
            // controller paths, which truncate.
            double secondsToUse = interfaceStats.getObservedTime().getTime() - prevTime.getTime();
            secondsToUse /= MS;
            AnalyzedInterfaceStatistics analysedInterfaceStatistics = analyzeInterfaceStats(interfaceStatsToUse, secondsToUse);
            retMap.put(interfaceId, analysedInterfaceStatistics);
        }

        return retMap;
    }

    /**
     * Shape of a conversion from a device and two raw snapshots, current then previous, to
     * analysed results keyed by object id. The public convertRaw…ToAnalyzed methods taking a
     * device and two raw maps or two records fit it with U set to that map or record type.
     */
    @FunctionalInterface
    public interface StatisticsConversion<T extends AnalysedStatistics, U> {
        Map<String, T> apply(StorageDevice device, @Nonnull U currentRawStats, @Nonnull U previousRawStats);
    }

    /**
     * Converts a controller record and stamps the record's source controller on each model; null
     * inputs give null.
     */
    @Nullable
    public static Map<String, ControllerStats> convertRawControllerStatsToModel(StorageDevice device,
        HxStatsRecord rawControllerHxStats) {

        if (device == null || rawControllerHxStats == null) {
            return null;
        }

        Map<String, ControllerStats> controllerStatsMap = convertRawControllerStatsToModel(device, rawControllerHxStats.getRawStats());
        if (controllerStatsMap != null) {
            for (ControllerStats stats : controllerStatsMap.values()) {
                stats.setSourceController(rawControllerHxStats.getSourceController());
            }
        }

        return controllerStatsMap;
    }

    /**
     * Builds one ControllerStats per controller counter group found in bundles whose key is a
     * known controller. A TreeMap keeps the result sorted by controller ref, which fixes the order
     * in which convertRawControllerStatsToSystem adds controllers.
     */
    public static Map<String, ControllerStats> convertRawControllerStatsToModel(StorageDevice device,
        Map<String, CumulativeStatisticsBundle> rawControllerStats) {

        if (device == null || rawControllerStats == null) {
            return null;
        }

        Map<String, ControllerStats> controllerStatsMap = new TreeMap<>();
        Map<String, Controller> controllerMap = getMapOfControllers(device);
        String arrayId = device.getId() == null ? "" : device.getId();
        String arrayWWN = device.getGraph().getSa().getSafeId().getWorldWideName();
        for (Iterator<Entry<String, CumulativeStatisticsBundle>> statsIter = rawControllerStats.entrySet().iterator(); statsIter.hasNext();) {
            Entry<String, CumulativeStatisticsBundle> statsEntry = statsIter.next();
            String id = statsEntry.getKey();
            Controller controller = controllerMap.get(id);

            if (controller == null) {
                continue;
            }

            CumulativeStatisticsBundle cumulativeStatisticsBundle = statsEntry.getValue();
            CounterGroup[] counterGroups = cumulativeStatisticsBundle.getCounterGroup();
            ControllerCounterGroup[] controllerCounterGroups = new ControllerCounterGroup[cumulativeStatisticsBundle.getCounterGroup().length];
            for (int i = 0; i < controllerCounterGroups.length; i++) {
                controllerCounterGroups[i] = counterGroups[i].getControllerCounterGroup();
            }

            // Each counter group becomes its own model keyed by the group's controller ref rather
            // than the bundle key; a later group with the same ref replaces the earlier one.
            for (ControllerCounterGroup group : controllerCounterGroups) {
                ControllerStats controllerStats = translateSymToModel(group);
                controllerStats.setControllerId(group.getControllerRef());
                controllerStats.setArrayId(arrayId);
                controllerStats.setArrayWwn(arrayWWN);
                Date observedTime = convertArrayTimeStampToDate(cumulativeStatisticsBundle.getObservationTime());
                controllerStats.setObservedTime(observedTime);
                controllerStatsMap.put(group.getControllerRef(), controllerStats);
            }
        }
        return controllerStatsMap;
    }

    /**
     * Sums every known controller's counters into one system snapshot, records each controller's
     * CPU statistics, and stores an MD5 hash of the sorted controller ids so a change in the set
     * of controllers changes the hash. Returns null for a null device, null map or empty map.
     */
    @SuppressFBWarnings(value = "DM_DEFAULT_ENCODING, RISKY_CRYPTO", justification = "Intentional:devuser")
    public static StorageSystemStats convertRawControllerStatsToSystem(StorageDevice device,
        Map<String, CumulativeStatisticsBundle> rawControllerStats) {

        if (device == null || rawControllerStats == null || rawControllerStats.size() < 1) {
            return null;
        }

        StorageSystemStats systemStats = new StorageSystemStats();

        Map<String, ControllerStats> convertedControllerStats = convertRawControllerStatsToModel(device, rawControllerStats);
        Iterator<Entry<String, ControllerStats>> statsIter = convertedControllerStats.entrySet().iterator();
        ControllerStats totalStats = null;
        // Sized to the number of converted controllers, which may be fewer than the raw bundles
        // when some keys are not controllers.
        StorageSystemControllerStats[] controllerStats = new StorageSystemControllerStats[convertedControllerStats.size()];

        int index = 0;
        // A TreeSet sorts the ids, so the hash depends only on which controllers are present, not
        // on iteration order.
        TreeSet<String> memberIds = new TreeSet<String>();
        while (statsIter.hasNext()) {
            Entry<String, ControllerStats> statsEntry = statsIter.next();
            ControllerStats stats = statsEntry.getValue();
            String id = stats.getControllerId();
            controllerStats[index] = new StorageSystemControllerStats();
            controllerStats[index].setControllerId(id);
            controllerStats[index].setCpuUtilizationStats(stats.getCpuUtilizationStats());
            memberIds.add(id);

            if (totalStats == null) {
                // The first controller's model becomes the running total; add returns a new object
                // each time, so that model itself is not changed.
                totalStats = stats;
            } else {
                totalStats = add(totalStats, stats);
            }
            index++;
        }

        // When no bundle matched a controller, the system stats get only the array identity and
        // the hash of an empty id set.
        if (totalStats != null) {
            systemStats.setCacheHitsBytesTotal(totalStats.getCacheHitsBytesTotal());
            systemStats.setCacheHitsIopsTotal(totalStats.getCacheHitsIopsTotal());
            systemStats.setDdpBytesTransferred(totalStats.getDdpBytesTransferred());
            systemStats.setFullStripeWritesBytes(totalStats.getFullStripeWritesBytes());
            // The capacity figures come from the first controller in sorted order, since add
            // copies them from its first argument.
            systemStats.setMaxPossibleBpsUnderCurrentLoad(totalStats.getMaxPossibleBpsUnderCurrentLoad());
            systemStats.setMaxPossibleIopsUnderCurrentLoad(totalStats.getMaxPossibleIopsUnderCurrentLoad());
            systemStats.setMirrorBytesTotal(totalStats.getMirrorBytesTotal());
            systemStats.setMirrorIopsTotal(totalStats.getMirrorIopsTotal());
            systemStats.setRaid0BytesTransferred(totalStats.getRaid0BytesTransferred());
            systemStats.setRaid1BytesTransferred(totalStats.getRaid1BytesTransferred());
            systemStats.setRaid5BytesTransferred(totalStats.getRaid5BytesTransferred());
            systemStats.setRaid6BytesTransferred(totalStats.getRaid6BytesTransferred());
            systemStats.setRandomBytesTotal(totalStats.getRandomBytesTotal());
            systemStats.setRandomIosTotal(totalStats.getRandomIosTotal());
            systemStats.setReadBytesTotal(totalStats.getReadBytesTotal());
            systemStats.setReadIopsTotal(totalStats.getReadIopsTotal());
            systemStats.setTotalBytesServiced(totalStats.getTotalBytesServiced());
            systemStats.setTotalIopsServiced(totalStats.getTotalIopsServiced());
            systemStats.setWriteBytesTotal(totalStats.getWriteBytesTotal());
            systemStats.setWriteIopsTotal(totalStats.getWriteIopsTotal());
            systemStats.setLastResetTime(totalStats.getLastResetTime());
            systemStats.setObservedTime(totalStats.getObservedTime());
            systemStats.setControllerStats(controllerStats);
        }

        String arrayId = device.getId() == null ? "" : device.getId();
        String arrayWWN = device.getGraph().getSa().getSafeId().getWorldWideName();
        systemStats.setArrayId(arrayId);
        systemStats.setArrayWwn(arrayWWN);
        try {
            // The digest is fed each id in sorted order; two calls with the same controller ids
            // produce the same hex string.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (String memberId : memberIds) {
                try {
                    digest.update(memberId.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    LOG.error("Unable to get member id bytes!", e);
                    digest.update(memberId.getBytes());
                }
            }
            // The 16-byte digest is stored as a hex string.
            systemStats.setMemberIdsHash(ByteUtils.getHexString(digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            // Without an MD5 implementation the hash is left unset but the rest of the system
            // stats are still returned.
            LOG.error("Unable to generate MD5 checksum!", e);
        }
        return systemStats;
    }

    /**
     * Converts an interface record and stamps its source controller on every model; null inputs
     * give null.
     */
    public static Map<String, InterfaceStats> convertRawInterfaceStatsToModel(StorageDevice device, HxStatsRecord rawInterfaceHxStats) {
        if (device == null || rawInterfaceHxStats == null) {
            return null;
        }

        Map<String, InterfaceStats> interfaceStatsMap = convertRawInterfaceStatsToModel(device, rawInterfaceHxStats.getRawStats());
        if (interfaceStatsMap != null) {
            for (InterfaceStats stats : interfaceStatsMap.values()) {
                stats.setSourceController(rawInterfaceHxStats.getSourceController());
            }
        }

        return interfaceStatsMap;
    }

    /**
     * Builds one InterfaceStats per raw bundle, keyed by the bundle key. No graph lookup is made,
     * so every entry is kept, unlike the volume, drive and controller converters.
     */
    public static Map<String, InterfaceStats> convertRawInterfaceStatsToModel(StorageDevice device,
        Map<String, CumulativeStatisticsBundle> rawIoInterfaceStats) {

        if (device == null || rawIoInterfaceStats == null) {
            return null;
        }

        Map<String, InterfaceStats> ioInterfaceStatsMap = new HashMap<>();
        String arrayId = device.getId() == null ? "" : device.getId();
        String arrayWWN = device.getGraph().getSa().getSafeId().getWorldWideName();

        for (Iterator<Entry<String, CumulativeStatisticsBundle>> statsIter = rawIoInterfaceStats.entrySet()
            .iterator(); statsIter.hasNext();) {
            Entry<String, CumulativeStatisticsBundle> statsEntry = statsIter.next();
            String id = statsEntry.getKey();
            CumulativeStatisticsBundle cumulativeStatisticsBundle = statsEntry.getValue();
            CounterGroup[] counterGroups = cumulativeStatisticsBundle.getCounterGroup();
            // One interface counter group per counter group in the bundle; translateSymToModel
            // combines them.
            InterfaceCounterGroup[] interfaceCounterGroup = new InterfaceCounterGroup[cumulativeStatisticsBundle.getCounterGroup().length];
            for (int i = 0; i < interfaceCounterGroup.length; i++) {
                interfaceCounterGroup[i] = counterGroups[i].getInterfaceCounterGroup();
            }

            InterfaceStats ioInterfaceStats = translateSymToModel(id, interfaceCounterGroup);
            Date observedTime = convertArrayTimeStampToDate(cumulativeStatisticsBundle.getObservationTime());
            ioInterfaceStats.setObservedTime(observedTime);
            ioInterfaceStats.setArrayId(arrayId);
            ioInterfaceStats.setArrayWwn(arrayWWN);

            ioInterfaceStatsMap.put(id, ioInterfaceStats);
        }
        return ioInterfaceStatsMap;
    }

    /**
     * Folds analysed volume results into an aggregate: rates, counts and throughputs are summed
     * across volumes, standard deviations go to the aggregate's accumulate methods, and response
     * times and op sizes are averaged over only the volumes that had a positive response time. The
     * observed time ends as the last volume's in iteration order.
     */
    public static void calcAggregateVolumeStats(AnalyzedAggregateStatistics statistics, Collection<AnalysedVolumeStatistics> listOVols) {
        int readCounts = 0;
        int writeCounts = 0;
        int combinedCounts = 0;

        for (AnalysedVolumeStatistics v : listOVols) {
            statistics.setObservedTime(v.getObservedTime());

            // These are aggregated across all volumes.
            double d = statistics.getReadPhysicalIOps() + v.getReadPhysicalIOps();
            statistics.setReadPhysicalIOps(d);
            d = statistics.getWritePhysicalIOps() + v.getWritePhysicalIOps();
            statistics.setWritePhysicalIOps(d);
            d = statistics.getCombinedIOps() + v.getCombinedIOps();
            statistics.setCombinedIOps(d);
            d = statistics.getOtherIOps() + v.getOtherIOps();
            statistics.setOtherIOps(d);
            d = statistics.getReadIOps() + v.getReadIOps();
            statistics.setReadIOps(d);
            d = statistics.getWriteIOps() + v.getWriteIOps();
            statistics.setWriteIOps(d);
            d = statistics.getReadOps() + v.getReadOps();
            statistics.setReadOps(d);
            d = statistics.getWriteOps() + v.getWriteOps();
            statistics.setWriteOps(d);
            d = statistics.getReadThroughput() + v.getReadThroughput();
            statistics.setReadThroughput(d);
            d = statistics.getWriteThroughput() + v.getWriteThroughput();
            statistics.setWriteThroughput(d);
            statistics.accumulateReadResponseTimeStdDev(v.getReadResponseTimeStdDev());
            statistics.accumulateWriteResponseTimeStdDev(v.getWriteResponseTimeStdDev());
            statistics.accumulateCombinedResponseTimeStdDev(v.getCombinedResponseTimeStdDev());

            // These are averged across the volumes, so need to keep track of the count they came from.
            double readResponseTime = v.getReadResponseTime();
            if (readResponseTime > 0.0) {
                d = statistics.getReadResponseTime() + readResponseTime;
                statistics.setReadResponseTime(d);
                d = statistics.getAverageReadOpSize() + v.getAverageReadOpSize();
                statistics.setAverageReadOpSize(d);
                readCounts++;
            }

            double writeResponseTime = v.getWriteResponseTime();
            if (writeResponseTime > 0.0) {
                d = statistics.getWriteResponseTime() + writeResponseTime;
                statistics.setWriteResponseTime(d);
                d = statistics.getAverageWriteOpSize() + v.getAverageWriteOpSize();
                statistics.setAverageWriteOpSize(d);
                writeCounts++;
            }

            d = statistics.getCombinedThroughput() + v.getCombinedThroughput();
            statistics.setCombinedThroughput(d);

            // A volume counts toward the combined average when it had either reads or writes with
            // a positive response time.
            if (writeResponseTime > 0.0 || readResponseTime > 0.0) {
                d = statistics.getCombinedResponseTime() + v.getCombinedResponseTime();
                statistics.setCombinedResponseTime(d);
                combinedCounts++;
            }
        }

        // Now average the IO specific fields.
        if (readCounts != 0) {
            double d = statistics.getReadResponseTime() / readCounts;
            statistics.setReadResponseTime(d);
            d = statistics.getAverageReadOpSize() / readCounts;
            statistics.setAverageReadOpSize(d);
        }

        if (writeCounts > 0) {
            double d = statistics.getWriteResponseTime() / writeCounts;
            statistics.setWriteResponseTime(d);
            d = statistics.getAverageWriteOpSize() / writeCounts;
            statistics.setAverageWriteOpSize(d);
        }

        if (combinedCounts > 0) {
            double d = statistics.getCombinedResponseTime() / combinedCounts;
            statistics.setCombinedResponseTime(d);
        }
    }

    /**
     * For each controller, analyses the volume snapshots seen through that controller against the
     * previous snapshots for the same controller, then folds the per-volume results into one
     * analysed controller entry. A null input map gives an empty map.
     */
    private static Map<String, AnalysedControllerStatistics> convertSortedModelVolumeStatsToAnalyzedControllerStats(
        Map<String, Map<String, VolumeIOStats>> controllerVolumeStats,
        @Nullable Map<String, Map<String, VolumeIOStats>> previousVolumeStatsMap,
        ObjectBundle bundle) {
        Map<String, AnalysedControllerStatistics> retMap = new HashMap<>();

        if (controllerVolumeStats == null) {
            return retMap;
        }

        for (Entry<String, Map<String, VolumeIOStats>> mapEntry : controllerVolumeStats.entrySet()) {
            AnalysedControllerStatistics controllerStats = new AnalysedControllerStatistics();
            String controllerRef = mapEntry.getKey();
            Map<String, VolumeIOStats> volumeStats = mapEntry.getValue();
            controllerStats.setControllerId(controllerRef);
            // A controller with no previous snapshot map has its volumes analysed since their last
            // reset.
            Map<String, VolumeIOStats> previousVolumeStats = previousVolumeStatsMap == null ? null : previousVolumeStatsMap.get(controllerRef);
            Map<String, AnalysedVolumeStatistics> analyzedVolumeData = convertModelVolumeStatsToAnalyzed(volumeStats, previousVolumeStats, bundle);
            calculateControllerStatisticsFromVolumes(controllerStats, analyzedVolumeData.values());
            retMap.put(controllerRef, controllerStats);
        }

        return retMap;
    }

    /**
     * Fills a controller's analysed statistics from its volumes: first the shared aggregation of
     * rates and response times, then cache-hit response times and deviations averaged over the
     * volumes that had hits.
     */
    private static void calculateControllerStatisticsFromVolumes(AnalysedControllerStatistics controllerStats,
        Collection<AnalysedVolumeStatistics> volumeStats) {
        // Now set some of the averaged out values.
        int reads = 0;
        int writes = 0;
        int combined = 0;

        calcAggregateVolumeStats(controllerStats, volumeStats);

        double totalReadHitResponseTime = 0.0;
        double totalReadHitResponseTimeStdev = 0.0;
        double totalWriteHitResponseTime = 0.0;
        double totalWriteHitResponseTimeStdev = 0.0;
        double totalCombinedHitResponseTime = 0.0;
        double totalCombinedHitResponseTimeStdev = 0.0;
        // Read and write hit counts decide the divisors, while the sums take every volume's value
        // with negatives clamped to zero.
        for (AnalysedVolumeStatistics volume : volumeStats) {
            if (volume.getReadHitOps() > 0) {
                reads++;
            }
            if (volume.getWriteHitOps() > 0) {
                writes++;
            }
            totalReadHitResponseTime += Math.max(0.0, volume.getReadHitResponseTime());
            totalWriteHitResponseTime += Math.max(0.0, volume.getWriteHitResponseTime());
            totalReadHitResponseTimeStdev += Math.max(0.0, volume.getReadHitResponseTimeStdDev());
            totalWriteHitResponseTimeStdev += Math.max(0.0, volume.getWriteHitResponseTimeStdDev());
            // The combined hit average counts only volumes with a positive combined hit response
            // time, and adds their values only.
            if (volume.getCombinedHitResponseTime() > 0) {
                combined++;
                totalCombinedHitResponseTime += Math.max(0.0, volume.getCombinedHitResponseTime());
                totalCombinedHitResponseTimeStdev += Math.max(0, volume.getCombinedHitResponseTimeStdDev());
            }
        }

        if (reads > 0) {
            controllerStats.setReadHitResponseTime(totalReadHitResponseTime / (double)reads);
            controllerStats.setReadHitResponseTimeStdDev(totalReadHitResponseTimeStdev / (double)reads);
        }
        if (writes > 0) {
            controllerStats.setWriteHitResponseTime(totalWriteHitResponseTime / (double)writes);
            controllerStats.setWriteHitResponseTimeStdDev(totalWriteHitResponseTimeStdev / (double)writes);
        }
        if (combined > 0) {
            controllerStats.setCombinedHitResponseTime(totalCombinedHitResponseTime / (double)combined);
            controllerStats.setCombinedHitResponseTimeStdDev(totalCombinedHitResponseTimeStdev / (double)combined);
        }
    }

    /**
     * Reads a 64-bit counter that the array treats as unsigned. A negative long is mapped to value
     * + 2^64 through Long.MAX_VALUE: for -1 the adjustment is about 2^63 + 1 and the result about
     * 1.8447e19, the unsigned value of all ones. Non-negative values pass through.
     */
    private static double promoteAlongThatIsReallyUnsignedToDouble(long orgValue) {
        double ret;
        if (orgValue < 0) {
            double max = Long.MAX_VALUE;
            double addjust = (max) + orgValue + 2;
            ret = max + addjust;
        } else {
            ret = orgValue;
        }

        return ret;
    }

    /**
     * Converts an array timestamp in seconds to a Date by multiplying by 1,000: 90 becomes 90,000
     * ms since the epoch.
     */
    public static Date convertArrayTimeStampToDate(long arrayTimeStamp) {
        return new Date(arrayTimeStamp * MS);
    }

    /**
     * Adds up a set of volume counter groups, one per counter group of a bundle, into one
     * VolumeIOStats. Every counter passes through the unsigned promotion before it is summed, and
     * the reset time is the latest base time among the groups. An empty array gives all-zero
     * counters and a reset time of Date(0).
     */
    private static VolumeIOStats translateSymToModel(VolumeCounterGroup[] volCounterGroup) {
        VolumeIOStats ret = new VolumeIOStats();
        long baseTime = 0;
        double idleTime = 0;
        double otherOps = 0;
        double otherTimeMax = 0;
        double otherTimeTotal = 0;
        double otherTimeTotalSq = 0;
        double readBytes = 0;
        double readOps = 0;
        double readTimeMax = 0;
        double readTimeTotal = 0;
        double readTimeTotalSq = 0;
        double writeBytes = 0;
        double writeOps = 0;
        double writeTimeMax = 0;
        double writeTimeTotal = 0;
        double writeTimeTotalSq = 0;
        double readHitOps = 0;
        double readHitTimeTotal = 0;
        double writeHitTimeTotal = 0;
        double errRedundancyChkIndeterminateReads = 0;
        double errRedundancyChkRecoveredReads = 0;
        double errRedundancyChkUnrecoveredReads = 0;
        double readHitBytes = 0;
        double readHitTimeMax = 0;
        double readHitTimeTotalSq = 0;
        double writeHitBytes = 0;
        double writeHitOps = 0;
        double writeHitTimeMax = 0;
        double writeHitTimeTotalSq = 0;
        double flashCacheReadHitBytes = 0;
        double flashCacheReadHitOps = 0;
        double flashCacheReadTimeMax = 0;
        double flashCacheReadTimeTotal = 0;
        double flashCacheReadTimeTotalSq = 0;
        double queueDepthMax = 0;
        double queueDepthTotal = 0;
        double randomIosTotal = 0;
        double randomBytesTotal = 0;
        double cacheWriteWaitHitIops = 0;
        double cacheWriteWaitHitBytes = 0;
        double fullStripeWriteBytes = 0;
        double totalIosShipped = 0;
        double totalBlksEvicted = 0;
        double cacheBlksInUse = 0;
        double prefetchHitBytes = 0;
        long prefetchMissBytes = 0;

        for (int i = 0; i < volCounterGroup.length; i++) {
            // Keeps the most recent reset among the groups as the model's last reset time.
            baseTime = Math.max(volCounterGroup[i].getBaseTime(), baseTime);
            idleTime = idleTime + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getIdleTime());
            otherOps = otherOps + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getOtherOps());
            otherTimeMax = otherTimeMax + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getOtherTimeMax());
            otherTimeTotal = otherTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getOtherTimeTotal());
            otherTimeTotalSq = otherTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getOtherTimeTotalSq());
            readBytes = readBytes + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadBytes());
            readOps = readOps + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadOps());
            readTimeTotal = readTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadTimeTotal());
            readTimeTotalSq = readTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadTimeTotalSq());
            readTimeMax = readTimeMax + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadTimeMax());
            flashCacheReadHitBytes = flashCacheReadHitBytes + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getFlashCacheReadHitBytes());
            flashCacheReadHitOps = flashCacheReadHitOps + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getFlashCacheReadHitOps());
            flashCacheReadTimeMax = flashCacheReadTimeMax + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getFlashCacheReadHitTimeMax());
            flashCacheReadTimeTotal = flashCacheReadTimeTotal
                + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getFlashCacheReadHitTimeTotal());
            flashCacheReadTimeTotalSq = flashCacheReadTimeTotalSq
                + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getFlashCacheReadHitTimeTotalSq());
            readHitOps = readHitOps + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitOps());
            readHitBytes = readHitBytes + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitBytes());

            readHitTimeMax = readHitTimeMax + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitTimeMax());
            readHitTimeTotal = readHitTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitTimeTotal());
            readHitTimeTotalSq = readHitTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitTimeTotalSq());

            writeBytes = writeBytes + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteBytes());
            writeOps = writeOps + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteOps());
            writeTimeMax = writeTimeMax + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteTimeMax());
            writeTimeTotal = writeTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteTimeTotal());
            writeTimeTotalSq = writeTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteTimeTotalSq());
            writeHitTimeTotal = writeHitTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteHitTimeTotal());

            writeHitBytes = writeHitBytes + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteHitBytes());
            writeHitOps = writeHitOps + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteHitOps());
            writeHitTimeMax = writeHitTimeMax + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteHitTimeMax());
            writeHitTimeTotalSq = writeHitTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteHitTimeTotalSq());

            errRedundancyChkIndeterminateReads = errRedundancyChkIndeterminateReads
                + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getErrRedundancyChkIndeterminateReads());
            errRedundancyChkRecoveredReads = errRedundancyChkRecoveredReads
                + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getErrRedundancyChkRecoveredReads());
            errRedundancyChkUnrecoveredReads = errRedundancyChkUnrecoveredReads
                + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getErrRedundancyChkUnrecoveredReads());

            // The queue depth max is the largest value across the counter groups rather than a sum.
            double curQueueMax = promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getQueueDepthMax());
            // Keeps the larger value: queue maxima of 12 and 30 give 30.
            queueDepthMax = (curQueueMax > queueDepthMax) ? curQueueMax : queueDepthMax;

            queueDepthTotal = queueDepthTotal + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getQueueDepthTotal());
            randomIosTotal = randomIosTotal + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getRandomIosTotal());
            randomBytesTotal = randomBytesTotal + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getRandomBytesTotal());
            cacheWriteWaitHitIops = cacheWriteWaitHitIops + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getCacheWriteWaitHitOps());
            cacheWriteWaitHitBytes = cacheWriteWaitHitBytes + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getCacheWriteWaitHitBytes());
            fullStripeWriteBytes = fullStripeWriteBytes + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getFullStripeWritesBytes());
            totalIosShipped = totalIosShipped + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getTotalIosShipped());
            totalBlksEvicted = totalBlksEvicted + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getTotalBlksEvicted());
            cacheBlksInUse = cacheBlksInUse + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getCacheBlksInUse());
            prefetchHitBytes = prefetchHitBytes + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getPrefetchHitBytes());
            // long isn't unsigned so need to handle differently and keep as long.
            prefetchMissBytes = (long) (prefetchMissBytes
                    + promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getPrefetchMissBytes()));
        }
        // The latest base time, in array seconds, becomes the model's last reset time.
        Date tmStamp = convertArrayTimeStampToDate(baseTime);
        ret.setLastResetTime(tmStamp);
        ret.setIdleTime(idleTime);
        ret.setOtherOps(otherOps);
        ret.setOtherTimeMax(otherTimeMax);
        ret.setOtherTimeTotal(otherTimeTotal);
        ret.setOtherTimeTotalSq(otherTimeTotalSq);
        ret.setReadBytes(readBytes);
        ret.setReadOps(readOps);
        ret.setReadHitOps(readHitOps);
        ret.setReadTimeMax(readTimeMax);
        ret.setReadTimeTotal(readTimeTotal);
        ret.setReadHitTimeMax(readHitTimeMax);
        ret.setReadHitTimeTotal(readHitTimeTotal);
        ret.setReadTimeTotalSq(readTimeTotalSq);
        ret.setReadHitTimeTotalSq(readHitTimeTotalSq);
        ret.setReadHitBytes(readHitBytes);
        ret.setWriteBytes(writeBytes);
        ret.setWriteOps(writeOps);
        ret.setWriteTimeMax(writeTimeMax);
        ret.setWriteTimeTotal(writeTimeTotal);
        ret.setWriteTimeTotalSq(writeTimeTotalSq);
        ret.setWriteHitBytes(writeHitBytes);
        ret.setWriteHitOps(writeHitOps);
        ret.setWriteHitTimeMax(writeHitTimeMax);
        ret.setWriteHitTimeTotal(writeHitTimeTotal);
        ret.setWriteHitTimeTotalSq(writeHitTimeTotalSq);
        ret.setErrRedundancyChkIndeterminateReads(errRedundancyChkIndeterminateReads);
        ret.setErrRedundancyChkRecoveredReads(errRedundancyChkRecoveredReads);
        ret.setErrRedundancyChkUnrecoveredReads(errRedundancyChkUnrecoveredReads);
        ret.setFlashCacheReadHitBytes(flashCacheReadHitBytes);
        ret.setFlashCacheReadHitOps(flashCacheReadHitOps);
        ret.setFlashCacheReadHitTimeMax(flashCacheReadTimeMax);
        ret.setFlashCacheReadHitTimeTotal(flashCacheReadTimeTotal);
        ret.setFlashCacheReadHitTimeTotalSq(flashCacheReadTimeTotalSq);
        ret.setQueueDepthMax(queueDepthMax);
        ret.setQueueDepthTotal(queueDepthTotal);
        ret.setRandomIosTotal(randomIosTotal);
        ret.setRandomBytesTotal(randomBytesTotal);
        ret.setCacheWriteWaitHitIops(cacheWriteWaitHitIops);
        ret.setCacheWriteWaitHitBytes(cacheWriteWaitHitBytes);
        ret.setFullStripeWriteBytes(fullStripeWriteBytes);
        ret.setTotalIosShipped(totalIosShipped);
        ret.setTotalBlksEvicted(totalBlksEvicted);
        ret.setCacheBlksInUse(cacheBlksInUse);
        ret.setPrefetchHitBytes(prefetchHitBytes);
        ret.setPrefetchMissBytes(prefetchMissBytes);

        return ret;
    }

    /**
     * Adds up an interface's counter groups into one InterfaceStats. Groups whose base time is 0
     * are skipped entirely; for the rest, counts and times are summed while the three time maxima
     * and the queue maximum keep the largest value.
     */
    private static InterfaceStats translateSymToModel(String id, InterfaceCounterGroup[] interfaceCounterGroups) {
        InterfaceStats ret = new InterfaceStats();
        ret.setInterfaceId(id);

        double readOps = 0;
        double readBytes = 0;
        double readTimeTotal = 0;
        double readTimeMax = 0;
        double writeOps = 0;
        double writeBytes = 0;
        double writeTimeTotal = 0;
        double writeTimeMax = 0;
        double otherOps = 0;
        double otherTimeTotal = 0;
        double otherTimeMax = 0;
        double readTimeTotalSq = 0;
        double writeTimeTotalSq = 0;
        double otherTimeTotalSq = 0;
        double queueDepthTotal = 0;
        double queueDepthMax = 0;
        double channelErrorCounts = 0;
        long baseTime = 0;
        for (int i = 0; i < interfaceCounterGroups.length; i++) {
            // A zero base time marks a group that is left out; if every group is skipped the model
            // holds zeros and a reset time of Date(0).
            if (interfaceCounterGroups[i].getBaseTime() != 0) {
                baseTime = Math.max(interfaceCounterGroups[i].getBaseTime(), baseTime);
                readOps = readOps + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getReadOps());
                readBytes = readBytes + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getReadBytes());
                readTimeTotal = readTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getReadTimeTotal());
                double readMax = promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getReadTimeMax());
                readTimeMax = (readMax > readTimeMax) ? readMax : readTimeMax;
                writeOps = writeOps + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getWriteOps());
                writeBytes = writeBytes + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getWriteBytes());
                writeTimeTotal = writeTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getWriteTimeTotal());
                double writeMax = promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getWriteTimeMax());
                writeTimeMax = (writeMax > writeTimeMax) ? writeMax : writeTimeMax;
                otherOps = otherOps + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getOtherOps());
                otherTimeTotal = otherTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getOtherTimeTotal());
                double otherMax = promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getOtherTimeMax());
                otherTimeMax = (otherMax > otherTimeMax) ? otherMax : otherTimeMax;
                readTimeTotalSq = readTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getReadTimeTotalSq());
                writeTimeTotalSq = writeTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getWriteTimeTotalSq());
                otherTimeTotalSq = otherTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getOtherTimeTotalSq());
                queueDepthTotal = queueDepthTotal + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getQueueDepthTotal());
                double queueMax = promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getQueueDepthMax());
                queueDepthMax = (queueMax > queueDepthMax) ? queueMax : queueDepthMax;
                channelErrorCounts = channelErrorCounts + promoteAlongThatIsReallyUnsignedToDouble(interfaceCounterGroups[i].getChannelErrorCounts());
                ChannelType channelType = interfaceCounterGroups[i].getChannelType();
                int channelNumber = interfaceCounterGroups[i].getChannelNumber();
                // Channel number and type are overwritten by each included group, so the last
                // included group decides them.
                ret.setChannelNumber(channelNumber);
                ret.setChannelType(channelType);
            }
        }
        Date tmStamp = convertArrayTimeStampToDate(baseTime);
        ret.setLastResetTime(tmStamp);
        ret.setReadOps(readOps);
        ret.setReadBytes(readBytes);
        ret.setReadTimeTotal(readTimeTotal);
        ret.setReadTimeMax(readTimeMax);
        ret.setWriteOps(writeOps);
        ret.setWriteBytes(writeBytes);
        ret.setWriteTimeTotal(writeTimeTotal);
        ret.setWriteTimeMax(writeTimeMax);
        ret.setOtherOps(otherOps);
        ret.setOtherTimeTotal(otherTimeTotal);
        ret.setOtherTimeMax(otherTimeMax);
        ret.setReadTimeTotalSq(readTimeTotalSq);
        ret.setWriteTimeTotalSq(writeTimeTotalSq);
        ret.setOtherTimeTotalSq(otherTimeTotalSq);
        ret.setQueueDepthTotal(queueDepthTotal);
        ret.setQueueDepthMax(queueDepthMax);
        ret.setChannelErrorCount(channelErrorCounts);
        return ret;
    }

    /**
     * Converts a single controller counter group into a ControllerStats, reading each counter as
     * unsigned and the base time as the last reset. Unlike the other translators there is nothing
     * to sum; callers create one model per group.
     */
    public static ControllerStats translateSymToModel(ControllerCounterGroup ctrlCounterGroup) {
        ControllerStats ret = new ControllerStats();

        long baseTime1 = ctrlCounterGroup.getBaseTime();
        Date tmStamp = convertArrayTimeStampToDate(baseTime1);
        ret.setLastResetTime(tmStamp);
        // The CPU statistics array from the counter group is stored on the model; subtract and add
        // build new arrays rather than changing it.
        ret.setCpuUtilizationStats(ctrlCounterGroup.getCpuUtilizationStats());
        ret.setTotalIopsServiced(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getTotalIopsServiced()));
        ret.setTotalBytesServiced(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getTotalBytesServiced()));
        ret.setCacheHitsIopsTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getCacheHitsIopsTotal()));
        ret.setCacheHitsBytesTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getCacheHitsBytesTotal()));
        ret.setRandomIosTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getRandomIosTotal()));
        ret.setRandomBytesTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getRandomBytesTotal()));
        ret.setReadIopsTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getReadIopsTotal()));
        ret.setReadBytesTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getReadBytesTotal()));
        ret.setWriteIopsTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getWriteIopsTotal()));
        ret.setWriteBytesTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getWriteBytesTotal()));
        ret.setMirrorIopsTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getMirrorIopsTotal()));
        ret.setMirrorBytesTotal(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getMirrorBytesTotal()));
        ret.setFullStripeWritesBytes(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getFullStripeWritesBytes()));
        ret.setRaid0BytesTransferred(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getRaid0BytesTransferred()));
        ret.setRaid1BytesTransferred(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getRaid1BytesTransferred()));
        ret.setRaid5BytesTransferred(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getRaid5BytesTransferred()));
        ret.setRaid6BytesTransferred(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getRaid6BytesTransferred()));
        ret.setDdpBytesTransferred(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getDdpBytesTransferred()));
        ret.setMaxPossibleBpsUnderCurrentLoad(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getMaxPossibleBpsUnderCurrentLoad()));
        ret.setMaxPossibleIopsUnderCurrentLoad(promoteAlongThatIsReallyUnsignedToDouble(ctrlCounterGroup.getMaxPossibleIopsUnderCurrentLoad()));

        return ret;
    }

    /**
     * Adds up a drive's counter groups into one DiskIOStats keyed by the given id, reading each
     * counter as unsigned; the reset time is the latest base time and the queue maximum keeps the
     * largest group value.
     */
    public static DiskIOStats translateSymToModel(@Nonnull String id, @Nonnull DriveCounterGroup[] driveCounterGroups) {
        DiskIOStats ret = new DiskIOStats();
        long baseTime = 0;

        ret.setDiskId(id);
        double idleTime = 0;
        double otherOps = 0;
        double otherTimeMax = 0;
        double otherTimeTotal = 0;
        double otherTimeTotalSq = 0;
        double readBytes = 0;
        double readOps = 0;
        double readTimeMax = 0;
        double readTimeTotal = 0;
        double readTimeTotalSq = 0;
        double recoveredErrors = 0;
        double retryIos = 0;
        double timeOuts = 0;
        double unrecoveredErrors = 0;
        double writeBytes = 0;
        double writeOps = 0;
        double writeTimeMax = 0;
        double writeTimeTotal = 0;
        double writeTimeTotalSq = 0;
        double queueDepthTotal = 0;
        double queueDepthMax = 0;
        double randomIosTotal = 0;
        double randomBytesTotal = 0;
        double cumulativeLBA = 0;
        double cumulativeDeltaLBA = 0;

        for (int i = 0; i < driveCounterGroups.length; i++) {
            baseTime = Math.max(driveCounterGroups[i].getBaseTime(), baseTime);
            idleTime = idleTime + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getIdleTime());
            otherOps = otherOps + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getOtherOps());
            otherTimeMax = otherTimeMax + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getOtherTimeMax());
            otherTimeTotal = otherTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getOtherTimeTotal());
            otherTimeTotalSq = otherTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getOtherTimeTotalSq());
            readBytes = readBytes + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getReadBytes());
            readOps = readOps + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getReadOps());
            readTimeMax = readTimeMax + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getReadTimeMax());
            readTimeTotal = readTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getReadTimeTotal());
            readTimeTotalSq = readTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getReadTimeTotalSq());
            recoveredErrors = recoveredErrors + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getRecoveredErrors());
            retryIos = retryIos + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getRetriedIos());
            timeOuts = timeOuts + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getTimeouts());
            unrecoveredErrors = unrecoveredErrors + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getUnrecoveredErrors());
            writeBytes = writeBytes + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getWriteBytes());
            writeOps = writeOps + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getWriteOps());
            writeTimeMax = writeTimeMax + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getWriteTimeMax());
            writeTimeTotal = writeTimeTotal + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getWriteTimeTotal());
            writeTimeTotalSq = writeTimeTotalSq + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getWriteTimeTotalSq());
            queueDepthTotal = queueDepthTotal + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getQueueDepthTotal());
            // Queue depth maximum is the largest across groups: 8 and 14 give 14.
            double queueMax = promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getQueueDepthMax());
            queueDepthMax = (queueMax > queueDepthMax) ? queueMax : queueDepthMax;
            randomIosTotal = randomIosTotal + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getRandomIosTotal());
            randomBytesTotal = randomBytesTotal + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getRandomBytesTotal());
            cumulativeLBA = cumulativeLBA + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getCumulativeLBA());
            cumulativeDeltaLBA = cumulativeDeltaLBA + promoteAlongThatIsReallyUnsignedToDouble(driveCounterGroups[i].getCumulativeDeltaLBA());
        }

        Date tmStamp = convertArrayTimeStampToDate(baseTime);
        ret.setLastResetTime(tmStamp);
        ret.setIdleTime(idleTime);
        ret.setOtherOps(otherOps);
        ret.setOtherTimeMax(otherTimeMax);
        ret.setOtherTimeTotal(otherTimeTotal);
        ret.setOtherTimeTotalSq(otherTimeTotalSq);
        ret.setReadBytes(readBytes);
        ret.setReadOps(readOps);
        ret.setReadTimeMax(readTimeMax);
        ret.setReadTimeTotal(readTimeTotal);
        ret.setReadTimeTotalSq(readTimeTotalSq);
        ret.setRecoveredErrors(recoveredErrors);
        ret.setRetriedIos(retryIos);
        ret.setTimeouts(timeOuts);
        ret.setUnrecoveredErrors(unrecoveredErrors);
        ret.setWriteBytes(writeBytes);
        ret.setWriteOps(writeOps);
        ret.setWriteTimeMax(writeTimeMax);
        ret.setWriteTimeTotal(writeTimeTotal);
        ret.setWriteTimeTotalSq(writeTimeTotalSq);
        ret.setQueueDepthTotal(queueDepthTotal);
        ret.setQueueDepthMax(queueDepthMax);
        ret.setRandomIosTotal(randomIosTotal);
        ret.setRandomBytesTotal(randomBytesTotal);
        ret.setCumulativeLBA(cumulativeLBA);
        ret.setCumulativeDeltaLBA(cumulativeDeltaLBA);

        return ret;
    }

    /**
     * Splits each raw volume bundle by the controller of each of its counter groups, producing a
     * map from controller ref to volume id to that controller's share of the volume's counters. A
     * null raw map gives an empty map; a null id set keeps every controller.
     */
    public static Map<String, Map<String, VolumeIOStats>> getControllerStatsFromVolumes(Map<String, CumulativeStatisticsBundle> rawVolumeStats,
        @Nullable Set<String> idsToUse) {

        Map<String, Map<String, VolumeIOStats>> cntrlStatsFromVolumesMap = new HashMap<>();

        if (rawVolumeStats == null) {
            return cntrlStatsFromVolumesMap;
        }

        for (Map.Entry<String, CumulativeStatisticsBundle> entry : rawVolumeStats.entrySet()) {

            CumulativeStatisticsBundle bundle = entry.getValue();
            String volId = entry.getKey();
            // Each counter group is translated on its own, so the per-controller model holds only
            // that controller's counters, not the volume's total.
            for (CounterGroup counterGroup : bundle.getCounterGroup()) {
                String controllerRef = counterGroup.getVolCounterGroup().getControllerRef();
                if (idsToUse == null || idsToUse.contains(controllerRef)) {
                    VolumeCounterGroup[] volCounterGroup = new VolumeCounterGroup[1];
                    volCounterGroup[0] = counterGroup.getVolCounterGroup();
                    // Only the observation time and controller id are added; names, WWNs and group
                    // ids are left unset.
                    VolumeIOStats volumeStats = translateSymToModel(volCounterGroup);
                    volumeStats.setObservedTime(convertArrayTimeStampToDate(bundle.getObservationTime()));
                    volumeStats.setControllerId(controllerRef);

                    // Creates the inner map the first time a controller is seen, then adds later
                    // volumes to it; a repeated volume id for the same controller replaces the
                    // earlier entry.
                    if (cntrlStatsFromVolumesMap.get(controllerRef) == null) {
                        Map<String, VolumeIOStats> volMap = new HashMap<String, VolumeIOStats>();
                        volMap.put(volId, volumeStats);
                        cntrlStatsFromVolumesMap.put(controllerRef, volMap);
                    } else {
                        cntrlStatsFromVolumesMap.get(controllerRef).put(volId, volumeStats);
                    }
                }
            }
        }
        return cntrlStatsFromVolumesMap;
    }

    /**
     * Converts both raw snapshots to models and analyses their difference, using the device graph
     * as the bundle that supplies each volume's mapped flag.
     */
    @Nonnull
    public static Map<String, AnalysedVolumeStatistics> convertRawVolumeStatsToAnalyzed(StorageDevice device,
        Map<String, CumulativeStatisticsBundle> currentRawStats, Map<String, CumulativeStatisticsBundle> previousRawStats) {
        return convertModelVolumeStatsToAnalyzed(convertRawVolumeStatsToModel(device, currentRawStats),
            convertRawVolumeStatsToModel(device, previousRawStats), device.getGraph());
    }

    /**
     * Record-based form of the volume conversion; each record's source controller is stamped on
     * its models before analysis.
     */
    public static Map<String, AnalysedVolumeStatistics> convertRawVolumeStatsToAnalyzed(StorageDevice device,
        HxStatsRecord currentRawStatsRecord, HxStatsRecord previousRawStatsRecord) {
        return convertModelVolumeStatsToAnalyzed(convertRawVolumeStatsToModel(device, currentRawStatsRecord),
            convertRawVolumeStatsToModel(device, previousRawStatsRecord), device.getGraph());
    }

    /**
     * Converts both raw disk snapshots with the same device graph and analyses their difference
     * per drive.
     */
    public static Map<String, AnalysedDiskStatistics> convertRawDiskStatsToAnalyzed(@Nonnull StorageDevice device,
        @Nonnull Map<String, CumulativeStatisticsBundle> currentRawStats, @Nonnull Map<String, CumulativeStatisticsBundle> previousRawStats) {

        Map<String, DiskIOStats> current = convertRawDiskStatsToModel(device, currentRawStats);
        Map<String, DiskIOStats> previous = convertRawDiskStatsToModel(device, previousRawStats);

        return convertModelDiskStatsToAnalyzed(current, previous);
    }

    /**
     * Record-based form of the disk conversion; both records must be non-null, since the disk
     * record overload does not check.
     */
    @Nonnull
    public static Map<String, AnalysedDiskStatistics> convertRawDiskStatsToAnalyzed(@Nonnull StorageDevice device,
        @Nonnull HxStatsRecord currentRawStatsRecord, @Nonnull HxStatsRecord previousRawStatsRecord) {
        return convertModelDiskStatsToAnalyzed(convertRawDiskStatsToModel(device, currentRawStatsRecord),
            convertRawDiskStatsToModel(device, previousRawStatsRecord));
    }

    /**
     * Converts both raw interface snapshots and analyses their difference per interface; a null
     * current map gives an empty result.
     */
    public static Map<String, AnalyzedInterfaceStatistics> convertRawInterfaceStatsToAnalyzed(StorageDevice device,
        Map<String, CumulativeStatisticsBundle> currentRawStats, Map<String, CumulativeStatisticsBundle> previousRawStats) {
        return convertModelInterfaceStatsToAnalyzed(convertRawInterfaceStatsToModel(device, currentRawStats),
            convertRawInterfaceStatsToModel(device, previousRawStats));
    }

    /**
     * Record-based form of the interface conversion, stamping each record's source controller
     * first.
     */
    public static Map<String, AnalyzedInterfaceStatistics> convertRawInterfaceStatsToAnalyzed(StorageDevice device,
        HxStatsRecord currentRawStatsRecord, HxStatsRecord previousRawStatsRecord) {
        return convertModelInterfaceStatsToAnalyzed(convertRawInterfaceStatsToModel(device, currentRawStatsRecord),
            convertRawInterfaceStatsToModel(device, previousRawStatsRecord));
    }

    /**
     * Analyses controller snapshots and overlays response-time figures derived from the
     * per-controller volume maps, which getControllerStatsFromVolumes produces from the current
     * and previous raw volume stats.
     */
    public static Map<String, AnalysedControllerStatistics> convertRawControllerStatsToAnalyzed(StorageDevice device,
        HxStatsRecord currentRawStatsRecord, HxStatsRecord previousRawStatsRecord,
        Map<String, Map<String, VolumeIOStats>> cntrlStatsFromVolumesMap, Map<String, Map<String, VolumeIOStats>> previousCntrlStatsFromVolumesMap) {
        return convertModelControllerStatsToAnalyzed(convertRawControllerStatsToModel(device, currentRawStatsRecord),
            convertRawControllerStatsToModel(device, previousRawStatsRecord),
            convertSortedModelVolumeStatsToAnalyzedControllerStats(cntrlStatsFromVolumesMap, previousCntrlStatsFromVolumesMap,
                device.getGraph()));
    }

    /**
     * Sums raw volume models into one aggregate: counters are added, the reset and observed times
     * become the latest seen, the queue maximum keeps the largest value, and the source controller
     * ends as the last volume's. An MD5 hash of the sorted volume ids identifies the member set.
     */
    @SuppressFBWarnings(value = "DM_DEFAULT_ENCODING, RISKY_CRYPTO", justification = "Intentional:devuser")
    public static void calcAggregateVolumeStats(AggregatedStatistics rawResult, List<VolumeIOStats> listOVols) {
        TreeSet<String> memberIds = new TreeSet<String>();
        for (VolumeIOStats v : listOVols) {
            // Keeps the more recent of the running and the current reset time, compared in
            // milliseconds.
            rawResult.setLastResetTime((v.getLastResetTimeInMS() > rawResult.getLastResetTimeInMS()) ? v.getLastResetTime() : rawResult.getLastResetTime());
            rawResult.setObservedTime((v.getObservedTimeInMS() > rawResult.getObservedTimeInMS()) ? v.getObservedTime() : rawResult.getObservedTime());
            rawResult.setIdleTime(rawResult.getIdleTime() + v.getIdleTime());
            rawResult.setOtherOps(rawResult.getOtherOps() + v.getOtherOps());
            rawResult.setOtherTimeMax(rawResult.getOtherTimeMax() + v.getOtherTimeMax());
            rawResult.setOtherTimeTotal(rawResult.getOtherTimeTotal() + v.getOtherTimeTotal());
            rawResult.setReadBytes(rawResult.getReadBytes() + v.getReadBytes());
            rawResult.setReadOps(rawResult.getReadOps() + v.getReadOps());
            rawResult.setReadHitOps(rawResult.getReadHitOps() + v.getReadHitOps());
            rawResult.setReadTimeMax(rawResult.getReadTimeMax() + v.getReadTimeMax());
            rawResult.setReadTimeTotal(rawResult.getReadTimeTotal() + v.getReadTimeTotal());
            rawResult.setReadHitTimeMax(rawResult.getReadHitTimeMax() + v.getReadHitTimeMax());
            rawResult.setReadHitTimeTotal(rawResult.getReadHitTimeTotal() + v.getReadHitTimeTotal());
            rawResult.setReadHitBytes(rawResult.getReadHitBytes() + v.getReadHitBytes());
            rawResult.setWriteBytes(rawResult.getWriteBytes() + v.getWriteBytes());
            rawResult.setWriteOps(rawResult.getWriteOps() + v.getWriteOps());
            rawResult.setWriteTimeMax(rawResult.getWriteTimeMax() + v.getWriteTimeMax());
            rawResult.setWriteTimeTotal(rawResult.getWriteTimeTotal() + v.getWriteTimeTotal());
            rawResult.setWriteHitBytes(rawResult.getWriteHitBytes() + v.getWriteHitBytes());
            rawResult.setWriteHitOps(rawResult.getWriteHitOps() + v.getWriteHitOps());
            rawResult.setWriteHitTimeMax(rawResult.getWriteHitTimeMax() + v.getWriteHitTimeMax());
            rawResult.setWriteHitTimeTotal(rawResult.getWriteHitTimeTotal() + v.getWriteHitTimeTotal());
            rawResult.setErrRedundancyChkIndeterminateReads(
                rawResult.getErrRedundancyChkIndeterminateReads() + v.getErrRedundancyChkIndeterminateReads());
            rawResult.setErrRedundancyChkRecoveredReads(rawResult.getErrRedundancyChkRecoveredReads() + v.getErrRedundancyChkRecoveredReads());
            rawResult.setErrRedundancyChkUnrecoveredReads(
                rawResult.getErrRedundancyChkUnrecoveredReads() + v.getErrRedundancyChkUnrecoveredReads());
            rawResult.setFlashCacheReadHitBytes(rawResult.getFlashCacheReadHitBytes() + v.getFlashCacheReadHitBytes());
            rawResult.setFlashCacheReadHitOps(rawResult.getFlashCacheReadHitOps() + v.getFlashCacheReadHitOps());
            rawResult.setFlashCacheReadHitTimeMax(rawResult.getFlashCacheReadHitTimeMax() + v.getFlashCacheReadHitTimeMax());
            rawResult.setFlashCacheReadHitTimeTotal(rawResult.getFlashCacheReadHitTimeTotal() + v.getFlashCacheReadHitTimeTotal());
            // Queue depth maximum keeps the larger value, while the other maxima above are summed.
            rawResult.setQueueDepthMax((rawResult.getQueueDepthMax() > v.getQueueDepthMax()) ? rawResult.getQueueDepthMax() : v.getQueueDepthMax());
            rawResult.setQueueDepthTotal(rawResult.getQueueDepthTotal() + v.getQueueDepthTotal());
            rawResult.setSourceController(v.getSourceController());
            // Volume ids are gathered in a TreeSet so the hash does not depend on the list order.
            memberIds.add(v.getVolumeId());
        }
        try {
            // Each sorted id is fed to the digest in UTF-8; the same volume set always yields the
            // same hex string.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (String memberId : memberIds) {
                try {
                    digest.update(memberId.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    LOG.error("Unable to get member id bytes!", e);
                    digest.update(memberId.getBytes());
                }
            }
            rawResult.setMemberIdsHash(ByteUtils.getHexString(digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            // Without an MD5 implementation the member hash stays unset; the summed counters are
            // already stored.
            LOG.error("Unable to generate MD5 checksum!", e);
        }
    }
}
