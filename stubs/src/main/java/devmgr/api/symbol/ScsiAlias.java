// Stand-in for the vendor library's devmgr.api.symbol.ScsiAlias: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScsiAlias implements Serializable {
    private IOInterfaceType ioInterfaceType;
    private String iscsiAlias;

    public IOInterfaceType getIoInterfaceType() {
        return ioInterfaceType;
    }

    public void setIoInterfaceType(IOInterfaceType ioInterfaceType) {
        this.ioInterfaceType = ioInterfaceType;
    }

    public String getIscsiAlias() {
        return iscsiAlias;
    }

    public void setIscsiAlias(String iscsiAlias) {
        this.iscsiAlias = iscsiAlias;
    }
}
