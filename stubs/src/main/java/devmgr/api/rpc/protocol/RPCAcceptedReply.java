// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCAcceptedReply: only the members this project calls.
package devmgr.api.rpc.protocol;

import java.io.Serializable;

public class RPCAcceptedReply implements Serializable {
    private static final long serialVersionUID = 1L;
    private RPCOpaqueAuth verifier;
    private RPCAcceptedReplyBody body;

    public RPCOpaqueAuth getVerifier() {
        return verifier;
    }

    public void setVerifier(RPCOpaqueAuth verifier) {
        this.verifier = verifier;
    }

    public RPCAcceptedReplyBody getBody() {
        return body;
    }

    public void setBody(RPCAcceptedReplyBody body) {
        this.body = body;
    }
}
