// Stand-in for the vendor library's devmgr.api.symbol.UnreadableSectorTableInfo: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class UnreadableSectorTableInfo implements Serializable {
    private int maxLimit;
    private UnreadableSectorTableEntry[] database;

    public int getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    public UnreadableSectorTableEntry[] getDatabase() {
        return database;
    }

    public void setDatabase(UnreadableSectorTableEntry[] database) {
        this.database = database;
    }
}
