// Stand-in for the vendor library's devmgr.api.symbol.ChangeState: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ChangeState implements Serializable {
    private static final long serialVersionUID = 1L;
    private long configGeneration;
    private long lastCriticalMelSeqNumber;

    public long getConfigGeneration() {
        return configGeneration;
    }

    public void setConfigGeneration(long configGeneration) {
        this.configGeneration = configGeneration;
    }

    public long getLastCriticalMelSeqNumber() {
        return lastCriticalMelSeqNumber;
    }

    public void setLastCriticalMelSeqNumber(long lastCriticalMelSeqNumber) {
        this.lastCriticalMelSeqNumber = lastCriticalMelSeqNumber;
    }
}
