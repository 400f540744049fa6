// Stand-in for the vendor library's devmgr.api.symbol.FreeExtent: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FreeExtent implements Serializable {
    private static final long serialVersionUID = 1L;
    private String freeExtentRef;
    private String volumeGroupRef;
    private long rawCapacity;
    private RAIDLevel raidLevel;

    public String getFreeExtentRef() {
        return freeExtentRef;
    }

    public void setFreeExtentRef(String freeExtentRef) {
        this.freeExtentRef = freeExtentRef;
    }

    public String getVolumeGroupRef() {
        return volumeGroupRef;
    }

    public void setVolumeGroupRef(String volumeGroupRef) {
        this.volumeGroupRef = volumeGroupRef;
    }

    public long getRawCapacity() {
        return rawCapacity;
    }

    public void setRawCapacity(long rawCapacity) {
        this.rawCapacity = rawCapacity;
    }

    public RAIDLevel getRaidLevel() {
        return raidLevel;
    }

    public void setRaidLevel(RAIDLevel raidLevel) {
        this.raidLevel = raidLevel;
    }
}
