// Stand-in for the vendor library's devmgr.api.symbol.SACache: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SACache implements Serializable {
    private boolean cacheMirroringProtectionInformation;
    private int cacheBlkSize;
    private int demandFlushThreshold;
    private int demandFlushAmount;

    public boolean isCacheMirroringProtectionInformation() {
        return cacheMirroringProtectionInformation;
    }

    public void setCacheMirroringProtectionInformation(boolean cacheMirroringProtectionInformation) {
        this.cacheMirroringProtectionInformation = cacheMirroringProtectionInformation;
    }

    public int getCacheBlkSize() {
        return cacheBlkSize;
    }

    public void setCacheBlkSize(int cacheBlkSize) {
        this.cacheBlkSize = cacheBlkSize;
    }

    public int getDemandFlushThreshold() {
        return demandFlushThreshold;
    }

    public void setDemandFlushThreshold(int demandFlushThreshold) {
        this.demandFlushThreshold = demandFlushThreshold;
    }

    public int getDemandFlushAmount() {
        return demandFlushAmount;
    }

    public void setDemandFlushAmount(int demandFlushAmount) {
        this.demandFlushAmount = demandFlushAmount;
    }
}
