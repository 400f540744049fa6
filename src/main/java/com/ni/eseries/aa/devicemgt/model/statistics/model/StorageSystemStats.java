/*
 * Carries one sample of cumulative I/O counters for a whole storage system, together with the
 * per-controller samples and a hash identifying which controllers were summed. Like the interface
 * sample, it is a plain bean with no checks. Fields start at null or 0, setters store what they
 * get, and getters hand back the same value or reference. The totals split the traffic several
 * ways: by cache hits, by randomness, by direction, by mirroring and by RAID level. Dividing a
 * split by totalIopsServiced or totalBytesServiced turns it into a share of all traffic. All
 * counters are doubles, exact only up to 2^53.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.model;

import com.ni.eseries.aa.devicemgt.model.StorageSystemControllerStats;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Raw (cumulative) I/O counters of a storage system, summed over its controllers.
 */
@XmlRootElement
@ApiModel(description = "Raw storage system I/O statistics.")
public class StorageSystemStats extends ModelStatistics {
    /**
     * Fixed for the same reason as in the interface sample: a changed member list does not alter
     * it.
     */
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(required = true, value = "Id of the storage system.")
    private String arrayId;

    @ApiModelProperty(required = true, value = "World wide name of the storage system.")
    private String arrayWwn;

    /**
     * Comparing this value between two samples shows whether both were summed over the same set of
     * controllers; subtracting samples taken over different sets would mix unrelated counters.
     */
    @ApiModelProperty(required = true, value = "Hash of the ids of the controllers the statistics were summed from.")
    private String memberIdsHash;

    /**
     * The getter returns this very array and the setter keeps the caller's array, so a change made
     * through either reference shows in this object too; null until set.
     */
    @ApiModelProperty(required = true, value = "Statistics of each controller.")
    private StorageSystemControllerStats[] controllerStats;

    /**
     * Denominator for most shares: with totalIopsServiced 1000 and cacheHitsIopsTotal 300, 30% of
     * operations hit cache. A value of 0 makes such a division NaN.
     */
    @ApiModelProperty(required = true, value = "Total number of operations serviced.")
    private double totalIopsServiced;

    /**
     * Divided by totalIopsServiced it gives the mean transfer size: 4,096,000 bytes over 1000
     * operations is 4096 bytes per operation.
     */
    @ApiModelProperty(required = true, value = "Total number of bytes serviced.")
    private double totalBytesServiced;

    @ApiModelProperty(required = true, value = "Total number of operations that hit cache.")
    private double cacheHitsIopsTotal;

    @ApiModelProperty(required = true, value = "Total number of bytes that hit cache.")
    private double cacheHitsBytesTotal;

    /**
     * Divide by totalIopsServiced for the random share; the remainder, totalIopsServiced minus
     * randomIosTotal, is the operations not classified as random.
     */
    @ApiModelProperty(required = true, value = "Total number of operations classified as random.")
    private double randomIosTotal;

    @ApiModelProperty(required = true, value = "Total number of bytes classified as random.")
    private double randomBytesTotal;

    /**
     * Read and write totals are kept separately; readIopsTotal / (readIopsTotal + writeIopsTotal)
     * gives the read share, for example 600 / (600 + 400) = 60%.
     */
    @ApiModelProperty(required = true, value = "Total number of read operations.")
    private double readIopsTotal;

    @ApiModelProperty(required = true, value = "Total number of bytes read.")
    private double readBytesTotal;

    @ApiModelProperty(required = true, value = "Total number of write operations.")
    private double writeIopsTotal;

    @ApiModelProperty(required = true, value = "Total number of bytes written.")
    private double writeBytesTotal;

    /**
     * Cache mirroring gets its own pair of counters, operations and bytes, and dividing the two
     * gives the mean mirrored transfer size.
     */
    @ApiModelProperty(required = true, value = "Total number of cache mirroring operations.")
    private double mirrorIopsTotal;

    @ApiModelProperty(required = true, value = "Total number of cache mirroring bytes.")
    private double mirrorBytesTotal;

    /**
     * Divided by writeBytesTotal it gives the share of written bytes that went as full stripes;
     * for example, 800 of 1000 bytes is 80%.
     */
    @ApiModelProperty(required = true, value = "Bytes written as full stripe writes.")
    private double fullStripeWritesBytes;

    /**
     * The RAID 0, 1, 5, 6 and disk pool counters split bytes transferred by the layout of the
     * storage they went to, and their sum shows how much traffic the split accounts for.
     */
    @ApiModelProperty(required = true, value = "Bytes transferred for RAID 0.")
    private double raid0BytesTransferred;

    @ApiModelProperty(required = true, value = "Bytes transferred for RAID 1.")
    private double raid1BytesTransferred;

    @ApiModelProperty(required = true, value = "Bytes transferred for RAID 5.")
    private double raid5BytesTransferred;

    @ApiModelProperty(required = true, value = "Bytes transferred for RAID 6.")
    private double raid6BytesTransferred;

    @ApiModelProperty(required = true, value = "Bytes transferred for disk pools.")
    private double ddpBytesTransferred;

    /**
     * Unlike the cumulative counters, this and maxPossibleIopsUnderCurrentLoad are per-second
     * figures, so subtracting two samples does not give an interval value; read each sample as it
     * stands.
     */
    @ApiModelProperty(required = true, value = "Theoretical maximum bytes per second under the current load.")
    private double maxPossibleBpsUnderCurrentLoad;

    @ApiModelProperty(required = true, value = "Theoretical maximum operations per second under the current load.")
    private double maxPossibleIopsUnderCurrentLoad;

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public String getArrayWwn() {
        return arrayWwn;
    }

    public void setArrayWwn(String arrayWwn) {
        this.arrayWwn = arrayWwn;
    }

    public String getMemberIdsHash() {
        return memberIdsHash;
    }

    public void setMemberIdsHash(String memberIdsHash) {
        this.memberIdsHash = memberIdsHash;
    }

    public StorageSystemControllerStats[] getControllerStats() {
        return controllerStats;
    }

    public void setControllerStats(StorageSystemControllerStats[] controllerStats) {
        this.controllerStats = controllerStats;
    }

    public double getTotalIopsServiced() {
        return totalIopsServiced;
    }

    public void setTotalIopsServiced(double totalIopsServiced) {
        this.totalIopsServiced = totalIopsServiced;
    }

    public double getTotalBytesServiced() {
        return totalBytesServiced;
    }

    public void setTotalBytesServiced(double totalBytesServiced) {
        this.totalBytesServiced = totalBytesServiced;
    }

    public double getCacheHitsIopsTotal() {
        return cacheHitsIopsTotal;
    }

    public void setCacheHitsIopsTotal(double cacheHitsIopsTotal) {
        this.cacheHitsIopsTotal = cacheHitsIopsTotal;
    }

    public double getCacheHitsBytesTotal() {
        return cacheHitsBytesTotal;
    }

    public void setCacheHitsBytesTotal(double cacheHitsBytesTotal) {
        this.cacheHitsBytesTotal = cacheHitsBytesTotal;
    }

    public double getRandomIosTotal() {
        return randomIosTotal;
    }

    public void setRandomIosTotal(double randomIosTotal) {
        this.randomIosTotal = randomIosTotal;
    }

    public double getRandomBytesTotal() {
        return randomBytesTotal;
    }

    public void setRandomBytesTotal(double randomBytesTotal) {
        this.randomBytesTotal = randomBytesTotal;
    }

    public double getReadIopsTotal() {
        return readIopsTotal;
    }

    public void setReadIopsTotal(double readIopsTotal) {
        this.readIopsTotal = readIopsTotal;
    }

    public double getReadBytesTotal() {
        return readBytesTotal;
    }

    public void setReadBytesTotal(double readBytesTotal) {
        this.readBytesTotal = readBytesTotal;
    }

    public double getWriteIopsTotal() {
        return writeIopsTotal;
    }

    public void setWriteIopsTotal(double writeIopsTotal) {
        this.writeIopsTotal = writeIopsTotal;
    }

    public double getWriteBytesTotal() {
        return writeBytesTotal;
    }

    public void setWriteBytesTotal(double writeBytesTotal) {
        this.writeBytesTotal = writeBytesTotal;
    }

    public double getMirrorIopsTotal() {
        return mirrorIopsTotal;
    }

    public void setMirrorIopsTotal(double mirrorIopsTotal) {
        this.mirrorIopsTotal = mirrorIopsTotal;
    }

    public double getMirrorBytesTotal() {
        return mirrorBytesTotal;
    }

    public void setMirrorBytesTotal(double mirrorBytesTotal) {
        this.mirrorBytesTotal = mirrorBytesTotal;
    }

    public double getFullStripeWritesBytes() {
        return fullStripeWritesBytes;
    }

    public void setFullStripeWritesBytes(double fullStripeWritesBytes) {
        this.fullStripeWritesBytes = fullStripeWritesBytes;
    }

    public double getRaid0BytesTransferred() {
        return raid0BytesTransferred;
    }

    public void setRaid0BytesTransferred(double raid0BytesTransferred) {
        this.raid0BytesTransferred = raid0BytesTransferred;
    }

    public double getRaid1BytesTransferred() {
        return raid1BytesTransferred;
    }

    public void setRaid1BytesTransferred(double raid1BytesTransferred) {
        this.raid1BytesTransferred = raid1BytesTransferred;
    }

    public double getRaid5BytesTransferred() {
        return raid5BytesTransferred;
    }

    public void setRaid5BytesTransferred(double raid5BytesTransferred) {
        this.raid5BytesTransferred = raid5BytesTransferred;
    }

    public double getRaid6BytesTransferred() {
        return raid6BytesTransferred;
    }

    public void setRaid6BytesTransferred(double raid6BytesTransferred) {
        this.raid6BytesTransferred = raid6BytesTransferred;
    }

    public double getDdpBytesTransferred() {
        return ddpBytesTransferred;
    }

    public void setDdpBytesTransferred(double ddpBytesTransferred) {
        this.ddpBytesTransferred = ddpBytesTransferred;
    }

    public double getMaxPossibleBpsUnderCurrentLoad() {
        return maxPossibleBpsUnderCurrentLoad;
    }

    public void setMaxPossibleBpsUnderCurrentLoad(double maxPossibleBpsUnderCurrentLoad) {
        this.maxPossibleBpsUnderCurrentLoad = maxPossibleBpsUnderCurrentLoad;
    }

    public double getMaxPossibleIopsUnderCurrentLoad() {
        return maxPossibleIopsUnderCurrentLoad;
    }

    public void setMaxPossibleIopsUnderCurrentLoad(double maxPossibleIopsUnderCurrentLoad) {
        this.maxPossibleIopsUnderCurrentLoad = maxPossibleIopsUnderCurrentLoad;
    }
}
