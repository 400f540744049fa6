/*
 * Holds one controller's I/O counters and per-core CPU figures, and combines several such objects.
 * aggregate sums the counters across a collection and keeps the highest capacity estimates. It
 * merges CPU data core by core through aggregateCpuStatisticsPerCore and then averages it, taking
 * identity and timing metadata from the first element. subtract turns a later cumulative sample
 * into a delta against an earlier one by changing the receiver in place. selfAggregate is the
 * instance entry point that adds this object to a caller's collection before aggregating.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.model;

import com.google.common.collect.Lists;

import devmgr.api.symbol.CpuUtilizationStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Statistics specific to a controller.
 *
 */
@XmlRootElement
@ApiModel(description = "Controller I/O performance statistics.")
public class ControllerStats extends ModelStatistics {

  /**
   * With arrayId and arrayWwn, this is filled in by aggregate only from the first element of the
   * collection, via setMetaData; subtract leaves all three unchanged.
   */
  @ApiModelProperty(required = true, value = "Controller that generated this group.")
  private String controllerId;

  @ApiModelProperty(required = true, value = "")
  private String arrayId;

  @ApiModelProperty(required = true, value = "")
  private String arrayWwn;

  /**
   * Starts as an empty array, so a new instance has zero cores and the per-core loops do nothing
   * for it. Entries are matched by index, so entry i of one instance is combined only with entry i
   * of another.
   */
  @ApiModelProperty(required = true, value = "CPU utilization statistics structure.")
  CpuUtilizationStats[] cpuUtilizationStats = new CpuUtilizationStats[0];

  /**
   * This counter and every double counter below it, down to ddpBytesTransferred, is summed by
   * aggregate and reduced by subtract. subtract does not clamp these, so a larger subtrahend
   * leaves a negative value.
   */
  @ApiModelProperty(required = true, value = "Total number of IO operations serviced by the controller.")
  private double totalIopsServiced;

  @ApiModelProperty(required = true, value = "Total number of Bytes serviced by the controller.")
  private double totalBytesServiced;

  @ApiModelProperty(required = true, value = "Total number of IO operations that hit cache.")
  private double cacheHitsIopsTotal;

  @ApiModelProperty(required = true, value = "Total number of bytes that hit cache.")
  private double cacheHitsBytesTotal;

  @ApiModelProperty(required = true, value = "Total number of IOs that are categorized as random.")
  private double randomIosTotal;

  @ApiModelProperty(required = true, value = "Total number of Bytes that are categorized as random.")
  private double randomBytesTotal;

  @ApiModelProperty(required = true, value = "Total number of Read IO operations.")
  private double readIopsTotal;

  @ApiModelProperty(required = true, value = "Total number of Bytes read.")
  private double readBytesTotal;

  @ApiModelProperty(required = true, value = "Total number of Write IO operations.")
  private double writeIopsTotal;

  @ApiModelProperty(required = true, value = "Total number of Bytes written.")
  private double writeBytesTotal;

  @ApiModelProperty(required = true, value = "Total number of IO operations serviced by the controller that are characterized as cache mirroring related. If cache mirroring is disabled, this counter will not have any value.")
  private double mirrorIopsTotal;

  @ApiModelProperty(required = true, value = "Total number of Bytes serviced by the controller that are characterized as cache mirroring related. If cache mirroring is disabled, this counter will not have any value.")
  private double mirrorBytesTotal;

  @ApiModelProperty(required = true, value = "Bytes written that are categorized as Full stripe writes.")
  private double fullStripeWritesBytes;

  @ApiModelProperty(required = true, value = "Bytes transferred that are categorized as RAID 0 transfers.")
  private double raid0BytesTransferred;

  @ApiModelProperty(required = true, value = "Bytes transferred that are categorized as RAID 1 transfers.")
  private double raid1BytesTransferred;

  @ApiModelProperty(required = true, value = "Bytes transferred that are categorized as RAID 5 transfers.")
  private double raid5BytesTransferred;

  @ApiModelProperty(required = true, value = "Bytes transferred that are categorized as RAID 6 transfers.")
  private double raid6BytesTransferred;

  @ApiModelProperty(required = true, value = "Bytes transferred that are categorized as DDP transfers.")
  private double ddpBytesTransferred;

  /**
   * This and the IOPS estimate below are combined by taking the largest value rather than a sum,
   * and subtract does not change them.
   */
  @ApiModelProperty(required = true, value = "Theoretical maximum possible Bytes per second under current load.")
  private double maxPossibleBpsUnderCurrentLoad;

  @ApiModelProperty(required = true, value = "Theoretical maximum possible IO per second under current load.")
  private double maxPossibleIopsUnderCurrentLoad;

  /**
   * Self-aggregates the data in the collection and itself.
   * @param controllerStatCollection the collection of controller stats with which the object should be aggregated.
   * @return an aggregated instance of itself.
   */
  public ControllerStats selfAggregate(Collection<ControllerStats> controllerStatCollection) {
    // Adds this object to the caller's collection, so that collection is modified and must support
    // add. If this object is already in a List it is counted twice, while a Set keeps one copy.
    // The result is a new object, not this one.
    controllerStatCollection.add(this);
    return aggregate(controllerStatCollection);
  }

  /**
   * Copies identity and timing values from the given instance, including the inherited
   * sourceController field. It always returns true, and aggregate uses that result as its flag, so
   * only one element's metadata is copied.
   */
  public boolean setMetaData(ControllerStats controllerStats) {
    this.arrayId = controllerStats.getArrayId();
    this.controllerId = controllerStats.getControllerId();
    this.sourceController = controllerStats.getSourceController();
    this.arrayWwn = controllerStats.getArrayWwn();
    this.setObservedTime(controllerStats.getObservedTime());
    this.setLastResetTime(controllerStats.getLastResetTime());
    return true;
  }

  /**
   * Aggregates all instances of ControllerStats into a single object.
   * For CPU statistics - the individual core utilization is averaged.
   * For max possible bps and iops, the highest value among the aggregated objects is set as the aggregated value
   * @param aggregate the collection of ControllerStats to aggregate.
   * @return aggregated instance of Controller Stats.
   */
  @Nullable
  public static ControllerStats aggregate(@Nonnull Collection<ControllerStats> aggregate) {
    // A null or empty collection yields null rather than an empty object, so callers must check
    // the result.
    if (aggregate != null && !aggregate.isEmpty()) {
      ControllerStats controllerStatsRet = new ControllerStats();
      boolean isMetaDataSet = false;
      for (ControllerStats otherControllerStats : aggregate) {
        if (!isMetaDataSet) {
          // Because setMetaData returns true, metadata comes from the first element in iteration
          // order and later elements are ignored. For an unordered collection, which element that
          // is is not fixed.
          isMetaDataSet = controllerStatsRet.setMetaData(otherControllerStats);
        }
        // Folds the running CPU array together with the next element's array, and each call builds
        // fresh entries. Example for one core: sums 50 then 30 give a running sum of 80, and
        // maxima 70 and 90 give 90.
        controllerStatsRet.cpuUtilizationStats = aggregateCpuStatisticsPerCore(Lists.newArrayList(controllerStatsRet,
            otherControllerStats));
        controllerStatsRet.totalIopsServiced += otherControllerStats.totalIopsServiced;
        controllerStatsRet.totalBytesServiced += otherControllerStats.totalBytesServiced;
        controllerStatsRet.cacheHitsIopsTotal += otherControllerStats.cacheHitsIopsTotal;
        controllerStatsRet.cacheHitsBytesTotal += otherControllerStats.cacheHitsBytesTotal;
        controllerStatsRet.randomIosTotal += otherControllerStats.randomIosTotal;
        controllerStatsRet.randomBytesTotal += otherControllerStats.randomBytesTotal;
        controllerStatsRet.readIopsTotal += otherControllerStats.readIopsTotal;
        controllerStatsRet.readBytesTotal += otherControllerStats.readBytesTotal;
        controllerStatsRet.writeIopsTotal += otherControllerStats.writeIopsTotal;
        controllerStatsRet.writeBytesTotal += otherControllerStats.writeBytesTotal;
        controllerStatsRet.mirrorIopsTotal += otherControllerStats.mirrorIopsTotal;
        controllerStatsRet.mirrorBytesTotal += otherControllerStats.mirrorBytesTotal;
        controllerStatsRet.fullStripeWritesBytes += otherControllerStats.fullStripeWritesBytes;
        controllerStatsRet.raid0BytesTransferred += otherControllerStats.raid0BytesTransferred;
        controllerStatsRet.raid1BytesTransferred += otherControllerStats.raid1BytesTransferred;
        controllerStatsRet.raid5BytesTransferred += otherControllerStats.raid5BytesTransferred;
        controllerStatsRet.raid6BytesTransferred += otherControllerStats.raid6BytesTransferred;
        controllerStatsRet.ddpBytesTransferred += otherControllerStats.ddpBytesTransferred;
        // The accumulator starts at 0.0, so if every element holds a negative estimate the
        // aggregate reports 0.
        controllerStatsRet.maxPossibleBpsUnderCurrentLoad =
            Math.max(controllerStatsRet.maxPossibleBpsUnderCurrentLoad, otherControllerStats
                .maxPossibleBpsUnderCurrentLoad);
        controllerStatsRet.maxPossibleIopsUnderCurrentLoad =
            Math.max(controllerStatsRet.maxPossibleIopsUnderCurrentLoad, otherControllerStats
                .maxPossibleIopsUnderCurrentLoad);
      }
      // Divides the summed per-core sum and SSQ by the element count, leaving max as is; a core
      // sum of 80 over two controllers becomes 40. A core present in only some elements is still
      // divided by the full count. For a four-core and a two-core controller, cores 2 and 3 end up
      // at half the single value they had.
      averageCpuStatistics(controllerStatsRet, aggregate.size());
      return controllerStatsRet;
    }
    return null;
  }

  /**
   * Changes the array entries in place, but those entries were built by
   * aggregateCpuStatisticsPerCore, so the input objects are not altered. The values are ints, so
   * this is integer division and truncates: 81 over 2 gives 40. aggregate never calls this with a
   * count of zero.
   */
  private static void averageCpuStatistics(ControllerStats controllerStats, int numberOfControllerStatistics) {
    for (CpuUtilizationStats stats : controllerStats.cpuUtilizationStats) {
      stats.setSsqCpuUtilization(stats.getSsqCpuUtilization() / numberOfControllerStatistics);
      stats.setSumCpuUtilization(stats.getSumCpuUtilization() / numberOfControllerStatistics);
    }
  }

  /**
   * Aggregates statistics for CPU cores.
   * For max, the highest value is used. For sum, the values are summed up. For SSQ, similar to sum.
   * @param aggregate the collection of ControllerStats objects to aggregate CPU statistics from.
   * @return the aggregated array of CpuUtilizationStats objects.
   */
  @Nonnull
  public static CpuUtilizationStats[] aggregateCpuStatisticsPerCore(Collection<ControllerStats> aggregate) {
    // Cores are aligned by array index across all elements. The first element to reach index i
    // creates that slot by copying its values. Later elements add their sum and SSQ there and keep
    // the larger max. The result is as long as the longest input array, null or empty arrays are
    // skipped, and an empty collection gives an empty array.
    List<CpuUtilizationStats> retStats = new ArrayList<>();
    if (!aggregate.isEmpty()) {
      for (ControllerStats stats : aggregate) {
        CpuUtilizationStats[] compareCpuStats = stats.cpuUtilizationStats;
        if (compareCpuStats != null && compareCpuStats.length > 0) {
          for (int i = 0; i < compareCpuStats.length; i++) {
            CpuUtilizationStats stat = compareCpuStats[i];
            // These are int values, so the additions below wrap past Integer.MAX_VALUE rather than
            // failing.
            int cpuUtilization = stat.getSumCpuUtilization();
            int ssqUtilization = stat.getSsqCpuUtilization();
            int maxCpu = stat.getMaxCpuUtilization();

            // A new object is built at each step instead of updating the existing slot. So no
            // CpuUtilizationStats from an input is stored in the result or changed through it.
            CpuUtilizationStats newCpuStats = new CpuUtilizationStats();
            // Slots are filled in index order while walking each array, so when slot i is missing
            // the list size is exactly i, and add places the new entry at index i.
            if (retStats.size() <= i) {
              newCpuStats.setMaxCpuUtilization(maxCpu).setSsqCpuUtilization(ssqUtilization)
                  .setSumCpuUtilization(cpuUtilization);
              retStats.add(newCpuStats);
            } else {
              CpuUtilizationStats current = retStats.get(i);
              cpuUtilization += current.getSumCpuUtilization();
              ssqUtilization += current.getSsqCpuUtilization();
              maxCpu = Math.max(maxCpu, current.getMaxCpuUtilization());
              newCpuStats.setMaxCpuUtilization(maxCpu).setSsqCpuUtilization(ssqUtilization)
                  .setSumCpuUtilization(cpuUtilization);
              retStats.set(i, newCpuStats);
            }
          }
        }
      }
    }
    return retStats.toArray(new CpuUtilizationStats[0]);
  }

  /**
   * Subtracts the other ControllerStats from this one, turning the counters into a delta.
   *
   * @param subtrahend ControllerStats with which it should be subtracted.
   * @return this instance.
   */
  public ControllerStats subtract(ControllerStats subtrahend) {
    // Changes and returns this instance, so the caller's object becomes the delta. Metadata,
    // timing fields and the two max-possible estimates stay as they were. Example: readIopsTotal
    // of 1500 minus an earlier 1200 leaves 300.
    this.totalBytesServiced -= subtrahend.getTotalBytesServiced();
    this.cacheHitsBytesTotal -= subtrahend.getCacheHitsBytesTotal();
    this.cacheHitsIopsTotal -= subtrahend.getCacheHitsIopsTotal();
    this.ddpBytesTransferred -= subtrahend.getDdpBytesTransferred();
    this.fullStripeWritesBytes -= subtrahend.getFullStripeWritesBytes();
    this.mirrorBytesTotal -= subtrahend.getMirrorBytesTotal();
    this.mirrorIopsTotal -= subtrahend.getMirrorIopsTotal();
    this.raid0BytesTransferred -= subtrahend.getRaid0BytesTransferred();
    this.raid1BytesTransferred -= subtrahend.getRaid1BytesTransferred();
    this.raid5BytesTransferred -= subtrahend.getRaid5BytesTransferred();
    this.raid6BytesTransferred -= subtrahend.getRaid6BytesTransferred();
    this.randomBytesTotal -= subtrahend.getRandomBytesTotal();
    this.randomIosTotal -= subtrahend.getRandomIosTotal();
    this.readBytesTotal -= subtrahend.getReadBytesTotal();
    this.readIopsTotal -= subtrahend.getReadIopsTotal();
    this.totalIopsServiced -= subtrahend.getTotalIopsServiced();
    this.writeBytesTotal -= subtrahend.getWriteBytesTotal();
    this.writeIopsTotal -= subtrahend.getWriteIopsTotal();

    // The new per-core array has this instance's length. Cores beyond the subtrahend's length keep
    // their own values, and extra cores in the subtrahend are ignored. Unlike
    // aggregateCpuStatisticsPerCore, this reads the length of both arrays directly.
    CpuUtilizationStats[] entityCpuStats = this.cpuUtilizationStats;
    CpuUtilizationStats[] compareCpuStats = subtrahend.getCpuUtilizationStats();
    CpuUtilizationStats[] resolvedCpuStats = new CpuUtilizationStats[entityCpuStats.length];
    for (int i = 0; i < entityCpuStats.length; i++) {
      final CpuUtilizationStats stat = entityCpuStats[i];
      int ssqUtilization, cpuUtilization;
      if (compareCpuStats.length > i) {
        // Per-core deltas are clamped at zero, unlike the double counters. A sum of 400 against an
        // earlier 420 gives 0, not -20, while 500 against 420 gives 80.
        ssqUtilization = Math.max(0, stat.getSsqCpuUtilization() - compareCpuStats[i].getSsqCpuUtilization());
        cpuUtilization = Math.max(0, stat.getSumCpuUtilization() - compareCpuStats[i].getSumCpuUtilization());
      } else {
        ssqUtilization = stat.getSsqCpuUtilization();
        cpuUtilization = stat.getSumCpuUtilization();
      }
      // Max is copied unchanged from this instance rather than differenced. The result is a new
      // object, so the entries of both inputs are left untouched.
      CpuUtilizationStats resolvedStat = new CpuUtilizationStats()
          .setMaxCpuUtilization(stat.getMaxCpuUtilization())
          .setSsqCpuUtilization(ssqUtilization)
          .setSumCpuUtilization(cpuUtilization);
      resolvedCpuStats[i] = resolvedStat;
    }
    // Replaces the array reference, so any caller still holding the old array sees the old,
    // undifferenced entries.
    this.setCpuUtilizationStats(resolvedCpuStats);
    return this;
  }

  /**
   * Identifier for the controller.
   *
   * @return controller id
   */
  public String getControllerId() {
    return controllerId;
  }

  public void setControllerId(final String controllerId) {
    this.controllerId = controllerId;
  }

  public String getArrayWwn() {
    return arrayWwn;
  }

  public void setArrayWwn(final String arrayWwn) {
    this.arrayWwn = arrayWwn;
  }

  public String getArrayId() {
    return arrayId;
  }

  public void setArrayId(final String arrayId) {
    this.arrayId = arrayId;
  }

  /**
   * Returns the stored array itself, so changing its entries changes this instance.
   */
  public CpuUtilizationStats[] getCpuUtilizationStats() {
    return cpuUtilizationStats;
  }

  /**
   * Stores the given reference as is; a null here makes subtract fail when it reads the length,
   * while aggregation skips null arrays.
   */
  public void setCpuUtilizationStats(final CpuUtilizationStats[] cpuUtilizationStats) {
    this.cpuUtilizationStats = cpuUtilizationStats;
  }

  public double getTotalIopsServiced() {
    return totalIopsServiced;
  }

  public void setTotalIopsServiced(final double totalIopsServiced) {
    this.totalIopsServiced = totalIopsServiced;
  }

  public double getTotalBytesServiced() {
    return totalBytesServiced;
  }

  public void setTotalBytesServiced(final double totalBytesServiced) {
    this.totalBytesServiced = totalBytesServiced;
  }

  public double getCacheHitsIopsTotal() {
    return cacheHitsIopsTotal;
  }

  public void setCacheHitsIopsTotal(final double cacheHitsIopsTotal) {
    this.cacheHitsIopsTotal = cacheHitsIopsTotal;
  }

  public double getCacheHitsBytesTotal() {
    return cacheHitsBytesTotal;
  }

  public void setCacheHitsBytesTotal(final double cacheHitsBytesTotal) {
    this.cacheHitsBytesTotal = cacheHitsBytesTotal;
  }

  public double getRandomIosTotal() {
    return randomIosTotal;
  }

  public void setRandomIosTotal(final double randomIosTotal) {
    this.randomIosTotal = randomIosTotal;
  }

  public double getRandomBytesTotal() {
    return randomBytesTotal;
  }

  public void setRandomBytesTotal(final double randomBytesTotal) {
    this.randomBytesTotal = randomBytesTotal;
  }

  public double getReadIopsTotal() {
    return readIopsTotal;
  }

  public void setReadIopsTotal(final double readIopsTotal) {
    this.readIopsTotal = readIopsTotal;
  }

  public double getReadBytesTotal() {
    return readBytesTotal;
  }

  public void setReadBytesTotal(final double readBytesTotal) {
    this.readBytesTotal = readBytesTotal;
  }

  public double getWriteIopsTotal() {
    return writeIopsTotal;
  }

  public void setWriteIopsTotal(final double writeIopsTotal) {
    this.writeIopsTotal = writeIopsTotal;
  }

  public double getWriteBytesTotal() {
    return writeBytesTotal;
  }

  public void setWriteBytesTotal(final double writeBytesTotal) {
    this.writeBytesTotal = writeBytesTotal;
  }

  public double getMirrorIopsTotal() {
    return mirrorIopsTotal;
  }

  public void setMirrorIopsTotal(final double mirrorIopsTotal) {
    this.mirrorIopsTotal = mirrorIopsTotal;
  }

  public double getMirrorBytesTotal() {
    return mirrorBytesTotal;
  }

  public void setMirrorBytesTotal(final double mirrorBytesTotal) {
    this.mirrorBytesTotal = mirrorBytesTotal;
  }

  public double getFullStripeWritesBytes() {
    return fullStripeWritesBytes;
  }

  public void setFullStripeWritesBytes(final double fullStripeWritesBytes) {
    this.fullStripeWritesBytes = fullStripeWritesBytes;
  }

  public double getRaid0BytesTransferred() {
    return raid0BytesTransferred;
  }

  public void setRaid0BytesTransferred(final double raid0BytesTransferred) {
    this.raid0BytesTransferred = raid0BytesTransferred;
  }

  public double getRaid1BytesTransferred() {
    return raid1BytesTransferred;
  }

  public void setRaid1BytesTransferred(final double raid1BytesTransferred) {
    this.raid1BytesTransferred = raid1BytesTransferred;
  }

  public double getRaid5BytesTransferred() {
    return raid5BytesTransferred;
  }

  public void setRaid5BytesTransferred(final double raid5BytesTransferred) {
    this.raid5BytesTransferred = raid5BytesTransferred;
  }

  public double getRaid6BytesTransferred() {
    return raid6BytesTransferred;
  }

  public void setRaid6BytesTransferred(final double raid6BytesTransferred) {
    this.raid6BytesTransferred = raid6BytesTransferred;
  }

  public double getDdpBytesTransferred() {
    return ddpBytesTransferred;
  }

  public void setDdpBytesTransferred(final double ddpBytesTransferred) {
    this.ddpBytesTransferred = ddpBytesTransferred;
  }

  /**
   * aggregate combines this field by maximum, not by sum.
   */
  public double getMaxPossibleBpsUnderCurrentLoad() {
    return maxPossibleBpsUnderCurrentLoad;
  }

  public void setMaxPossibleBpsUnderCurrentLoad(final double maxPossibleBpsUnderCurrentLoad) {
    this.maxPossibleBpsUnderCurrentLoad = maxPossibleBpsUnderCurrentLoad;
  }

  /**
   * aggregate combines this field by maximum as well, and subtract does not change it.
   */
  public double getMaxPossibleIopsUnderCurrentLoad() {
    return maxPossibleIopsUnderCurrentLoad;
  }

  public void setMaxPossibleIopsUnderCurrentLoad(final double maxPossibleIopsUnderCurrentLoad) {
    this.maxPossibleIopsUnderCurrentLoad = maxPossibleIopsUnderCurrentLoad;
  }

}
