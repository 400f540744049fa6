// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCOpaqueAuth: only the members this project calls.
package devmgr.api.rpc.protocol;

import java.io.Serializable;

/** Credential or verifier of a call: its type and, as an opaque hex string, its data. */
public class RPCOpaqueAuth implements Serializable {
    private static final long serialVersionUID = 1L;
    private RPCAuthType type = RPCAuthType.AUTH_NONE;
    private String info = "";

    public RPCAuthType getType() {
        return type;
    }

    public void setType(RPCAuthType type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
