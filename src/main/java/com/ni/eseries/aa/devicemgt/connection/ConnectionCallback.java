/*
 * Receives the outcome of one connection request: a ready RPC client on success, or the
 * SanModelException describing why none was available.
 */
package com.ni.eseries.aa.devicemgt.connection;

import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.rpc.AbstractRPCControllerClient;

/**
 * Told once, by DeviceConnectionPool.getClient, whether a connection to the device could be
 * handed out.
 */
public interface ConnectionCallback {

    void onSuccess(AbstractRPCControllerClient client);

    void onError(SanModelException t);
}
