// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCAuthType: only the members this project calls.
package devmgr.api.rpc.protocol;

public enum RPCAuthType {
    AUTH_NONE(0), AUTH_DIGEST(1), AUTH_DIGEST_HMAC256(2), AUTH_SYMBOL_INTERNAL(3);

    public final int value;

    RPCAuthType(int value) {
        this.value = value;
    }
}
