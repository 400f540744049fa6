// Stand-in for the vendor library's devmgr.api.rpc.RPCAuthGenerator: only the members this project calls.
package devmgr.api.rpc;

import devmgr.api.rpc.protocol.RPCOpaqueAuth;
import devmgr.api.runtime.XdrMessage;

/**
 * Makes the credential of a call in two steps: the initial credential goes into the message, and
 * the final one is computed over the message holding the initial one.
 */
public interface RPCAuthGenerator {
    RPCOpaqueAuth getInitialAuthData() throws RPCError;

    RPCOpaqueAuth getFinalAuthData(RPCOpaqueAuth initialAuth, XdrMessage message) throws RPCError;
}
