// Stand-in for the vendor library's devmgr.api.symbol.ScsiNodeName: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScsiNodeName implements Serializable {
    private IOInterfaceType ioInterfaceType;
    private String iscsiNodeName;
    private String nvmeNodeName;
    private String remoteNodeWWN;

    public IOInterfaceType getIoInterfaceType() {
        return ioInterfaceType;
    }

    public void setIoInterfaceType(IOInterfaceType ioInterfaceType) {
        this.ioInterfaceType = ioInterfaceType;
    }

    public String getIscsiNodeName() {
        return iscsiNodeName;
    }

    public void setIscsiNodeName(String iscsiNodeName) {
        this.iscsiNodeName = iscsiNodeName;
    }

    public String getNvmeNodeName() {
        return nvmeNodeName;
    }

    public void setNvmeNodeName(String nvmeNodeName) {
        this.nvmeNodeName = nvmeNodeName;
    }

    public String getRemoteNodeWWN() {
        return remoteNodeWWN;
    }

    public void setRemoteNodeWWN(String remoteNodeWWN) {
        this.remoteNodeWWN = remoteNodeWWN;
    }
}
