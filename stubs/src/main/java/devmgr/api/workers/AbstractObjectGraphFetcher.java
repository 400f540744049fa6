// Stand-in for the vendor library's devmgr.api.workers.AbstractObjectGraphFetcher: only the members this project calls.
package devmgr.api.workers;

import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.SymbolClient;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ProductCapability;

import java.util.Set;
import java.util.concurrent.ExecutorService;

/** Fetches a storage array's object graph. */
public interface AbstractObjectGraphFetcher {
    void setProductCapabilities(Set<ProductCapability> capabilities);

    void setSystemId(String systemId);

    /** With a callback the fetch is asynchronous and returns null; without one it returns the graph. */
    ObjectBundle doObjectGraphFetch(ExecutorService pool, SymbolClient client, NIOClientCallback<ObjectBundle> callback)
            throws Exception;
}
