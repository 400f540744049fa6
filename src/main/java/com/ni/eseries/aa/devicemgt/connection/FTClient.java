package com.ni.eseries.aa.devicemgt.connection;

import com.google.common.base.Function;
import com.google.common.util.concurrent.CheckedFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.ni.eseries.aa.devicemgt.RefreshRequestToken;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;
import com.ni.eseries.aa.devicemgt.model.exceptions.ControllerConnectionException;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelExceptionMapper;
import com.ni.eseries.aa.devicemgt.task.NioCallbackToFutureAdapter;

import devmgr.api.rpc.AbstractRPCControllerClient;
import devmgr.api.rpc.Client;
import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.SymbolClient;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.Decoder;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbolutils.SYMbolAuthGenerator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.WillClose;
import javax.annotation.WillNotClose;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements a fault tolerant "client interface" to a controller. On
 * instantiation an instance of this class is "bound" to a controller in the
 * case of non-fault tolerant semantics. On fault tolerant instances of this
 * class are bound to the next available controller.
 *
 * When the consumer is finished with an instance of this class it needs to be
 * closed. This returns the underlying client connection to the pool so that it
 * can be reused.
 */
public class FTClient implements SymbolClient {
    private static final Logger LOG = LoggerFactory.getLogger(FTClient.class);
    private static final int debugFaultInjection = 0;
    private static final int MAX_CONNECTION_FAILURE_COUNT = 8;
    private final static AtomicInteger CALL_COUNT = new AtomicInteger();
    private final static AtomicLong CONNECTION_FAILURE_COUNTER = new AtomicLong();
    // If we have retried enough times for the array to initialize for 2 min, do not retry anymore.
    private static final long RVM_TIMEOUT = TimeUnit.MINUTES.toMillis(2);
    int DEFAULT_RETRY = 20;
    int retryMax = DEFAULT_RETRY;
    int retryCount = 0;
    // used to prevent the whole procedure from taking too long (for slow storage systems)
    long startTime = 0;
    DeviceConnectionPool pool;
    AbstractRPCControllerClient wrappedClient;
    Decoder.TypeOverrideTable typeOverrides;
    NIOClientCallback callback;
    private String password;
    private int proc;
    private ApiDefinition.ProcTableEntry procTableEntry;
    private Object args;
    private StorageDevice device;
    private boolean alternateControllers = true; // default alternate to true, off when bound to a controller
    private String controllerRef;
    // the other controller, avoided when this client is bound to controllerRef
    private String controllerToAvoid;
    private String lastControllerUsed;
    private boolean softBias; // soft bias means bias only on the first attempt
    private Exception lastErrorSeen;
    private int connectionFailureCount = 0;

    FTClient(StorageDevice device) {
        super();
        this.device = device;
        this.pool = device.getConPool();
    }

    // use this for bias on retry, but otherwise take a chance on new controller
    FTClient(StorageDevice device, String controllerRef, boolean softBias) {
        // With soft bias the first attempt avoids the other controller. Retries asked to alternate
        // avoid lastControllerUsed instead, which may be null and then avoids nothing.
        this(device, controllerRef);
        this.softBias = softBias;
        this.alternateControllers = false;
    }

    /**
     * Simple ctor that binds itself to the controller reference passed as a parameter
     *
     * @param device        Device to connect to
     * @param controllerRef reference to the controller to bind to.
     */
    FTClient(StorageDevice device, String controllerRef) {
        this(device);
        this.controllerRef = controllerRef;
        this.controllerToAvoid = resolveControllerToAvoid(controllerRef);
        this.alternateControllers = false;
    }

    public int getNumberOfRetriesDone() {
        return retryCount;
    }

    /**
     * Returns the attempt limit. The number of attempts done comes from getNumberOfRetriesDone.
     */
    public int getRetryCount() {
        return retryMax;
    }

    public void setRetryCount(int retryMax) {
        this.retryMax = retryMax;
    }

    public static long getConnectionFailureCount() {
        return CONNECTION_FAILURE_COUNTER.get();
    }
    /**
     * return a controller ref for the given controllerRef, if there is only one controller it will return a null
     * otherwise it will return the first controller that does not match the given one.
     */
    private String resolveControllerToAvoid(String controllerRef) {
        // Returns null when the graph is missing, the ref is null or empty, the ref is not in the
        // graph, or there is only one controller. With more than two controllers only the first
        // other controller is avoided. A null here leaves a bound client free to use any
        // controller, because alternateControllers is false.
        String refToAvoid = null;
        ObjectBundle graph = device.getGraph();
        if ((graph != null) && (controllerRef != null) && (!controllerRef.isEmpty())) {
            boolean found = false;
            for (Controller c : graph.getController()) {
                if (c.getControllerRef().equals(controllerRef)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                for (Controller c : graph.getController()) {
                    if (!c.getControllerRef().equals(controllerRef)) {
                        refToAvoid = c.getControllerRef();
                        break;
                    }
                }
            }
        }
        return refToAvoid;
    }

    /**
     * A blocking api that invokes the SYMbol call specified on the FTClient
     * instance. <p/> The interface may throw any kind of exception. This
     * exception can be either thrown by the API implementation itself or be
     * converted into an exception by this interface. In any case this call
     * behave like any other function that has a "throws" clause defined in the
     * designated language.
     *
     * @param proc The SYMbol call being invoked
     * @param args The args being passed to the SYMbol call
     * @return the result of the SYMbol call
     */
    public <T> T call(String proc, Object args) throws Exception {
        BlockingCallbackHandler callback = new BlockingCallbackHandler();
        call(proc, args, callback);
        // wait for results
        while (!callback.isDone()) {
            synchronized (callback) {
                callback.wait(500);
            }
        }
        if (callback.lastError != null)
            throw callback.lastError;
        return (T) callback.lastResults;
    }

    /**
     * Returns password
     */
    public String getPassword() {
        return password;
    }
    /**
     * Set a password to protect password destructive commands against accidental changes.
     *
     * @param password storage system password
     */
    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * A blocking api that invokes the SYMbol call specified on the FTClient
     * instance. <p/> The interface may throw any kind of exception. This
     * exception can be either thrown by the API implementation itself or be
     * converted into an exception by this interface. In any case this call
     * behave like any other function that has a "throws" clause defined in the
     * designated language.
     *
     * @param proc The SYMbol call being invoked
     * @param args The args being passed to the SYMbol call
     * @return the result of the SYMbol call
     */
    @Override
    public <T> T call(int proc, Object args) throws Exception {
        BlockingCallbackHandler callback = new BlockingCallbackHandler();
        call(proc, args, callback);
        // wait for results
        synchronized (callback) {
            // Checking done while holding the lock that signal() takes means the notify cannot be
            // missed.
            while (!callback.isDone()) {
                callback.wait();
            }
        }
        if (callback.lastError != null)
            throw callback.lastError;
        return (T) callback.lastResults;
    }
    /**
     * Nonblocking api that allows the caller to provide a callback function.
     * The caller is required to deal with any/all exceptions.
     *
     * @param proc     The SYMbol call being invoked
     * @param args     The args being passed to the SYMbol call
     * @param callback A callback handle tied to the call
     * @return always -1
     */
    @Override
    public Object call(String proc, Object args, NIOClientCallback callback) {
        ApiDefinition.ProcTableEntry entry = Client.api.getProcByName(proc);
        return call(entry.procNumber, args, callback);
    }

    private final static Function<Throwable, SanModelException> EXCEPTION_MAPPER = new SanModelExceptionMapper();
    /**
     * Async RPC call to the SYMbol API - does not provide callback, use the returned future instead.
     * Note: the FTClient instance does not need to be closed.  If you wish to recycle the connection then
     * use {@link #callAsyncWithAutoClose(String, Object)} instead.
     * @param proc proc name to call
     * @param args args for the RPC call
     * @param <T> return type
     * @return Future that can be monitored by the caller
     */
    public @WillNotClose <T> CheckedFuture<T, SanModelException> callAsync(@Nonnull String proc, @Nullable Object args) {
        ApiDefinition.ProcTableEntry entry = Client.api.getProcByName(proc);
        return callAsync(entry.procNumber, args);
    }
    /**
     * Async RPC call to the SYMbol API - does not provide callback, use the returned future instead.
     * Note: the FTClient instance does not need to be closed.  If you wish to recycle the connection then
     * use {@link #callAsyncWithAutoClose(int, Object)} instead.
     * @param proc RPC proc number to call
     * @param args args for the RPC call
     * @param <T> return type
     * @return Future that can be monitored by the caller
     */
    public @WillNotClose <T> CheckedFuture<T, SanModelException> callAsync(int proc, @Nullable Object args) {
        SettableFuture<T> asyncResult = SettableFuture.create();
        call(proc, args, new NioCallbackToFutureAdapter(asyncResult));
        return Futures.makeChecked(asyncResult, EXCEPTION_MAPPER);
    }
    /**
     * Async RPC call to the SYMbol API, connection will be closed.
     * @param proc proc name to call
     * @param args args for the RPC call
     * @param <T> return type
     * @return Future that can be monitored by the caller
     */
    public @WillClose <T> CheckedFuture<T, SanModelException> callAsyncWithAutoClose(@Nonnull String proc, @Nullable Object args) {
        ApiDefinition.ProcTableEntry entry = Client.api.getProcByName(proc);
        return callAsyncWithAutoClose(entry.procNumber, args);
    }
    /**
     * Async RPC call to the SYMbol API - does not provide callback, use the returned future instead.
     * When the callback completes then close. The client instance (and associated pooled connection)
     * will be closed.  Do not reuse the client!
     * @param proc RPC proc number to call
     * @param args args for the RPC call
     * @param <T> return type
     * @return Future that can be monitored by the caller
     */
    public @WillClose <T> CheckedFuture<T, SanModelException> callAsyncWithAutoClose(int proc, @Nullable Object args) {
        SettableFuture<T> asyncResult = SettableFuture.create();
        call(proc, args, new NioCallbackToFutureAdapter(asyncResult, this));
        return Futures.makeChecked(asyncResult, EXCEPTION_MAPPER);
    }
    /**
     * Nonblocking api that allows the caller to provide a callback function.
     * The caller is required to deal with any/all exceptions.
     *
     * @param proc     The SYMbol call being invoked
     * @param args     The args being passed to the SYMbol call
     * @param callback A callback handle tied to the call
     * @return always -1
     */
    @Override
    public int call(int proc, Object args, NIOClientCallback callback) {
        // A null callback is rejected up front because every outcome, including exhausted retries,
        // is delivered through it.
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.callback = callback;
        this.proc = proc;
        this.procTableEntry = Client.api.getProcByNumber(proc);
        this.args = args;
        // Only retryCount and connectionFailureCount are reset here. The callback, proc and args
        // are instance state, so one FTClient carries one call at a time, and a second call
        // redirects pending retries to the new callback.
        retryCount = 0;
        connectionFailureCount = 0;
        queueCall(false, false);
        return -1;
    }
    /**
     * Method to override the SYMbol decoder - typically used for over riding
     * what kind of class representation the decoder uses for some specific SYMbol type.
     */
    @Override
    public void setTypeOverrides(Decoder.TypeOverrideTable typeOverrides) {
        this.typeOverrides = typeOverrides;
    }
    /**
     * Method returns the client instance to the pool
     */
    @Override
    public void close() {
        if (wrappedClient != null) {
            try {
                wrappedClient.close();
                wrappedClient = null;
            } catch (Exception e) {
                // ignore failures while closing
            }
        }
    }
    private void queueCall(boolean delay, final boolean useAlternate) {
        Runnable run = new Runnable() {
            public void run() {
                doCall(useAlternate);
            }
        };
        // Retries after errors wait 5 seconds. First attempts, switches to the alternate
        // controller and retries after a cache refresh run at once. Every attempt runs on the
        // pool's scheduler, not on the caller's thread.
        long delayCount = delay ? 5 : 0;
        ScheduledExecutorService threadPool = pool.getThreadPool();
        threadPool.schedule(run, delayCount, TimeUnit.SECONDS);
    }
    private void doCall(boolean useAlternate) {
        // The controller to avoid is chosen in this order. First, a soft-biased client retrying on
        // the alternate avoids the controller it last used. Otherwise a bound client avoids the
        // other controller. Otherwise an unbound client avoids the last controller when asked to
        // alternate, or from the fourth attempt on, since retryCount counts attempts already made.
        // A null result lets the pool pick any controller.
        String localControllerToAvoid = null;
        if (softBias && useAlternate) {
            localControllerToAvoid = lastControllerUsed;
        } else if (controllerToAvoid != null) {
            // avoid the controller other than the one we are bound to
            localControllerToAvoid = controllerToAvoid;
        } else if (alternateControllers && (useAlternate || (retryCount > 2))) {
            localControllerToAvoid = lastControllerUsed;
        }
        String lastErrorMessage = (lastErrorSeen == null) ? "none" : lastErrorSeen.getMessage();
        // This is checked before retryMax, so nine connectionfailed or untrusted errors end the
        // call even when attempts remain. connectionFailureCount is reset at the start of each
        // call, so a reused instance does not carry its tally into later calls.
        if (connectionFailureCount > MAX_CONNECTION_FAILURE_COUNT) {
            // we've had too many connection failures, give up
            LOG.info("Device {}: {} connection failures exceeded max of {}. Proc {}. Retry count: {}/{}. Last Error: {}",
                    device.getId(), connectionFailureCount, MAX_CONNECTION_FAILURE_COUNT,
                    procTableEntry.procName, retryCount, retryMax, lastErrorMessage);
            // set the cause of the exception to lastErrorSeen
            SanModelException error = null;
            if (lastErrorSeen != null) {
                if (lastErrorSeen instanceof SanModelException) {
                    SanModelException lastSanModelException = (SanModelException)lastErrorSeen;
                    LOG.debug("Device {}: Proc {}. Last error seen during retry: ", device.getId(), procTableEntry.procName, lastSanModelException);
                    // The offline event is raised only when the client is not bound to one
                    // controller. A bound client never tries the other controller, so its failures
                    // are not reported as the storage system going offline.
                    if (ExceptionTypes.connectionfailed.name().equals(lastSanModelException.getCode()) && (controllerToAvoid == null)) {
                        device.sendOfflineStatusEvent();
                    }
                    // Return untrusted certificate and authentication failures directly.
                    if (ExceptionTypes.untrusted.name().equals(lastSanModelException.getCode()) ||
                            String.valueOf(ReturnCode.authFailPassword.value).equals(lastSanModelException.getCode()) ||
                            String.valueOf(ReturnCode.authFailContLockout.value).equals(lastSanModelException.getCode())) {
                        error = lastSanModelException;
                    }
                } else {
                    LOG.info("Device {}: Proc {}. Last error seen during retry: ", device.getId(), procTableEntry.procName, lastErrorSeen);
                }
            }
            // Otherwise return a connection failure exception.
            if (error == null) {
                // When bound, the error names the controller this client was bound to.
                if (controllerRef != null) {
                    error = ControllerConnectionException.makeConnectionException(controllerRef, device.getGraph(), lastErrorSeen);
                } else {
                    // can't tell which controller is down, so return a generic storage device exception
                    error = SanModelException.mkDevlibException(ExceptionTypes.connectionfailed, lastErrorSeen);
                }
            }
            callback.onError(error);
        } else if (retryCount >= retryMax) {
            LOG.info("Device {}: Retries exceeded for Proc {}, last error: {}", device.getId(), procTableEntry.procName, lastErrorMessage);
            // set the cause of the exception to lastErrorSeen
            if (lastErrorSeen != null) {
                if (lastErrorSeen instanceof SanModelException) {
                    LOG.debug("Device {}: Proc {}. Last error seen during retry: ", device.getId(), procTableEntry.procName, lastErrorSeen);
                    if (ExceptionTypes.connectionfailed.name().equals(((SanModelException) lastErrorSeen).getCode()) && (controllerToAvoid == null)) {
                        device.sendOfflineStatusEvent();
                    }
                } else {
                    LOG.info("Device {}: Proc {}. Last error seen during retry: ", device.getId(), procTableEntry.procName, lastErrorSeen);
                }
            }
            callback.onError(SanModelException.mkDevlibException(ExceptionTypes.retriesExceeded, lastErrorSeen));
        } else {
            // startTime marks the first attempt. The rvmCommunicationError branch measures its 2
            // minute limit from here, across all retries.
            if (retryCount == 0) {
                startTime = System.currentTimeMillis();
            }
            // The count is incremented before connecting, so a failure to obtain a connection
            // still uses up an attempt.
            retryCount++;
            final RetryCallback retryCallback = new RetryCallback();
            // Failures to obtain a connection go through the same RetryCallback classification as
            // failures of the call itself.
            this.pool.getClient(localControllerToAvoid, new ConnectionCallback() {
                @Override
                public void onSuccess(AbstractRPCControllerClient client) {
                    wrappedClient = client;
                    doCallWithConnection(retryCallback);
                }
                @Override
                public void onError(SanModelException t) {
                    retryCallback.onError(t);
                }
            });
        }
        return;
    }
    private void doCallWithConnection(final RetryCallback retryCallback) {
        try {
            wrappedClient.setTypeOverrides(typeOverrides);
            // before calling program - set authentication generator
            ApiDefinition.ProcTableEntry entry = procTableEntry;
            // The generator is built from this connection's local address and the current
            // password, so it is set on every attempt. If makeAuthGenerator returns null, the
            // connection's generator is not replaced.
            if (entry.requiresAuthentication) {
                InetAddress localAddress = wrappedClient.getLocalAddress();
                SYMbolAuthGenerator authGenerator = device.makeAuthGenerator(localAddress, password);
                if (authGenerator != null) {
                    wrappedClient.setAuthGenerator(authGenerator);
                }
            }
            if (device.getMetaData().isTraceEnabled()) {
                // these procs are only logged on retries
                switch (entry.procNumber) {
                    case 40:
                    case 48:
                    case 51:
                    case 52:
                        if (retryCount <= 1) {
                            break;
                        }
                        // fall through and log the retry
                    default:
                        String retryDetails = "";
                        // Retries with a known last error are logged at warn level with its cause.
                        // First attempts are logged at debug level.
                        if ((lastErrorSeen != null) && (retryCount > 1)) {
                            if (lastErrorSeen instanceof SanModelException) {
                                SanModelException e = (SanModelException)lastErrorSeen;
                                retryDetails =
                                        MessageFormat.format("-> Cause: {0}, Error type: ''{2}'', Error code: ({1})",
                                                "SanModelException",
                                                e.getCode(),
                                                e.getType());
                            } else {
                                retryDetails =
                                        MessageFormat.format("-> Cause: ''{0}'', Details: ''{1}''",
                                                lastErrorSeen.getClass().toString(),
                                                lastErrorSeen.getMessage());
                            }
                            // The logged timeout is twice the proc's suggestedTimeout.
                            LOG.warn(MessageFormat.format("Calling proc ''{0}'' ({3}) with a timeout of ''{1}'' on storage system ''{2}'' (controller: ''{7}''). Retry count: {4}/{5} {6}",
                                            entry.procName,
                                            entry.suggestedTimeout * 2,
                                            device.getMetaData().getArrayName(),
                                            entry.procNumber,
                                            retryCount,
                                            retryMax,
                                            retryDetails,
                                            wrappedClient.getControllerRef()));
                        } else {
                            LOG.debug(MessageFormat.format("Calling proc ''{0}'' ({3}) with a timeout of ''{1}'' on storage system ''{2}'' (controller: ''{7}''). Retry count: {4}/{5} {6}",
                                            entry.procName,
                                            entry.suggestedTimeout * 2,
                                            device.getMetaData().getArrayName(),
                                            entry.procNumber,
                                            retryCount,
                                            retryMax,
                                            retryDetails,
                                            wrappedClient.getControllerRef()));
                        }
                    }
            }
            // This counts attempts, so retries increase it too.
            CALL_COUNT.getAndIncrement();
            wrappedClient.call(proc, args, retryCallback);
        }
        catch (Exception e) {
            retryCallback.onError(e);
        }
    }
    public Exception getLastErrorSeen() {
        return lastErrorSeen;
    }

    /**
     * Callback class that collects the result of a SYMbol call. This class is used to wrap
     * an async api and transform it to a sync one.
     */
    private static class BlockingCallbackHandler<T> implements NIOClientCallback<T> {
        Exception lastError;
        T lastResults;
        volatile boolean done;

        public BlockingCallbackHandler() {
            super();
        }

        public void onTimeout() {
            this.lastError = new java.util.concurrent.TimeoutException("timeout");
            signal();
        }

        boolean isDone() {
            return this.done;
        }

        private void signal() {
            synchronized (BlockingCallbackHandler.this) {
                // done is set under the handler's own monitor, which both blocking call variants
                // wait on.
                this.done = true;
                BlockingCallbackHandler.this.notifyAll();
            }
        }

        public void onError(Exception error) {
            this.lastError = error;
            signal();
        }

        public void onSuccess(T results) {
            lastResults = results;
            signal();
        }
    }
    class RetryCallback<T> implements NIOClientCallback<T> {
        /**
         * A timeout retries after 5 seconds without touching lastErrorSeen or the connection
         * failure counts, so only retryMax bounds repeated timeouts.
         */
        public void onTimeout() {
            close();
            queueCall(true, false);
        }
        /**
         * Each error releases the connection before any retry takes a new one from the pool.
         */
        public void onError(Exception t) {
            close(); // close the existing connection
            // The counter is static, so it sums errors across all instances and counts every kind
            // of error, not only connection failures.
            CONNECTION_FAILURE_COUNTER.incrementAndGet();
            lastErrorSeen = t;
            if (t instanceof RPCError) {
                switch (((RPCError)t).getType()) {
                    // The mapped exception re-enters onError. It is not an RPCError, an
                    // IOException or a connection error, so it goes straight to the caller without
                    // a retry.
                    case INVALID_RBAC_PERMS:
                        // report an auth failed exception with continuous lockout state
                        onError(SanModelException.mkSymbolException(ReturnCode.authFailContLockout));
                        break;
                    case AUTH_REQUIRED:
                        // report an auth failed password exception
                        onError(SanModelException.mkSymbolException(ReturnCode.authFailPassword));
                        break;
                    case PROC_UNAVAILABLE:
                        // report a callNotSupportedOnStorageDevice exception immediately
                        onError(SanModelException.mkDevlibException(ExceptionTypes.callNotSupportedOnStorageDevice, t));
                        break;
                    // Other RPC errors retry after 5 seconds, bounded only by retryMax.
                    default:
                        queueCall(true, false);
                        break;
                }
            } else if (t instanceof IOException) {
                // connection failed in flight, retry after a delay
                queueCall(true, false);
            } else if ((t instanceof SanModelException) && (ExceptionTypes.connectionfailed.name().equals(((SanModelException) t).getCode())
                    || ExceptionTypes.untrusted.name().equals(((SanModelException) t).getCode()))) {
                // controller is unresponsive or certificate is not trusted yet
                connectionFailureCount++;
                // The offline event is sent once more than five connection failures have been seen
                // by this instance.
                if ((ExceptionTypes.connectionfailed.name().equals(((SanModelException) t).getCode())) && (connectionFailureCount > 5)
                        && (controllerToAvoid == null)) {// send offline status event after repeated connection failures
                    device.sendOfflineStatusEvent();
                }
                if (device.getDiscoveredOutOfBandManagementPaths().size() <= 1) {
                    // only one management path, retry with a delay
                    queueCall(true, false);
                } else {
                    // more than one management path, retry on the alternate with no delay
                    queueCall(false, true);
                }
            } else {
                // Any other error is passed to the caller without a retry.
                callback.onError(t);
            }
        }
        @Override
        @SuppressFBWarnings(
                value = "SF_SWITCH_FALLTHROUGH",
                justification = "intentional fallthrough of switch statement in this code")
        public void onSuccess(T results) {
            // The controller has to be read before close(), which returns the connection to the
            // pool and sets wrappedClient to null. The tryAlternate branch needs this value to
            // steer the retry away from the same controller.
            String controllerUsed = (wrappedClient != null) ? wrappedClient.getControllerRef() : null;
            close();
            ReturnCode returnCode = ConnectionUtils.findReturnCode(results);
            if (returnCode != null) {
                // do not flip password status to valid for the case where the password is not used.
                if ((returnCode != ReturnCode.authFailPassword) && (procTableEntry != null) && procTableEntry.requiresAuthentication) {
                    device.setPasswordStatus(PasswordStatus.valid);
                }
                // authFailParam, and rvmCommunicationError within its limits, break out of the
                // switch to refresh the device cache and retry. Every other code returns from
                // inside the switch.
                switch (returnCode) {
                    case authFailParam:
                        // refresh the cache and retry
                        break;
                    case rvmCommunicationError:
                        // If we have tried for 2 min or we have already tried retryMax times on the Controller, do not retry again.
                        // Error out and callback.onSuccess
                        long timeElapsed = System.currentTimeMillis() - startTime;
                        // Past either limit the result is handed back as a success carrying the
                        // return code, not as an exception.
                        if ((retryCount >= retryMax) || (timeElapsed > RVM_TIMEOUT)) {
                            callback.onSuccess(results);
                            return;
                        }
                        // otherwise refresh the cache and retry
                        break;
                    case authFailPassword:
                        device.setPasswordStatus(PasswordStatus.invalid);
                        callback.onSuccess(results);
                        return;
                    // No cache refresh and no delay here. The retry avoids controllerUsed.
                    case tryAlternate:
                    case alternateRequiredForOperation:
                        lastControllerUsed = controllerUsed;
                        lastErrorSeen = SanModelException.mkSymbolException(returnCode);
                        // retry on the alternate controller
                        device.incrementTryAlternateCounter();
                        queueCall(false, true);
                        return;
                    // Any other return code, error codes included, reaches the caller as a result,
                    // so the caller must inspect it.
                    default:
                        callback.onSuccess(results);
                        return;
                }
                // A retry after the refresh does not reset retryCount, so refresh-driven retries
                // also count toward retryMax. If the refresh fails, the caller gets this symbol
                // error instead.
                lastErrorSeen = SanModelException.mkSymbolException(returnCode);
                RefreshRequestToken token = new RefreshRequestToken();
                ListenableFuture future = device.requestCacheRefresh(token);
                // With the direct executor, queueCall runs on the thread that completes the
                // refresh. queueCall only schedules work, so that thread is not held.
                Futures.addCallback(future, new FutureCallback() {
                    public void onSuccess(Object o) {
                        queueCall(false, false);
                    }

                    public void onFailure(Throwable throwable) {
                        callback.onError(lastErrorSeen);
                    }
                }, MoreExecutors.directExecutor());
            } else {
                callback.onSuccess(results);
            }
        }
    }
}
