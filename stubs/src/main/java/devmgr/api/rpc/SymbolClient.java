// Stand-in for the vendor library's devmgr.api.rpc.SymbolClient: only the members this project calls.
package devmgr.api.rpc;

import devmgr.api.runtime.Decoder;

import java.io.IOException;

public interface SymbolClient extends AutoCloseable {
    <T> T call(int proc, Object args) throws Exception;

    Object call(String proc, Object args, NIOClientCallback callback);

    int call(int proc, Object args, NIOClientCallback callback);

    void setTypeOverrides(Decoder.TypeOverrideTable typeOverrides);

    @Override
    void close() throws IOException;
}
