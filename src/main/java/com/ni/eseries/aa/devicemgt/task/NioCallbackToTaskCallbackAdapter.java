package com.ni.eseries.aa.devicemgt.task;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.SymbolClient;

import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.WillClose;

/**
 * Simple wrapper to allow writing the common pattern of shuffling an NIOClientCallback to a {@link TaskCallback}
 * without requiring an anonymous class each time.
 *
 * @param <T> The type of the entity returned by the underlying callback.
 */
public class NioCallbackToTaskCallbackAdapter<T> implements NIOClientCallback<T> {

    private TaskCallback callback;

    private SymbolClient client;

    /**
     * Creates a new callback adapter for {@link devmgr.api.rpc.SymbolClient}
     * @param callback The callback to be executed on success/error
     */
    public NioCallbackToTaskCallbackAdapter(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates a new callback adapter for {@link devmgr.api.rpc.SymbolClient}
     * @param callback The callback to be executed when the NIO call succeeds or fails.
     * @param client The client to be closed when the NIO call succeeds or fails.
     */
    public NioCallbackToTaskCallbackAdapter(TaskCallback callback, @WillClose SymbolClient client) {
        this.callback = callback;
        this.client = client;
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    public void onTimeout() {
        // Timeout is reported to the task callback as an error, after the client is closed.
        this.close();
        this.callback.onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    public void onError(Exception t) {
        this.close();
        this.callback.onError(t);
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    public void onSuccess(T results) {
        // Results are handled before close so an override can still use the open client; a throw
        // here skips both close and callback.onSuccess.
        this.handleResults(results);
        this.close();
        this.callback.onSuccess();
    }

    /**
     * Hook for subclasses to consume the results; does nothing by default.
     */
    public void handleResults(T results) {
    }

    /**
     * Close failures are swallowed so the task callback is always reached.
     */
    private void close() {
        if (this.client != null) {
            try {
                this.client.close();
            } catch (Exception e1) {
            }
        }
    }
}
