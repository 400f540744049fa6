// Stand-in for the vendor library's devmgr.api.symbol.MirrorSyncPriorityDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MirrorSyncPriorityDescriptor implements Serializable {
    private String mirrorProxy;
    private MirrorSyncPriority syncPriority;

    public String getMirrorProxy() {
        return mirrorProxy;
    }

    public void setMirrorProxy(String mirrorProxy) {
        this.mirrorProxy = mirrorProxy;
    }

    public MirrorSyncPriority getSyncPriority() {
        return syncPriority;
    }

    public void setSyncPriority(MirrorSyncPriority syncPriority) {
        this.syncPriority = syncPriority;
    }
}
