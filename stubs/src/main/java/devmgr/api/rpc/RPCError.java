// Stand-in for the vendor library's devmgr.api.rpc.RPCError: only the members this project calls.
package devmgr.api.rpc;

/** A failure of the RPC layer itself, as opposed to a procedure's return code. */
public class RPCError extends Exception {
    public enum ErrorType {
        TIMEOUT, CONNECTION_LOST, SYSTEM_ERROR, PROTOCOL_ERROR, PROG_MISMATCH, PROC_UNAVAILABLE,
        ARGS_REJECTED, REQUEST_REJECTED, BAD_VERIFIER, AUTH_ALGORITHM, AUTH_REQUIRED, INVALID_RBAC_PERMS, UNTRUSTED
    }

    private final ErrorType type;

    public RPCError(ErrorType type) {
        super(type.name());
        this.type = type;
    }

    public RPCError(ErrorType type, Throwable cause) {
        super(type.name(), cause);
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
