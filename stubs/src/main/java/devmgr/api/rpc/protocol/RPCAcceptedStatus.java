// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCAcceptedStatus: only the members this project calls.
package devmgr.api.rpc.protocol;

public enum RPCAcceptedStatus {
    SUCCESS, PROG_UNAVAIL, PROG_MISMATCH, PROC_UNAVAIL, GARBAGE_ARGS, SYSTEM_ERR
}
