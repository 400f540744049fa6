// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCMsgBody: only the members this project calls.
package devmgr.api.rpc.protocol;

import java.io.Serializable;

/** A call or a reply, as msgType says. */
public class RPCMsgBody implements Serializable {
    private static final long serialVersionUID = 1L;
    private RPCMsgType msgType;
    private RPCCallMsg callMsg;
    private RPCReplyMsg replyMsg;

    public RPCMsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(RPCMsgType msgType) {
        this.msgType = msgType;
    }

    public RPCCallMsg getCallMsg() {
        return callMsg;
    }

    public void setCallMsg(RPCCallMsg callMsg) {
        this.callMsg = callMsg;
    }

    public RPCReplyMsg getReplyMsg() {
        return replyMsg;
    }

    public void setReplyMsg(RPCReplyMsg replyMsg) {
        this.replyMsg = replyMsg;
    }
}
