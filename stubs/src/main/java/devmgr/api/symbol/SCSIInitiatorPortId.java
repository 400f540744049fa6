// Stand-in for the vendor library's devmgr.api.symbol.SCSIInitiatorPortId: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SCSIInitiatorPortId implements Serializable {
    private IOInterfaceType ioInterfaceType;
    private String portName;
    private String sasPortName;
    private String ibPortName;
    private IscsiInitiatorPortId iscsiPortName;

    public IOInterfaceType getIoInterfaceType() {
        return ioInterfaceType;
    }

    public void setIoInterfaceType(IOInterfaceType ioInterfaceType) {
        this.ioInterfaceType = ioInterfaceType;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getSasPortName() {
        return sasPortName;
    }

    public void setSasPortName(String sasPortName) {
        this.sasPortName = sasPortName;
    }

    public String getIbPortName() {
        return ibPortName;
    }

    public void setIbPortName(String ibPortName) {
        this.ibPortName = ibPortName;
    }

    public IscsiInitiatorPortId getIscsiPortName() {
        return iscsiPortName;
    }

    public void setIscsiPortName(IscsiInitiatorPortId iscsiPortName) {
        this.iscsiPortName = iscsiPortName;
    }
}
