/*
 * Holds one drive's raw counters together with the data that places the drive: storage system,
 * tray, slot and the pool or volume group it belongs to. Every counter is a double, and the
 * inherited observed time, last reset time and source controller say when and from where the
 * sample came. The copy constructor duplicates every field, so a sample can be kept while the
 * original is refilled. The rest are bean accessors for XML and API binding, with no checks.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Raw (cumulative) I/O counters of one drive, as collected from the storage system.
 */
@XmlRootElement
@ApiModel(description = "Raw drive I/O statistics.")
public class DiskIOStats extends ModelStatistics {
    /**
     * Fixed so that serialised forms stay compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Together with arrayId, this is what tells samples of one drive apart from those of another.
     */
    @ApiModelProperty(required = true, value = "Id of the drive.")
    private String diskId;

    @ApiModelProperty(required = true, value = "Id of the storage system.")
    private String arrayId;

    @ApiModelProperty(required = true, value = "World wide name of the storage system.")
    private String arrayWWN;

    @ApiModelProperty(required = true, value = "World wide name of the drive.")
    private String driveWWN;

    @ApiModelProperty(required = true, value = "Serial number of the drive.")
    private String serialNumber;

    @ApiModelProperty(required = true, value = "Manufacturer of the drive.")
    private String diskManufacture;

    @ApiModelProperty(required = true, value = "Firmware version of the drive.")
    private String diskSoftwareVersion;

    /**
     * Holds a reference string for the tray, not a number; together with slot it gives the drive's
     * physical place.
     */
    @ApiModelProperty(required = true, value = "Ref of the tray holding the drive.")
    private String trayId;

    /**
     * A primitive, so it reads 0 until set.
     */
    @ApiModelProperty(required = true, value = "Slot of the drive.")
    private int slot;

    /**
     * The three volume group fields describe the drive's membership at the time of collection and
     * may be null if it belongs to none.
     */
    @ApiModelProperty(required = true, value = "Id of the pool or volume group the drive belongs to.")
    private String volGroupId;

    @ApiModelProperty(required = true, value = "Name of the pool or volume group the drive belongs to.")
    private String volGroupName;

    @ApiModelProperty(required = true, value = "World wide name of the pool or volume group the drive belongs to.")
    private String volGroupWWN;

    /**
     * Stored as a double, so very large counts lose exactness above 2^53 rather than overflowing.
     */
    @ApiModelProperty(required = true, value = "Number of read operations.")
    private double readOps;

    @ApiModelProperty(required = true, value = "Number of bytes read.")
    private double readBytes;

    @ApiModelProperty(required = true, value = "Total time spent on read operations, in microseconds.")
    private double readTimeTotal;

    /**
     * With readTimeTotal and readOps this gives a spread: two reads of 2 and 4 microseconds give
     * total 6 and squares 4 + 16 = 20, so the mean is 3 and the variance is 20 / 2 − 3² = 1.
     */
    @ApiModelProperty(required = true, value = "Sum of the squares of the read operation times.")
    private double readTimeTotalSq;

    /**
     * A maximum, not a sum, so it cannot be combined across samples by subtraction the way the
     * totals can.
     */
    @ApiModelProperty(required = true, value = "Maximum time of a read operation, in microseconds.")
    private double readTimeMax;

    @ApiModelProperty(required = true, value = "Number of write operations.")
    private double writeOps;

    @ApiModelProperty(required = true, value = "Number of bytes written.")
    private double writeBytes;

    /**
     * Divided by writeOps it gives a mean: 3 writes totalling 900 microseconds average 300.
     */
    @ApiModelProperty(required = true, value = "Total time spent on write operations, in microseconds.")
    private double writeTimeTotal;

    @ApiModelProperty(required = true, value = "Sum of the squares of the write operation times.")
    private double writeTimeTotalSq;

    @ApiModelProperty(required = true, value = "Maximum time of a write operation, in microseconds.")
    private double writeTimeMax;

    /**
     * Counts everything that is neither a read nor a write; it has no byte counter of its own.
     */
    @ApiModelProperty(required = true, value = "Number of operations other than reads and writes.")
    private double otherOps;

    @ApiModelProperty(required = true, value = "Total time spent on other operations, in microseconds.")
    private double otherTimeTotal;

    @ApiModelProperty(required = true, value = "Sum of the squares of the other operation times.")
    private double otherTimeTotalSq;

    @ApiModelProperty(required = true, value = "Maximum time of an other operation, in microseconds.")
    private double otherTimeMax;

    /**
     * A sum over operations: depths 1, 1 and 4 give 6, so dividing by the operation count gives
     * the mean depth of 2.
     */
    @ApiModelProperty(required = true, value = "Sum of the queue depths seen by the operations.")
    private double queueDepthTotal;

    @ApiModelProperty(required = true, value = "Maximum queue depth.")
    private double queueDepthMax;

    /**
     * No unit is given for this field, unlike the time totals above.
     */
    @ApiModelProperty(required = true, value = "Time the drive was idle.")
    private double idleTime;

    @ApiModelProperty(required = true, value = "Number of recovered errors.")
    private double recoveredErrors;

    @ApiModelProperty(required = true, value = "Number of unrecovered errors.")
    private double unrecoveredErrors;

    @ApiModelProperty(required = true, value = "Number of retried operations.")
    private double retriedIos;

    @ApiModelProperty(required = true, value = "Number of timed out operations.")
    private double timeouts;

    /**
     * Paired with randomBytesTotal; dividing by the read plus write counts gives the random share,
     * for example 25 of 100 operations is 25%.
     */
    @ApiModelProperty(required = true, value = "Number of operations classified as random.")
    private double randomIosTotal;

    @ApiModelProperty(required = true, value = "Number of bytes classified as random.")
    private double randomBytesTotal;

    /**
     * Divided by the operation count it gives the mean address; 3 operations at blocks 10, 20 and
     * 30 give 60 and a mean of 20.
     */
    @ApiModelProperty(required = true, value = "Sum of the logical block addresses of the operations.")
    private double cumulativeLBA;

    /**
     * For the same blocks 10, 20 and 30 the distances are 10 and 10, giving 20; small values
     * relative to the count point to sequential access.
     */
    @ApiModelProperty(required = true, value = "Sum of the distances between the logical block addresses of consecutive operations.")
    private double cumulativeDeltaLBA;

    /**
     * Leaves every string null and every counter 0; bean binding uses it before calling the
     * setters.
     */
    public DiskIOStats() {
    }

    /**
     * A copy of the statistics, collection time and source included.
     */
    public DiskIOStats(DiskIOStats other) {
        // The inherited values are copied through their setters, since the fields themselves
        // belong to the superclass.
        setObservedTime(other.getObservedTime());
        setLastResetTime(other.getLastResetTime());
        setSourceController(other.getSourceController());
        // All fields declared here are strings or primitives, so later setter calls on other do
        // not change this copy.
        this.diskId = other.diskId;
        this.arrayId = other.arrayId;
        this.arrayWWN = other.arrayWWN;
        this.driveWWN = other.driveWWN;
        this.serialNumber = other.serialNumber;
        this.diskManufacture = other.diskManufacture;
        this.diskSoftwareVersion = other.diskSoftwareVersion;
        this.trayId = other.trayId;
        this.slot = other.slot;
        this.volGroupId = other.volGroupId;
        this.volGroupName = other.volGroupName;
        this.volGroupWWN = other.volGroupWWN;
        // Every counter has to be listed here; a field added to the class and left out of this
        // list would come out of every copy with its default value.
        this.readOps = other.readOps;
        this.readBytes = other.readBytes;
        this.readTimeTotal = other.readTimeTotal;
        this.readTimeTotalSq = other.readTimeTotalSq;
        this.readTimeMax = other.readTimeMax;
        this.writeOps = other.writeOps;
        this.writeBytes = other.writeBytes;
        this.writeTimeTotal = other.writeTimeTotal;
        this.writeTimeTotalSq = other.writeTimeTotalSq;
        this.writeTimeMax = other.writeTimeMax;
        this.otherOps = other.otherOps;
        this.otherTimeTotal = other.otherTimeTotal;
        this.otherTimeTotalSq = other.otherTimeTotalSq;
        this.otherTimeMax = other.otherTimeMax;
        this.queueDepthTotal = other.queueDepthTotal;
        this.queueDepthMax = other.queueDepthMax;
        this.idleTime = other.idleTime;
        this.recoveredErrors = other.recoveredErrors;
        this.unrecoveredErrors = other.unrecoveredErrors;
        this.retriedIos = other.retriedIos;
        this.timeouts = other.timeouts;
        this.randomIosTotal = other.randomIosTotal;
        this.randomBytesTotal = other.randomBytesTotal;
        // The two address sums are copied too, so a copy can serve as the earlier of two samples
        // when differences are taken.
        this.cumulativeLBA = other.cumulativeLBA;
        this.cumulativeDeltaLBA = other.cumulativeDeltaLBA;
    }

    public String getDiskId() {
        return diskId;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public String getArrayWWN() {
        return arrayWWN;
    }

    public void setArrayWWN(String arrayWWN) {
        this.arrayWWN = arrayWWN;
    }

    public String getDriveWWN() {
        return driveWWN;
    }

    public void setDriveWWN(String driveWWN) {
        this.driveWWN = driveWWN;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDiskManufacture() {
        return diskManufacture;
    }

    public void setDiskManufacture(String diskManufacture) {
        this.diskManufacture = diskManufacture;
    }

    public String getDiskSoftwareVersion() {
        return diskSoftwareVersion;
    }

    public void setDiskSoftwareVersion(String diskSoftwareVersion) {
        this.diskSoftwareVersion = diskSoftwareVersion;
    }

    public String getTrayId() {
        return trayId;
    }

    public void setTrayId(String trayId) {
        this.trayId = trayId;
    }

    /**
     * Returns 0 both for slot 0 and for a slot that was never set.
     */
    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getVolGroupId() {
        return volGroupId;
    }

    public void setVolGroupId(String volGroupId) {
        this.volGroupId = volGroupId;
    }

    public String getVolGroupName() {
        return volGroupName;
    }

    public void setVolGroupName(String volGroupName) {
        this.volGroupName = volGroupName;
    }

    public String getVolGroupWWN() {
        return volGroupWWN;
    }

    public void setVolGroupWWN(String volGroupWWN) {
        this.volGroupWWN = volGroupWWN;
    }

    public double getReadOps() {
        return readOps;
    }

    /**
     * Stores any value unchecked, including negative ones; the other counter setters behave the
     * same way.
     */
    public void setReadOps(double readOps) {
        this.readOps = readOps;
    }

    public double getReadBytes() {
        return readBytes;
    }

    public void setReadBytes(double readBytes) {
        this.readBytes = readBytes;
    }

    public double getReadTimeTotal() {
        return readTimeTotal;
    }

    public void setReadTimeTotal(double readTimeTotal) {
        this.readTimeTotal = readTimeTotal;
    }

    /**
     * Useful only together with getReadTimeTotal and getReadOps, as in the variance example on the
     * field.
     */
    public double getReadTimeTotalSq() {
        return readTimeTotalSq;
    }

    public void setReadTimeTotalSq(double readTimeTotalSq) {
        this.readTimeTotalSq = readTimeTotalSq;
    }

    /**
     * The value comes from the collected data and is not updated from the totals by this class.
     */
    public double getReadTimeMax() {
        return readTimeMax;
    }

    public void setReadTimeMax(double readTimeMax) {
        this.readTimeMax = readTimeMax;
    }

    public double getWriteOps() {
        return writeOps;
    }

    public void setWriteOps(double writeOps) {
        this.writeOps = writeOps;
    }

    public double getWriteBytes() {
        return writeBytes;
    }

    public void setWriteBytes(double writeBytes) {
        this.writeBytes = writeBytes;
    }

    public double getWriteTimeTotal() {
        return writeTimeTotal;
    }

    public void setWriteTimeTotal(double writeTimeTotal) {
        this.writeTimeTotal = writeTimeTotal;
    }

    public double getWriteTimeTotalSq() {
        return writeTimeTotalSq;
    }

    public void setWriteTimeTotalSq(double writeTimeTotalSq) {
        this.writeTimeTotalSq = writeTimeTotalSq;
    }

    public double getWriteTimeMax() {
        return writeTimeMax;
    }

    public void setWriteTimeMax(double writeTimeMax) {
        this.writeTimeMax = writeTimeMax;
    }

    public double getOtherOps() {
        return otherOps;
    }

    public void setOtherOps(double otherOps) {
        this.otherOps = otherOps;
    }

    public double getOtherTimeTotal() {
        return otherTimeTotal;
    }

    public void setOtherTimeTotal(double otherTimeTotal) {
        this.otherTimeTotal = otherTimeTotal;
    }

    public double getOtherTimeTotalSq() {
        return otherTimeTotalSq;
    }

    public void setOtherTimeTotalSq(double otherTimeTotalSq) {
        this.otherTimeTotalSq = otherTimeTotalSq;
    }

    public double getOtherTimeMax() {
        return otherTimeMax;
    }

    public void setOtherTimeMax(double otherTimeMax) {
        this.otherTimeMax = otherTimeMax;
    }

    public double getQueueDepthTotal() {
        return queueDepthTotal;
    }

    public void setQueueDepthTotal(double queueDepthTotal) {
        this.queueDepthTotal = queueDepthTotal;
    }

    public double getQueueDepthMax() {
        return queueDepthMax;
    }

    public void setQueueDepthMax(double queueDepthMax) {
        this.queueDepthMax = queueDepthMax;
    }

    /**
     * Returned in whatever unit the collector used, since the class does not convert it.
     */
    public double getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(double idleTime) {
        this.idleTime = idleTime;
    }

    public double getRecoveredErrors() {
        return recoveredErrors;
    }

    public void setRecoveredErrors(double recoveredErrors) {
        this.recoveredErrors = recoveredErrors;
    }

    /**
     * Kept apart from recoveredErrors, and the two are never summed here; a caller wanting all
     * errors adds them.
     */
    public double getUnrecoveredErrors() {
        return unrecoveredErrors;
    }

    public void setUnrecoveredErrors(double unrecoveredErrors) {
        this.unrecoveredErrors = unrecoveredErrors;
    }

    public double getRetriedIos() {
        return retriedIos;
    }

    public void setRetriedIos(double retriedIos) {
        this.retriedIos = retriedIos;
    }

    /**
     * Stored as a separate count, not included in retriedIos by this class.
     */
    public double getTimeouts() {
        return timeouts;
    }

    public void setTimeouts(double timeouts) {
        this.timeouts = timeouts;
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

    /**
     * A running sum of addresses, meaningful only divided by an operation count from the same
     * sample.
     */
    public double getCumulativeLBA() {
        return cumulativeLBA;
    }

    public void setCumulativeLBA(double cumulativeLBA) {
        this.cumulativeLBA = cumulativeLBA;
    }

    public double getCumulativeDeltaLBA() {
        return cumulativeDeltaLBA;
    }

    /**
     * Stores the sum as given; no distance is worked out from the addresses here.
     */
    public void setCumulativeDeltaLBA(double cumulativeDeltaLBA) {
        this.cumulativeDeltaLBA = cumulativeDeltaLBA;
    }
}
