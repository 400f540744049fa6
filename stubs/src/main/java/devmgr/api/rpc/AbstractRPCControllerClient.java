// Stand-in for the vendor library's devmgr.api.rpc.AbstractRPCControllerClient: only the members this project calls.
package devmgr.api.rpc;

import java.net.InetAddress;

/** A client connected to one controller. */
public interface AbstractRPCControllerClient extends SymbolClient {
    String getControllerRef();

    InetAddress getLocalAddress();

    void setAuthGenerator(RPCAuthGenerator authGenerator);
}
