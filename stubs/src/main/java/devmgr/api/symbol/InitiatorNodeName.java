// Stand-in for the vendor library's devmgr.api.symbol.InitiatorNodeName: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InitiatorNodeName implements Serializable {
    private static final long serialVersionUID = 1L;
    private IOInterfaceType interfaceType;
    private ScsiNodeName nodeName;

    public IOInterfaceType getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(IOInterfaceType interfaceType) {
        this.interfaceType = interfaceType;
    }

    public ScsiNodeName getNodeName() {
        return nodeName;
    }

    public void setNodeName(ScsiNodeName nodeName) {
        this.nodeName = nodeName;
    }
}
