// Stand-in for the vendor library's devmgr.api.rpc.NIOClientCallback: only the members this project calls.
package devmgr.api.rpc;

/** Receives the outcome of an asynchronous call: exactly one of the three methods is called. */
public interface NIOClientCallback<T> {
    void onTimeout();

    void onError(Exception error);

    void onSuccess(T results);
}
