// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCReplyMsg: only the members this project calls.
package devmgr.api.rpc.protocol;

import java.io.Serializable;

public class RPCReplyMsg implements Serializable {
    private static final long serialVersionUID = 1L;
    private RPCReplyStatus status;
    private RPCAcceptedReply acceptedReply;

    public RPCReplyStatus getStatus() {
        return status;
    }

    public void setStatus(RPCReplyStatus status) {
        this.status = status;
    }

    public RPCAcceptedReply getAcceptedReply() {
        return acceptedReply;
    }

    public void setAcceptedReply(RPCAcceptedReply acceptedReply) {
        this.acceptedReply = acceptedReply;
    }
}
