// Stand-in for the vendor library's devmgr.api.symbol.UnreadableSectorTableEntry: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class UnreadableSectorTableEntry implements Serializable {
    private String volumeRef;
    private int trayNo;
    private int slotNo;
    private long volumeLBA;
    private long driveLBA;
    private long timeStamp;
    private UsmRecordType recordType;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public int getTrayNo() {
        return trayNo;
    }

    public void setTrayNo(int trayNo) {
        this.trayNo = trayNo;
    }

    public int getSlotNo() {
        return slotNo;
    }

    public void setSlotNo(int slotNo) {
        this.slotNo = slotNo;
    }

    public long getVolumeLBA() {
        return volumeLBA;
    }

    public void setVolumeLBA(long volumeLBA) {
        this.volumeLBA = volumeLBA;
    }

    public long getDriveLBA() {
        return driveLBA;
    }

    public void setDriveLBA(long driveLBA) {
        this.driveLBA = driveLBA;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public UsmRecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(UsmRecordType recordType) {
        this.recordType = recordType;
    }
}
