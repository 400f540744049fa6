// Stand-in for the vendor library's devmgr.api.symbol.DriveCounterGroup: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveCounterGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    private long baseTime;
    private long idleTime;
    private long readOps;
    private long readBytes;
    private long readTimeTotal;
    private long readTimeTotalSq;
    private long readTimeMax;
    private long writeOps;
    private long writeBytes;
    private long writeTimeTotal;
    private long writeTimeTotalSq;
    private long writeTimeMax;
    private long otherOps;
    private long otherTimeTotal;
    private long otherTimeTotalSq;
    private long otherTimeMax;
    private long queueDepthTotal;
    private long queueDepthMax;
    private long randomIosTotal;
    private long randomBytesTotal;
    private long cumulativeLBA;
    private long cumulativeDeltaLBA;
    private long recoveredErrors;
    private long unrecoveredErrors;
    private long retriedIos;
    private long timeouts;

    public long getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public long getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(long idleTime) {
        this.idleTime = idleTime;
    }

    public long getReadOps() {
        return readOps;
    }

    public void setReadOps(long readOps) {
        this.readOps = readOps;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public void setReadBytes(long readBytes) {
        this.readBytes = readBytes;
    }

    public long getReadTimeTotal() {
        return readTimeTotal;
    }

    public void setReadTimeTotal(long readTimeTotal) {
        this.readTimeTotal = readTimeTotal;
    }

    public long getReadTimeTotalSq() {
        return readTimeTotalSq;
    }

    public void setReadTimeTotalSq(long readTimeTotalSq) {
        this.readTimeTotalSq = readTimeTotalSq;
    }

    public long getReadTimeMax() {
        return readTimeMax;
    }

    public void setReadTimeMax(long readTimeMax) {
        this.readTimeMax = readTimeMax;
    }

    public long getWriteOps() {
        return writeOps;
    }

    public void setWriteOps(long writeOps) {
        this.writeOps = writeOps;
    }

    public long getWriteBytes() {
        return writeBytes;
    }

    public void setWriteBytes(long writeBytes) {
        this.writeBytes = writeBytes;
    }

    public long getWriteTimeTotal() {
        return writeTimeTotal;
    }

    public void setWriteTimeTotal(long writeTimeTotal) {
        this.writeTimeTotal = writeTimeTotal;
    }

    public long getWriteTimeTotalSq() {
        return writeTimeTotalSq;
    }

    public void setWriteTimeTotalSq(long writeTimeTotalSq) {
        this.writeTimeTotalSq = writeTimeTotalSq;
    }

    public long getWriteTimeMax() {
        return writeTimeMax;
    }

    public void setWriteTimeMax(long writeTimeMax) {
        this.writeTimeMax = writeTimeMax;
    }

    public long getOtherOps() {
        return otherOps;
    }

    public void setOtherOps(long otherOps) {
        this.otherOps = otherOps;
    }

    public long getOtherTimeTotal() {
        return otherTimeTotal;
    }

    public void setOtherTimeTotal(long otherTimeTotal) {
        this.otherTimeTotal = otherTimeTotal;
    }

    public long getOtherTimeTotalSq() {
        return otherTimeTotalSq;
    }

    public void setOtherTimeTotalSq(long otherTimeTotalSq) {
        this.otherTimeTotalSq = otherTimeTotalSq;
    }

    public long getOtherTimeMax() {
        return otherTimeMax;
    }

    public void setOtherTimeMax(long otherTimeMax) {
        this.otherTimeMax = otherTimeMax;
    }

    public long getQueueDepthTotal() {
        return queueDepthTotal;
    }

    public void setQueueDepthTotal(long queueDepthTotal) {
        this.queueDepthTotal = queueDepthTotal;
    }

    public long getQueueDepthMax() {
        return queueDepthMax;
    }

    public void setQueueDepthMax(long queueDepthMax) {
        this.queueDepthMax = queueDepthMax;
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

    public long getCumulativeLBA() {
        return cumulativeLBA;
    }

    public void setCumulativeLBA(long cumulativeLBA) {
        this.cumulativeLBA = cumulativeLBA;
    }

    public long getCumulativeDeltaLBA() {
        return cumulativeDeltaLBA;
    }

    public void setCumulativeDeltaLBA(long cumulativeDeltaLBA) {
        this.cumulativeDeltaLBA = cumulativeDeltaLBA;
    }

    public long getRecoveredErrors() {
        return recoveredErrors;
    }

    public void setRecoveredErrors(long recoveredErrors) {
        this.recoveredErrors = recoveredErrors;
    }

    public long getUnrecoveredErrors() {
        return unrecoveredErrors;
    }

    public void setUnrecoveredErrors(long unrecoveredErrors) {
        this.unrecoveredErrors = unrecoveredErrors;
    }

    public long getRetriedIos() {
        return retriedIos;
    }

    public void setRetriedIos(long retriedIos) {
        this.retriedIos = retriedIos;
    }

    public long getTimeouts() {
        return timeouts;
    }

    public void setTimeouts(long timeouts) {
        this.timeouts = timeouts;
    }
}
