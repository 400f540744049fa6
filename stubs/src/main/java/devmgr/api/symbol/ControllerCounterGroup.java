// Stand-in for the vendor library's devmgr.api.symbol.ControllerCounterGroup: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ControllerCounterGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    private String controllerRef;
    private long baseTime;
    private CpuUtilizationStats[] cpuUtilizationStats;
    private long totalIopsServiced;
    private long totalBytesServiced;
    private long cacheHitsIopsTotal;
    private long cacheHitsBytesTotal;
    private long randomIosTotal;
    private long randomBytesTotal;
    private long readIopsTotal;
    private long readBytesTotal;
    private long writeIopsTotal;
    private long writeBytesTotal;
    private long mirrorIopsTotal;
    private long mirrorBytesTotal;
    private long fullStripeWritesBytes;
    private long raid0BytesTransferred;
    private long raid1BytesTransferred;
    private long raid5BytesTransferred;
    private long raid6BytesTransferred;
    private long ddpBytesTransferred;
    private long maxPossibleBpsUnderCurrentLoad;
    private long maxPossibleIopsUnderCurrentLoad;

    public String getControllerRef() {
        return controllerRef;
    }

    public void setControllerRef(String controllerRef) {
        this.controllerRef = controllerRef;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public CpuUtilizationStats[] getCpuUtilizationStats() {
        return cpuUtilizationStats;
    }

    public void setCpuUtilizationStats(CpuUtilizationStats[] cpuUtilizationStats) {
        this.cpuUtilizationStats = cpuUtilizationStats;
    }

    public long getTotalIopsServiced() {
        return totalIopsServiced;
    }

    public void setTotalIopsServiced(long totalIopsServiced) {
        this.totalIopsServiced = totalIopsServiced;
    }

    public long getTotalBytesServiced() {
        return totalBytesServiced;
    }

    public void setTotalBytesServiced(long totalBytesServiced) {
        this.totalBytesServiced = totalBytesServiced;
    }

    public long getCacheHitsIopsTotal() {
        return cacheHitsIopsTotal;
    }

    public void setCacheHitsIopsTotal(long cacheHitsIopsTotal) {
        this.cacheHitsIopsTotal = cacheHitsIopsTotal;
    }

    public long getCacheHitsBytesTotal() {
        return cacheHitsBytesTotal;
    }

    public void setCacheHitsBytesTotal(long cacheHitsBytesTotal) {
        this.cacheHitsBytesTotal = cacheHitsBytesTotal;
    }

    public long getRandomIosTotal() {
        return randomIosTotal;
    }

    public void setRandomIosTotal(long randomIosTotal) {
        this.randomIosTotal = randomIosTotal;
    }

    public long getRandomBytesTotal() {
        return randomBytesTotal;
    }

    public void setRandomBytesTotal(long randomBytesTotal) {
        this.randomBytesTotal = randomBytesTotal;
    }

    public long getReadIopsTotal() {
        return readIopsTotal;
    }

    public void setReadIopsTotal(long readIopsTotal) {
        this.readIopsTotal = readIopsTotal;
    }

    public long getReadBytesTotal() {
        return readBytesTotal;
    }

    public void setReadBytesTotal(long readBytesTotal) {
        this.readBytesTotal = readBytesTotal;
    }

    public long getWriteIopsTotal() {
        return writeIopsTotal;
    }

    public void setWriteIopsTotal(long writeIopsTotal) {
        this.writeIopsTotal = writeIopsTotal;
    }

    public long getWriteBytesTotal() {
        return writeBytesTotal;
    }

    public void setWriteBytesTotal(long writeBytesTotal) {
        this.writeBytesTotal = writeBytesTotal;
    }

    public long getMirrorIopsTotal() {
        return mirrorIopsTotal;
    }

    public void setMirrorIopsTotal(long mirrorIopsTotal) {
        this.mirrorIopsTotal = mirrorIopsTotal;
    }

    public long getMirrorBytesTotal() {
        return mirrorBytesTotal;
    }

    public void setMirrorBytesTotal(long mirrorBytesTotal) {
        this.mirrorBytesTotal = mirrorBytesTotal;
    }

    public long getFullStripeWritesBytes() {
        return fullStripeWritesBytes;
    }

    public void setFullStripeWritesBytes(long fullStripeWritesBytes) {
        this.fullStripeWritesBytes = fullStripeWritesBytes;
    }

    public long getRaid0BytesTransferred() {
        return raid0BytesTransferred;
    }

    public void setRaid0BytesTransferred(long raid0BytesTransferred) {
        this.raid0BytesTransferred = raid0BytesTransferred;
    }

    public long getRaid1BytesTransferred() {
        return raid1BytesTransferred;
    }

    public void setRaid1BytesTransferred(long raid1BytesTransferred) {
        this.raid1BytesTransferred = raid1BytesTransferred;
    }

    public long getRaid5BytesTransferred() {
        return raid5BytesTransferred;
    }

    public void setRaid5BytesTransferred(long raid5BytesTransferred) {
        this.raid5BytesTransferred = raid5BytesTransferred;
    }

    public long getRaid6BytesTransferred() {
        return raid6BytesTransferred;
    }

    public void setRaid6BytesTransferred(long raid6BytesTransferred) {
        this.raid6BytesTransferred = raid6BytesTransferred;
    }

    public long getDdpBytesTransferred() {
        return ddpBytesTransferred;
    }

    public void setDdpBytesTransferred(long ddpBytesTransferred) {
        this.ddpBytesTransferred = ddpBytesTransferred;
    }

    public long getMaxPossibleBpsUnderCurrentLoad() {
        return maxPossibleBpsUnderCurrentLoad;
    }

    public void setMaxPossibleBpsUnderCurrentLoad(long maxPossibleBpsUnderCurrentLoad) {
        this.maxPossibleBpsUnderCurrentLoad = maxPossibleBpsUnderCurrentLoad;
    }

    public long getMaxPossibleIopsUnderCurrentLoad() {
        return maxPossibleIopsUnderCurrentLoad;
    }

    public void setMaxPossibleIopsUnderCurrentLoad(long maxPossibleIopsUnderCurrentLoad) {
        this.maxPossibleIopsUnderCurrentLoad = maxPossibleIopsUnderCurrentLoad;
    }
}
