// Stand-in for the vendor library's devmgr.api.symbol.SACacheParamsUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SACacheParamsUpdateDescriptor implements Serializable {
    private int cacheBlkSize;
    private int demandFlushAmount;
    private int demandFlushThreshold;

    public int getCacheBlkSize() {
        return cacheBlkSize;
    }

    public void setCacheBlkSize(int cacheBlkSize) {
        this.cacheBlkSize = cacheBlkSize;
    }

    public int getDemandFlushAmount() {
        return demandFlushAmount;
    }

    public void setDemandFlushAmount(int demandFlushAmount) {
        this.demandFlushAmount = demandFlushAmount;
    }

    public int getDemandFlushThreshold() {
        return demandFlushThreshold;
    }

    public void setDemandFlushThreshold(int demandFlushThreshold) {
        this.demandFlushThreshold = demandFlushThreshold;
    }
}
