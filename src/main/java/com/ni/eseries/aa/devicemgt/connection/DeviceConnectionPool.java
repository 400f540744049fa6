/*
 * Keeps a per-device pool of idle SYMbol RPC connections and creates new ones on demand. getClient
 * reuses an idle PooledConnection that is not on the controller to avoid; otherwise it runs a
 * ConnectionTaskMethods task and reports the result through a ConnectionCallback, and the blocking
 * overload waits on a BlockingCallback. The package-private returnToPool puts a clean connection
 * back at the head of the deque, within total and per-controller limits, or closes it. A task
 * scheduled every minute drops expired connections, and also NIORPCClient connections once the
 * device supports an HTTPS client. The deque is guarded by its own monitor; the counters are
 * atomics.
 */
package com.ni.eseries.aa.devicemgt.connection;

import com.google.common.collect.Lists;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.Task;

import devmgr.api.rpc.AbstractRPCControllerClient;
import devmgr.api.rpc.Client;
import devmgr.api.rpc.NIORPCClient;
import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.SelectManager;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbolutils.SYMbolAuthGenerator;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceConnectionPool {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceConnectionPool.class);

    /**
     * Statistics counters read by the getters below; resetCounters clears these five but not the
     * open and active counts.
     */
    private AtomicLong cacheHits = new AtomicLong();
    private AtomicLong connectionRequests = new AtomicLong();
    private AtomicLong ftConnectionRequests = new AtomicLong();
    private AtomicLong discardWithErrors = new AtomicLong();
    private AtomicLong returnedToPool = new AtomicLong();
    public final static int MAX_POOL_SIZE = 5;
    /**
     * ceil(5 / 2.0) = 3, so one controller may hold at most 3 of the 5 idle slots.
     */
    private final static int MAX_POOLED_CONNECTIONS_PER_CONTROLLER = (int) Math.ceil(MAX_POOL_SIZE / 2.0);

    private StorageDevice device;
    private SelectManager selectManager;

    private ScheduledExecutorService threadPool;
    /**
     * openConnections counts connections created and not yet closed by the pool; activeConnections
     * counts connections handed out and not yet returned.
     */
    AtomicInteger openConnections = new AtomicInteger(0);
    AtomicInteger activeConnections = new AtomicInteger(0);
    /**
     * When false, returnToPool closes every returned connection instead of keeping it.
     */
    AtomicBoolean useConnectionPool = new AtomicBoolean(true);

    /**
     * Package-visible because ConnectionTaskMethods uses rand and controllerPicker to choose
     * addresses and to alternate controllers.
     */
    Random rand = new Random();

    private final static int MAX_CONNECTIONS = Math.max(10, MAX_POOL_SIZE);

    final AtomicInteger controllerPicker = new AtomicInteger();

    /**
     * Once set by close it is never cleared: getClient fails immediately and returnToPool closes
     * what it is given.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Idle connections; returnToPool adds at the head and getClient scans from the head, so the
     * most recently returned usable connection is reused first.
     */
    private final Deque<PooledConnection> pooledConnections = new ArrayDeque<>(MAX_POOL_SIZE);
    private final Runnable connectionCleanupTask = () -> cleanupConnectionPool();
    private ScheduledFuture<?> cleanupThreadReference;

    public DeviceConnectionPool(StorageDevice device, SelectManager sel, Properties props) {
        this.selectManager = sel;
        this.device = device;
        this.threadPool = device.getThreadPool();

        // The first cleanup run happens one minute after construction.
        scheduleCleanupThread();
    }

    public SelectManager getSelectManager() {
        return selectManager;
    }

    public ScheduledExecutorService getThreadPool() {
        return threadPool;
    }

    public FTClient getFTClient(String controllerRef) {
        ftConnectionRequests.incrementAndGet();

        // FT clients are built fresh on every call and never enter the pool; only the request
        // counter is shared.
        FTClient ret = new FTClient(device, controllerRef);

        return ret;
    }

    public FTClient getFTClient(String controllerRef, boolean softBias) {
        ftConnectionRequests.incrementAndGet();

        FTClient ret = new FTClient(device, controllerRef, softBias);

        return ret;
    }

    public FTClient getFTClient() {
        ftConnectionRequests.incrementAndGet();

        FTClient ret = new FTClient(device);

        return ret;
    }

    public AbstractRPCControllerClient getClient() throws SanModelException {
        return getClient("");
    }

    public AbstractRPCControllerClient getClient(String controllerToAvoid) throws SanModelException {
        // If the asynchronous call finishes on this thread (pool hit or closed pool), done is
        // already true and the loop never waits.
        final BlockingCallback callback = new BlockingCallback();

        getClient(controllerToAvoid, callback);

        synchronized (callback) {
            // Wait until the asynchronous request reports success or failure
            while (callback.done == false) {
                try {
                    callback.wait();
                } catch (InterruptedException e) {
                    // An interrupt while waiting is reported as a timeout exception.
                    throw SanModelException.mkAndThrowDevlibException(
                        ExceptionTypes.timeout,
                        e
                    );
                }
            }
        }

        if (callback.t != null) {
            throw callback.t;
        }

        // might be returning null.
        return callback.client;
    }

    public void getClient(String controllerToAvoid, final ConnectionCallback callback) {
        // Counted before the closed check, so requests refused by a closed pool are still counted.
        connectionRequests.incrementAndGet();

        AbstractRPCControllerClient niorpcClient = null;
        if (closed.get()) {
            SanModelException exception = SanModelException.mkDevlibException(
                ExceptionTypes.connectionPoolClosed,
                new Exception("Pool is closed")
            );

            callback.onError(exception);
            return;
        }

        //First try to reuse a pooled connection that is not on the controller to avoid
        synchronized (pooledConnections) {
            Iterator<PooledConnection> pcIter = pooledConnections.iterator();
            while (pcIter.hasNext()) {
                PooledConnection con = pcIter.next();
                // A ref equal to controllerToAvoid is skipped; with the empty string from
                // getClient() nothing matches, because returnToPool only keeps connections with a
                // non-empty controllerRef.
                if (con.getControllerRef().equals(controllerToAvoid)) {
                    continue;
                }

                LOG.debug("Removing connection to " + con);
                pcIter.remove();
                niorpcClient = con;
                con.markAsOpen();
                //Now apply the CURRENT auth generator, so that we always have the correct credentials
                SYMbolAuthGenerator authGen = device.makeAuthGenerator(con.getLocalAddress());
                if (authGen != null) {
                    //There MAY not be a credential available at this point, we should just get
                    //an error later if needed.
                    con.setAuthGenerator(authGen);
                }
                break;
            }
        }

        if (niorpcClient == null) {
            final ConnectionTaskMethods ctrl = new ConnectionTaskMethods(device);
            ctrl.setControllerToAvoid(controllerToAvoid);

            // onComplete runs once the task ends, successfully or not, and turns the outcome into
            // exactly one callback call.
            Task task = new Task(ctrl) {
                @Override
                public void onComplete() {
                    super.onComplete();

                    // on failure close the client and report a mapped exception,
                    // otherwise hand out the new pooled connection
                    Throwable error = getError();
                    if (error != null) {
                        // A failed task's partially connected client is closed so it is not
                        // leaked.
                        Client client = ctrl.getClient();
                        if (client != null) {
                            try {
                                // the client is not useful if we give up on connecting
                                client.close();
                            } catch (IOException e) {
                                // unimportant
                            }
                        }

                        final SanModelException sanModelException;
                        // Maps the three RPC error types to specific exceptions (untrusted,
                        // password failure, lockout); every other error becomes connectionfailed.
                        if (error instanceof RPCError && ((RPCError) error).getType() == RPCError.ErrorType.UNTRUSTED) {
                            sanModelException = SanModelException.mkDevlibException(ExceptionTypes.untrusted, error);
                        } else if (error instanceof RPCError && ((RPCError) error).getType() == RPCError.ErrorType.AUTH_REQUIRED) {
                            sanModelException = SanModelException.mkSymbolException(ReturnCode.authFailPassword);
                        } else if (error instanceof RPCError && ((RPCError) error).getType() == RPCError.ErrorType.INVALID_RBAC_PERMS) {
                            sanModelException = SanModelException.mkSymbolException(ReturnCode.authFailContLockout);
                        } else {
                            sanModelException = SanModelException.mkDevlibException(
                                ExceptionTypes.connectionfailed,
                                error
                            );
                        }

                        callback.onError(sanModelException);
                    } else {
                        // activeConnections rises only on success, matching the decrement in
                        // returnToPool.
                        activeConnections.incrementAndGet();
                        callback.onSuccess(ctrl.pooledConnection);
                    }
                }
            };

            // Each step runs only if the previous one succeeded; makePooledConnection runs last
            // because it needs the client and controller from the steps before it.
            task.run("figureTheRightController", "connect", "discover", "choose", "bind", "makePooledConnection");
        } else {
            cacheHits.incrementAndGet();
            activeConnections.incrementAndGet();
            callback.onSuccess(niorpcClient);
        }
    }

    /**
     * Drops pooled connections that have expired, as well as SYMbol connections when the device
     * supports an HTTPS client, and closes them outside of the pool lock.
     */
    public void cleanupConnectionPool() {
        List<PooledConnection> connectionsToClose = Lists.newArrayListWithCapacity(MAX_POOL_SIZE);
        synchronized (pooledConnections) {
            Iterator<PooledConnection> connectionIterator = pooledConnections.iterator();
            while (connectionIterator.hasNext()) {
                PooledConnection connection = connectionIterator.next();
                boolean remove = false;
                // Read before the decrement below, so the logged remaining count is this value
                // minus one.
                int connectionCountRemaining = openConnections.get();

                if (connection.isExpired()) {
                    LOG.debug(
                        "Removing expired connection from device '{}', remaining connections: {}.",
                        device.getId(),
                        connectionCountRemaining - 1
                    );

                    remove = true;
                } else if (device.isHttpsClientSupported() && connection.getClient() instanceof NIORPCClient) {
                    LOG.debug(
                        "Removing SYMbol connection from device '{}', remaining connections: {}.",
                        device.getId(),
                        connectionCountRemaining - 1
                    );

                    remove = true;
                }

                if (remove) {
                    connectionIterator.remove();
                    openConnections.decrementAndGet();
                    connectionsToClose.add(connection);
                }
            }
        }

        // Closing happens outside the lock so slow closes do not block getClient or returnToPool.
        for (PooledConnection connection : connectionsToClose) {
            try {
                connection.reallyClose();
            } catch (IOException e) {
                //Not much we can do.
            }
        }
    }

    public void close() {
        // Set before draining, so a concurrent returnToPool closes its connection instead of
        // adding it back.
        closed.set(true);
        synchronized (pooledConnections) {
            PooledConnection connection = pooledConnections.poll();
            while (connection != null) {
                try {
                    connection.reallyClose();
                    // Only decremented when reallyClose did not throw.
                    openConnections.decrementAndGet();
                } catch (IOException e) {
                    //Nothing we can do
                } finally {
                    connection = pooledConnections.poll();
                }
            }
        }

        // Disregard whether the task has completed since we want to stop scheduling runs
        cleanupThreadReference.cancel(false);
    }

    private void scheduleCleanupThread() {
        // Fixed delay: the next run starts one minute after the previous one ends, so runs never
        // overlap.
        cleanupThreadReference = threadPool.scheduleWithFixedDelay(
            connectionCleanupTask,
            1,
            1,
            TimeUnit.MINUTES
        );
    }

    void returnToPool(PooledConnection con) {
        // Decremented whether the connection is kept or discarded.
        activeConnections.decrementAndGet();
        try {
            String controllerRef = con.getControllerRef();
            boolean queued = false;
            PooledConnection conToReturn = null;
            // Kept only if there was no error, the controller is known, pooling is on, the pool is
            // open, and it is not a NIORPCClient on a device with HTTPS support.
            if (con.getLastError() == null && //No error occurred on this connection
                    null != controllerRef && controllerRef.length() > 0 &&
                        useConnectionPool.get() && !closed.get() &&
                        (!device.isHttpsClientSupported() || !(con.getClient() instanceof NIORPCClient))
                ) {
                synchronized (pooledConnections) {
                    if (pooledConnections.size() < MAX_POOL_SIZE) {
                        // ensure there aren't too many connections to a single controller hogging the connection pool
                        int controllerConnectionCount = 0;
                        for (PooledConnection pooledConnection : pooledConnections) {
                            String connectionControllerRef = pooledConnection.getControllerRef();
                            if (controllerRef.equals(connectionControllerRef)) {
                                ++controllerConnectionCount;
                            }
                        }

                        // Example: with 4 idle connections, 3 of them to controller A, a returned
                        // A connection passes the size check (4 < 5) but fails this one (3 is not
                        // < 3), so it is closed and openConnections drops by one.
                        if (controllerConnectionCount < MAX_POOLED_CONNECTIONS_PER_CONTROLLER) {
                            // The underlying client moves into a fresh wrapper, so the caller's
                            // old handle no longer holds it.
                            conToReturn = new PooledConnection(
                                con.fetchAndClearWrappedClient(),
                                this,
                                device.getSymbolPort()
                            );
                            LOG.debug("Adding (Offering) connection {}", conToReturn);
                            queued = pooledConnections.offerFirst(conToReturn);
                        }
                    }
                }
            }

            if (queued) {
                returnedToPool.incrementAndGet();
            } else {
                discardWithErrors.incrementAndGet();
                openConnections.decrementAndGet();
                // Once the client has moved into conToReturn, that wrapper is the one that must be
                // closed.
                if (conToReturn != null) {
                    conToReturn.reallyClose();
                } else {
                    con.reallyClose();
                }
            }
        } catch (IOException e) {
            LOG.info("Error on return to pool close", e);
            //of no consequence
        }
    }

    public int getOpenConnections() {
        return openConnections.get();
    }

    public int getActiveConnections() {
        return activeConnections.get();
    }

    public long getDiscardsWithErrors() {
        return discardWithErrors.get();
    }

    public long getCacheHits() {
        return cacheHits.get();
    }

    public long getReturnedToPool() {
        return returnedToPool.get();
    }

    public long getConnectionRequests() {
        return connectionRequests.get();
    }

    public long getFTConnectionRequests() {
        return ftConnectionRequests.get();
    }

    public void resetCounters() {
        // openConnections and activeConnections track live state and are left alone.
        returnedToPool.set(0);
        cacheHits.set(0);
        discardWithErrors.set(0);
        connectionRequests.set(0);
        ftConnectionRequests.set(0);
    }

    /**
     * Disabling drains the idle connections and stops the cleanup task, interrupting a run in
     * progress; enabling reschedules cleanup only if it had been cancelled.
     */
    public synchronized void setUseConnectionPool(boolean usePool) {
        useConnectionPool.set(usePool);

        if (!usePool) {
            LOG.debug("Disabling the connection pool for device: {}.", device.getId());
            synchronized (pooledConnections) {
                PooledConnection con = pooledConnections.poll();
                while (con != null) {
                    LOG.debug("Closing connection to {}", con);
                    // Uses close rather than reallyClose, and openConnections is not changed here.
                    con.close();
                    con = pooledConnections.poll();
                }
            }

            // Disregard whether the task has completed since we want to stop scheduling runs
            cleanupThreadReference.cancel(true);
        } else {
            if (cleanupThreadReference.isCancelled()) {
                scheduleCleanupThread();
            }
        }
    }

    /**
     * Turns the asynchronous callbacks into a wait for the blocking getClient: each method sets
     * its result, then sets done and wakes waiters under the object's monitor, so the waiter sees
     * the result after taking the same monitor.
     */
    private static class BlockingCallback implements ConnectionCallback {
        SanModelException t;
        AbstractRPCControllerClient client;
        boolean done = false;

        @Override
        public void onSuccess(AbstractRPCControllerClient client) {
            this.client = client;
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }

        @Override
        public void onError(SanModelException t) {
            this.t = t;
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }
}
