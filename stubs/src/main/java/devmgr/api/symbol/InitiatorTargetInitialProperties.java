// Stand-in for the vendor library's devmgr.api.symbol.InitiatorTargetInitialProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InitiatorTargetInitialProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    private ScsiNodeName[] nodeName;

    public ScsiNodeName[] getNodeName() {
        return nodeName;
    }

    public void setNodeName(ScsiNodeName[] nodeName) {
        this.nodeName = nodeName;
    }

    private ScsiInitiatorTargetBaseProperties scsiInitiatorTargetBaseProperties;

    public ScsiInitiatorTargetBaseProperties getSCSIInitiatorTargetBaseProperties() {
        return scsiInitiatorTargetBaseProperties;
    }

    public void setSCSIInitiatorTargetBaseProperties(ScsiInitiatorTargetBaseProperties scsiInitiatorTargetBaseProperties) {
        this.scsiInitiatorTargetBaseProperties = scsiInitiatorTargetBaseProperties;
    }
}
