// Stand-in for the vendor library's devmgr.api.symbol.ScsiInitiatorTargetBaseProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScsiInitiatorTargetBaseProperties implements Serializable {
    private IOInterfaceType ioInterfaceType;
    private IscsiInitiatorTargetBaseParameters iSCSIInitiatorTargetBaseParameters;

    public IOInterfaceType getIoInterfaceType() {
        return ioInterfaceType;
    }

    public void setIoInterfaceType(IOInterfaceType ioInterfaceType) {
        this.ioInterfaceType = ioInterfaceType;
    }

    public IscsiInitiatorTargetBaseParameters getISCSIInitiatorTargetBaseParameters() {
        return iSCSIInitiatorTargetBaseParameters;
    }

    public void setISCSIInitiatorTargetBaseParameters(IscsiInitiatorTargetBaseParameters iSCSIInitiatorTargetBaseParameters) {
        this.iSCSIInitiatorTargetBaseParameters = iSCSIInitiatorTargetBaseParameters;
    }
}
