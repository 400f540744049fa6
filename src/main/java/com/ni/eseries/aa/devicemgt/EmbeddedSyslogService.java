package com.ni.eseries.aa.devicemgt;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.annotations.VisibleForTesting;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.StorageSystemResponse;
import com.ni.eseries.aa.restapi.servants.StorageSystemImpl;
import com.ni.eseries.aa.utils.IpAddressUtilities;
import com.ni.eseries.aa.utils.SSLServerConnection;
import com.ni.eseries.aa.utils.SecurityMessageServiceFactory;
import com.papertrailapp.logback.Syslog4jAppender;

import devmgr.api.model.settings.SettingsConfiguration;
import devmgr.api.model.settings.SyslogSettings;
import devmgr.api.model.syslog.SyslogComponent;
import devmgr.api.model.syslog.SyslogComponentType;
import devmgr.api.model.syslog.SyslogServer;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.graylog2.syslog4j.Syslog;
import org.graylog2.syslog4j.SyslogConfigIF;
import org.graylog2.syslog4j.SyslogIF;
import org.graylog2.syslog4j.SyslogRuntimeException;
import org.graylog2.syslog4j.impl.message.processor.structured.StructuredSyslogMessageProcessor;
import org.graylog2.syslog4j.impl.message.structured.StructuredSyslogMessage;
import org.graylog2.syslog4j.impl.multiple.MultipleSyslogConfig;
import org.graylog2.syslog4j.impl.net.tcp.TCPNetSyslogConfig;
import org.graylog2.syslog4j.impl.net.tcp.ssl.SSLTCPNetSyslogConfig;
import org.graylog2.syslog4j.impl.net.tcp.ssl.SSLTCPNetSyslogWriter;
import org.graylog2.syslog4j.impl.net.udp.UDPNetSyslogConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class in charge of handling syslog configuration and updates. Updates are tracked by
 * individual storage device.
 */
public class EmbeddedSyslogService {

    private static final Logger LOG = LoggerFactory.getLogger(EmbeddedSyslogService.class);

    private static final String SYSLOG_MULTI_KEY = "multiple:";
    private static final String SYSLOG_DEFAULT_TAG = "StorageArray";
    private static final int SYSLOG_DEFAULT_FACILITY = 32;

    /**
     * This name is both the syslog4j id of the auditLog multi instance and the name of the one
     * logback logger that carries the appenders of every component type.
     */
    public static final String SYSLOG_AUDITLOG_PROTOCOL = SYSLOG_MULTI_KEY + SyslogComponentType.auditLog;

    private final Object lock = new Object();
    /**
     * Ids of servers the client configured wrongly. It is synchronized because tests and rebuilds
     * may change it from different threads.
     */
    private Set<String> invalidServers = Collections.synchronizedSet(new HashSet<>());
    private StorageDevice device;

    public EmbeddedSyslogService(StorageDevice device) {
        this.device = device;
    }

    /**
     * This function will add the serverId to the list of invalid servers, ie bad configuration
     * given to it by the client.
     *
     * @param serverId the id of the server
     * @param add      Add the server id to the invalid server list if true. Remove if false.
     */
    public boolean updateInvalidServersList(String serverId, boolean add, boolean updateLogbackConfig) throws Exception {
        boolean added = false;
        boolean removed = false;
        if (add) {
            added = invalidServers.add(serverId);
        } else {
            removed = invalidServers.remove(serverId);
        }
        if (updateLogbackConfig) {
            // The server list is reloaded from stored settings, and get throws if no configuration
            // is present.
            List<SyslogServer> syslogServerList = ((SettingsConfiguration) SettingsServiceFactory.getService()
                    .loadConfiguration().get()).getSyslog().getServers();
            updateLogbackConfiguration(syslogServerList);
        }

        // True only when the set changed. Adding an id already present or removing one that is
        // absent returns false.
        return added || removed;
    }

    /**
     * Store the given syslog server list in the settings configuration.
     */
    public void updateSyslogConfiguration(List<SyslogServer> servers) throws Exception {

        LOG.trace("Updating syslog configurations, list size: {}", servers.size());

        // update settings configuration component.
        SyslogSettings settings = new SyslogSettings(servers);
        SettingsServiceFactory.getService().updateComponent(settings, true, false);
    }

    public void updateLogbackConfiguration(List<SyslogServer> servers) {

        // first build a map to easily identify what to enable / disable
        Map<SyslogComponentType, List<SyslogServer>> compMap = new HashMap<>();
        for (SyslogServer server : servers) {

            // An invalid server is skipped for every component type until it is cleared.
            if (invalidServers.contains(server.getId())) {
                LOG.debug("Server: {} is found in the invalid servers list.", server.getId());
                continue;
            }
            // A server is listed once for each component entry it has of a type.
            for (SyslogComponent component : server.getComponents()) {
                if (!compMap.containsKey(component.getType())) {
                    compMap.put(component.getType(), new ArrayList<>());
                }
                compMap.get(component.getType()).add(server);
            }
        }

        // clear the existing configuration
        synchronized (lock) {
            // Shutdown destroys every syslog4j instance, including the per-server and multi
            // instances from the last run, so the same ids can be created again below. The lock
            // keeps it from destroying the test instance while testSyslogServer is sending.
            Syslog.shutdown();
        }

        // configure the syslog appenders
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        for (SyslogComponentType type : SyslogComponentType.values()) {
            List<SyslogServer> compServers = compMap.get(type);
            String appenderName = "syslog-" + type;

            // if there are no entries, remove the appender
            if (compServers == null || compServers.isEmpty()) {

                // remove component type
                ch.qos.logback.classic.Logger logbackLogger = loggerContext.exists(SYSLOG_AUDITLOG_PROTOCOL);
                if (logbackLogger != null) {
                    logbackLogger.detachAppender(appenderName);
                }

                continue;
            }

            // for each server supporting this type, instantiate config
            List<String> protocols = new ArrayList<>();
            for (SyslogServer server : compServers) {
                SyslogConfigIF config = generateConfig(server, type);
                // A null config means an unknown protocol. The server is left out of this type's
                // multi config.
                if (config == null) {
                    LOG.warn("Failed to generate configuration for server: {}, type: {}",
                            server.getId(), type);
                    continue;
                }

                // instantiate the appender
                String instanceId = server.getId() + ":" + type;
                SyslogIF instance = createSyslogInstance(instanceId, config);
                StructuredSyslogMessageProcessor msgProcessor = new SSLStructuredSyslogMessageProcessor();
                msgProcessor.setApplicationName(SYSLOG_DEFAULT_TAG);
                instance.setStructuredMessageProcessor(msgProcessor);

                // at this point we can assume this worked.
                protocols.add(instanceId);
            }

            // now that we have definitions for all the servers, create
            // a multi instance append and protocol name.
            String multiInstanceId = SYSLOG_MULTI_KEY + type;

            LOG.trace("Adding multiInstance: {}, protocols: {}", multiInstanceId,
                    protocols.stream().collect(Collectors.joining(",")));
            // The multi config sends each event to every protocol listed, and it is created even
            // when every server config failed and the list is empty.
            MultipleSyslogConfig multiConfig = new MultipleSyslogConfig(protocols);
            createSyslogInstance(multiInstanceId, multiConfig);

            // the storage device mainly listens to the auditLog type, for now
            // lets create a logger and add it to that type only.
            ch.qos.logback.classic.Logger logbackLogger = loggerContext.getLogger(SYSLOG_AUDITLOG_PROTOCOL);

            // clear out any existing appender
            Appender<ILoggingEvent> appender = logbackLogger.getAppender(appenderName);
            if (appender != null) {
                logbackLogger.detachAppender(appender);
            }

            // add new one
            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(loggerContext);
            // Only the message body is written, because the syslog header comes from the
            // structured message processor.
            encoder.setPattern("%msg");
            encoder.start();

            // create new appender
            Syslog4jAppender<ILoggingEvent> syslogAppender = new Syslog4jAppender<>();
            syslogAppender.setContext(loggerContext);
            syslogAppender.setName(appenderName);
            syslogAppender.setLayout(encoder.getLayout());
            syslogAppender.setSyslogConfig(multiConfig);
            syslogAppender.start();

            // Non-additive so events on this logger reach only the syslog appenders and not the
            // root appenders.
            logbackLogger.setAdditive(false);
            logbackLogger.addAppender(syslogAppender);
            logbackLogger.setLevel(Level.ALL);
        }
    }

    /**
     * Returns null when the server has no component of the given type or uses an unknown protocol.
     */
    @Nullable
    private SyslogConfigIF generateConfig(SyslogServer server, SyslogComponentType type) {

        // get server definition
        Optional<SyslogComponent> comp = server.getComponents().stream()
                .filter(c -> c.getType() == type)
                .findFirst();
        if (!comp.isPresent()) {
            return null;
        }

        // generate configuration
        SyslogConfigIF config = null;
        switch (server.getProtocol()) {
            case udp:
                config = new UDPNetSyslogConfig();
                break;
            case tcp:
                config = new TCPNetSyslogConfig();
                break;
            case tls:
                config = new SSLSyslogConfig();
                break;
            default:
                LOG.warn("Unknown server client protocol: {}", server.getProtocol());
                return null;
        }

        // set default parameters
        config.setHost(server.getServerAddress());
        config.setPort(server.getPort());
        config.setSendLocalName(true);
        // The array name is looked up again for each config, so a rename shows up on the next
        // rebuild.
        config.setLocalName(getArrayName());
        config.setUseStructuredData(true);
        config.setFacility(SYSLOG_DEFAULT_FACILITY);
        return config;
    }

    /**
     * Return the name of this array as the user labels it. This should be echoed
     * when we add to syslog as the hostname.
     * <p>
     * If there is no name, the system IP address will be returned.
     */
    private String getArrayName() {
        StorageSystemResponse systemData = StorageSystemImpl.mkStorageSystemResp(device);
        String name = systemData.getName();

        // return the name, or our external ip address if there is none.
        return (name == null || name.isEmpty()) ? IpAddressUtilities.getExternalIpAddress() : name;
    }

    /**
     * This will send a test message to the selected syslog servers, employing any
     * transport configuration specified.  This is used to verify client settings
     * like IP, facility, etc.
     */
    public void testSyslogServer(SyslogServer server) throws Exception {

        // clear server from invalid list
        String id = server.getId();
        // Removing the server from the invalid list rebuilds the logback configuration, so the
        // server receives live events again before the test is sent.
        if (invalidServers.contains(id)) {
            updateInvalidServersList(id, false, true);
        }

        // create / send to configured components
        synchronized (lock) {
            for (SyslogComponent component : server.getComponents()) {
                String testId = "testConfig";
                try {
                    SyslogConfigIF config = generateConfig(server, component.getType());
                    Syslog.createInstance(testId, config);
                    SyslogIF instance = Syslog.getInstance(testId);
                    StructuredSyslogMessageProcessor msgProcessor = new SSLStructuredSyslogMessageProcessor();
                    msgProcessor.setApplicationName(SYSLOG_DEFAULT_TAG);

                    // send message
                    if (instance != null) {
                        SyslogTestMessage msg = new SyslogTestMessage("Test syslog message.");
                        instance.setStructuredMessageProcessor(msgProcessor);
                        instance.info(CommonFunctions.jsonify(msg));
                    } else {
                        LOG.error("Unable to get syslog instance to log test message");
                    }
                } finally {
                    // in all cases, clear test instance
                    Syslog.destroyInstance(testId);
                }
            }
        }
    }

    /**
     * Package-private so tests can replace instance creation.
     */
    @VisibleForTesting
    SyslogIF createSyslogInstance(String instanceId, SyslogConfigIF config) {
        return Syslog.createInstance(instanceId, config);
    }

    private static class SyslogTestMessage implements Serializable {
        @SuppressWarnings("unused") // Send the message across the wire
        public String message;

        @SuppressWarnings("unused")
        SyslogTestMessage(String message) {
            this.message = message;
        }
    }

    public static class SSLSyslogConfig extends SSLTCPNetSyslogConfig {
        /**
         * Makes TLS connections use SSLSyslogWriter, which publishes connection events and
         * invalidates failing servers.
         */
        public Class getSyslogWriterClass() {
            return SSLSyslogWriter.class;
        }
    }

    public static class SSLSyslogWriter extends SSLTCPNetSyslogWriter {

        @Override
        protected Socket createSocket(InetAddress address, int port, boolean reconnect) throws IOException {
            try {
                // Announce the connection attempt before the socket is created.
                sendAuditLogMessage(SSLServerConnection.Action.initiated, null, address.getHostAddress(), port, null);

                // Call parent to create the socket
                return super.createSocket(address, port, reconnect);
            } catch (IOException exception) {

                // Socket creation failed; invalidate the server and throw
                String storedHostName = address.getHostName();
                String ipAddress = address.getHostAddress();
                sendAuditLogMessage(SSLServerConnection.Action.failed, null, ipAddress, port, exception.getMessage());
                SecurityMessageServiceFactory.getSecurityMessageService().invalidateSyslogServer(storedHostName, ipAddress);
                LOG.error("Unable to create socket to syslog server: {}/{}", storedHostName, ipAddress, exception);
                throw exception;
            }
        }

        @Override
        public void write(byte[] bytes) throws SyslogRuntimeException {
            try {
                super.write(bytes);
            } catch (SyslogRuntimeException exception) {

                // Failed to send the payload to the syslog server; invalidate the server and throw
                InetAddress hostAddress = tcpNetSyslog.getHostAddress();
                String hostName = hostAddress.getHostName();
                String ipAddress = hostAddress.getHostAddress();
                SecurityMessageServiceFactory.getSecurityMessageService().invalidateSyslogServer(hostName, ipAddress);
                LOG.error("Unable to write to syslog server: {}/{}", hostName, ipAddress, exception);
                throw exception;
            }
        }

        /**
         * When an exception is given, the failed event goes out before terminated. The message of
         * an IOException cause is preferred over the wrapper's message.
         */
        protected void closeSocket(Socket socket, Exception exception) {

            // symmetrical to a socket being closed, AFTER it has been initiated
            if (socket != null) {
                // getRemoteSocketAddress is null for an unconnected socket, so events are sent
                // only for sockets that were connected.
                InetSocketAddress socketAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
                if (socketAddress != null) {

                    // cause failed event if a message is present
                    if (exception != null) {

                        // as well, append the cause message if it's an io exception.
                        String message = exception.getMessage();
                        Throwable cause = exception.getCause();
                        if (cause instanceof IOException) {
                            message = cause.getMessage();
                        }

                        sendAuditLogMessage(SSLServerConnection.Action.failed,
                                socket.getLocalAddress().getHostAddress(),
                                socketAddress.getAddress().getHostAddress(),
                                socketAddress.getPort(),
                                message);
                    }

                    // then send terminated regardless of failure
                    sendAuditLogMessage(SSLServerConnection.Action.terminated,
                            socket.getLocalAddress().getHostAddress(),
                            socketAddress.getAddress().getHostAddress(),
                            socketAddress.getPort(), null);
                }
            }
            super.closeSocket(socket);
        }

        @Override
        protected void closeSocket(Socket socket) {

            // symmetrical to a socket being closed, AFTER it has been initiated
            if (socket != null) {
                InetSocketAddress socketAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
                if (socketAddress != null) {
                    sendAuditLogMessage(SSLServerConnection.Action.terminated,
                            socket.getLocalAddress().getHostAddress(),
                            socketAddress.getAddress().getHostAddress(),
                            socketAddress.getPort(), null);
                }
            }
            super.closeSocket(socket);
        }

        /**
         * Publishes an SSL server connection event for the syslog server to the message broker.
         */
        private void sendAuditLogMessage(SSLServerConnection.Action action,
                                         String localIpAddress, String ipAddress, int port,
                                         String errorMessage) {
            SSLServerConnection connection = new SSLServerConnection().setAction(action)
                    .setServerType("syslog")
                    .setServerIpAddress(ipAddress)
                    .setServerPort(port)
                    .setErrorMessage(errorMessage);
            // The wildcard address carries no meaning as a local address, so it is left out of the
            // event.
            if ((localIpAddress != null) && !localIpAddress.equals("0.0.0.0")) {
                connection.setLocalIpAddress(localIpAddress);
            }

            String jsonText;
            try {
                jsonText = ObjectMapperFactory.getObjectMapper().writeValueAsString(connection);
            } catch (JsonProcessingException exception) {
                LOG.warn("Error converting SSLServerConnection to JSON", exception);
                return;
            }

            // Send the message.
            MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
            messageBrokerClient.sendTextMessage("secureServerConnection", jsonText, 0L);
        }
    }

    /**
     * Builds the header as priority, external IP address, timestamp, local name, application name
     * and process id. The external IP is always used as the hostname, whatever local name the
     * config carries.
     */
    public static class SSLStructuredSyslogMessageProcessor extends StructuredSyslogMessageProcessor {

        public String createSyslogHeader(int facility, int level, String localName, boolean sendLocalTimestamp, boolean sendlocalName) {
            // The two flags are ignored, and the timestamp is always the current time.
            return createSyslogHeaderInner(facility, level, localName, new Date());
        }

        public String createSyslogHeader(int facility, int level, String localName, boolean sendLocalName, Date datetime) {
            return createSyslogHeaderInner(facility, level, localName, datetime);
        }

        private String createSyslogHeaderInner(int facility, int level, String localName, Date datetime) {
            StringBuffer stringBuffer = new StringBuffer();
            appendPriority(stringBuffer, facility, level);

            // Set the hostname to our external IP address
            stringBuffer.append(IpAddressUtilities.getExternalIpAddress());
            stringBuffer.append(' ');

            // Append the date/time and the local name
            appendTimestamp(stringBuffer, datetime);
            appendLocalName(stringBuffer, localName);

            // Empty or null values are replaced with the syslog nil value so the header keeps its
            // field count.
            stringBuffer.append(StructuredSyslogMessage.nilProtect(getApplicationName())).append(' ');
            stringBuffer.append(StructuredSyslogMessage.nilProtect(getProcessId())).append(' ');
            return stringBuffer.toString();
        }
    }
}
