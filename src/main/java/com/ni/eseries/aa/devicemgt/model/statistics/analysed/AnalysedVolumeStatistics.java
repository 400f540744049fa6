/*
 * Holds the analysed performance figures for one storage volume as a plain data bean. It carries
 * identifiers for the volume, its pool, controller and optional workload, a mapped flag, cache hit
 * counts and response times, flash cache figures, physical IO rates, queue depths and percentage
 * breakdowns. Every value is stored and read back through its own setter and getter, and no field
 * is computed from another, so whoever fills an instance must keep related figures consistent.
 * Timing and aggregate IO figures such as observedTime, readIOps and combinedResponseTime come
 * from AnalysedStatistics and are only read here, in toString.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * With no name given, JAXB uses the class name with its first letter lowercased as the root
 * element name. Under JAXB's default access, each public getter/setter pair is bound, so the
 * private fields below are marshalled through their accessors. The Swagger annotations only feed
 * generated API documentation; they validate nothing at runtime.
 */
@XmlRootElement
@ApiModel(description = "Volume statistics for storage system.")
@SuppressWarnings("serial")
public class AnalysedVolumeStatistics extends AnalysedStatistics implements Serializable {
    /**
     * The serialVersionUIDs associated with each version.
     */
    private static final long baseSerialVersionUID = 2L;
    private static final long FLASH_CACHE_VERSION = 3L;

    /**
     * Marked required in the API documentation, but nothing here enforces it: a fresh instance
     * holds null until setVolumeId is called, and the same holds for volumeName, poolId and
     * controllerId below.
     */
    @ApiModelProperty(required = true, value = "")
    private String volumeId;

    @ApiModelProperty(required = true, value = "")
    private String volumeName;

    @ApiModelProperty(required = true, value = "")
    private String poolId;

    @ApiModelProperty(required = true, value = "")
    private String controllerId;

    /**
     * The only identifier documented as optional, so readers should expect null. The bean property
     * is named workLoadId, after its getter, which differs in case from workloadId in
     * AnalyzedWorkloadStatistics; JSON or XML built from the two classes therefore uses different
     * keys.
     */
    @ApiModelProperty(required = false, value = "")
    private String workLoadId;

    /**
     * A primitive, so it reads false until set, and a missing value cannot be told apart from an
     * unmapped volume.
     */
    @ApiModelProperty(required = true, value = "True if the volume was mapped to a host at the point of data collection")
    private boolean mapped;

    /**
     * Held as a double even though it counts operations, so fractional or averaged values can be
     * stored; it starts at 0.0.
     */
    @ApiModelProperty(required = true, value = "Number of read operations that hit cache")
    private double readHitOps;


    /**
     * Each response time here is paired with a standard deviation field, and the two are set
     * independently, so a caller updating one must update the other.
     */
    @ApiModelProperty(required = true, value = "Average read cache hit response time in milliseconds.")
    private double readHitResponseTime;

    @ApiModelProperty(required = true, value = "The standard deviation of read cache hit response times")
    private double readHitResponseTimeStdDev;

    @ApiModelProperty(required = true, value = "Number of bytes read from cache")
    private double readHitBytes;

    @ApiModelProperty(required = true, value = "Number of bytes written to cache")
    private double writeHitBytes;

    @ApiModelProperty(required = true, value = "Number of write operations that hit cache")
    private double writeHitOps;

    @ApiModelProperty(required = true, value = "Average write cache hit response time in milliseconds.")
    private double writeHitResponseTime;

    @ApiModelProperty(required = true, value = "The standard deviation of write cache hit response times.")
    private double writeHitResponseTimeStdDev;

    /**
     * Nothing in this class derives the combined figures from the read and write figures; the
     * caller supplies all three sets.
     */
    @ApiModelProperty(required = true, value = "Combined average cache hit response time in milliseconds.")
    private double combinedHitResponseTime;

    @ApiModelProperty(required = true, value = "The standard deviation of combined cache hit response times.")
    private double combinedHitResponseTimeStdDev;

    /**
     * Described as percentages, but neither setter limits the value to the range 0 to 100.
     */
    @ApiModelProperty(required = true, value = "Percentage of bytes read from cache")
    private double readCacheUtilization;

    @ApiModelProperty(required = true, value = "Percentage of bytes written to cache")
    private double writeCacheUtilization;


    /**
     * The flash cache counters sit apart from the plain cache hit counters; a volume without flash
     * cache simply keeps 0.0 here.
     */
    @ApiModelProperty(required = true, value = "Number of read operations that hit flash(SSD) cache")
    private double flashCacheReadHitOps;
    @ApiModelProperty(required = true, value = "Number of bytes read from flash(SSD) cache")
    private double flashCacheReadHitBytes;

    /**
     * Boxed and initialised to 0.0, so a fresh instance returns 0.0 rather than null. The setter
     * still accepts null, after which auto-unboxing by a caller throws NullPointerException.
     * Declared protected, separately from the same-named fields in AnalyzedAggregateStatistics,
     * because this class extends AnalysedStatistics directly.
     */
    @ApiModelProperty(required = true, value = "Physical read operations per second.")
    protected Double readPhysicalIOps = (double) 0;

    @ApiModelProperty(required = true, value = "Physical write operations per second.")
    protected Double writePhysicalIOps = (double) 0;

    /**
     * No initialiser, so both queue depth figures start at the primitive default of 0.0.
     */
    @ApiModelProperty(required = true, value = "Total channel queue depth.")
    private double queueDepthTotal;

    @ApiModelProperty(required = true, value = "Maximum channel queue depth.")
    private double queueDepthMax;

    /**
     * The explicit 0.0 initialisers from here on give the same value as the primitive default;
     * removing them would not change behaviour.
     */
    @ApiModelProperty(required = true, value = "The max time servicing read operations.")
    private double readTimeMax = (double) 0;

    @ApiModelProperty(required = true, value = "The max time servicing write operations.")
    private double writeTimeMax = (double) 0;

    @ApiModelProperty(required = true, value = "Average queue depth over the observation time.")
    private double averageQueueDepth = (double) 0;

    /**
     * The two random figures measure different things, operations and bytes, and can differ
     * widely: for example, many small random IOs among few large sequential ones give a high IO
     * percentage but a low byte percentage.
     */
    @ApiModelProperty(required = true, value = "The percentage of IOs that are classified as random.")
    private double randomIosPercent = (double) 0;

    @ApiModelProperty(required = true, value = "The percentage of bytes that are classified as random.")
    private double randomBytesPercent = (double) 0;

    /**
     * The ops and bytes variants are stored separately and are not checked against each other.
     */
    @ApiModelProperty(required = true, value = " The percentage of write operations that are delayed, waiting for cache flush.")
    private double cacheWriteWaitOpsPercent = (double) 0;

    @ApiModelProperty(required = true, value = " The percentage of write bytes that are delayed, waiting for cache flush.")
    private double cacheWriteWaitBytesPercent = (double) 0;

    @ApiModelProperty(required = true, value = "The percentage of pre-fetched hits that are ultimately read by the host.")
    private double prefetchHitPercent = (double) 0;

    private static final String fullStripeErrorDescription = "This field is only correctly defined in storage-systems running firmware version greater than or equal to 08.40.+ / 11.40.+";
    /**
     * Starts at 0.0, and the class keeps no flag, so a value that was never reported reads the
     * same as a real zero.
     */
    @ApiModelProperty(required = true, value = "The percentage of bytes that are classified as random. This field is only correctly defined in storage-systems running firmware version greater than or equal to 08.40.+ / 11.40.+")
    private double fullStripeWritesBytesPercent = (double) 0;


    /**
     * The five flash cache values handled from here down to setFlashCacheHitPct are left out of
     * toString, so logs built from it will not show them.
     */
    public double getFlashCacheReadHitOps() {
        return this.flashCacheReadHitOps;
    }

    public void setFlashCacheReadHitOps(double flashCacheReadHitOps) {
        this.flashCacheReadHitOps = flashCacheReadHitOps;
    }

    public double getFlashCacheReadHitBytes() {
        return this.flashCacheReadHitBytes;
    }

    public void setFlashCacheReadHitBytes(double flashCacheReadHitBytes) {
        this.flashCacheReadHitBytes = flashCacheReadHitBytes;
    }


    /**
     * Package-private and unannotated, so it gets no description in the generated API docs. It is
     * still bound by JAXB through its public getter and setter, and other classes in this package
     * can write it directly without the setter.
     */
    double flashCacheReadThroughput;

    public double getFlashCacheReadThroughput() {
        return this.flashCacheReadThroughput;
    }

    public void setFlashCacheReadThroughput(double flashCacheReadThroughput) {
        this.flashCacheReadThroughput = flashCacheReadThroughput;
    }

    /**
     * Like the throughput field above, this is reachable directly from the package, and it has no
     * documented unit.
     */
    double flashCacheReadResponseTime;

    public double getFlashCacheReadResponseTime() {
        return this.flashCacheReadResponseTime;
    }

    public void setFlashCacheReadResponseTime(double flashCacheReadResponseTime) {
        this.flashCacheReadResponseTime = flashCacheReadResponseTime;
    }

    /**
     * Nothing clamps this percentage; any double, including a negative one, is stored as given.
     */
    double flashCacheHitPct;

    public double getFlashCacheHitPct() {
        return this.flashCacheHitPct;
    }

    public void setFlashCacheHitPct(double flashCacheHitPct) {
        this.flashCacheHitPct = flashCacheHitPct;
    }

    /**
     * @return the volumeId
     */
    public String getVolumeId() {
        // May be null, since the class sets no default identifier.
        return volumeId;
    }

    /**
     * @param volumeId the volumeId to set
     */
    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    /**
     * @return the mapped
     */
    public boolean isMapped() {
        // Named with the is prefix for a primitive boolean, so bean tools expose the property as
        // mapped.
        return mapped;
    }

    /**
     * @param mapped the mapped to set
     */
    public void setMapped(boolean mapped) {
        this.mapped = mapped;
    }

    /**
     * @return the readHitOps
     */
    public double getReadHitOps() {
        // Returns the stored count unchanged; no hit ratio is computed from it.
        return readHitOps;
    }

    /**
     * @param readHitOps the readHitOps to set
     */
    public void setReadHitOps(double readHitOps) {
        this.readHitOps = readHitOps;
    }

    /**
     * @return the readHitBytes
     */
    public double getReadHitBytes() {
        return readHitBytes;
    }

    /**
     * @param readHitBytes the readHitBytes to set
     */
    public void setReadHitBytes(double readHitBytes) {
        this.readHitBytes = readHitBytes;
    }


    /**
     * @return the writeHitBytes
     */
    public double getWriteHitBytes() {
        return writeHitBytes;
    }

    /**
     * @param writeHitBytes the writeHitBytes to set
     */
    public void setWriteHitBytes(double writeHitBytes) {
        this.writeHitBytes = writeHitBytes;
    }


    /**
     * @return the writeHitOps
     */
    public double getWriteHitOps() {
        return writeHitOps;
    }

    /**
     * @param writeHitOps the writeHitOps to set
     */
    public void setWriteHitOps(double writeHitOps) {
        // Read and write hit ops are kept separately; a combined hit count has to be summed by the
        // caller.
        this.writeHitOps = writeHitOps;
    }

    /**
     * @return the writeCacheUtilization
     */
    public double getWriteCacheUtilization() {
        return writeCacheUtilization;
    }

    /**
     * @param writeCacheUtilization the writeCacheUtilization to set
     */
    public void setWriteCacheUtilization(double writeCacheUtilization) {
        // Stored as given; it is not recomputed from writeHitBytes.
        this.writeCacheUtilization = writeCacheUtilization;
    }

    /**
     * @return the readCacheUtilization
     */
    public double getReadCacheUtilization() {
        return readCacheUtilization;
    }

    /**
     * @param readCacheUtilization the readCacheUtilization to set
     */
    public void setReadCacheUtilization(double readCacheUtilization) {
        this.readCacheUtilization = readCacheUtilization;
    }

    /**
     * @return the volumeName
     */
    public String getVolumeName() {
        return volumeName;
    }

    /**
     * @param volumeName the volumeName to set
     */
    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    /**
     * @return the poolId
     */
    public String getPoolId() {
        return poolId;
    }

    /**
     * @param poolId the poolId to set
     */
    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }

    /**
     * @return the workLoadId
     */
    public String getWorkLoadId() {
        // Returns null when the volume has no workload assigned and the setter was never called.
        return workLoadId;
    }

    /**
     * @param workLoadId to set
     */
    public void setWorkLoadId(String workLoadId) {
        this.workLoadId = workLoadId;
    }

    /**
     * @param controllerId to set
     */
    public void setControllerId(String controllerId) {
        // The setter sits before its getter here, which does not affect bean property discovery.
        this.controllerId = controllerId;
    }

    /**
     * @return the controllerId
     */
    public String getControllerId() {
        return controllerId;
    }

    /**
     * @return the readPhysicalIOps
     */

    public Double getReadPhysicalIOps() {
        // Returns the boxed field itself, so the result is null if null was set.
        return readPhysicalIOps;
    }

    /**
     * @param readPhysicalIOps the readPhysicalIOps to set
     */
    @SuppressWarnings("ucd")
    public void setReadPhysicalIOps(Double readPhysicalIOps) {
        this.readPhysicalIOps = readPhysicalIOps;
    }

    /**
     * @return the writePhysicalIOps
     */
    public Double getWritePhysicalIOps() {
        // Like the read rate, this is 0.0 on a fresh instance and null only if a caller sets null.
        return writePhysicalIOps;
    }

    /**
     * @param writePhysicalIOps the writePhysicalIOps to set
     */
    @SuppressWarnings("ucd")
    public void setWritePhysicalIOps(Double writePhysicalIOps) {
        this.writePhysicalIOps = writePhysicalIOps;
    }

    /**
     * @return the queueDepthTotal
     */
    public double getQueueDepthTotal() {
        // The total and the maximum queue depth are stored independently, with no check that the
        // total is at least the maximum.
        return queueDepthTotal;
    }

    /**
     * @param queueDepthTotal the queueDepthTotal to set
     */
    public void setQueueDepthTotal(double queueDepthTotal) {
        this.queueDepthTotal = queueDepthTotal;
    }

    /**
     * @return the queueDepthMax
     */
    public double getQueueDepthMax() {
        return queueDepthMax;
    }

    /**
     * @param queueDepthMax the queueDepthMax to set
     */
    public void setQueueDepthMax(double queueDepthMax) {
        this.queueDepthMax = queueDepthMax;
    }

    /**
     * @return the readTimeMax
     */
    public double getReadTimeMax() {
        // No unit is enforced; the value is stored exactly as the setter received it.
        return readTimeMax;
    }

    /**
     * @param readTimeMax the readTimeMax to set
     */
    public void setReadTimeMax(double readTimeMax) {
        this.readTimeMax = readTimeMax;
    }

    /**
     * @return the writeTimeMax
     */
    public double getWriteTimeMax() {
        return writeTimeMax;
    }

    /**
     * @param writeTimeMax the writeTimeMax to set
     */
    public void setWriteTimeMax(double writeTimeMax) {
        this.writeTimeMax = writeTimeMax;
    }

    /**
     * @return the averageQueueDepth
     */
    public double getAverageQueueDepth() {
        return averageQueueDepth;
    }

    /**
     * @param averageQueueDepth the averageQueueDepth to set
     */
    public void setAverageQueueDepth(double averageQueueDepth) {
        // Stored as given; it is not derived from queueDepthTotal and the observed time.
        this.averageQueueDepth = averageQueueDepth;
    }


    /**
     * @return the randomIosPercent
     */
    public double getRandomIosPercent() {
        return randomIosPercent;
    }

    /**
     * @param randomIosPercent the randomIosPercent to set
     */
    public void setRandomIosPercent(double randomIosPercent) {
        this.randomIosPercent = randomIosPercent;
    }

    /**
     * @return the randomBytesPercent
     */
    public double getRandomBytesPercent() {
        return randomBytesPercent;
    }

    /**
     * @param randomBytesPercent the randomBytesPercent to set
     */
    public void setRandomBytesPercent(double randomBytesPercent) {
        this.randomBytesPercent = randomBytesPercent;
    }


    /**
     * @return the cacheWriteWaitOpsPercent
     */
    public double getCacheWriteWaitOpsPercent() {
        return cacheWriteWaitOpsPercent;
    }

    /**
     * @param cacheWriteWaitOpsPercent the cacheWriteWaitOpsPercent to set
     */
    public void setCacheWriteWaitOpsPercent(double cacheWriteWaitOpsPercent) {
        this.cacheWriteWaitOpsPercent = cacheWriteWaitOpsPercent;
    }

    /**
     * @return the cacheWriteWaitBytesPercent
     */
    public double getCacheWriteWaitBytesPercent() {
        return cacheWriteWaitBytesPercent;
    }

    /**
     * @param cacheWriteWaitBytesPercent the cacheWriteWaitBytesPercent to set
     */
    public void setCacheWriteWaitBytesPercent(double cacheWriteWaitBytesPercent) {
        this.cacheWriteWaitBytesPercent = cacheWriteWaitBytesPercent;
    }


    /**
     * @return the prefetchHitPercent
     */
    public double getPrefetchHitPercent() {
        return prefetchHitPercent;
    }

    /**
     * @param prefetchHitPercent the prefetchHitPercent to set
     */
    public void setPrefetchHitPercent(double prefetchHitPercent) {
        this.prefetchHitPercent = prefetchHitPercent;
    }


    /**
     * @return the fullStripeWritesBytesPercent
     */
    public double getFullStripeWritesBytesPercent() {
        // Returns 0.0 when the value was never set, which callers cannot tell apart from a
        // measured zero.
        return fullStripeWritesBytesPercent;
    }

    /**
     * @param fullStripeWritesBytesPercent the fullStripeWritesBytesPercent to set
     */
    public void setFullStripeWritesBytesPercent(double fullStripeWritesBytesPercent) {
        this.fullStripeWritesBytesPercent = fullStripeWritesBytesPercent;
    }


    /**
     * @param combinedHitResponseTime the combinedHitResponseTime to set
     */
    public void setCombinedHitResponseTime(double combinedHitResponseTime) {
        // Setting this does not touch the read or write hit response times, and the read and write
        // setters do not touch this one.
        this.combinedHitResponseTime = combinedHitResponseTime;
    }

    /**
     * @return the combinedHitResponseTime
     */
    public double getCombinedHitResponseTime() {
        return combinedHitResponseTime;
    }

    /**
     * @param combinedHitResponseTimeStdDev the combinedHitResponseTimeStdDev to set
     */
    public void setCombinedHitResponseTimeStdDev(double combinedHitResponseTimeStdDev) {
        // The standard deviation is independent of the mean set above, so both need updating
        // together.
        this.combinedHitResponseTimeStdDev = combinedHitResponseTimeStdDev;
    }

    /**
     * @return the combinedHitResponseTimeStdDev
     */
    public double getCombinedHitResponseTimeStdDev() {
        return combinedHitResponseTimeStdDev;
    }


    /**
     * @param readHitResponseTime the readHitResponseTime to set
     */
    public void setReadHitResponseTime(double readHitResponseTime) {
        this.readHitResponseTime = readHitResponseTime;
    }

    /**
     * @return the readHitResponseTime
     */
    public double getReadHitResponseTime() {
        return readHitResponseTime;
    }


    /**
     * @param readHitResponseTimeStdDev the readHitResponseTimeStdDev to set
     */
    public void setReadHitResponseTimeStdDev(double readHitResponseTimeStdDev) {
        // No check ties this deviation to readHitResponseTime; a negative value is stored
        // unchanged.
        this.readHitResponseTimeStdDev = readHitResponseTimeStdDev;
    }

    /**
     * @return the readHitResponseTimeStdDev
     */
    public double getReadHitResponseTimeStdDev() {
        return readHitResponseTimeStdDev;
    }


    /**
     * @param writeHitResponseTime the writeHitResponseTime to set
     */
    public void setWriteHitResponseTime(double writeHitResponseTime) {
        this.writeHitResponseTime = writeHitResponseTime;
    }

    /**
     * @return the writeHitResponseTime
     */
    public double getWriteHitResponseTime() {
        return writeHitResponseTime;
    }


    /**
     * @param writeHitResponseTimeStdDev the writeHitResponseTimeStdDev to set
     */
    public void setWriteHitResponseTimeStdDev(double writeHitResponseTimeStdDev) {
        // Same rule as the read deviation: it is stored as given, with no check against the mean.
        this.writeHitResponseTimeStdDev = writeHitResponseTimeStdDev;
    }

    /**
     * @return the writeHitResponseTimeStdDev
     */
    public double getWriteHitResponseTimeStdDev() {
        return writeHitResponseTimeStdDev;
    }


    /**
     * Lists only a subset of the fields, mixing those from this class with inherited ones. Left
     * out are poolId, controllerId, workLoadId, mapped, the cache hit and utilisation figures, the
     * flash cache values and queueDepthTotal.
     */
    @Override
    public String toString() {
        // Plain string concatenation prints null fields as "null". For example, a fresh instance
        // with volumeId v1 starts "AnalysedVolumeStatistics [volumeId=v1, volumeName=null,
        // observedTime=...". The prefetchHitPercent entry follows the previous one with no space
        // after its comma.
        return "AnalysedVolumeStatistics [volumeId=" + volumeId + ", volumeName=" + volumeName + ", observedTime=" + observedTime + ", readIOps=" + readIOps + ", readPhysicalIOps=" + readPhysicalIOps + ", writeIOps=" + writeIOps + ", writePhysicalIOps=" + writePhysicalIOps + ", otherIOps=" + otherIOps + ", combinedIOps=" + combinedIOps + ", readThroughput=" + readThroughput + ", writeThroughput=" + writeThroughput + ", combinedThroughput=" + combinedThroughput + ", readResponseTime=" + readResponseTime + ", writeResponseTime=" + writeResponseTime + ", combinedResponseTime=" + combinedResponseTime + ", readTimeMax=" + readTimeMax + ", writeTimeMax=" + writeTimeMax + ", queueDepthMax=" + queueDepthMax + ", averageQueueDepth=" + averageQueueDepth + ", randomIosPercent=" + randomIosPercent + ", randomBytesPercent=" + randomBytesPercent + ", cacheWriteWaitOpsPercent=" + cacheWriteWaitOpsPercent + ", cacheWriteWaitBytesPercent=" + cacheWriteWaitBytesPercent + "" +
                ",prefetchHitPercent=" + prefetchHitPercent + ", fullStripeWritesBytesPercent=" + fullStripeWritesBytesPercent + "]";
    }

}
