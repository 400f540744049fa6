// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCAcceptedReplyBody: only the members this project calls.
package devmgr.api.rpc.protocol;

import java.io.Serializable;

public class RPCAcceptedReplyBody implements Serializable {
    private static final long serialVersionUID = 1L;
    private RPCAcceptedStatus status;
    private RPCVersionRange versions;

    public RPCAcceptedStatus getStatus() {
        return status;
    }

    public void setStatus(RPCAcceptedStatus status) {
        this.status = status;
    }

    public RPCVersionRange getVersions() {
        return versions;
    }

    public void setVersions(RPCVersionRange versions) {
        this.versions = versions;
    }
}
