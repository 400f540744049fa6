// Stand-in for the vendor library's devmgr.api.rpc.Client: only the members this project calls.
package devmgr.api.rpc;

import devmgr.api.rpc.protocol.RPCAcceptedReplyBody;
import devmgr.api.rpc.protocol.RPCAcceptedStatus;
import devmgr.api.rpc.protocol.RPCCallMsg;
import devmgr.api.rpc.protocol.RPCMsg;
import devmgr.api.rpc.protocol.RPCMsgBody;
import devmgr.api.rpc.protocol.RPCMsgType;
import devmgr.api.rpc.protocol.RPCOpaqueAuth;
import devmgr.api.rpc.protocol.RPCProtocol;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.DecodeException;
import devmgr.api.runtime.Decoder;
import devmgr.api.runtime.EncodeException;
import devmgr.api.runtime.TypeSpec;
import devmgr.api.runtime.XdrDecoder;
import devmgr.api.runtime.XdrEncoder;
import devmgr.api.runtime.XdrMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A SYMbol RPC client. Calls are asynchronous: each gets an xid, is sent by the transport of the
 * subclass, and completes when the reply with its xid arrives, when the connection fails, or when
 * its timeout (the client's, else twice the procedure's suggested timeout) runs out. Callbacks run
 * on a shared pool, never on the transport's thread.
 */
public abstract class Client implements AbstractRPCControllerClient {
    public static final ApiDefinition api = new ApiDefinition();
    static final TypeSpec RPC_MSG_SPEC = new RPCProtocol().getTypeSpec(RPCMsg.class);
    private static final AtomicInteger XIDS = new AtomicInteger((int) System.nanoTime() & 0x7fffffff);
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "rpc-timer"));
    static final ExecutorService CALLBACKS = Executors.newCachedThreadPool(r -> daemon(r, "rpc-callback"));

    private final Map<Integer, PendingCall> pending = new ConcurrentHashMap<>();
    private volatile String controllerRef;
    private volatile int timeout;
    private volatile int lastXid;
    private volatile RPCAuthGenerator authGenerator;
    private volatile Decoder.TypeOverrideTable typeOverrides;
    private volatile Throwable lastError;

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Connects, blocking until connected or failed. */
    public abstract void connect(InetAddress server) throws Exception;

    /** Connects asynchronously; the callback gets Boolean.TRUE once connected. */
    public abstract void connect(InetAddress server, NIOClientCallback callback);

    public abstract boolean isConnected();

    public abstract InetAddress getDestinationIP();

    /** Sends one call message; the reply is to come back through receive. */
    protected abstract void transmit(int xid, XdrMessage message) throws IOException, RPCError;

    @Override
    public abstract void close() throws IOException;

    @Override
    public String getControllerRef() {
        return controllerRef;
    }

    public void setControllerRef(String controllerRef) {
        this.controllerRef = controllerRef;
    }

    /** Seconds; 0 leaves each call to its procedure's suggested timeout. */
    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getXid() {
        return lastXid;
    }

    public Throwable getLastError() {
        return lastError;
    }

    @Override
    public void setAuthGenerator(RPCAuthGenerator authGenerator) {
        this.authGenerator = authGenerator;
    }

    @Override
    public void setTypeOverrides(Decoder.TypeOverrideTable typeOverrides) {
        this.typeOverrides = typeOverrides;
    }

    public <T> T call(String proc, Object args) throws Exception {
        ApiDefinition.ProcTableEntry entry = api.getProcByName(proc);
        if (entry == null) {
            throw new RPCError(RPCError.ErrorType.PROC_UNAVAILABLE);
        }
        return call(entry.procNumber, args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T call(int proc, Object args) throws Exception {
        BlockingCallback callback = new BlockingCallback();
        call(proc, args, callback);
        return (T) callback.await();
    }

    @Override
    public Object call(String proc, Object args, NIOClientCallback callback) {
        ApiDefinition.ProcTableEntry entry = api.getProcByName(proc);
        if (entry == null) {
            CALLBACKS.execute(() -> callback.onError(new RPCError(RPCError.ErrorType.PROC_UNAVAILABLE)));
            return -1;
        }
        return call(entry.procNumber, args, callback);
    }

    @Override
    public int call(int proc, Object args, NIOClientCallback callback) {
        ApiDefinition.ProcTableEntry entry = api.getProcByNumber(proc);
        if (entry == null) {
            CALLBACKS.execute(() -> callback.onError(new RPCError(RPCError.ErrorType.PROC_UNAVAILABLE)));
            return -1;
        }
        int xid = XIDS.incrementAndGet() & 0x7fffffff;
        lastXid = xid;
        XdrMessage message;
        try {
            message = encodeCall(xid, entry, args);
        } catch (EncodeException | RPCError e) {
            CALLBACKS.execute(() -> callback.onError(e));
            return xid;
        }
        PendingCall call = new PendingCall(entry, callback);
        pending.put(xid, call);
        int seconds = timeout > 0 ? timeout : entry.suggestedTimeout * 2;
        call.timer = TIMER.schedule(() -> expire(xid), seconds, TimeUnit.SECONDS);
        try {
            transmit(xid, message);
        } catch (IOException | RPCError e) {
            fail(xid, e);
        }
        return xid;
    }

    private XdrMessage encodeCall(int xid, ApiDefinition.ProcTableEntry entry, Object args)
            throws EncodeException, RPCError {
        RPCCallMsg callMsg = new RPCCallMsg();
        callMsg.setRpcVersion(RPCProtocol.RPC_VERSION);
        callMsg.setProgramNo(api.getProgramNumber());
        callMsg.setVersionNo(api.getProgramVersion());
        callMsg.setProcedure(entry.procNumber);
        callMsg.setVerifier(new RPCOpaqueAuth());
        callMsg.setCredential(new RPCOpaqueAuth());
        RPCMsg msg = new RPCMsg();
        msg.setXid(xid);
        msg.setBody(new RPCMsgBody());
        msg.getBody().setMsgType(RPCMsgType.CALL);
        msg.getBody().setCallMsg(callMsg);
        RPCAuthGenerator generator = authGenerator;
        if (entry.requiresAuthentication && generator != null) {
            RPCOpaqueAuth initial = generator.getInitialAuthData();
            callMsg.setCredential(initial);
            callMsg.setCredential(generator.getFinalAuthData(initial, encode(msg, args, entry.argType)));
        }
        return encode(msg, args, entry.argType);
    }

    static XdrMessage encode(RPCMsg msg, Object value, TypeSpec valueType) throws EncodeException {
        XdrEncoder encoder = new XdrEncoder();
        encoder.encode(msg, RPC_MSG_SPEC);
        encoder.encode(value, valueType);
        return encoder.getMessage();
    }

    /** Completes the call a reply message answers; replies for unknown xids are dropped. */
    protected void receive(XdrMessage reply) {
        CALLBACKS.execute(() -> {
            XdrDecoder decoder = new XdrDecoder(reply);
            RPCMsg msg;
            try {
                msg = (RPCMsg) decoder.decode(RPC_MSG_SPEC);
            } catch (DecodeException e) {
                connectionFailed(new IOException("Undecodable reply", e));
                return;
            }
            PendingCall call = take(msg.getXid());
            if (call == null) {
                return;
            }
            try {
                RPCAcceptedReplyBody body = msg.getBody().getReplyMsg().getAcceptedReply().getBody();
                if (body.getStatus() != RPCAcceptedStatus.SUCCESS) {
                    throw new RPCError(errorType(body.getStatus()));
                }
                decoder.setTypeOverrides(typeOverrides);
                Object result = decoder.decode(call.entry.resultType);
                call.callback.onSuccess(result);
            } catch (RPCError | DecodeException | RuntimeException e) {
                lastError = e;
                call.callback.onError(e);
            }
        });
    }

    private static RPCError.ErrorType errorType(RPCAcceptedStatus status) {
        switch (status) {
            case PROG_MISMATCH:
            case PROG_UNAVAIL:
                return RPCError.ErrorType.PROG_MISMATCH;
            case PROC_UNAVAIL:
                return RPCError.ErrorType.PROC_UNAVAILABLE;
            case GARBAGE_ARGS:
                return RPCError.ErrorType.ARGS_REJECTED;
            default:
                return RPCError.ErrorType.SYSTEM_ERROR;
        }
    }

    /** Fails one call. */
    protected void fail(int xid, Exception error) {
        PendingCall call = take(xid);
        if (call != null) {
            lastError = error;
            CALLBACKS.execute(() -> call.callback.onError(error));
        }
    }

    /** Fails every outstanding call: the connection is gone. */
    protected void connectionFailed(Exception error) {
        for (Integer xid : new ArrayList<>(pending.keySet())) {
            fail(xid, error);
        }
        lastError = error;
    }

    private void expire(int xid) {
        PendingCall call = pending.remove(xid);
        if (call != null) {
            lastError = new RPCError(RPCError.ErrorType.TIMEOUT);
            CALLBACKS.execute(call.callback::onTimeout);
        }
    }

    private PendingCall take(int xid) {
        PendingCall call = pending.remove(xid);
        if (call != null) {
            call.timer.cancel(false);
        }
        return call;
    }

    private static final class PendingCall {
        final ApiDefinition.ProcTableEntry entry;
        final NIOClientCallback callback;
        volatile ScheduledFuture<?> timer;

        PendingCall(ApiDefinition.ProcTableEntry entry, NIOClientCallback callback) {
            this.entry = entry;
            this.callback = callback;
        }
    }

    /** Turns a callback into a blocking wait; a timeout is thrown as an RPCError of type TIMEOUT. */
    static final class BlockingCallback implements NIOClientCallback<Object> {
        private Object result;
        private Exception error;
        private boolean done;

        @Override
        public synchronized void onTimeout() {
            finish(null, new RPCError(RPCError.ErrorType.TIMEOUT));
        }

        @Override
        public synchronized void onError(Exception e) {
            finish(null, e);
        }

        @Override
        public synchronized void onSuccess(Object results) {
            finish(results, null);
        }

        private void finish(Object result, Exception error) {
            this.result = result;
            this.error = error;
            this.done = true;
            notifyAll();
        }

        synchronized Object await() throws Exception {
            while (!done) {
                wait();
            }
            if (error != null) {
                throw error;
            }
            return result;
        }
    }
}
