// Stand-in for the vendor library's devmgr.api.rpc.protocol.RPCProtocol: only the members this project calls.
package devmgr.api.rpc.protocol;

import devmgr.api.runtime.ApiDefinition;

/** The RPC protocol's own message types, as an API definition without procedures. */
public class RPCProtocol extends ApiDefinition {
    public static final int RPC_VERSION = 2;

    public RPCProtocol() {
        super(0, RPC_VERSION, new ProcTableEntry[0]);
    }
}
