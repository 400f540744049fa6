package com.ni.eseries.aa.devicemgt.connection;

import devmgr.api.rpc.AbstractRPCControllerClient;
import devmgr.api.rpc.Client;
import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.RPCAuthGenerator;
import devmgr.api.runtime.Decoder;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class wraps a "pooled connection". I.e. {@link Client connection} to a controller managed
 * by a {@link DeviceConnectionPool connection pool}. Connections kept in the pool are in one of two states.
 * On the one hand, when not being used they are associated with {@link DeviceConnectionPool} and marked as
 * "closed". On the other hand - if these connections are in a "Open" state they are essentially on loan until such time
 * that they are closed. The pool then marks them as Closed and reuse.
 */
public class PooledConnection implements AbstractRPCControllerClient {
    private int symbolPort = 2463;
    private final DeviceConnectionPool pool;
    private final AtomicBoolean open = new AtomicBoolean(true); // new connections are open
    private Client wrappedClient;
    // exp the connections out at 3min
    private static final long MAX_CONNECTION_IDLE_TIME = TimeUnit.SECONDS.toMillis(180);
    private final Date creationTime = new Date();

    boolean isExpired() {
        // Age runs from construction, not from last use, so a connection expires 180 seconds after
        // creation however busy it has been.
        return System.currentTimeMillis() - creationTime.getTime() >= MAX_CONNECTION_IDLE_TIME;
    }

    PooledConnection(Client client, DeviceConnectionPool pool, int symbolPort) {
        this.wrappedClient = client;
        this.pool = pool;
        // The constructor always overwrites the field, so the initial 2463 never reaches a
        // constructed instance.
        this.symbolPort = symbolPort;
    }

    /**
     * Hands the Client to the caller and leaves this wrapper empty. reallyClose then does nothing,
     * and the delegating methods have no client left.
     */
    Client fetchAndClearWrappedClient() {
        synchronized (this) {
            assert this.wrappedClient != null;
            Client ret = this.wrappedClient;
            this.wrappedClient = null;
            return ret;
        }
    }

    @Override
    public String getControllerRef() {
        return wrappedClient.getControllerRef();
    }

    public Throwable getLastError() {
        return wrappedClient.getLastError();
    }

    public int getXid() {
        return wrappedClient.getXid();
    }

    @Override
    public void close() {
        // compareAndSet makes close idempotent: only the first close after a loan returns the
        // connection, so it cannot enter the pool twice.
        if (open.compareAndSet(true, false)) {
            pool.returnToPool(this);
        }
    }

    /**
     * Closes the underlying Client, unlike close(), which only returns the wrapper to the pool.
     */
    void reallyClose() throws IOException {
        if (wrappedClient != null) {
            wrappedClient.close();
        }
    }

    /**
     * The pool sets this when lending the connection again. Without it, the next close would not
     * return the connection.
     */
    void markAsOpen() {
        open.set(true);
    }

    @Override
    public void setTypeOverrides(Decoder.TypeOverrideTable typeOverrides) {
        wrappedClient.setTypeOverrides(typeOverrides);
    }

    public <T> T call(String proc, Object args) throws Exception {
        return (T) wrappedClient.call(proc, args);
    }

    @Override
    public <T> T call(int proc, Object args) throws Exception {
        return (T) wrappedClient.call(proc, args);
    }

    @Override
    public Object call(String proc, Object args, NIOClientCallback callback) {
        return wrappedClient.call(proc, args, callback);
    }

    @Override
    public int call(int proc, Object args, NIOClientCallback callback) {
        return wrappedClient.call(proc, args, callback);
    }

    public void setTimeout(int timeOutInSeconds) {
        wrappedClient.setTimeout(timeOutInSeconds);
    }

    public int getTimeout() {
        return wrappedClient.getTimeout();
    }

    @Override
    public InetAddress getLocalAddress() {
        return wrappedClient.getLocalAddress();
    }

    @Override
    public void setAuthGenerator(RPCAuthGenerator authGenerator) {
        wrappedClient.setAuthGenerator(authGenerator);
    }

    public void connect(InetAddress server) throws Exception {
        wrappedClient.connect(server);
    }


    public void setControllerRef(String controllerRef) {
        wrappedClient.setControllerRef(controllerRef);
    }

    public Client getClient() {
        return wrappedClient;
    }

    @Override
    public String toString() {
        return wrappedClient.getControllerRef() + " " + wrappedClient.getDestinationIP();
    }
}
