/*
 * Turns security events into audit-log records and, on an embedded device, forwards OCSP and
 * revocation events to the storage device. Construction resolves the device and controller name,
 * then subscribes six message-broker topics whose handlers parse each message, fill a localized
 * template and pass it to sendAuditLogMessage. TLS handshake failures and calls to
 * invalidateSyslogServer both hand a quoted "host/address" string to
 * invalidateSyslogServerIfFound, which marks a matching syslog server invalid. Client and server
 * connection events are recorded only when the configured audit level is all.
 */
package com.ni.eseries.aa.utils;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.CertificateChangeService;
import com.ni.eseries.aa.devicemgt.CertificateConfigFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SyslogFactory;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.AuditLogConfiguration;
import com.ni.eseries.aa.restapi.servants.SyslogImpl;

import devmgr.api.model.syslog.SyslogServer;
import devmgr.api.symbol.CertificateRevokedDesc;
import devmgr.api.symbol.InternalMessage;
import devmgr.api.symbol.InternalMessageDesc;
import devmgr.api.symbol.InternalMessageResults;
import devmgr.api.symbol.InternalMessageType;
import devmgr.api.symbol.OCSPResponderUnreachableDesc;
import devmgr.api.symbol.ReturnCode;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityMessageService {
    private static final Logger LOG = LoggerFactory.getLogger(SecurityMessageService.class);

    /**
     * Identifier used both for the device lookup and for the SyslogImpl built when matching syslog
     * servers.
     */
    private static final String DEVICE_ID = "1";
    private static final String OCSP_UNREACHABLE = "ocspUnreachable";
    private static final String CERTIFICATE_REVOKED = "certificateRevoked";
    private static final String TLS_HANDSHAKE_FAILURE = "tlsHandshakeFailure";
    private static final String SSL_CLIENT_CONNECTION_TOPIC = "secureClientConnection";
    private static final String SSL_SERVER_CONNECTION_TOPIC = "secureServerConnection";
    private static final String FIPS_SELFTEST_STATUS = "fips.selftest.status";
    private static final String SESSION_TIMEOUT = "logSessionTimeout";

    /**
     * Start and end markers are the same quote, so substringBetween takes the text between the
     * first two single quotes.
     */
    private static final String SUB_STRING_START = "'";
    private static final String SUB_STRING_END = SUB_STRING_START;
    private static final String TOKENIZER_DELEMINATOR = "/";
    
    private final AuditLogService auditLogService = AuditLogServiceFactory.getService();
    private final DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
    /**
     * Null when the device manager is not embedded; the OCSP and revocation handlers then forward
     * nothing.
     */
    private final StorageDevice device;
    /**
     * Upper-cased alias of the current manager, or "NA" when not embedded or when no manager is
     * current; it is the first template argument of most audit messages.
     */
    private final String controllerName;

    /**
     * Both final fields are assigned before setupListeners runs, so a handler fired right after
     * registration already sees the device and controller name.
     */
    SecurityMessageService() {
        if (deviceManager.isEmbedded()) {
            device = deviceManager.getDevice(DEVICE_ID);
            Optional<ManagedPath.ControllerAlias> controller = deviceManager.getCurrentManager();
            controllerName = controller.isPresent() ? controller.get().name().toUpperCase() : "NA";
        } else {
            device = null;
            controllerName = "NA";
        }
        setupListeners();
    }

    /**
     * Reads the certificate stored under the "jetty" alias, takes the raw bytes of one of its
     * extensions and writes them as lowercase hex into KEY_GENERATION_MESSAGE after the controller
     * name. When the certificate lacks that extension, only an error is logged and no audit record
     * is written.
     */
    public void logKeyGeneration() {
        try {
            CertificateChangeService certificateChangeService = CertificateConfigFactory.getService();
            KeyStore keyStore = certificateChangeService.getKeyStore();
            X509Certificate serverCert = (X509Certificate) keyStore.getCertificate("jetty");
            byte[] extensionValue = serverCert.getExtensionValue("2.5.29.14");
            if (extensionValue == null) {
                LOG.error("Unable to log change to the servers RSA private key.");
            } else {
                String message = MessageFormat.format(auditLogService.getResourceBundle().getString("KEY_GENERATION_MESSAGE"),
                        controllerName, Hex.encodeHexString(extensionValue));
                sendAuditLogMessage(null, message);
            }
        } catch (IOException | CertificateException | NoSuchAlgorithmException | SanModelException | KeyStoreException e) {
            LOG.error("Unable to log change to the servers RSA private key.", e);
        }
    }

    /**
     * Writes the fixed bundle text with no client address and no template arguments.
     */
    public void logAdminPasswordReset() {
        sendAuditLogMessage(null, auditLogService.getResourceBundle().getString("ADMIN_PASSWORD_RESET"));
    }
    
    /**
     * Maps the self-test status in a system property to one audit message, matching pass, fail and
     * error without regard to case; for example "PASS" selects AUDIT_LOG_FIPS_SELFTEST_PASS,
     * filled with the controller name. An unknown status is only warned about.
     */
    public void checkFipsSelftest() {
        String status = System.getProperty(FIPS_SELFTEST_STATUS);
        if (status == null || status.isEmpty()) {
            return;
        }
        String optionalText = null;
        ResourceBundle bundle = auditLogService.getResourceBundle();
        if (status.equalsIgnoreCase("pass")) {
            optionalText = bundle.getString("AUDIT_LOG_FIPS_SELFTEST_PASS");
        } else if (status.equalsIgnoreCase("fail")) {
            optionalText = bundle.getString("AUDIT_LOG_FIPS_SELFTEST_FAIL");
        } else if (status.equalsIgnoreCase("error")) {
            optionalText = bundle.getString("AUDIT_LOG_FIPS_SELFTEST_ERROR");
        } else {
            LOG.warn("Invalid FIPS self-test status: {}", status);
        }
        if (optionalText != null) {
            sendAuditLogMessage(null, MessageFormat.format(optionalText, controllerName));
        }
        // Removed for every non-empty status, including unknown ones, so a later call returns
        // early and the result is recorded at most once per property value.
        System.getProperties().remove(FIPS_SELFTEST_STATUS);
    }

    public void invalidateSyslogServer(String hostName, String ipAddress) {
        if (hostName == null) {
            hostName = "";
        }
        if (ipAddress == null) {
            ipAddress = "";
        }
        if (hostName.isEmpty() || ipAddress.isEmpty()) {
            return;
        }
        invalidateSyslogServerIfFound("'" + hostName + "/" + ipAddress + "'");
    }

    /**
     * All six consumers share one non-transacted, auto-acknowledging session and are not kept in
     * fields. If a broker call fails partway, the consumers created before the failure stay
     * registered and the rest are never created; the error is only logged.
     */
    private void setupListeners() {
        try {
            MessageBrokerClient client = MessageBrokerClient.getInstance();
            Session session = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);

            Topic ocspUnreachableTopic = session.createTopic(OCSP_UNREACHABLE);
            javax.jms.MessageConsumer consumer1 = session.createConsumer(ocspUnreachableTopic);
            consumer1.setMessageListener(message -> handleOcspUnreachable(message));

            Topic certificateRevokedTopic = session.createTopic(CERTIFICATE_REVOKED);
            javax.jms.MessageConsumer consumer2 = session.createConsumer(certificateRevokedTopic);
            consumer2.setMessageListener(message -> handleCertificateRevoked(message));

            Topic tlsHandshakeFailureTopic = session.createTopic(TLS_HANDSHAKE_FAILURE);
            javax.jms.MessageConsumer consumer3 = session.createConsumer(tlsHandshakeFailureTopic);
            consumer3.setMessageListener(message -> handleTlsHandshakeFailure(message));
            
            Topic sslClientConnectionTopic = session.createTopic(SSL_CLIENT_CONNECTION_TOPIC);
            javax.jms.MessageConsumer consumer4 = session.createConsumer(sslClientConnectionTopic);
            consumer4.setMessageListener(message -> handleSslClientConnection(message));
            
            Topic sslServerConnectionTopic = session.createTopic(SSL_SERVER_CONNECTION_TOPIC);
            javax.jms.MessageConsumer consumer5 = session.createConsumer(sslServerConnectionTopic);
            consumer5.setMessageListener(message -> handleSslServerConnection(message));

            Topic logSessionTimeoutTopic = session.createTopic(SESSION_TIMEOUT);
            javax.jms.MessageConsumer consumer6 = session.createConsumer(logSessionTimeoutTopic);
            consumer6.setMessageListener(message -> handleSessionTimeout(message));

        } catch (javax.jms.JMSException e) {
            LOG.error("Unable to setup message broker.", e);
        }
    }
    
    /**
     * The text body is taken as the user name and is the only template argument; any failure,
     * including a body that is not text, is logged and no record is written.
     */
    private void handleSessionTimeout(javax.jms.Message message) {
        ResourceBundle bundle = auditLogService.getResourceBundle();
        try {
            javax.jms.TextMessage textMessage = (javax.jms.TextMessage) message;
            String user = textMessage.getText();
            String logString = MessageFormat.format(bundle.getString("AUDIT_LOG_WEBSERVER_SESSION_TIMEOUT"), user);
            sendAuditLogMessage(null, logString);
        } catch (Exception e) {
            LOG.error("Unable to audit log session timeout", e);
        }
    }

    /**
     * The object body must be a list of descriptors. Each one gets its own pooled connection,
     * closed by try-with-resources, and is sent as a fresh InternalMessage through
     * "handleInternalMessage". A failure on one entry is logged and the loop goes on; a return
     * code other than ok only produces a warning.
     */
    private void handleOcspUnreachable(javax.jms.Message message) {
        try {
            ArrayList<OCSPResponderUnreachableDesc> ocspUnreachableDescList = (ArrayList<OCSPResponderUnreachableDesc>) ((javax.jms.ObjectMessage) message).getObject();
            ocspUnreachableDescList.forEach((OCSPResponderUnreachableDesc ocspUnreachableDesc) -> {
                if (null != device) {
                    try (FTClient ftClient = device.getConPool().getFTClient()) {
                        InternalMessage internalMessage = new InternalMessage();
                        internalMessage.setOcspResponderServerEvent(ocspUnreachableDesc);
                        internalMessage.setMessageType(InternalMessageType.ocspResponderUnreachable);

                        InternalMessageResults results = (InternalMessageResults) ftClient.call(
                            "handleInternalMessage",
                            getInternalMessageDesc(internalMessage));

                        if (results.getReturnCode() != ReturnCode.ok) {
                            LOG.warn("Error logging OCSP unreachable with return code {}", results.getReturnCode());
                        }
                    } catch (Exception e) {
                        LOG.error("Unable to post InternalMessage", e);
                    }
                }
            });
        } catch (JMSException e) {
            LOG.error("Failed to get the OCSPResponderUnreachableDesc.", e);
        }
    }

    /**
     * Same flow as the OCSP handler, but each entry is sent with the certificateRevoked message
     * type.
     */
    private void handleCertificateRevoked(javax.jms.Message message) {
        try {
            ArrayList<CertificateRevokedDesc> certificateRevokedDescList = (ArrayList<CertificateRevokedDesc>) ((javax.jms.ObjectMessage) message).getObject();
            certificateRevokedDescList.forEach((CertificateRevokedDesc certificateRevokedDesc) -> {
                if (null != device) {
                    try (FTClient ftClient = device.getConPool().getFTClient()) {
                        InternalMessage internalMessage = new InternalMessage();
                        internalMessage.setCertificateRevokedEvent(certificateRevokedDesc);
                        internalMessage.setMessageType(InternalMessageType.certificateRevoked);

                        InternalMessageResults results = (InternalMessageResults) ftClient.call(
                            "handleInternalMessage",
                            getInternalMessageDesc(internalMessage));

                        if (results.getReturnCode() != ReturnCode.ok) {
                            LOG.warn("Error logging certificate revoked with return code {}", results.getReturnCode());
                        }
                    } catch (Exception e) {
                        LOG.error("Unable to post InternalMessage", e);
                    }
                }
            });
        } catch (JMSException e) {
            LOG.error("Failed to get the CertificateRevokedDesc.", e);
        }
    }

    /**
     * The object body is the failure text itself: any syslog server named in its quoted
     * "host/address" part is invalidated first, then the whole text becomes the audit record.
     */
    private void handleTlsHandshakeFailure(javax.jms.Message message) {
        try {
            String failureMessage = (String) ((javax.jms.ObjectMessage) message).getObject();
            invalidateSyslogServerIfFound(failureMessage);
            sendAuditLogMessage(null, failureMessage);
        } catch (JMSException e) {
        }
    }
    
    private void handleSslClientConnection(javax.jms.Message message) {
        try {
            ListenableFuture<AuditLogConfiguration> config = auditLogService.loadConfiguration();
            if (config.get().getAuditLogLevel() != AuditLogConfiguration.Level.all) {
                return;
            }
            String connectionMessage = ((javax.jms.TextMessage)message).getText();
            LOG.debug("SSL client connection: {}", connectionMessage);
            if (connectionMessage == null || connectionMessage.isEmpty()) {
                return;
            }
            String[] components = connectionMessage.split(" ", 3);
            // With only an action there is no endpoint to report, so the event is dropped.
            if (components.length < 2) {
                return;
            }
            
            String connectionText = null;
            if ("initiated".equalsIgnoreCase(components[0])) {
                connectionText = auditLogService.getResourceBundle().getString("AUDIT_LOG_SSL_CLIENT_CONNECTION_INITIATED");
            } else if ("terminated".equalsIgnoreCase(components[0])) {
                connectionText = auditLogService.getResourceBundle().getString("AUDIT_LOG_SSL_CLIENT_CONNECTION_TERMINATED");
            } else if ("handshakeSuccess".equalsIgnoreCase(components[0])) {
                connectionText = auditLogService.getResourceBundle().getString("AUDIT_LOG_SSL_CLIENT_CONNECTION_HANDSHAKE_SUCCESS");
            } else if ("handshakeFailed".equalsIgnoreCase(components[0])) {
                connectionText = auditLogService.getResourceBundle().getString("AUDIT_LOG_SSL_CLIENT_CONNECTION_HANDSHAKE_FAILED");
            }
            // An action other than the four known ones selects no template, and the event is
            // ignored.
            if (connectionText == null) {
                return;
            }
            // The address is unresolved, so getHostName returns the host text as given, without a
            // lookup, as the record's client address.
            InetSocketAddress clientAddress = getSocketAddress(components[1]);
            // The detail field is passed as a third template argument only when it was present.
            if (components.length == 3) {
                sendAuditLogMessage(clientAddress.getHostName(),
                        MessageFormat.format(connectionText, controllerName, components[1], components[2]));
            } else {
                sendAuditLogMessage(clientAddress.getHostName(), MessageFormat.format(connectionText, controllerName, components[1]));
            }
        } catch (InterruptedException | ExecutionException | JMSException e) {
            LOG.error("Error processing SSL client connection message", e);
        }
    }
    
    /**
     * The text body is JSON read into SSLServerConnection. Empty bodies are warned about before
     * the configuration is loaded, and the audit-level check then drops events unless the level is
     * all.
     */
    private void handleSslServerConnection(javax.jms.Message message) {
        try {
            String jsonText = ((javax.jms.TextMessage)message).getText();
            if (jsonText == null || jsonText.isEmpty()) {
                LOG.warn("Null or empty secure server connection message:");
                return;
            }
            ListenableFuture<AuditLogConfiguration> config = auditLogService.loadConfiguration();
            if (config.get().getAuditLogLevel() != AuditLogConfiguration.Level.all) {
                return;
            }
            SSLServerConnection connectionMessage = ObjectMapperFactory.getObjectMapper()
                    .readValue(jsonText, SSLServerConnection.class);
            String localIpAddress = connectionMessage.getLocalIpAddress();
            // When the sender left out the local address, one is picked from a local interface in
            // the same address family as the server.
            if (localIpAddress == null || localIpAddress.isEmpty()) {
                localIpAddress = getLocalIpAddress(connectionMessage.getServerIpAddress());
            }
            
            // Every template receives controller, server type, local address, server address and
            // port as a string; the failed case also appends the error message as a sixth
            // argument.
            switch (connectionMessage.getAction()) {
                case initiated:
                    String connectionText = auditLogService.getResourceBundle().getString("AUDIT_LOG_SSL_SERVER_CONNECTION_INITIATED");
                    sendAuditLogMessage(null, MessageFormat.format(connectionText, controllerName,
                            connectionMessage.getServerType(), localIpAddress, connectionMessage.getServerIpAddress(),
                            Integer.toString(connectionMessage.getServerPort())));
                    return;
                case terminated:
                    connectionText = auditLogService.getResourceBundle().getString("AUDIT_LOG_SSL_SERVER_CONNECTION_TERMINATED");
                    sendAuditLogMessage(null, MessageFormat.format(connectionText, controllerName,
                            connectionMessage.getServerType(), localIpAddress, connectionMessage.getServerIpAddress(),
                            Integer.toString(connectionMessage.getServerPort())));
                    return;
                case failed:
                    connectionText = auditLogService.getResourceBundle().getString("AUDIT_LOG_SSL_SERVER_CONNECTION_FAILED");
                    sendAuditLogMessage(null, MessageFormat.format(connectionText, controllerName,
                            connectionMessage.getServerType(), localIpAddress, connectionMessage.getServerIpAddress(),
                            Integer.toString(connectionMessage.getServerPort()), connectionMessage.getErrorMessage()));
                    return;
                default:
                    // Invalid connection action
                    LOG.warn("Invalid SSL Server Connection action: {}", connectionMessage.getAction().toString());
                    return;
            }
        } catch (InterruptedException | ExecutionException | JMSException | IOException e) {
            LOG.error("Error processing SSL client connection message", e);
        }
    }

    /**
     * Wraps the message as not previously sent.
     */
    private InternalMessageDesc getInternalMessageDesc(InternalMessage internalMessage) {
        InternalMessageDesc internalMessageDesc = new InternalMessageDesc();
        internalMessageDesc.setPreviouslySent(false);
        internalMessageDesc.setInternalMessage(internalMessage);
        return internalMessageDesc;
    }

    /**
     * When the audit log is full, the record is dropped without notice. A null clientIp leaves the
     * record's client address unset, and the logging agent is always "Security Messages".
     */
    private void sendAuditLogMessage(String clientIp, String statusString) {
        if (!auditLogService.isAuditLogFull()) {
            AuditLogRecord record = new AuditLogRecord();
            record.setClientIp(clientIp);
            record.setOptionalText(statusString);
            record.setLoggingAgent("Security Messages");
            auditLogService.logRecord(record);
        }
    }

    private void invalidateSyslogServerIfFound(String stringToCheck) {
        String idToInvalidate = "";
        String serverInvalidated = "";
        String hostNameAndAddress = "";

        try {
            SyslogImpl syslogImpl = new SyslogImpl(null, DEVICE_ID);
            List<SyslogServer> servers = syslogImpl.getSyslogServers();

            // Initialize tokenizedString to an empty string if stringToCheck is null.
            StringTokenizer tokenizedString = new StringTokenizer("");
            if (stringToCheck == null) {
                LOG.warn("Error invalidating the syslog server. Method input is null.");
            } else {
                hostNameAndAddress = StringUtils.substringBetween(stringToCheck, SUB_STRING_START, SUB_STRING_END);
                if (hostNameAndAddress == null) {
                    LOG.warn("Error invalidating the syslog server. No hostname found.");
                } else {
                    tokenizedString = new StringTokenizer(hostNameAndAddress, TOKENIZER_DELEMINATOR);
                }
            }

            // Decompose the hostname and IP address.
            String hostName = tokenizedString.nextToken();
            String hostAddress = tokenizedString.nextToken();
            for (SyslogServer server : servers) {
                String serverAddress = server.getServerAddress();
                if (serverAddress.equalsIgnoreCase(hostName) || serverAddress.equalsIgnoreCase(hostAddress)) {
                    idToInvalidate = server.getId();
                    serverInvalidated = server.getServerAddress();
                    break;
                }
            }

            if (!idToInvalidate.isEmpty()) {
                LOG.debug("Calling updateInvalidServersList() for id: {}", idToInvalidate);
                ResourceBundle resourceBundle = auditLogService.getResourceBundle();
                // An audit record is written only when the service reports that the list was
                // updated.
                boolean result = SyslogFactory.getService().updateInvalidServersList(idToInvalidate, true, true);
                if (result == true) {
                    sendAuditLogMessage(null, MessageFormat.format(resourceBundle.getString("AUDIT_LOG_SYSLOG_SERVER_INVALIDATED"), serverInvalidated));
                }
            }
        } catch (Exception e) {
            LOG.error("Unable to remove the syslog server.", e);
        }
    }

    /**
     * Resolves the server address only to learn its family; an unresolvable or empty address is
     * treated as IPv4. It then returns the first address of that family found on an up interface
     * whose name starts with "wan". When none matches, or the interfaces cannot be listed, it
     * returns the all-zero address of that family.
     */
    private String getLocalIpAddress(String serverIpAddress) {
        boolean isIpv6Address = false;
        if (serverIpAddress != null && !serverIpAddress.isEmpty()) {
            try {
                InetAddress address = InetAddress.getByName(serverIpAddress);
                isIpv6Address = address instanceof Inet6Address;
            } catch (UnknownHostException exception) {
                LOG.warn("Unknown external server address: {}", serverIpAddress);
            }
        }
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface.getName().toLowerCase().startsWith("wan") && networkInterface.isUp()) {
                    for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                        InetAddress inetAddress = address.getAddress();
                        if (inetAddress instanceof Inet4Address && !isIpv6Address) {
                            return inetAddress.getHostAddress();
                        }
                        if (inetAddress instanceof Inet6Address && isIpv6Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException exception) {
            LOG.warn("Socket exception getting network interface", exception);
        }
        return (isIpv6Address ? "0:0:0:0:0:0:0:0" : "0.0.0.0");
    }

    private InetSocketAddress getSocketAddress(String hostAndPort) {
        String ipAddress = "0.0.0.0";
        int port = 0;
        try {
            int index = hostAndPort.lastIndexOf(':');
            if (index > 0 && index < hostAndPort.length() - 1) {
                ipAddress = hostAndPort.substring(0, index);
                port = Integer.parseInt(hostAndPort.substring(index + 1));
            }
        } catch (NumberFormatException exception) {
            LOG.error("Invalid port number for secure client connection: {}", hostAndPort);
        }
        return InetSocketAddress.createUnresolved(ipAddress, port);
    }
}
