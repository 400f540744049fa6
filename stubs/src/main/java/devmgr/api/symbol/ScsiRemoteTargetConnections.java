// Stand-in for the vendor library's devmgr.api.symbol.ScsiRemoteTargetConnections: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScsiRemoteTargetConnections implements Serializable {
    private IOInterfaceType ioInterfaceType;
    private IscsiRemoteTargetConnections iscsiConnectionDetail;
    private FibreRemoteTargetConnections fibreConnectionDetail;

    public IOInterfaceType getIoInterfaceType() {
        return ioInterfaceType;
    }

    public void setIoInterfaceType(IOInterfaceType ioInterfaceType) {
        this.ioInterfaceType = ioInterfaceType;
    }

    public IscsiRemoteTargetConnections getIscsiConnectionDetail() {
        return iscsiConnectionDetail;
    }

    public void setIscsiConnectionDetail(IscsiRemoteTargetConnections iscsiConnectionDetail) {
        this.iscsiConnectionDetail = iscsiConnectionDetail;
    }

    public FibreRemoteTargetConnections getFibreConnectionDetail() {
        return fibreConnectionDetail;
    }

    public void setFibreConnectionDetail(FibreRemoteTargetConnections fibreConnectionDetail) {
        this.fibreConnectionDetail = fibreConnectionDetail;
    }
}
