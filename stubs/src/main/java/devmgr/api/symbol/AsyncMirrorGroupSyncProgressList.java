// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupSyncProgressList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupSyncProgressList implements Serializable {
    private static final long serialVersionUID = 1L;
    private AsyncMirrorGroupSyncProgress[] syncProgress;

    public AsyncMirrorGroupSyncProgress[] getSyncProgress() {
        return syncProgress;
    }

    public void setSyncProgress(AsyncMirrorGroupSyncProgress[] syncProgress) {
        this.syncProgress = syncProgress;
    }
}
