package com.ni.eseries.aa.devicemgt.task;

import com.google.common.util.concurrent.SettableFuture;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.SymbolClient;

/**
 * Simple wrapper to allow writing the common pattern of shuffling an NIOClientCallback to set a {@link SettableFuture}
 * without requiring an anonymous class each time.
 * @param <T> The type of the entity returned by the underlying callback.
 */
public class NioCallbackToFutureAdapter<T> implements NIOClientCallback<T> {

    private SettableFuture<T> future;

    private SymbolClient client;

    /**
     * Without a client, close does nothing and only the future is completed.
     */
    public NioCallbackToFutureAdapter(SettableFuture<T> future){
        this.future = future;
    }

    public NioCallbackToFutureAdapter(SettableFuture<T> future, SymbolClient client){
        this.future = future;
        this.client = client;
    }

    @Override
    public void onTimeout() {
        // Closing before completing the future means a caller woken by the future never finds the
        // client still open.
        this.close();
        this.future.setException(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
    }

    @Override
    public void onError(Exception t) {
        this.close();
        this.future.setException(t);

    }

    @Override
    public void onSuccess(T results) {
        this.close();
        this.future.set(results);
    }

    /**
     * Close failures are ignored, so the future is always completed after this returns.
     */
    private void close(){
        if(this.client != null){
            try{
                this.client.close();
            }
            catch (Exception e1) {
            }
        }
    }
}
