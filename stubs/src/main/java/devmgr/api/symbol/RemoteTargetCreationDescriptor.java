// Stand-in for the vendor library's devmgr.api.symbol.RemoteTargetCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RemoteTargetCreationDescriptor implements Serializable {
    private InitiatorTargetInitialProperties remoteTargetSettings;

    public InitiatorTargetInitialProperties getRemoteTargetSettings() {
        return remoteTargetSettings;
    }

    public void setRemoteTargetSettings(InitiatorTargetInitialProperties remoteTargetSettings) {
        this.remoteTargetSettings = remoteTargetSettings;
    }
}
