// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCReplyStatus: only the members this project calls.
package devmgr.api.rpc.protocol;

public enum RPCReplyStatus {
    MSG_ACCEPTED
}
