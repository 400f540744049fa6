// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCMsg: only the members this project calls.
package devmgr.api.rpc.protocol;

import java.io.Serializable;

/** Header of every RPC message; the argument or result follows it in the same XdrMessage. */
public class RPCMsg implements Serializable {
    private static final long serialVersionUID = 1L;
    private int xid;
    private RPCMsgBody body;

    public int getXid() {
        return xid;
    }

    public void setXid(int xid) {
        this.xid = xid;
    }

    public RPCMsgBody getBody() {
        return body;
    }

    public void setBody(RPCMsgBody body) {
        this.body = body;
    }
}
