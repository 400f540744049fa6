// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCMsgType: only the members this project calls.
package devmgr.api.rpc.protocol;

public enum RPCMsgType {
    CALL, REPLY
}
