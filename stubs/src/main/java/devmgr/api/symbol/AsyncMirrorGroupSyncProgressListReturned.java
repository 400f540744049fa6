// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupSyncProgressListReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupSyncProgressListReturned implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private AsyncMirrorGroupSyncProgressList progress;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public AsyncMirrorGroupSyncProgressList getProgress() {
        return progress;
    }

    public void setProgress(AsyncMirrorGroupSyncProgressList progress) {
        this.progress = progress;
    }
}
