/*
 * Accepts SYMbol RPC connections on an external TCP port and an internal TCP port, decodes each
 * XDR call and relays it to the controller's SYMbol port (eosSymbolPort on the device address),
 * then writes the reply back to the client. start runs a thread that opens the internal listener,
 * blocks until the controller port accepts a TCP connection, and then runs the external accept
 * loop. Each accepted socket is served on the worker pool by handleSocket, which passes every
 * message through decodeRequest and processSymbolCall. A fixed set of procedures (firmware load,
 * activate and invalidate, password set, revocation settings) is authenticated against the array
 * password and answered or prechecked locally. performSymbolCall serves callers that carry a user
 * identity, checks roles, and rewrites secrets and credentials before forwarding. The port and
 * tunnel enable flags live in the management client record and are resynced between controllers
 * through a message topic.
 */
package com.ni.eseries.aa.symbolproxy;

import com.ni.eseries.aa.devicemgt.EmbeddedLocalUserService;
import com.ni.eseries.aa.devicemgt.LocalUserServiceFactory;
import com.ni.eseries.aa.devicemgt.ManagementClientRecordService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.SAMDeviceManager;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationFactory;
import com.ni.eseries.aa.restapi.RolePermissionsFactory;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.utils.NamedThreadFactory;

import devmgr.api.rpc.Client;
import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.RpcUtils;
import devmgr.api.rpc.TCPChannel;
import devmgr.api.rpc.protocol.RPCAcceptedReply;
import devmgr.api.rpc.protocol.RPCAcceptedReplyBody;
import devmgr.api.rpc.protocol.RPCAcceptedStatus;
import devmgr.api.rpc.protocol.RPCAuthType;
import devmgr.api.rpc.protocol.RPCCallMsg;
import devmgr.api.rpc.protocol.RPCMsg;
import devmgr.api.rpc.protocol.RPCMsgBody;
import devmgr.api.rpc.protocol.RPCMsgType;
import devmgr.api.rpc.protocol.RPCOpaqueAuth;
import devmgr.api.rpc.protocol.RPCProtocol;
import devmgr.api.rpc.protocol.RPCReplyMsg;
import devmgr.api.rpc.protocol.RPCReplyStatus;
import devmgr.api.rpc.protocol.RPCVersionRange;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.ApiUtil;
import devmgr.api.runtime.DecodeException;
import devmgr.api.runtime.EncodeException;
import devmgr.api.runtime.EnumSpec;
import devmgr.api.runtime.StructSpec;
import devmgr.api.runtime.SubclassSpec;
import devmgr.api.runtime.TypeSpec;
import devmgr.api.runtime.UnionSpec;
import devmgr.api.runtime.XdrDecoder;
import devmgr.api.runtime.XdrEncoder;
import devmgr.api.runtime.XdrMessage;
import devmgr.api.security.EncryptedPasswordFactory;
import devmgr.api.security.SymbolSecurity;
import devmgr.api.symbol.AuthMethodTypeData;
import devmgr.api.symbol.AuthenticationBundle;
import devmgr.api.symbol.AuthenticationMethod;
import devmgr.api.symbol.CertificateRevocationSettings;
import devmgr.api.symbol.EncryptedPassword;
import devmgr.api.symbol.FirmwareUpdateDescriptor;
import devmgr.api.symbol.InitiatorCreationDescriptor;
import devmgr.api.symbol.InitiatorPropertiesUpdateDescriptor;
import devmgr.api.symbol.InternalMessage;
import devmgr.api.symbol.InternalMessageDesc;
import devmgr.api.symbol.InternalMessageResults;
import devmgr.api.symbol.InternalMessageType;
import devmgr.api.symbol.IpVxAddress;
import devmgr.api.symbol.KeyIDInfo;
import devmgr.api.symbol.LockKeyBlob;
import devmgr.api.symbol.MCR_GROUP_ID;
import devmgr.api.symbol.NVSRAMRegionId;
import devmgr.api.symbol.NVSRAMRegionList;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SAAttributeID;
import devmgr.api.symbol.SAData;
import devmgr.api.symbol.SAIdentifier;
import devmgr.api.symbol.SYMbolAPI;
import devmgr.api.symbol.SYMbolAccessChangeDesc;
import devmgr.api.symbol.SYMbolAuthentication;
import devmgr.api.symbol.SYMbolAuthenticationHMAC256;
import devmgr.api.symbol.TargetPropertiesUpdateDescriptor;
import devmgr.api.symbolutils.ByteUtils;
import devmgr.api.symbolutils.SYMbolAuthGenerator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also registered as a JMX MBean by the constructor. The monitor of this instance guards the
 * external server socket, the wait/notify handshake between the accept loops and finishing
 * handlers, and start/stop.
 */
public class SymbolRedirect implements SymbolRedirectMBean, SymbolProxy {
    /**
     * Default cap on concurrently active connection handlers. It is replaced by the
     * server.symbol.connections.max property, and the thread pools are sized from whichever value
     * ends up in maxCurrentConnectionCount.
     */
    private static final int DEFAULT_MAX_OPEN_CONNECTION_COUNT = 16;
    private static final long CONNECTION_DEATH_TIMEOUT = 1000;

    /**
     * Listening port used when the server.symbol.port property is absent.
     */
    private static final int EXTERNAL_SYMBOL_PORT = 2463;

    /**
     * Prefixed to the client name for logging. handleSocket compares the label against
     * INTERNAL_SYMBOL_LABEL, so the two labels must stay distinct.
     */
    private static final String EXTERNAL_SYMBOL_LABEL = "SYMbolExternal";
    /**
     * Port on the controller that calls are forwarded to and that availability polling probes. It
     * is read once from the device at construction.
     */
    private int eosSymbolPort;

    /**
     * Port the internal listener binds on every local address.
     */
    private int INTERNAL_SYMBOL_PORT = 2465;
    private static final String INTERNAL_SYMBOL_LABEL = "SYMbolInternal";

    // These constants define how polling adapts to controller/eos start time
    // After a polling failure, the poller will wait this long before polling again
    private static final long SYMBOL_SHORT_POLL_INTERVAL_MILLIS = 5L * 1000L; // 5 seconds

    // After SYMBOL_LONG_POLL_THRESHOLD_MILLIS, the poller will use this polling interval instead
    private static final long SYMBOL_LONG_POLL_INTERVAL_MILLIS = 30L * 1000L; // 30 seconds

    // After this much time has passed without polling successfully, the poller will switch to long polling
    private static final long SYMBOL_LONG_POLL_THRESHOLD_MILLIS = 4L * 60L * 1000L; // 4 minutes

    //Default polling failure reporting interval
    private static final long SYMBOL_INITIAL_POLL_REPORTING_INTERVAL_MILLIS = 10L * 60L * 1000L; // 10 minutes

    //Maximum polling failure reporting interval
    private static final long SYMBOL_MAX_POLL_REPORTING_INTERVAL_MILLIS = 360L * 60L * 1000L; // 6 hours

    // If role permissions are not found in the cache for an SymBol procedure, these roles/permissions will be used
    private static final String[] DEFAULT_SYMBOL_ROLES = { "storage.admin" };

    /**
     * Both setters publish an empty text message to this topic. The listener registered in
     * setupSymbolPortListener reacts by rereading the flags from the MCR.
     */
    private static final String SYMBOL_PORT_SYNC_TOPIC = "symbolsyncmcr";

    /**
     * Procedure numbers, compared with the procedure field of the decoded RPC call message.
     */
    private static final int SYMBOL_DISCOVER_CONTROLLERS = 1;
    private static final int SYMBOL_BIND_TO_CONTROLLER = 2;

    private static final int SYMBOL_LOAD_CONTROLLER_FIRMWARE = 14;
    private static final int SYMBOL_START_SA_IDENTIFICATION = 32;
    private static final int SYMBOL_STOP_IDENTIFICATION = 34;
    private static final int SYMBOL_GET_OBJECT_GRAPH = 40;
    private static final int SYMBOL_GET_SA_DATA = 43;
    private static final int SYMBOL_GET_CHANGE_STATE = 48;
    private static final int SYMBOL_GET_MEL_EXTENT = 51;
    private static final int SYMBOL_SET_SA_PASSWORD = 56;
    private static final int SYMBOL_PING_CONTROLLER = 57;


    private static final int SYMBOL_GET_CONTROLLER_TIME = 117;
    private static final int SYMBOL_ACTIVATE_STAGED_CONTROLLER_FIRMWARE = 135;
    private static final int SYMBOL_INVALIDATE_STAGED_CONTROLLER_FIRMWARE = 136;

    private static final int SYMBOL_CREATE_INITIATOR = 188;
    private static final int SYMBOL_SET_INITIATOR_PROPERTIES = 194;
    private static final int SYMBOL_SET_TARGET_PROPERTIES = 197;
    private static final int SYMBOL_VALIDATE_PASSWORD = 202;
    private static final int SYMBOL_LOAD_CONTROLLER_FIRMWARE_ON_LOCKDOWN = 415;
    private static final int SYMBOL_IMPORT_LOCK_KEY = 505;
    private static final int SYMBOL_EXPORT_LOCK_KEY = 506;
    private static final int SYMBOL_CREATE_LOCK_KEY = 509;
    private static final int SYMBOL_GET_PRODUCT_CAPABILITIES = 513;
    private static final int SYMBOL_DISABLE_EXTERNAL_KMS = 516;
    private static final int SYMBOL_ENABLE_EXTERNAL_KMS = 517;
    private static final int SYMBOL_LOAD_CONTROLLER_FIRMWARE_NO_PASSWORD = 541;
    private static final int SYMBOL_EXTERNAL_KMS_REKEY = 543;
    private static final int SYMBOL_VALIDATE_LOCK_KEY = 544;
    private static final int SYMBOL_GET_SYSTEM_ATTRIBUTE_DEFAULTS = 673;
    private static final int SYMBOL_GET_REMOTE_CONNECTIONS = 694;
    private static final int SYMBOL_GET_SA_VIEW_PASSWORD_DIGEST = 697;


    // Location of the NVSRAM bit that, when set, lets SYMbol sessions on the internal port
    // skip authentication.
    private static final int NVSRAM_UTM_AUTHENTICATION_BYTE_OFFSET = 54;
    /**
     * Bit position within the NVSRAM byte. BitSet.valueOf on a one-byte array maps index 0 to the
     * least significant bit.
     */
    private static final int NVSRAM_UTM_AUTHENTICATION_BIT_INDEX =  0;


    /**
     * Listed in INTERCEPTED_SYMBOL_COMMANDS, so requests for it are authenticated in
     * processSymbolCall before any branch is chosen.
     */
    private static final int SYMBOL_TUNNEL_HTTP_CALL = 782;
    private static final int SYMBOL_SET_CERTIFICATE_REVOCATION_SETTINGS = 794;

    /**
     * Procedures that checkPermissions lets through with no user and no role check while the
     * tunnel flag is on.
     */
    private static final Set<Integer> NO_AUTH_COMMAND_WHITELIST = Collections.unmodifiableSet(
            Stream.of(
                    SYMBOL_DISCOVER_CONTROLLERS,
                    SYMBOL_BIND_TO_CONTROLLER,
                    SYMBOL_GET_CHANGE_STATE,
                    SYMBOL_GET_CONTROLLER_TIME,
                    SYMBOL_GET_MEL_EXTENT,
                    SYMBOL_GET_OBJECT_GRAPH,
                    SYMBOL_GET_PRODUCT_CAPABILITIES,
                    SYMBOL_GET_REMOTE_CONNECTIONS,
                    SYMBOL_GET_SA_DATA,
                    SYMBOL_GET_SA_VIEW_PASSWORD_DIGEST,
                    SYMBOL_GET_SYSTEM_ATTRIBUTE_DEFAULTS,
                    SYMBOL_PING_CONTROLLER,
                    SYMBOL_START_SA_IDENTIFICATION,
                    SYMBOL_STOP_IDENTIFICATION
            ).collect(Collectors.toSet())
    );

    /**
     * Narrower pass-through set that checkPermissions uses while the tunnel flag is off. Every
     * other procedure then needs a user holding an allowed role.
     */
    private static final Set<Integer> DISABLED_COMMAND_WHITELIST = Collections.unmodifiableSet(
            Stream.of(
                    SYMBOL_DISCOVER_CONTROLLERS,
                    SYMBOL_BIND_TO_CONTROLLER,
                    SYMBOL_PING_CONTROLLER,
                    SYMBOL_GET_SA_DATA
            ).collect(Collectors.toSet())
    );

    /**
     * Procedures that processSymbolCall handles itself instead of forwarding straight away. Each
     * one is digest-authenticated first, unless the connection is already authenticated or the
     * procedure is SYMBOL_SET_SA_PASSWORD.
     */
    private static final Set<Integer> INTERCEPTED_SYMBOL_COMMANDS = Collections.unmodifiableSet(
            Stream.of(
                    SYMBOL_TUNNEL_HTTP_CALL,
                    SYMBOL_SET_SA_PASSWORD,
                    SYMBOL_ACTIVATE_STAGED_CONTROLLER_FIRMWARE,
                    SYMBOL_INVALIDATE_STAGED_CONTROLLER_FIRMWARE,
                    SYMBOL_LOAD_CONTROLLER_FIRMWARE,
                    SYMBOL_LOAD_CONTROLLER_FIRMWARE_ON_LOCKDOWN,
                    SYMBOL_LOAD_CONTROLLER_FIRMWARE_NO_PASSWORD,
                    SYMBOL_SET_CERTIFICATE_REVOCATION_SETTINGS
            ).collect(Collectors.toSet())
    );

    /**
     * MCR keys under the ldapConfiguration group. Each record holds one byte, and loadMcrValue
     * reads any nonzero first byte as enabled.
     */
    private static final String SYMBOL_PORT_ENABLED_MCR_KEY = "SYMBOLFLAG";
    private static final String SYMBOL_TUNNEL_ENABLED_MCR_KEY = "SYMBOL_TUNNEL_ENABLED";

    /**
     * Name used in log lines when a procedure number has no entry in the API table.
     */
    private static final String COMMAND_NAME_UNKNOWN = "unknown";

    /**
     * Becomes true once availability polling connects. It is reset to false when polling is
     * interrupted.
     */
    private AtomicBoolean pollForSymbolAvailabilitySuccessful = new AtomicBoolean(false);
    /**
     * Set at the end of start and cleared first thing in stop. Listener threads that end only call
     * stop while this flag is still true.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Both flags start true and are overwritten only by their setters or by syncSymbolConfig.
     * symbolPortEnabled decides whether the external server socket is open.
     */
    private AtomicBoolean symbolPortEnabled = new AtomicBoolean(true);
    private AtomicBoolean tunnelEnabled = new AtomicBoolean(true);
    /**
     * Cached NVSRAM bit. retrievedNvsramAuthBit makes checkUtmAuthenticationIgnored attempt the
     * read only once, and a failed read leaves this at false.
     */
    private AtomicBoolean nvsramAuthenticationBit = new AtomicBoolean(false);
    private AtomicBoolean retrievedNvsramAuthBit = new AtomicBoolean(false);

    /**
     * Becomes true after the first successful symAccess report to the controller. Every later
     * report then carries previouslySent = true.
     */
    private boolean internalMessageCalled = false;


    /**
     * Runs one handleSocket task per accepted connection from either port. Its active-thread count
     * is the connection count that both accept loops compare with the cap.
     */
    final ThreadPoolExecutor pool;
    final ThreadPoolExecutor httpTunnelPool;
    Thread externalListenerThread;
    Thread internalListenerThread;

    private static final Logger log = LoggerFactory.getLogger(SymbolRedirect.class);
    private ServerSocket externalServerSocket;
    private ServerSocket internalServerSocket;

    /**
     * Shared SYMbol API definition. It supplies the program number, program version and the
     * procedure table used to decode arguments and results.
     */
    public static SYMbolAPI api = new SYMbolAPI();
    private static TypeSpec RPCMsgTypeSpec;
    /**
     * RPC protocol version written into every call message this class rebuilds.
     */
    static final int RPC_VERSION = 2;
    private static ApiDefinition RpcSpec = new RPCProtocol();
    static {
        // Resolved once for the class and used to encode and decode the RPC header of every
        // message.
        RPCMsgTypeSpec = RpcSpec.getTypeSpec(RPCMsg.class);
    }
    Properties props;
    StorageDevice device;

    /**
     * The current chunked firmware load and its in-progress flag. The load branch in
     * processSymbolCall changes both only while holding firmwareDownloadLock.
     */
    private ControllerFirmwareDownload currentFirmwareDownload = null;
    private boolean firmwareDownloadInProgress = false;
    private final Object firmwareDownloadLock = new Object();

    /**
     * Allowed client addresses. When the set is empty every address is accepted. All access
     * synchronizes on the set itself.
     */
    private final Set<InetAddress> whitelist = new HashSet<>();

    private int maxCurrentConnectionCount = DEFAULT_MAX_OPEN_CONNECTION_COUNT;

    /**
     * Running totals exposed through the MBean. Connections are counted in handleSocket and
     * commands in processSymbolCall.
     */
    private AtomicLong totalConnectionCounter = new AtomicLong();
    private AtomicLong totalCommandCounter = new AtomicLong();

    /**
     * Answers discovery on the same socket address as the external port. It is created inside
     * listenerWorkerExternal, so it is null until the external loop starts.
     */
    private DiscoveryServer discoveryServer;

    /**
     * The order matters: loadMaxConnections must run before the pools are sized from
     * maxCurrentConnectionCount. Neither listener is opened here; start does that.
     */
    public SymbolRedirect(Properties props, StorageDevice device) {
        super();
        this.device = device;
        this.props = props;
        this.eosSymbolPort = device.getSymbolPort();
        loadMaxConnections();
        loadWhitelist();
        setupSymbolPortListener();
        // Core and maximum size are both cap + 2, for example 18 threads with the default of 16.
        // The queue is unbounded, so surplus tasks wait instead of being rejected, and core
        // threads may exit after one idle minute.
        pool =  new ThreadPoolExecutor(maxCurrentConnectionCount + 2, maxCurrentConnectionCount + 2, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("SYMbol Proxy Worker Thread"));
        pool.allowCoreThreadTimeOut(true);
        httpTunnelPool =  new ThreadPoolExecutor(maxCurrentConnectionCount + 2, maxCurrentConnectionCount + 2, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("InBand Tunnel Worker Thread"));
        httpTunnelPool.allowCoreThreadTimeOut(true);
        // Publishes this instance on the platform MBean server so the whitelist and counters can
        // be managed at run time.
        initMBean();
    }

    /**
     * Can be called once per running period, and throws IllegalStateException if already running.
     * Listening happens on a daemon thread, so start returns at once.
     */
    public synchronized void start() {
        if (running.get()) {
            throw new IllegalStateException("Already running");
        }

        // The internal listener starts before polling, so the internal port accepts connections
        // even while the controller is unreachable. The external port opens only after
        // pollForSymbolAvailability returns.
        final Runnable runExternal = () -> {
            try {
                //Start async listening for internal port on symbol
                startInternalListener();
                //Block until external symbol becomes available
                pollForSymbolAvailability();
                listenerWorkerExternal();
            } catch (Throwable t) {
                log.info("Error starting listener", t);
            }
            // Any exit of the external worker, normal or by exception, shuts the whole proxy down
            // unless stop already cleared running.
            if(running.get()) {
                stop();
            }
        };

        externalListenerThread = new Thread(runExternal,"External Symbol Proxy Listener Thread");
        externalListenerThread.setDaemon(true);
        externalListenerThread.start();
        running.set(true);
    }

    /**
     * Clears running first so listener threads that end because of this shutdown do not call stop
     * again. Each thread gets up to one second to finish after its interrupt.
     */
    @Override
    public synchronized void stop() {
        running.set(false);

        if (externalListenerThread != null) {
            externalListenerThread.interrupt();
            try {
                externalListenerThread.join(1000);
            } catch (InterruptedException ignored) {}
        }

        try {
            // Closing the external socket makes an accept blocked in listenerWorkerExternal throw.
            stopSymbolPort();
        } catch (Throwable t) {
            log.info("Error stopping server", t);
        }

        if (internalListenerThread != null) {
            internalListenerThread.interrupt();
            try {
                internalListenerThread.join(1000);
            } catch (InterruptedException ignored) {}
        }

        try {
            internalServerSocket.close();
        } catch (Throwable t) {
            log.info("Error stopping server", t);
        }

        // shutdown lets connection handlers that are already running finish, but the pool takes no
        // new ones.
        pool.shutdown();
        if(discoveryServer != null) {
            discoveryServer.stop();
        }
        // Wakes any accept loop parked in wait(1000) so it can see its interrupt.
        notifyAll();
    }

    @Override
    public void addWhitelistEntry(String addressString) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(addressString);
        synchronized (whitelist) {
            whitelist.add(address);
        }
        log.info("Added whitelist entry " + address);
    }

    @Override
    public void removeWhitelistEntry(String addressString) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(addressString);
        synchronized (whitelist) {
            whitelist.remove(address);
        }
        log.info("Removed whitelist entry " + address);
    }

    @Override
    public void clearWhitelist() {
        synchronized (whitelist) {
            whitelist.clear();
        }
        log.info("Cleared whitelist");
    }

    @Override
    public List<String> getWhitelist() {
        ArrayList<String> addresses = new ArrayList<>();
        synchronized (whitelist) {
            for (InetAddress address : whitelist) {
                addresses.add(address.toString());
            }
        }
        return addresses;
    }

    @Override
    public int getCurrentConnectionCount() {
        return pool.getActiveCount();
    }

    @Override
    public int getMaxCurrentConnectionCount() {
        return maxCurrentConnectionCount;
    }

    @Override
    public long getTotalConnectionCount() {
        return totalConnectionCounter.longValue();
    }

    @Override
    public long getTotalCommandCount() {
        return totalCommandCounter.longValue();
    }

    public synchronized boolean isRunning() {
        return running.get();
    }

    public boolean isSymbolPortEnabled() {
        return symbolPortEnabled.get();
    }

    /**
     * Does nothing when the flag already has the requested value. A failure while writing the MCR
     * or reporting to the controller is only logged, and the in-memory flag and socket state still
     * change.
     */
    public void setSymbolPortEnabled(boolean enable) {
        if (symbolPortEnabled.get() == enable) return;

        // Uses the device with id "1" from the device manager, not the device passed to the
        // constructor.
        final StorageDevice device = DeviceManagerFactory.getInstance().getDeviceManager().getDevice("1");
        ManagementClientRecordService mcr = new ManagementClientRecordService(device);
        try {
            try(FTClient client = device.getConPool().getFTClient()) {
                byte[] arr = new byte[1];
                // One byte, 1 for enabled and 0 for disabled, which loadMcrValue reads back as
                // nonzero = true.
                arr[0] = (byte)(enable ? 1 : 0);
                mcr.writeRecord(
                        MCR_GROUP_ID.ldapConfiguration,
                        SYMBOL_PORT_ENABLED_MCR_KEY,
                        arr
                );

                // Reports the access change through handleInternalMessage. Only an ok return code
                // marks the report as sent, so the next descriptor carries previouslySent = true.
                InternalMessageResults result = (InternalMessageResults)client.call("handleInternalMessage", buildInternalMessageDesc(enable));
                if(result.getReturnCode() != ReturnCode.ok) {
                    log.warn("Error logging symbol access change to MEL with return code {}", result.getReturnCode());
                } else {
                    internalMessageCalled = true;
                }
            }
        }
        catch (Exception e) {
            log.warn("Failed to save SYMbol port flag to MCR record", e);
        }

        EventGenerator.generateSymbolPortChangeEvent(device.getId());
        AltMessageBrokerClient altMessageBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
        // The message body is empty. Only its arrival matters, because receivers reread both flags
        // from the MCR in syncSymbolConfig.
        altMessageBrokerClient.sendTextMessage(SYMBOL_PORT_SYNC_TOPIC, "");
        symbolPortEnabled.set(enable);
        // Opens or closes the external server socket to match the new flag.
        updateSymbolPortState();
    }

    @Override
    public boolean isTunnelEnabled() {
        return tunnelEnabled.get();
    }

    @Override
    public void setTunnelEnabled(boolean enable) {
        if (tunnelEnabled.get() == enable) return;

        if (enable && SamlConfigurationFactory.getService().isEnabled()) {
            log.warn("Attempted to enable SYMbol tunnel when SAML is enabled");
            throw new CommunicationException("SYMbol tunnel cannot be enabled when SAML is enabled");
        }

        final StorageDevice device = DeviceManagerFactory.getInstance().getDeviceManager().getDevice("1");
        ManagementClientRecordService mcr = new ManagementClientRecordService(device);
        try {
            mcr.writeRecord(
                    MCR_GROUP_ID.ldapConfiguration,
                    SYMBOL_TUNNEL_ENABLED_MCR_KEY,
                    new byte[]{(byte) (enable ? 1 : 0)}
            );

        } catch (Exception e) {
            log.warn("Failed to save SYMbol Tunnel port flag to MCR record", e);
            final CommunicationException wrapperException = new CommunicationException(e.getMessage());
            wrapperException.initCause(e);
            throw wrapperException;
        }

        EventGenerator.generateSymbolPortChangeEvent(device.getId());
        final AltMessageBrokerClient altMessageBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
        altMessageBrokerClient.sendTextMessage(SYMBOL_PORT_SYNC_TOPIC, "");
        // The new value takes effect on the next checkPermissions call, which picks its
        // pass-through set from this flag.
        tunnelEnabled.set(enable);
    }


    /**
     * Runs listenerWorkerInternal on its own daemon thread. If the worker returns or fails while
     * the proxy is running, the whole proxy is stopped.
     */
    private void startInternalListener(){

        Runnable runInternal = () -> {
            try {
                listenerWorkerInternal();
            } catch (Throwable t) {
                log.info("Error starting listener", t);
            }
            if(running.get()) {
                stop();
            }
        };
        internalListenerThread = new Thread(runInternal,"Internal Symbol Proxy Listener Thread");
        internalListenerThread.setDaemon(true);
        internalListenerThread.start();
    }


    /**
     * Only the first caller wins the compareAndSet and reads NVSRAM. Every other caller returns
     * the cached bit, which is still false while that first read is in progress.
     */
    private boolean checkUtmAuthenticationIgnored() {

        if (!retrievedNvsramAuthBit.compareAndSet(false, true)) {
            return nvsramAuthenticationBit.get();
        }
        // Read the ignore-authentication bit once from the NVSRAM user config region (two hex chars per byte)
        final StorageDevice device = DeviceManagerFactory.getInstance().getDeviceManager().getDevice("1");
        try {
            try (FTClient client = device.getConPool().getFTClient()) {
                // Reads the userConfigData NVSRAM region and uses the region data string of the
                // first entry returned.
                NVSRAMRegionList results = (NVSRAMRegionList) client.call("getControllerNVSRAM", NVSRAMRegionId.userConfigData);
                // The regex splits after every second character, so a region string "0A1B2C"
                // becomes ["0A","1B","2C"]. The element at NVSRAM_UTM_AUTHENTICATION_BYTE_OFFSET
                // is then parsed with the Byte(String) constructor.
                final Byte userCfgMiscByte7 = new Byte(results.getNvsram()[0].getRegionData().split("(?<=\\G..)")[NVSRAM_UTM_AUTHENTICATION_BYTE_OFFSET]);
                final BitSet bits = BitSet.valueOf(new byte[] { userCfgMiscByte7.byteValue() });
                nvsramAuthenticationBit.set(bits.get(NVSRAM_UTM_AUTHENTICATION_BIT_INDEX));
                log.info("NVSRAM bit for SYMbol utm ignore authentication set to {}", nvsramAuthenticationBit);
            }
        }
        catch (Exception e) {

            // Because the retrieved flag was already set, a failed read is not retried, and
            // authentication stays required until restart.
            log.warn("Failed to retrieve SYMbol utm ignore authentication bit, defaulting to authentication required", e);
        }
        return nvsramAuthenticationBit.get();
    }

    /**
     * Wraps the enable flag in a symAccess internal message, marked as previously sent once an
     * earlier report succeeded.
     */
    private  InternalMessageDesc buildInternalMessageDesc(boolean enable) {
        SYMbolAccessChangeDesc symbolPortDesc = new SYMbolAccessChangeDesc();
        InternalMessage message = new InternalMessage();
        InternalMessageDesc desc = new InternalMessageDesc();

        symbolPortDesc.setIsEnabled(enable);
        message.setMessageType(InternalMessageType.symAccess);
        message.setSymbolAccessChangeEvent(symbolPortDesc);
        desc.setInternalMessage(message);
        desc.setPreviouslySent(internalMessageCalled);

        return desc;
    }


    /**
     * Subscribes in a non-transacted, auto-acknowledge session. If JMS setup fails, this
     * controller never reacts to sync messages from its peer.
     */
    private  void setupSymbolPortListener() {
        try {
            final MessageBrokerClient client = MessageBrokerClient.getInstance();
            final Session msgBrokerSession = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            final Topic syncMcrMessage = msgBrokerSession.createTopic(SYMBOL_PORT_SYNC_TOPIC);
            msgBrokerSession.createConsumer(syncMcrMessage).setMessageListener(new MessageListener() {
                @Override
                public void onMessage(Message message) {
                    log.info("Handling SYMbol sync message from alternate controller");
                    syncSymbolConfig();
                }
            });
        } catch (JMSException e) {
            log.warn("Caught exception setting up SYMbol port listener", e);
        }
    }

    /**
     * Returns without doing anything when the device manager factory, manager or device "1" is
     * missing. The socket state is always reapplied, but an event is raised only if either flag
     * actually changed.
     */
    public  void syncSymbolConfig() {
        final SAMDeviceManager manager = (DeviceManagerFactory.getInstance() != null) ? (SAMDeviceManager)DeviceManagerFactory.getInstance().getDeviceManager() : null;
        final StorageDevice device = (manager != null) ? manager.getDevice("1") : null;
        final ManagementClientRecordService mcr = (device != null) ? new ManagementClientRecordService(device) : null;

        if (mcr == null) return;

        boolean symbolEnabledStateChanged = loadMcrValue(mcr, SYMBOL_PORT_ENABLED_MCR_KEY, symbolPortEnabled);
        boolean tunnelEnabledStateChanged = loadMcrValue(mcr, SYMBOL_TUNNEL_ENABLED_MCR_KEY, tunnelEnabled);
        updateSymbolPortState();

        if (symbolEnabledStateChanged || tunnelEnabledStateChanged) {
            EventGenerator.generateSymbolPortChangeEvent(device.getId());
        }
    }

    /**
     * Synchronized with the accept loop's read of externalServerSocket. Starting an already open
     * socket or stopping a closed one does nothing.
     */
    private synchronized void updateSymbolPortState() {
        try {
            if (isSymbolPortEnabled()) {
                startSymbolPort();
            } else {
                stopSymbolPort();
            }
        }
        catch (IOException e) {
            log.warn("Failed to start or stop symbol port", e);
        }
    }

    /**
     * Returns true only when the stored value differed from the holder and was applied. An empty,
     * missing or unreadable record returns false and leaves the holder unchanged.
     */
    private boolean loadMcrValue(ManagementClientRecordService mcrService, String key, final AtomicBoolean holder) {
        log.info("Loading MCR field {}", key);
        try {
            byte[] value = mcrService.readRecord(
                    MCR_GROUP_ID.ldapConfiguration,
                    key
            );

            if (value.length == 0) {
                log.warn("MCR field {} 0 length, using {}", key, holder);
                return false;
            }

            boolean mcrRecord = value[0] != 0;
            log.info("Loaded MCR field {}: {}", key, mcrRecord);
            // compareAndSet(!v, v) succeeds only when the holder currently has the opposite value.
            // With the holder true and a stored byte 0, v is false, the swap succeeds and the
            // method returns true. With a stored byte 1, the swap fails and it returns false.
            if (!holder.compareAndSet(!mcrRecord, mcrRecord)) return false;
        } catch (NoSuchElementException nse) {
            log.info("MCR field {} not found in the MCR record, using {}", key, holder);
            return false;
        } catch (Exception e) {
            log.warn("Failed loading MCR field " + key + ", using " + holder, e);
            return false;
        }
        return true;
    }


    @Override
    public XdrMessage performSymbolCall(XdrMessage requestXDR, RequestInfo requestInfo) throws Exception {
        final ApiRequest requestDetails = decodeRequest(requestXDR);

        requestInfo.setProcedureNumber(requestDetails.getProcedureNumber());

        // A procedure with no table entry counts as active, as does any procedure that requires
        // authentication.
        boolean active = (requestDetails.getProcEntry() == null) || requestDetails.getProcEntry().requiresAuthentication;
        // validate_password is never treated as an active request and is answered locally
        if (requestDetails.getProcedureNumber() == SYMBOL_VALIDATE_PASSWORD) {
            active = false;
        }
        requestInfo.setActive(active);

        checkPermissions(requestDetails, requestInfo);

        // validate_password passes the permission check and then gets a local ok, so it is never
        // forwarded to the controller.
        if (requestDetails.getProcedureNumber() == SYMBOL_VALIDATE_PASSWORD) {
            setResultClass(requestDetails);
            // The payload is a bare ReturnCode, encoded by formReply with the result type that
            // setResultClass just set.
            requestDetails.setResponsePayload(ReturnCode.ok);
            return formReply(requestDetails);
        }

        // Encryption must be rewritten first, because regenerateAuthentication re-encodes the
        // arguments from the same input object that regenerateEncryption changes in place.
        regenerateEncryption(requestDetails, requestInfo);
        regenerateAuthentication(requestDetails, requestInfo);

        // A new client connection per call, closed when the call ends.
        try (SimpleXdrClient client = new SimpleXdrClient()) {
            processSymbolCall(client, requestDetails, requestInfo, true);
        }

        return requestDetails.getReplyXdr();
    }


    /**
     * Pass-through procedures return at once. Otherwise the roles come from the cache by procedure
     * name, falling back to storage.admin. A missing user id throws AuthorizationException, and a
     * user with none of the roles throws PermissionException.
     */
    private void checkPermissions(ApiRequest requestDetails, RequestInfo requestor) {
        final ApiDefinition.ProcTableEntry symbolProcedure = requestDetails.getProcEntry();

        final Set<Integer> whiteList = tunnelEnabled.get() ? NO_AUTH_COMMAND_WHITELIST : DISABLED_COMMAND_WHITELIST;
        if (whiteList.contains(requestDetails.getProcedureNumber())) return;

        String[] allowedRoles = null;

        if (symbolProcedure != null) {
          // Procedures missing from the API table have no name to look up, so they always use
          // DEFAULT_SYMBOL_ROLES.
          allowedRoles = RolePermissionsFactory.getRolePermissionsCache().getSymbolRolePermissions(symbolProcedure.procName);
        }


        if(allowedRoles == null || allowedRoles.length == 0) {
            allowedRoles = DEFAULT_SYMBOL_ROLES;
        }

        if (requestor.getUserid() == null) {
            throw new AuthorizationException(requestDetails.getProcedureNumber());
        }

        for (final String allowedRole : allowedRoles) {
            if (requestor.isUserInRole(allowedRole)) {
                return;
            }
        }

        throw new PermissionException(requestDetails.getProcedureNumber());
    }

    /**
     * Rewrites password-bearing arguments, in place, so they are encrypted with the array password
     * before forwarding. Procedures missing from the table, and procedures without secrets, are
     * left untouched.
     */
    private void regenerateEncryption(ApiRequest request, RequestInfo requestor) {
        ApiDefinition.ProcTableEntry proc = request.getProcEntry();

        if (proc == null) return;

        switch (request.getProcedureNumber()) {
            case SYMBOL_SET_SA_PASSWORD: {
                reencrypt((EncryptedPassword)request.getInputParameter(), requestor);
                break;
            }
            case SYMBOL_CREATE_INITIATOR: {
                final InitiatorCreationDescriptor initiatorDescriptor = (InitiatorCreationDescriptor)request.getInputParameter();
                reencrypt(initiatorDescriptor.getSettings().getConfiguredAuthMethods(), requestor);
                break;
            }
            case SYMBOL_SET_INITIATOR_PROPERTIES: {
                final InitiatorPropertiesUpdateDescriptor descriptor = (InitiatorPropertiesUpdateDescriptor)request.getInputParameter();
                reencrypt(descriptor.getSettings().getConfiguredAuthMethods(), requestor);
                break;
            }
            case SYMBOL_SET_TARGET_PROPERTIES: {
                final TargetPropertiesUpdateDescriptor targetDescriptor = (TargetPropertiesUpdateDescriptor)request.getInputParameter();
                reencrypt(targetDescriptor.getSettings().getConfiguredAuthMethods(), requestor);
                break;
            }
            // Both lock-key procedures carry a LockKeyBlob whose passphrase is rewritten in the
            // same way.
            case SYMBOL_VALIDATE_LOCK_KEY: //falls through to SYMBOL_IMPORT_LOCK_KEY
            case SYMBOL_IMPORT_LOCK_KEY: {
                LockKeyBlob lockKeyBlob = (LockKeyBlob)request.getInputParameter();
                lockKeyBlob.setPassPhrase(reencryptFdePassphrase(lockKeyBlob.getPassPhrase(), requestor));
                break;
            }
            case SYMBOL_CREATE_LOCK_KEY: {
                KeyIDInfo keyIdInfo = (KeyIDInfo)request.getInputParameter();
                keyIdInfo.setPassPhrase(reencryptFdePassphrase(keyIdInfo.getPassPhrase(), requestor));
                break;
            }
            case SYMBOL_EXPORT_LOCK_KEY: //falls through to SYMBOL_DISABLE_EXTERNAL_KMS
            case SYMBOL_DISABLE_EXTERNAL_KMS: //falls through to SYMBOL_ENABLE_EXTERNAL_KMS
            case SYMBOL_ENABLE_EXTERNAL_KMS: //falls through to SYMBOL_EXTERNAL_KMS_REKEY
            case SYMBOL_EXTERNAL_KMS_REKEY: {
                // For these procedures the whole argument is the hex passphrase string, so the
                // argument itself is replaced.
                String originalPassPhrase = (String)request.getInputParameter();
                request.setInputParameter(reencryptFdePassphrase(originalPassPhrase, requestor));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Decrypts with an empty key, then encrypts again with the array password. The new type and
     * data fields are copied into the object the request already holds. If either step fails, the
     * original encryption is kept.
     */
    private void reencrypt(EncryptedPassword encryptedPassword, RequestInfo requestor) {
        final String arrayPassword = getSymbolPassword();

        byte[] password;
        try {
            password = EncryptedPasswordFactory.decryptPassword(
                    encryptedPassword,
                    new byte[0]
            );
        }
        catch(GeneralSecurityException e) {
            log.warn("Unable to decrypt password from " + requestor.toString() + ", using original", e);
            return;
        }

        try {
            // Converts the array password to bytes with ByteUtils.convertStringToUnicodeBytes, the
            // form that buildEncryptedPassword takes here.
            byte[] arrayPasswordBytes =  ByteUtils.convertStringToUnicodeBytes(arrayPassword);
            SAData saData = new SAData();
            // Lists the HMAC-256 support attribute so buildEncryptedPassword produces its HMAC-256
            // form.
            saData.setArrayAttributes(new int[]{SAAttributeID.symbolAuthHmac256Support.value, 0});

            EncryptedPassword newEncryptedPassword = EncryptedPasswordFactory.buildEncryptedPassword(
                    saData,
                    arrayPasswordBytes,
                    password
            );

            encryptedPassword.setType(newEncryptedPassword.getType());
            encryptedPassword.setPkcs5AesData(newEncryptedPassword.getPkcs5AesData());
            encryptedPassword.setPkcs5Data(newEncryptedPassword.getPkcs5Data());
        }
        catch(GeneralSecurityException e) {
            log.warn("Unable to re-encrypt password from " + requestor.toString() + ", using original", e);
        }
    }

    /**
     * Only the first bundle, its first method data and its first CHAP secret are rewritten. Null
     * or empty arrays, and methods other than CHAP, leave the request unchanged.
     */
    private void reencrypt(AuthenticationBundle[] authBundle, RequestInfo requestor) {
        if (authBundle == null || authBundle.length == 0 || authBundle[0].getAuthMethodData() == null || authBundle[0].getAuthMethodData().length == 0) return;

        AuthMethodTypeData authMethodData = authBundle[0].getAuthMethodData()[0];
        if (authMethodData.getAuthMethod() != AuthenticationMethod.chap) return;

        if (authMethodData.getChapSecret() == null || authMethodData.getChapSecret().length == 0) return;

        reencrypt(authMethodData.getChapSecret()[0], requestor);
    }

    /**
     * Turns the hex string into bytes and re-encrypts it from an empty old password to the array
     * password, keyed by the array identifier, then turns it back into hex. On a security failure
     * the original string is returned; an IllegalStateException from getSymbolPassword is not
     * caught here.
     */
    private String reencryptFdePassphrase(String originalPassPhraseString, RequestInfo requestor) {
        try {
            byte[] originalPassPhrase = ByteUtils.hexStringToByteArray(originalPassPhraseString);
            byte[] newPassPhrase = SymbolSecurity.reencryptFDEPassPhrase(originalPassPhrase, "", getSymbolPassword(), device.getGraph().getSa().getSaData().getSaId());
            return ByteUtils.getHexString(newPassPhrase);

        } catch (GeneralSecurityException e) {
            log.warn("Unable to re-encrypt FDE passphrase from " + requestor.toString() + ", using original", e);
            return originalPassPhraseString;
        }
    }

    /**
     * Skips procedures that are missing from the table or do not require authentication. For the
     * rest it builds a new call with the same xid, procedure and verifier but an
     * AUTH_SYMBOL_INTERNAL credential, and re-encodes the arguments behind it. Any failure becomes
     * a CommunicationException.
     */
    private void regenerateAuthentication(ApiRequest request, RequestInfo requestor) {
        ApiDefinition.ProcTableEntry proc = request.getProcEntry();
        if (proc == null || !proc.requiresAuthentication) {
            return;
        }

        log.debug("Updating SYMbol authentication for proc {} from {}", proc.procName, requestor);

        try {
            final RPCOpaqueAuth auth = new RPCOpaqueAuth();
            auth.setType(RPCAuthType.AUTH_SYMBOL_INTERNAL);

            final RPCMsg originalRpcMsg = request.getRpcMsg();
            final RPCMsg newRpcMessage = new RPCMsg();
            newRpcMessage.setXid(originalRpcMsg.getXid());
            newRpcMessage.setBody(new RPCMsgBody());
            newRpcMessage.getBody().setMsgType(RPCMsgType.CALL);
            newRpcMessage.getBody().setCallMsg(new RPCCallMsg());

            newRpcMessage.getBody().getCallMsg().setRpcVersion(RPC_VERSION);
            newRpcMessage.getBody().getCallMsg().setProgramNo(api.getProgramNumber());
            newRpcMessage.getBody().getCallMsg().setVersionNo(api.getProgramVersion());
            newRpcMessage.getBody().getCallMsg().setProcedure(originalRpcMsg.getBody().getCallMsg().getProcedure());
            newRpcMessage.getBody().getCallMsg().setVerifier(originalRpcMsg.getBody().getCallMsg().getVerifier());
            // handleSocket rejects this credential type when a client supplies it, so only this
            // method puts it on the wire.
            newRpcMessage.getBody().getCallMsg().setCredential(auth);
            final XdrMessage newXdrMessage = encodeMessage(
                    newRpcMessage,
                    request.getInputParameter(),
                    request.getProcEntry().argType
            );
            // Both the decoded header and the raw bytes are replaced, because processNormalSymbol
            // forwards getXdrMessage.
            request.setRpcMsg(newRpcMessage);
            request.setXdrMessage(newXdrMessage);

        } catch (Exception e) {
            CommunicationException exception = new CommunicationException(e.getMessage());
            exception.initCause(e);
            throw exception;
        }
    }
    /**
     * Writes the RPC header, then the argument if there is one. A procedure with no arguments
     * produces a message that is only a header.
     */
    private XdrMessage encodeMessage(RPCMsg message, Object argument, TypeSpec argumentType) throws EncodeException {
        final XdrEncoder encoder = new XdrEncoder();
        encoder.encode(message, RPCMsgTypeSpec);

        if (argument != null) {
            encoder.encode(argument, argumentType);
        }

        return encoder.getMessage();
    }

    /**
     * A missing or non-numeric property keeps the default of 16.
     */
    private void loadMaxConnections() {
        String maxConnectionCountString = props.getProperty("server.symbol.connections.max");
        if (maxConnectionCountString != null) {
            try {
                maxCurrentConnectionCount = Integer.valueOf(maxConnectionCountString);
            } catch (NumberFormatException e) {
                log.warn("Invalid server.symbol.connections.max " + maxConnectionCountString, e);
            }
        }
        log.info("Max external SYMbol connections: " + maxCurrentConnectionCount);
    }

    /**
     * Does nothing when the property is absent, which keeps the set empty and accepts all
     * addresses. Entries are comma separated, and names that do not resolve are skipped with a
     * warning.
     */
    private void loadWhitelist() {
        String whitelistString = props.getProperty("server.symbol.connections.whitelist");
        if (whitelistString == null) {
            return;
        }
        String[] addressStrings = whitelistString.split(",");
        synchronized (whitelist) {
            whitelist.clear();
        }
        for (String addressString : addressStrings) {
            try {
                addWhitelistEntry(addressString);
            } catch (UnknownHostException e) {
                log.warn("Unable to resolve whitelist address " + addressString + ", skipping", e);
            }
        }
    }

    /**
     * Runs until interrupted. While under the cap, it opens the socket if needed and accepts. At
     * the cap, it closes the socket so new connections are refused, then waits up to one second or
     * until a finishing handler notifies.
     */
    private void listenerWorkerInternal() throws IOException {
        InetSocketAddress sockAddr = new InetSocketAddress(INTERNAL_SYMBOL_PORT);

        while(!Thread.currentThread().isInterrupted()) {
            if (getCurrentConnectionCount() < maxCurrentConnectionCount) {
                if (internalServerSocket == null) {
                    log.info("Starting internal server socket for SYMbol proxy");
                    internalServerSocket = new ServerSocket();
                    internalServerSocket.setReuseAddress(true);
                    internalServerSocket.bind(sockAddr);
                }

                // Blocks until a client connects. An interrupt alone does not unblock it; closing
                // the socket in stop makes accept throw, and the exception ends this worker.
                final Socket sock = internalServerSocket.accept();
                if (isInternalConnectionAllowed(sock.getInetAddress())) {
                    Runnable clientRunnable = new Runnable() {
                        @Override
                        public void run() {
                            handleSocket(sock, INTERNAL_SYMBOL_LABEL);
                            // Wakes a listener parked at the cap so it can reopen its socket now
                            // that a slot is free.
                            synchronized (SymbolRedirect.this) {
                                SymbolRedirect.this.notifyAll();
                            }
                        }
                    };
                    pool.execute(clientRunnable);
                    continue;

                }
                rejectConnection(sock);
                continue;
            }
            // Socket is null again here, so the next pass under the cap binds a new one.
            if (internalServerSocket != null) {
                log.info("Max connections reached ({}). Temporarily shutting down internal server socket.", maxCurrentConnectionCount);
                try {
                    internalServerSocket.close();
                } catch (IOException ignored) {}
                internalServerSocket = null;
            }
            synchronized (this) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                    log.info("Internal SYMbol socket handling stopping due to interruption");
                    return;
                }
            }
        }
    }

    /**
     * The port comes from server.symbol.port or the default. If the discovery server fails to
     * start, that is logged and the loop runs anyway. Each pass needs both room under the cap and
     * the port to be enabled.
     */
    private void listenerWorkerExternal() throws IOException {
        final String property = props.getProperty("server.symbol.port");
        final Integer port = (property != null) ? Integer.valueOf(property) : EXTERNAL_SYMBOL_PORT;
        InetSocketAddress sockAddr = new InetSocketAddress(port);

        discoveryServer = new DiscoveryServer(log, sockAddr);
        try {
            discoveryServer.start();
        }
        catch (IOException e) {
            log.error("Unable to start the discovery server", e);
        }

        while (!Thread.currentThread().isInterrupted()) {
            if (getCurrentConnectionCount() < maxCurrentConnectionCount && isSymbolPortEnabled()) {
                startSymbolPort();
                ServerSocket serverSocket = null;
                try {
                    // Read under the monitor because setSymbolPortEnabled and stopSymbolPort may
                    // set the field to null from other threads.
                    synchronized (this) {
                        serverSocket = externalServerSocket;
                    }
                    // Null only if the port was stopped between startSymbolPort and this read. The
                    // loop then starts over.
                    if (serverSocket == null) { continue; }
                    final Socket socket = serverSocket.accept();
                    if (isConnectionAllowed(socket.getInetAddress())) {

                        Runnable clientRunnable = () -> {
                            handleSocket(socket, EXTERNAL_SYMBOL_LABEL);
                            synchronized (SymbolRedirect.this) {
                                SymbolRedirect.this.notifyAll();
                            }
                        };
                        pool.execute(clientRunnable);
                        continue;

                    } else {
                        rejectConnection(socket);
                        continue;
                    }
                }
                catch (IOException ioe) {
                    // While disabled, an IOException is the expected result of the setter closing
                    // the socket, so the loop goes back to its checks without logging or waiting.
                    if (!isSymbolPortEnabled()) {
                        continue;
                    }
                    log.error("Caught exception opening external symbol socket", ioe);
                    synchronized (this) {
                        try {
                            wait(1000);
                        } catch (InterruptedException e) {
                            log.info("External SYMbol socket handling stopping due to interruption");
                            return;
                        }
                    }
                    continue;
                }
            }
            // Reached both at the connection cap and when the port is disabled. It closes the
            // socket, then waits up to one second or until notified.
            log.info("Max connections reached ({}). Temporarily shutting down server socket.", maxCurrentConnectionCount);
            stopSymbolPort();
            synchronized (this) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                    log.info("External SYMbol socket handling stopping due to interruption");
                    return;
                }
            }

        }
    }

    /**
     * Binds only when no socket is open, so repeated calls from the accept loop cost nothing. A
     * non-numeric port property throws NumberFormatException, and a failed bind throws
     * IOException.
     */
    private synchronized void startSymbolPort() throws IOException {
        final String property = props.getProperty("server.symbol.port");
        final Integer port = (property != null) ? Integer.valueOf(property) : EXTERNAL_SYMBOL_PORT;
        InetSocketAddress sockAddr = new InetSocketAddress(port);

        if (externalServerSocket == null) {
            log.info("Starting external server socket for SYMbol proxy");
            externalServerSocket = new ServerSocket();
            externalServerSocket.setReuseAddress(true);
            externalServerSocket.bind(sockAddr);
        }
    }

    /**
     * Closing the socket makes a blocked accept throw. The field is set to null so the next
     * startSymbolPort binds a new socket.
     */
    private synchronized void stopSymbolPort() {
        if (externalServerSocket != null) {
            log.info("Shutting down external symbol server socket.");
            try {
                externalServerSocket.close();
            } catch (IOException ignored) {
            }
            externalServerSocket = null;
        }
    }

    /**
     * Connects to the controller's SYMbol port every 5 seconds, and every 30 seconds once more
     * than 4 minutes have passed. The first warning comes after 10 minutes, and the reporting
     * interval then doubles up to 6 hours. For example, warnings come after about 10, 30, 70, 150,
     * 310 and 630 minutes, and then every 360 minutes. The method returns only on success or on
     * interrupt.
     */
    @SuppressFBWarnings(value="REGEX_CONFUSION", justification = "07/09/18:Intentional:amyv")
    private void pollForSymbolAvailability() throws UnknownHostException {
        log.info("Starting SYMbol availability polling.");
        final InetAddress address = getEosAddress();
        final long startMillis = System.currentTimeMillis();
        long pollInterval = SYMBOL_SHORT_POLL_INTERVAL_MILLIS;
        long reportingInterval = SYMBOL_INITIAL_POLL_REPORTING_INTERVAL_MILLIS;
        long lastReportedMillis = 0L;


        while (true) {
            Socket socket = null;
            try {
                // No connect timeout is set, so each attempt can block for the platform's default
                // connect time before the sleep.
                socket = new Socket(address, eosSymbolPort);
                log.info("SYMbol polling succeeded in {} millis.", System.currentTimeMillis() - startMillis);
                pollForSymbolAvailabilitySuccessful.set(true);
                return;
            } catch (IOException e) {
                log.trace("SYMbol polling not successful.", e);
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        log.warn("Unable to close SYMbol polling socket!", e);
                    }
                }
            }

            long elapsedMillis = System.currentTimeMillis() - startMillis;
            if (pollInterval != SYMBOL_LONG_POLL_INTERVAL_MILLIS && elapsedMillis > SYMBOL_LONG_POLL_THRESHOLD_MILLIS) {
                log.info("SYMbol polling not successful in {} millis, switching to long polling cycle.", elapsedMillis);
                pollInterval = SYMBOL_LONG_POLL_INTERVAL_MILLIS;
            }

            if (elapsedMillis > (lastReportedMillis + reportingInterval)) {
                log.warn("SYMbol polling not successful in {} millis.", elapsedMillis);
                lastReportedMillis = elapsedMillis;
                reportingInterval *= 2;

                if (reportingInterval > SYMBOL_MAX_POLL_REPORTING_INTERVAL_MILLIS) {
                    reportingInterval = SYMBOL_MAX_POLL_REPORTING_INTERVAL_MILLIS;
                }
            }

            try {
                Thread.sleep(pollInterval);
            } catch (InterruptedException e) {
                log.info("SYMbol availability polling stopping due to interruption.");
                // Catching the InterruptedException clears the thread's interrupt status, and the
                // method returns normally with the flag false.
                pollForSymbolAvailabilitySuccessful.set(false);
                return;
            }
        }
    }

    public boolean wasPollForSymbolAvailabilitySuccessful() {
        return pollForSymbolAvailabilitySuccessful.get();
    }

    /**
     * While SAML is enabled, internal connections are refused outright. Otherwise the same
     * whitelist as the external port applies.
     */
    private boolean isInternalConnectionAllowed(InetAddress address) {
        if(SamlConfigurationFactory.getService().isEnabled()){
            log.trace("SAML is enabled so symbol redirect will reject the request");
            return false;
        }
        return isConnectionAllowed(address);
    }

    /**
     * An empty set means no restriction, so every address is accepted.
     */
    private boolean isConnectionAllowed(InetAddress address) {
        synchronized (whitelist) {
            return whitelist.size() == 0 || whitelist.contains(address);
        }
    }
    /**
     * The connection is closed without any RPC reply.
     */
    private void rejectConnection(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {}
        log.debug("Rejected SYMbol connection from {}.", socket.getInetAddress());
    }

    /**
     * Resolves the first URL in the device metadata and prefers any IPv6 address, falling back to
     * the first address. It runs for every command, so name lookups happen on every call.
     */
    private InetAddress getEosAddress() throws UnknownHostException {
        final String name = device.getMetaData().getUrls().get(0);
        final InetAddress[] addresses = InetAddress.getAllByName(name);
        for (final InetAddress address : addresses) {
            if (address instanceof Inet6Address) return address;
        }

        return addresses[0];
    }

    /**
     * Serves one connection, one message at a time, until receiveMsg returns null. The first
     * failure sends an error reply for the pending request and closes the connection.
     */
    private void handleSocket(Socket sock, String label) {
        TCPChannel tcpServerChannel = null;
        ApiRequest req = null;
        int commandCount = 0;

        totalConnectionCounter.incrementAndGet();

        String clientName = label + ":" + sock.getInetAddress() + ":" + sock.getPort();

        log.debug("Incoming SYMbol connection from {}.", clientName);

        // Carries no user id, so none of these connections passes a role check.
        RequestInfo requestInfo = new ExternalSymbolRequestInfo(clientName);

        // Decided once per connection. Only internal connections qualify, and only when the NVSRAM
        // bit is set.
        boolean authenticated = label.equals(INTERNAL_SYMBOL_LABEL) && checkUtmAuthenticationIgnored();

        try {
            tcpServerChannel = new TCPChannel(sock);
            XdrMessage cmd;
            while ((cmd = tcpServerChannel.receiveMsg()) != null) {
                commandCount++;
                log.debug("Processing command number {} from client {}, active threads: {}, total threads: {}",
                        commandCount, clientName, pool.getActiveCount(), pool.getTaskCount());
                req = decodeRequest(cmd);

                requestInfo.setProcedureNumber(req.getProcedureNumber());

                boolean active = (req.getProcEntry() == null) || req.getProcEntry().requiresAuthentication;
                requestInfo.setActive(active);

                // Clients may not present the internal credential type themselves. The RPCError
                // goes to the catch below, which answers with an error and closes the connection.
                if(req.getRpcMsg().getBody().getCallMsg().getCredential().getType() == RPCAuthType.AUTH_SYMBOL_INTERNAL) {
                    log.warn( "Rejecting AUTH_SYMBOL_INTERNAL SYMbol call for proc {} from {}", req.getProcedureNumber(), clientName);
                    throw new RPCError(RPCError.ErrorType.AUTH_ALGORITHM);
                }

                try (SimpleXdrClient client = new SimpleXdrClient()) {
                        // For an authenticated connection the credentials are rewritten, so the
                        // controller accepts the call without a client digest.
                        if (authenticated) {
                            regenerateAuthentication(req, requestInfo);
                        }
                        processSymbolCall(client, req, requestInfo, authenticated);
                }
                final XdrMessage replyXdr = req.getReplyXdr();
                // Cleared before sending so the finally block does not send a second reply, even
                // if sendMsg fails.
                req = null;
                tcpServerChannel.sendMsg(replyXdr);
            }
        } catch(RPCError e) {
            if(e.getType() == RPCError.ErrorType.CONNECTION_LOST) {
                log.debug("RPC connection lost from client {}, probably disconnected", clientName, e);
            } else {
                log.warn("RPC error {} communicating with client {}", e.getType(), clientName, e);
            }
            // The error type is recorded only when the request has none yet, so formReply below
            // reports the first failure.
            if(req != null && req.getRpcError() == null) {
                req.setRpcError(new RPCError(e.getType()));
            }
        } catch (SocketException e) {
            log.debug("Socket exception occurred on socket from client {}, probably disconnected", clientName, e);
        } catch(Throwable e) {
            log.warn("Unexpected exception occurred handling socket from client {}", clientName, e);
        } finally {
            // A request still pending here failed partway through. It gets SYSTEM_ERROR unless an
            // error is already set, and a locally formed reply replaces any partial one.
            if(req != null) {
                if (req.getRpcError() == null) {
                    req.setRpcError(new RPCError(RPCError.ErrorType.SYSTEM_ERROR));
                }
                req.setReplyXdr(formReply(req));
            }

            try {
                if (req != null && req.getReplyXdr() != null) {
                    tcpServerChannel.sendMsg(req.getReplyXdr());
                }
            } catch (RPCError | IOException e) {
                log.warn("Error sending SYMbol response for failed request to {}", clientName, e);
            }

            log.debug("Closing incoming SYMbol connection from {}.", clientName);

            try {
                if (tcpServerChannel != null) {
                    tcpServerChannel.close();
                } else {
                    sock.close();
                }
            } catch (IOException e) {
                log.warn("Error closing incoming socket from client {}", clientName, e);
            }
        }
    }

    /**
     * A wrong program number gets PROG_MISMATCH. Private procedures are forwarded unchanged.
     * Public procedures in INTERCEPTED_SYMBOL_COMMANDS are authenticated and handled here, and
     * other public procedures are forwarded unchanged. Connection failures are wrapped in an
     * Exception whose message names the procedure.
     */
    @SuppressFBWarnings(value="WEAK_PASSWORD_HASH, FB.DLS_DEAD_LOCAL_STORE", justification = "07/03/18:FalsePositive:amyv")
    private void processSymbolCall(SimpleXdrClient client, ApiRequest req, RequestInfo requestor, boolean authenticated) throws Exception{

        final InetAddress server = getEosAddress();

        totalCommandCounter.incrementAndGet();

        String clientName = requestor.getLocation();
        // Sets the result type so that locally formed replies can encode a return-code payload.
        if (req.isPublicApi() && req.getProcEntry() != null) {
            setResultClass(req);
        }
        if(req.getRpcMsg().getBody().getCallMsg().getProgramNo() != api.getProgramNumber()) {
            req.setRpcError(new RPCError(RPCError.ErrorType.PROG_MISMATCH));
            XdrMessage reply = formReply(req);
            req.setReplyXdr(reply);
        } else if(!req.isPublicApi()) {
            log.debug(String.format("Received private SYMbol command from client %s: %d", clientName, req.getProcedureNumber()));
            try {
                client.connect(server, eosSymbolPort);
                processNormalSymbol(client, req);
            } catch (Exception e) {
                final Exception wrapperException = new Exception(String.format("Error sending private SYMbol procedure %d to EOS : %s", req.getProcedureNumber(), e.getMessage()));
                wrapperException.initCause(e);
                throw wrapperException;
            }
        } else {
            String cmdName = (req.getProcEntry() != null) ? req.getProcEntry().procName : COMMAND_NAME_UNKNOWN;
            log.debug(String.format("Received public SYMbol command from client %s: %s (%d)", clientName, cmdName, req.getProcedureNumber()));
            ReturnCode authResult;
            // Host name passed to ControllerFirmwareDownload. Without the property, the literal
            // "dom0-this" is used.
            final String hostName = props.getProperty("dom0-this", "dom0-this");
            if(INTERCEPTED_SYMBOL_COMMANDS.contains(req.getProcedureNumber())) {
                // Password setting is never digest-checked here. It is checked for minimum length
                // below and then forwarded.
                if (authenticated || req.getProcedureNumber() == SYMBOL_SET_SA_PASSWORD) {
                    authResult = ReturnCode.ok;
                } else {
                    authResult = authenticateRequest(req.getRpcMsg(), req.getXdrMessage(), req);
                }

                if (authResult != ReturnCode.ok) {
                    processAuthenticationFailure(req, authResult);
                } else if(req.getProcedureNumber() == SYMBOL_SET_SA_PASSWORD) {
                    {
                        Object inputObj = req.getInputParameter();
                        if(inputObj != null) {
                            final EncryptedPassword encryptedPassword = (EncryptedPassword)inputObj;
                            // Decrypted with the array password as UTF-16BE bytes and decoded as
                            // UTF-16BE. Its length in chars is compared with the local user
                            // service minimum, and a password that is too short gets
                            // invalidPasswordLength without being forwarded.
                            final String password = new String(
                                    EncryptedPasswordFactory.decryptPassword(
                                        encryptedPassword,
                                        getSymbolPassword().getBytes(StandardCharsets.UTF_16BE)
                                    ),
                                    StandardCharsets.UTF_16BE
                            );


                            final EmbeddedLocalUserService service = (EmbeddedLocalUserService) LocalUserServiceFactory.getService();
                            if(password.length() < service.getMinimumPasswordLength()) {
                                req.setResponsePayload(RpcUtils.makeReturnCode(
                                        ReturnCode.invalidPasswordLength,
                                        req.getProcEntry()
                                ));
                                req.setReplyXdr(formReply(req));
                                return;
                            }
                        }
                    }
                    try {
                        client.connect(server, eosSymbolPort);
                        processNormalSymbol(client, req);
                    } catch (Exception e) {
                        final Exception wrapperException = new Exception(String.format("Error sending SYMbol procedure %s to EOS : %s", cmdName, e.getMessage()));
                        wrapperException.initCause(e);
                        throw wrapperException;
                    }
                } else if (req.getProcedureNumber() == SYMBOL_ACTIVATE_STAGED_CONTROLLER_FIRMWARE) {
                    ReturnCode retCode;
                    // Activation and invalidation are refused with downloadInProgress while a
                    // chunked load is active. This read of the flag does not take
                    // firmwareDownloadLock.
                    if (!firmwareDownloadInProgress) {
                        final ControllerFirmwareDownload downloadHandler =
                                new ControllerFirmwareDownload(hostName, null, log);
                        retCode = downloadHandler.activateStagedFirmware();
                    } else {
                        retCode = ReturnCode.downloadInProgress;
                    }
                    req.setResponsePayload(RpcUtils.makeReturnCode(retCode, req.getProcEntry()));
                    req.setReplyXdr(formReply(req));
                } else if (req.getProcedureNumber() == SYMBOL_INVALIDATE_STAGED_CONTROLLER_FIRMWARE) {
                    ReturnCode retCode;
                    if (!firmwareDownloadInProgress) {
                        final ControllerFirmwareDownload downloadHandler =
                                new ControllerFirmwareDownload(hostName, null, log);
                        retCode = downloadHandler.invalidateStagedFirmware();
                    } else {
                        retCode = ReturnCode.downloadInProgress;
                    }
                    req.setResponsePayload(RpcUtils.makeReturnCode(retCode, req.getProcEntry()));
                    req.setReplyXdr(formReply(req));
                } else if (req.getProcedureNumber() == SYMBOL_LOAD_CONTROLLER_FIRMWARE
                        || req.getProcedureNumber() == SYMBOL_LOAD_CONTROLLER_FIRMWARE_ON_LOCKDOWN
                        || req.getProcedureNumber() == SYMBOL_LOAD_CONTROLLER_FIRMWARE_NO_PASSWORD) {
                    // Chunk handling runs under firmwareDownloadLock. GOOD_STATUS replies ok and
                    // keeps the download open. FAILED_STATUS and COMPLETE clean up and reset.
                    // DOWNLOAD_IN_PROGRESS replies downloadInProgress. Any exception aborts,
                    // cleans up and resets.
                    ControllerFirmwareDownload.DownloadStatus status = ControllerFirmwareDownload.DownloadStatus.GOOD_STATUS;
                    // Computed before taking the lock. It decides whether a request that arrives
                    // during an active load is a competing start or the next chunk.
                    final boolean isNewDownloadRequest =
                            ControllerFirmwareDownload.isNewDownload((FirmwareUpdateDescriptor)req.getInputParameter());
                    synchronized (firmwareDownloadLock) {
                    try {
                        if (!firmwareDownloadInProgress) {
                            log.info("Starting controller firmware download " + cmdName);
                            currentFirmwareDownload =
                                    new ControllerFirmwareDownload(hostName, (FirmwareUpdateDescriptor) req.getInputParameter(), log);
                            status = currentFirmwareDownload.processChunk((FirmwareUpdateDescriptor) req.getInputParameter());
                            // When the first chunk itself reports DOWNLOAD_IN_PROGRESS, the flag
                            // stays false, so the next request starts another new download.
                            if (status != ControllerFirmwareDownload.DownloadStatus.DOWNLOAD_IN_PROGRESS) {
                                firmwareDownloadInProgress = true;
                            }
                        } else {
                            if (isNewDownloadRequest) {
                                // A new download was requested while another one is still active
                                status = ControllerFirmwareDownload.DownloadStatus.DOWNLOAD_IN_PROGRESS;
                            } else {
                                // Continuing normal chunk processing
                                status = currentFirmwareDownload.processChunk((FirmwareUpdateDescriptor)req.getInputParameter());
                            }
                        }

                        final ApiDefinition.ProcTableEntry procedure = req.getProcEntry();
                        switch (status) {
                            case GOOD_STATUS:
                                req.setResponsePayload(RpcUtils.makeReturnCode(ReturnCode.ok, procedure));
                                break;
                            case FAILED_STATUS:
                                req.setResponsePayload(RpcUtils.makeReturnCode(ReturnCode.error, procedure));
                                currentFirmwareDownload.cleanup();
                                currentFirmwareDownload = null;
                                firmwareDownloadInProgress = false;
                                break;
                            case COMPLETE:
                                req.setResponsePayload(RpcUtils.makeReturnCode(ReturnCode.ok, procedure));
                                currentFirmwareDownload.cleanup();
                                currentFirmwareDownload = null;
                                firmwareDownloadInProgress = false;
                                log.info("Download complete");
                                break;
                            case DOWNLOAD_IN_PROGRESS:
                                log.info("Download in progress detected");
                                req.setResponsePayload(RpcUtils.makeReturnCode(ReturnCode.downloadInProgress, procedure));
                                break;
                        }
                        req.setReplyXdr(formReply(req));
                    } catch (Exception e) {
                        log.info("Exception caught handling download ", e);
                        if (currentFirmwareDownload != null) {
                            currentFirmwareDownload.abort();
                            currentFirmwareDownload.cleanup();
                        }
                        req.setResponsePayload(RpcUtils.makeReturnCode(ReturnCode.error, req.getProcEntry()));
                        req.setReplyXdr(formReply(req));
                        currentFirmwareDownload = null;
                        firmwareDownloadInProgress = false;
                    }
                    }
                } else if(req.getProcedureNumber() == SYMBOL_SET_CERTIFICATE_REVOCATION_SETTINGS) {
                    // A non-empty OCSP address must parse as a URL. When toURI rejects it, the URI
                    // is rebuilt from the URL's parts, which quotes illegal characters. If that
                    // also fails, illegalParam is returned locally. A null input or an empty
                    // address is forwarded without checks.
                    Object inputObj = req.getInputParameter();
                    if(inputObj != null) {
                        CertificateRevocationSettings certRevocatSettings = (CertificateRevocationSettings)inputObj;
                        String ocspUrlString = certRevocatSettings.getOcspResponderAddress();

                        if(!ocspUrlString.isEmpty()) {
                            final URL url;
                            try {
                                url = new URL(ocspUrlString);
                            } catch (MalformedURLException e) {
                                req.setResponsePayload(RpcUtils.makeReturnCode(ReturnCode.illegalParam, req.getProcEntry()));
                                req.setReplyXdr(formReply(req));
                                return;
                            }

                            try {
                                url.toURI();
                            } catch (URISyntaxException e) {
                                try {
                                    new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                                } catch (URISyntaxException uriE) {
                                    req.setResponsePayload(RpcUtils.makeReturnCode(ReturnCode.illegalParam, req.getProcEntry()));
                                    req.setReplyXdr(formReply(req));
                                    return;
                                }
                            }
                        }
                    }
                    try {
                        client.connect(server, eosSymbolPort);
                        processNormalSymbol(client, req);
                    } catch (Exception e) {
                        final Exception wrapperException = new Exception(String.format("Error sending SYMbol procedure %s to EOS : %s", cmdName, e.getMessage()));
                        wrapperException.initCause(e);
                        throw wrapperException;
                    }
                }
            } else {
                // Non-intercepted public procedures are forwarded with the client's own
                // credentials, and any authentication is left to the controller.
                try {
                    client.connect(server, eosSymbolPort);
                    processNormalSymbol(client, req);
                } catch (Exception e) {
                    final Exception wrapperException = new Exception(String.format("Error sending SYMbol procedure %s (%d) to EOS : %s", req.getProcEntry().procName, req.getProcedureNumber(), e.getMessage()));
                    wrapperException.initCause(e);
                    throw wrapperException;
                }
            }
        }
    }
    /**
     * Recomputes the digest the client should have sent and compares it. The result is ok when no
     * authentication is needed or during a lockdown firmware load. It is authFailParam for a
     * missing credential, a stale config generation or a different array. It is authFailPassword,
     * or adminPasswordNotSet when the password is empty, for a wrong digest, and error for decode
     * or encode failures.
     */
    private ReturnCode authenticateRequest(RPCMsg rpcMsg, XdrMessage inputStream, ApiRequest req) {
        RPCOpaqueAuth incomingCredentials = rpcMsg.getBody().getCallMsg().getCredential();

        log.debug(String.format("xid: 0x%x, proc %d (%s), authType: %d (%s)",
                                rpcMsg.getXid(), req.getProcedureNumber(), req.getProcEntry().procName,
                                incomingCredentials.getType().value, incomingCredentials.getType()));

        if (!req.getProcEntry().requiresAuthentication) {
            log.debug(String.format("xid: 0x%x, proc %d (%s), authentication not required",
                                    rpcMsg.getXid(), req.getProcedureNumber(), req.getProcEntry().procName));

            return ReturnCode.ok;
        }

        if (incomingCredentials.getType() == RPCAuthType.AUTH_NONE) {
            log.debug(String.format("xid: 0x%x, proc %d (%s), authentication required but not provided",
                                    rpcMsg.getXid(), req.getProcedureNumber(), req.getProcEntry().procName));

            return ReturnCode.authFailParam;
        }

        final String incomingBytes;
        try {
            incomingBytes = incomingCredentials.getInfo();
            ObjectBundle bundle = device.getGraph();
            final String password = getSymbolPassword();

            // During lockdown, the firmware load on lockdown is accepted without checking credentials
            if (device.getStatus() == StorageSystemStatus.lockDown && req.getProcedureNumber() == SYMBOL_LOAD_CONTROLLER_FIRMWARE_ON_LOCKDOWN) {
                log.debug(String.format("xid: 0x%x, proc %d (%s), authentication not possible in lockdown",
                        rpcMsg.getXid(), req.getProcedureNumber(), req.getProcEntry().procName));
                return ReturnCode.ok;
            }

            log.debug(String.format("xid: 0x%x, cfgGenNum: %d, arrayId: %s",
                    rpcMsg.getXid(), bundle.getConfigGeneration(), bundle.getSa().getSaData().getSaId().getWorldWideName()));

            AuthenticationData authenticationData = decodeSYMbolAuthentication(incomingCredentials);

            // The config generation the client sent must match the current graph. A mismatch
            // triggers one refresh, and a mismatch after that refresh is rejected.
            if (authenticationData.configGeneration != bundle.getConfigGeneration()) {
                log.info(String.format("xid: 0x%x,  proc %d (%s), supplied cfgGenNum (%d) doesn't match last retrieved (%d), refreshing",
                                       rpcMsg.getXid(), req.getProcedureNumber(), req.getProcEntry().procName,
                                       authenticationData.configGeneration, bundle.getConfigGeneration()));
                try {
                    device.requestAndWaitForUpdate();
                    bundle = device.getGraph();
                    if (authenticationData.configGeneration != bundle.getConfigGeneration()){
                        log.info(String.format("xid: 0x%x,  proc %d (%s), supplied cfgGenNum (%d) doesn't match refreshed (%d), rejecting",
                                               rpcMsg.getXid(), req.getProcedureNumber(), req.getProcEntry().procName,
                                               authenticationData.configGeneration, bundle.getConfigGeneration()));
                        return ReturnCode.authFailParam;
                    }
                } catch (Exception e) {
                    log.warn(String.format("xid: 0x%x,  proc %d (%s), object bundle refresh failed",
                                           rpcMsg.getXid(), req.getProcedureNumber(), req.getProcEntry().procName));
                    return ReturnCode.authFailParam;
                }
            }

            // The credential must name this array's world-wide name.
            if(!authenticationData.arrayId.getWorldWideName().equals(bundle.getSa().getSaData().getSaId().getWorldWideName())){
                return ReturnCode.authFailParam;
            }

            SYMbolAuthGenerator symbolAuthGenerator = createSYMbolAuthGenerator(authenticationData.clientAddress, incomingCredentials, bundle.getSa().getSaData().getSaId());

            symbolAuthGenerator.setConfigGeneration(bundle.getConfigGeneration());
            symbolAuthGenerator.setPassword(password);

            // The initial credential is placed in the rebuilt header. The final digest is then
            // computed over the whole encoded message that contains it.
            RPCOpaqueAuth calculatedCredentials = symbolAuthGenerator.getInitialAuthData();

            final XdrEncoder encoder = new XdrEncoder();
            final RPCMsg outMsg = new RPCMsg();
            // Rebuild the request with the calculated credentials to produce the expected digest
            outMsg.setBody(new RPCMsgBody());
            outMsg.getBody().setCallMsg(new RPCCallMsg());

            outMsg.setXid(rpcMsg.getXid());
            outMsg.getBody().setMsgType(RPCMsgType.CALL);
            outMsg.getBody().getCallMsg().setRpcVersion(RPC_VERSION);
            outMsg.getBody().getCallMsg().setProgramNo(api.getProgramNumber());
            outMsg.getBody().getCallMsg().setVersionNo(api.getProgramVersion());
            outMsg.getBody().getCallMsg().setProcedure(rpcMsg.getBody().getCallMsg().getProcedure());
            outMsg.getBody().getCallMsg().setVerifier(rpcMsg.getBody().getCallMsg().getVerifier());
            outMsg.getBody().getCallMsg().setCredential(calculatedCredentials);
            encoder.encode(outMsg, RPCMsgTypeSpec);
            // The encoder's position after the header marks where arguments would start. If the
            // original message is longer than that, the request had arguments, and they are
            // re-encoded from the decoded input.
            int startOfArgumentData = encoder.getPosition();
            int messageSize = inputStream.getMessageSize();

            //If startOfArgumentData is beyond the end of messageSize then there was no arg data encoded.
            if(messageSize > startOfArgumentData) {
                encoder.encode(req.getInputParameter(), req.getProcEntry().argType);
            }
            XdrMessage requestMsg = encoder.getMessage();

            RPCOpaqueAuth finalCalculatedAuth = symbolAuthGenerator.getFinalAuthData(calculatedCredentials, requestMsg);

            final String simulatedCredentialBytes = finalCalculatedAuth.getInfo();

            // The comparison is on the opaque info strings, so any difference in the recomputed
            // bytes is a failure.
            if (!simulatedCredentialBytes.equals(incomingBytes)) {
                log.debug(String.format("xid: 0x%x, invalid credentials",
                                        rpcMsg.getXid()));
                if (password.isEmpty()) {
                    return ReturnCode.adminPasswordNotSet;
                }
                return ReturnCode.authFailPassword;
            }

        } catch (RPCError | EncodeException e) {
            log.info(String.format("xid: 0x%x, Authenticate request error: %s", rpcMsg.getXid(), e), e);
            return ReturnCode.error;
        }

        return ReturnCode.ok;
    }


    /**
     * Always MSG_ACCEPTED. An RPCError is mapped to an accepted status, and the xid, verifier and
     * request RPC version (as both low and high) are echoed. If encoding the payload fails, the
     * error is logged and the bytes encoded so far are returned.
     */
    private XdrMessage formReply(ApiRequest req) {
        final XdrEncoder encoder = new XdrEncoder();
        final RPCMsg rpcMsg = new RPCMsg();
        final RPCMsgBody body = new RPCMsgBody();
        final RPCReplyMsg replyMsg = new RPCReplyMsg();
        final RPCAcceptedReply acceptedReply = new RPCAcceptedReply();
        final RPCAcceptedReplyBody acceptedReplyBody = new RPCAcceptedReplyBody();
        final RPCError rpcError = req.getRpcError();

        replyMsg.setStatus(RPCReplyStatus.MSG_ACCEPTED);
        body.setMsgType(RPCMsgType.REPLY);

        if(rpcError != null) {
            // Every case of the switch replaces this initial SUCCESS.
            acceptedReplyBody.setStatus(RPCAcceptedStatus.SUCCESS);

            switch(rpcError.getType()) {
                case PROG_MISMATCH:
                    acceptedReplyBody.setStatus(RPCAcceptedStatus.PROG_MISMATCH);
                    break;
                case PROC_UNAVAILABLE:
                    acceptedReplyBody.setStatus(RPCAcceptedStatus.PROC_UNAVAIL);
                    break;
                case ARGS_REJECTED:
                    acceptedReplyBody.setStatus(RPCAcceptedStatus.PROC_UNAVAIL);
                    break;
                case REQUEST_REJECTED:
                    acceptedReplyBody.setStatus(RPCAcceptedStatus.GARBAGE_ARGS);
                    break;
                case BAD_VERIFIER:
                    acceptedReplyBody.setStatus(RPCAcceptedStatus.PROG_UNAVAIL);
                    break;
                case PROTOCOL_ERROR:
                    acceptedReplyBody.setStatus(RPCAcceptedStatus.SYSTEM_ERR);
                    break;
                case AUTH_ALGORITHM:
                    acceptedReplyBody.setStatus(RPCAcceptedStatus.SYSTEM_ERR);
                    break;

                default:
                    acceptedReplyBody.setStatus(RPCAcceptedStatus.SYSTEM_ERR);
                    break;

            }
        } else {
            acceptedReplyBody.setStatus(RPCAcceptedStatus.SUCCESS);
        }

        acceptedReply.setVerifier(req.getRpcMsg().getBody().getCallMsg().getVerifier());

        final RPCVersionRange versions = new RPCVersionRange();
        versions.setLow(req.getRpcMsg().getBody().getCallMsg().getRpcVersion());
        versions.setHigh(versions.getLow());
        acceptedReplyBody.setVersions(versions);

        acceptedReply.setBody(acceptedReplyBody);
        rpcMsg.setXid(req.getRpcMsg().getXid());
        replyMsg.setAcceptedReply(acceptedReply);
        body.setReplyMsg(replyMsg);
        rpcMsg.setBody(body);

        try {
            encoder.encode(rpcMsg, RPCMsgTypeSpec);
            if (req.getResponsePayload() != null) {
                encoder.encode(req.getResponsePayload(), req.getResultDataType());
            }
        } catch (EncodeException e) {
            log.error("Exception encoding result", e);
        }

        return encoder.getMessage();
    }

    /**
     * Maps the procedure's result type code to the Java class the payload decodes to. Codes not
     * listed map to Object, and the TypeSpec itself is stored for formReply to encode with.
     */
    private void setResultClass(ApiRequest requestData) {
        Class<?> clazz = null;
        final TypeSpec typeSpec = requestData.getProcEntry().resultType;
        switch(requestData.getProcEntry().resultType.typeCode) {
            case STRUCT:
                clazz = ((StructSpec)requestData.getProcEntry().resultType).cls;
                break;
            case UNION:
                clazz = ((UnionSpec)requestData.getProcEntry().resultType).cls;
                break;
            case SUBCLASS:
                clazz = ((SubclassSpec)requestData.getProcEntry().resultType).cls;
                break;
            case STRING:
                clazz = String.class;
                break;
            case ENUM:
                clazz = ((EnumSpec)requestData.getProcEntry().resultType).cls;
                break;
            default:
                clazz = Object.class; // all other type codes map to Object
        }

        requestData.setResultDataClass(clazz);
        requestData.setResultDataType(typeSpec);
    }

    /**
     * Sends the request bytes and waits for the reply with the same xid. Failures are not thrown:
     * they become an RPCError on the request plus a locally formed reply, with ConnectException
     * mapped to CONNECTION_LOST.
     */
    private void processNormalSymbol(SimpleXdrClient client, ApiRequest req) {
        try {
            ApiDefinition.ProcTableEntry procedure = req.getProcEntry();
            if(procedure != null) {
                // allow twice the suggested timeout
                client.setTimeout(req.getProcEntry().suggestedTimeout * 2);
            } else {
                // unknown procedure, no explicit timeout
                client.setTimeout(0);
            }
            XdrMessage reqMsg = req.getXdrMessage();
            final int xid = req.getRpcMsg().getXid();
            XdrMessage retMsg = client.transact(reqMsg, xid);
            req.setReplyXdr(retMsg);
        } catch (Exception e) {
            log.error("Exception processing normal Symbol Request: " + e.toString());
            if(e instanceof RPCError) {
            req.setRpcError((RPCError) e);
            } else if (e instanceof ConnectException) {
                req.setRpcError(new RPCError(RPCError.ErrorType.CONNECTION_LOST));
            } else {
                req.setRpcError(new RPCError(RPCError.ErrorType.SYSTEM_ERROR));
            }

            req.setReplyXdr(formReply(req));
        }
    }

    /**
     * Decodes the RPC header and, for known procedures with an argument type, the argument.
     * Unknown procedures keep only the header. The raw XdrMessage is kept so it can be forwarded
     * byte for byte.
     */
    private ApiRequest decodeRequest(XdrMessage xdr) throws Exception {
        ApiRequest request = new ApiRequest();
        XdrDecoder decoder = new XdrDecoder(xdr);
        Object param = null;
        RPCMsg msg = (RPCMsg)decoder.decode( RPCMsgTypeSpec );
        int proc = msg.getBody().getCallMsg().getProcedure();

        request.setProcedureNumber(proc);
        request.setRpcMsg(msg);
        request.setXdrMessage(xdr);

        ApiDefinition.ProcTableEntry procEntry = api.getProcByNumber(proc);

        if(procEntry != null) {
            request.setProcEntry(procEntry);
            if (procEntry.argType != null) {
                param = decoder.decode(procEntry.argType);
                request.setInputParameter(param);
            }
        }

        return request;
    }

    /**
     * The RPC status stays SUCCESS. The failure travels as the return code payload, encoded
     * through the procedure's result type.
     */
    private void processAuthenticationFailure(ApiRequest request, ReturnCode authResult) {

        log.info(String.format("xid: 0x%x, Failed to authenticate input request: %s, %d (%s)",
                               request.getRpcMsg().getXid(), request.getProcEntry().procName, authResult.value, authResult));

        request.setResponsePayload(RpcUtils.makeReturnCode(authResult, request.getProcEntry()));


        XdrMessage reply = formReply(request);
        request.setReplyXdr(reply);
    }


    /**
     * The attribute list tells the generator which digest form to compute: empty for AUTH_DIGEST,
     * HMAC-256 support for AUTH_DIGEST_HMAC256. Any other credential type throws AUTH_ALGORITHM.
     */
    private SYMbolAuthGenerator createSYMbolAuthGenerator(InetAddress clientAddress,
                                                          RPCOpaqueAuth opaqueAuth,
                                                          SAIdentifier arrayId) throws RPCError {
        RPCAuthType authType = opaqueAuth.getType();
        SAData saData = new SAData();
        saData.setSaId(arrayId);
        switch(authType) {
            case AUTH_DIGEST:
                saData.setArrayAttributes(new int[]{});
                break;
            case AUTH_DIGEST_HMAC256:
                saData.setArrayAttributes(new int[]{SAAttributeID.symbolAuthHmac256Support.value, 0});
                break;
            default:
                log.info(String.format("Unsupported authentication type: %d (%s)", opaqueAuth.getType().value, opaqueAuth.getType()));
                throw new RPCError(RPCError.ErrorType.AUTH_ALGORITHM);
        }

        SYMbolAuthGenerator authGenerator = new SYMbolAuthGenerator(Client.api, clientAddress, saData);
        return authGenerator;
    }

    /**
     * Chooses the decoded credential structure from the credential type. Unsupported types throw
     * AUTH_ALGORITHM.
     */
    private AuthenticationData decodeSYMbolAuthentication(RPCOpaqueAuth opaqueAuth) throws RPCError {
        switch(opaqueAuth.getType()) {
            case AUTH_DIGEST:
                return buildSYMbolAuthenticationData(opaqueAuth);
            case AUTH_DIGEST_HMAC256:
                return buildSYMbolHMAC256AuthenticationData(opaqueAuth);
            default:
                log.info(String.format("Unsupported authentication type: %d (%s)", opaqueAuth.getType().value, opaqueAuth.getType()));
                throw new RPCError(RPCError.ErrorType.AUTH_ALGORITHM);
        }
    }

    /**
     * The plain digest credential carries the client IPv4 address as an int, which
     * decodeInetAddress(int) turns back into an InetAddress.
     */
    private AuthenticationData buildSYMbolAuthenticationData(RPCOpaqueAuth opaqueAuth) throws RPCError{
        SYMbolAuthentication symbolAuthentication = decodeSYMbolAuthentication(SYMbolAuthentication.class, opaqueAuth);
        AuthenticationData authenticationData = new AuthenticationData();
        authenticationData.configGeneration = symbolAuthentication.getConfigGeneration();
        authenticationData.arrayId = symbolAuthentication.getArrayId();

        try {
            authenticationData.clientAddress = decodeInetAddress(symbolAuthentication.getClientIp());
        } catch (UnknownHostException e) {
            RPCError error = new RPCError(RPCError.ErrorType.AUTH_ALGORITHM);
            error.initCause(e);
            throw error;
        }

        return authenticationData;
    }

    /**
     * The HMAC-256 credential carries an IpVxAddress, which can be IPv4 or IPv6.
     */
    private AuthenticationData buildSYMbolHMAC256AuthenticationData(RPCOpaqueAuth opaqueAuth) throws RPCError{
        SYMbolAuthenticationHMAC256 symbolAuthentication = decodeSYMbolAuthentication(SYMbolAuthenticationHMAC256.class, opaqueAuth);
        AuthenticationData authenticationData = new AuthenticationData();
        authenticationData.configGeneration = symbolAuthentication.getConfigGeneration();
        authenticationData.arrayId = symbolAuthentication.getArrayId();

        try {
            authenticationData.clientAddress = decodeInetAddress(symbolAuthentication.getClientIp());
        } catch (UnknownHostException e) {
            RPCError error = new RPCError(RPCError.ErrorType.AUTH_ALGORITHM);
            error.initCause(e);
            throw error;
        }

        return authenticationData;
    }

    /**
     * Turns the credential's opaque info string back into bytes and decodes the requested type. A
     * null byte array leaves the buffer empty, and any DecodeException becomes AUTH_ALGORITHM.
     */
    private <T> T decodeSYMbolAuthentication(Class<T> clazz, RPCOpaqueAuth opaqueAuth) throws RPCError{
        XdrMessage iov = new XdrMessage();
        byte[] authBytes = ApiUtil.stringToOpaque(opaqueAuth.getInfo());
        if (authBytes != null) {
            iov.addBuffer(authBytes);
        }
        XdrDecoder decoder = new XdrDecoder(iov);
        try {
            T auth = (T)decoder.decode(api.getTypeSpec(clazz));

            return auth;
        } catch (DecodeException e) {
            RPCError error = new RPCError(RPCError.ErrorType.AUTH_ALGORITHM);
            error.initCause(e);
            throw error;
        }
    }

    private InetAddress decodeInetAddress(int address) throws UnknownHostException {
        String clientName = Integer.toString(address & 0xff);
        for (int i=0; i<3; i++) {
            address >>= 8;
            clientName = Integer.toString(address & 0xff) + "." + clientName;
        }
        return InetAddress.getByName(clientName);
    }

    /**
     * getByAddress throws UnknownHostException unless the byte array is 4 or 16 long, and unknown
     * address types throw too. Both are turned into AUTH_ALGORITHM by the callers.
     */
    private InetAddress decodeInetAddress(IpVxAddress address) throws UnknownHostException {
        switch(address.getAddressType()){
            case ipv4:
            {
                return InetAddress.getByAddress(ByteUtils.getIPByteArray(address.getIpv4Address()));

            }
            case ipv6:
            {
                return InetAddress.getByAddress(ApiUtil.stringToOpaque(address.getIpv6Address()));
            }
            default:
            {
                throw new UnknownHostException( "Unknown IpVxAddress type: " + address.getAddressType());
            }
        }
    }

    /**
     * An empty password is returned only when the admin password status is valid. Otherwise an
     * empty password throws IllegalStateException, which authenticateRequest and the re-encryption
     * helpers do not catch.
     */
    private String getSymbolPassword() {
        final String password = device.getPassword();
        if (password.isEmpty() && device.getAdminPasswordStatus() != PasswordStatus.valid) {
            throw new IllegalStateException("SYMbol password unavailable");
        }
        return password;
    }

    /**
     * Fields decoded from the client's credential, compared against the current object graph in
     * authenticateRequest.
     */
    private static class AuthenticationData {
        InetAddress clientAddress;
        SAIdentifier arrayId;
        long configGeneration;
    }
    /**
     * Request info for socket connections: no user id, and the location is the label:address:port
     * client name.
     */
    private static class ExternalSymbolRequestInfo extends RequestInfo {
        ExternalSymbolRequestInfo(String location) {
            super(null, location);
        }

        @Override
        public boolean isUserInRole(String role) {
            return false; //Session based authentication is not supported for external symbol connections.
        }
    }

    /**
     * Any MBean already registered under the same name is removed first, so a newer instance
     * replaces an older one. Registration failures are only logged.
     */
    private void initMBean() {
        try {
            final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            final ObjectName name = new ObjectName("com.ni.eseries:type=SymbolRedirect");
            try { server.unregisterMBean(name); } catch(Throwable ignored) {}
            server.registerMBean(this, name);
        }
        catch(Throwable t) {
            log.info("Unable to register Symbol Redirect MBean", t);
        }
    }
}
