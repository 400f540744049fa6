// Stand-in for the vendor library's devmgr.api.symbol.RemoteTarget: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RemoteTarget implements Serializable {
    private String remoteRef;
    private RemoteTarget.SCSIInitiatorTargetBaseProperties sCSIInitiatorTargetBaseProperties;

    public String getRemoteRef() {
        return remoteRef;
    }

    public void setRemoteRef(String remoteRef) {
        this.remoteRef = remoteRef;
    }

    public RemoteTarget.SCSIInitiatorTargetBaseProperties getSCSIInitiatorTargetBaseProperties() {
        return sCSIInitiatorTargetBaseProperties;
    }

    public void setSCSIInitiatorTargetBaseProperties(RemoteTarget.SCSIInitiatorTargetBaseProperties sCSIInitiatorTargetBaseProperties) {
        this.sCSIInitiatorTargetBaseProperties = sCSIInitiatorTargetBaseProperties;
    }

    public static class SCSIInitiatorTargetBaseProperties implements Serializable {
        private IOInterfaceType ioInterfaceType;

        public IOInterfaceType getIoInterfaceType() {
            return ioInterfaceType;
        }

        public void setIoInterfaceType(IOInterfaceType ioInterfaceType) {
            this.ioInterfaceType = ioInterfaceType;
        }
    }
}
