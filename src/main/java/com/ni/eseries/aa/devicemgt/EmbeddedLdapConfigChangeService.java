/*
 * Keeps LDAP configuration in step between a record in the management client record (MCR) store, a
 * local JSON copy and the alternate controller, and reports directory-server connection state as
 * internal messages. Writes go to the MCR record first; handleSyncMcr then rebuilds the JSON copy
 * from that record, and a message on the sync topic makes the alternate controller do the same.
 * Lost and restored connection state lives in the connectionLost map, keyed by domain ID, holding
 * comma-joined domain names. The constructor registers the JMS listeners, so broker messages can
 * arrive as soon as the object exists.
 */
package com.ni.eseries.aa.devicemgt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.LdapDomainTestStatus;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.ldap.LdapDomainTestResponse;
import com.ni.eseries.aa.utils.SSLServerConnection;

import devmgr.api.model.ldap.LdapConfiguration;
import devmgr.api.model.ldap.LdapDomain;
import devmgr.api.symbol.DirectoryServicesDomain;
import devmgr.api.symbol.DirectoryServicesStatus;
import devmgr.api.symbol.DirectoryServicesStatusDesc;
import devmgr.api.symbol.InternalMessage;
import devmgr.api.symbol.InternalMessageDesc;
import devmgr.api.symbol.InternalMessageResults;
import devmgr.api.symbol.InternalMessageType;
import devmgr.api.symbol.MCR_GROUP_ID;
import devmgr.api.symbol.ReturnCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddedLdapConfigChangeService implements LdapConfigChangeService {
    private static final Logger LOG = LoggerFactory.getLogger(EmbeddedLdapConfigChangeService.class);
    /**
     * Key of the LDAP record inside the ldapConfiguration MCR group; both reads and writes use it.
     */
    private static final String LDAP_FILE_KEY = "LDAPCONFIG";
    private static final String LDAP_SYNC_MCR_TOPIC = "ldapsyncmcr";
    /**
     * Topics without the "alt" prefix are handled locally and then forwarded; "alt" topics carry
     * the same payload from the alternate controller and are never forwarded again.
     */
    private static final String LDAP_CONNECTION_LOST_TOPIC = "ldapconlost";
    private static final String LDAP_CONNECTION_RESTORED_TOPIC = "ldapconrestored";
    private static final String LDAP_ALT_CONNECTION_LOST_TOPIC = "altldapconlost";
    private static final String LDAP_ALT_CONNECTION_RESTORED_TOPIC = "altldapconrestored";
    private static final int DEFAULT_LDAPS_PORT = 636;
    /**
     * Domain ID to the comma-joined names last reported as lost; an entry exists only while an
     * error event is outstanding, and it suppresses duplicate lost events for that domain.
     */
    private Map<String, String> connectionLost = new HashMap<>();
    private ManagementClientRecordService mcrService;
    private StorageDevice device;
    /**
     * Built once from the working directory when the class loads, as that directory plus
     * "/ldap.json".
     */
    final static String LDAP_FILE_NAME = InitServlet.getWorkingDirectory() + "/ldap.json";

    public EmbeddedLdapConfigChangeService(StorageDevice device) {
        this.device = device;
        this.mcrService = new ManagementClientRecordService(device);
        // Listeners are set up last so that device and mcrService are already assigned when a
        // message calls handleSyncMcr or the send methods.
        setupListeners();
    }

    /**
     * Uses one auto-acknowledged, non-transacted session for all five consumers; if the broker
     * fails while they are being set up, it logs a warning and leaves any consumers created so far
     * in place.
     */
    private void setupListeners() {
        try {
            MessageBrokerClient client = MessageBrokerClient.getInstance();
            Session msgBrokerSession = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic syncMcrMessage = msgBrokerSession.createTopic(LDAP_SYNC_MCR_TOPIC);
            // Any broker message on the sync topic triggers a full reload from the MCR record; its
            // content is ignored.
            msgBrokerSession.createConsumer(syncMcrMessage).setMessageListener(message -> {
                try {
                    handleSyncMcr(true);
                } catch (Exception e) {
                    LOG.warn("Error syncing MCR configuration", e);
                }
            });

            Topic lostConnection = msgBrokerSession.createTopic(LDAP_CONNECTION_LOST_TOPIC);
            msgBrokerSession.createConsumer(lostConnection).setMessageListener(message -> handleLostConnection(message, true));

            // Messages from the alternate controller are handled without forwarding them back
            Topic altLostConnection = msgBrokerSession.createTopic(LDAP_ALT_CONNECTION_LOST_TOPIC);
            msgBrokerSession.createConsumer(altLostConnection).setMessageListener(message -> handleLostConnection(message, false));

            Topic restoredConnection = msgBrokerSession.createTopic(LDAP_CONNECTION_RESTORED_TOPIC);
            msgBrokerSession.createConsumer(restoredConnection).setMessageListener(message -> handleRestoredConnection(message, true));

            Topic altRestoredConnection = msgBrokerSession.createTopic(LDAP_ALT_CONNECTION_RESTORED_TOPIC);
            msgBrokerSession.createConsumer(altRestoredConnection).setMessageListener(message -> handleRestoredConnection(message, false));
        } catch (JMSException e) {
            LOG.warn("Caught exception setting up LDAP config listener", e);
        }
    }

    /**
     * Cases: both records null or equal does nothing; MCR missing but JSON present writes the JSON
     * back into the MCR record; MCR present and different rebuilds the JSON from MCR. A JSON
     * record that is missing while MCR has one counts as different.
     */
    public void compareAndSyncRecords() throws Exception {
        LdapConfiguration mcrRecord = getMcrConfiguration();
        LdapConfiguration jsonRecord = getFileConfiguration();

        // No MCR record: restore it from the JSON file without notifying or syncing
        if(mcrRecord == null && jsonRecord != null){
            saveConfiguration(jsonRecord, false);
            return;
        }

        if (mcrRecord != null && !mcrRecord.equals(jsonRecord)) {
            // Passes false, so handleSyncMcr asks moveToJsonFile not to invalidate.
            handleSyncMcr(false);
        }
    }

    @Override
    public LdapConfiguration loadConfiguration(boolean maskPassword) {
        LdapConfiguration config = getFileConfiguration();
        // The MCR record is only read as a fallback on embedded systems; elsewhere a missing file
        // goes straight to getSavedOrDefaultConfig with null.
        if (config == null && CommonFunctions.isEmbedded()) {
            config = getMcrConfiguration();
        }

        return getSavedOrDefaultConfig(config, maskPassword);
    }

    /**
     * Runs only when a renamed domain is currently marked lost. Example: ID d1 lost as "a.com",
     * renamed to "b.com,c.com": a restored event goes out for "a.com", d1 now maps to
     * "b.com,c.com", and a lost event goes out for the new names, each mirrored to the alternate
     * controller.
     */
    private void checkConnectionLost(LdapDomain currentDomain, LdapDomain domain) {
        String oldDomainsNames = connectionLost.get(currentDomain.getId());
        if (oldDomainsNames != null) {
            String newDomainNames = String.join(",", domain.getNames());
            sendConnectionRestoredMessage(oldDomainsNames);
            // The put comes after sendConnectionRestoredMessage because that call removes an entry
            // from connectionLost.
            connectionLost.put(currentDomain.getId(), newDomainNames);
            messageAlternate(LDAP_ALT_CONNECTION_RESTORED_TOPIC, oldDomainsNames);
            sendConnectionLostMessage(newDomainNames);
            messageAlternate(LDAP_ALT_CONNECTION_LOST_TOPIC, newDomainNames);
        }
    }

    /**
     * Sends a restored event only when the test reports ok and the domain ID is still marked lost;
     * a failing test does not add a lost entry here.
     */
    private void checkConnectionRestored(LdapDomainTestResponse ldapDomainTestResponse, LdapDomain domain) {
        if (ldapDomainTestResponse.getResult().getConnectionTestResult().equals(LdapDomainTestStatus.ok)
                && connectionLost.get(domain.getId()) != null) {
            String domainNames = String.join(",", domain.getNames());
            sendConnectionRestoredMessage(domainNames);
            messageAlternate(LDAP_ALT_CONNECTION_RESTORED_TOPIC, domainNames);
        }
    }

    @Override
    public LdapDomainTestResponse testDomain(LdapDomain domain) {
        LdapDomainTestResponse results = runDomainTests(domain);
        checkConnectionRestored(results, domain);
        return results;
    }

    @Override
    public LdapDomain editDomain(String id, LdapDomain domain) throws SanModelException {
        // Loads with the password unmasked, so the domain objects hold real values for
        // setupDomain.
        LdapConfiguration config = loadConfiguration(false);
        List<LdapDomain> domains = config.getLdapDomains();
        for (LdapDomain currentDomain: domains) {
            if (currentDomain.getId().equals(id)) {
                if (domain.getId() != null && !domain.getId().equals(currentDomain.getId())) {
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.incorrectParameter, null,
                            "Cannot update ID on existing domain");
                }

                // An empty names list leaves the current names untouched.
                if (!domain.getNames().isEmpty()) {
                    List<String> testList = new ArrayList<>(domain.getNames());
                    // Only names the domain does not already have are checked for duplicates, so a
                    // domain keeping its own names does not clash with itself. Example: current
                    // [a, b], new [b, c], so only [c] is checked.
                    testList.removeAll(currentDomain.getNames());
                    Optional<String> duplicateName = getDuplicateName(config, testList);
                    if (duplicateName.isPresent()) {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicateLdapDomainName,
                                null, duplicateName.get());
                    }
                    // Lost-state messages are rewritten before the names change, because
                    // checkConnectionLost still needs the old names from currentDomain.
                    checkConnectionLost(currentDomain, domain);
                    currentDomain.setNames(domain.getNames());
                }
                // Returns whatever setupDomain produces; editDomain itself does not save the
                // configuration.
                currentDomain = setupDomain(domain, currentDomain);
                return currentDomain;
            }
        }
        String message = "Failed to find LDAP domain that matched the specified ID";
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, new Exception(message));
    }

    @Override
    public void saveConfiguration(LdapConfiguration config) throws Exception {
        saveConfiguration(config, true);
    }

    /**
     * Serialises the configuration to JSON bytes and stores them as the MCR record. With
     * sendMessageAndSync set, it tells the alternate controller to resync and then rebuilds the
     * local JSON copy.
     */
    private void saveConfiguration(LdapConfiguration config, boolean sendMessageAndSync) {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        try (ByteArrayOutputStream mcrDataout = new ByteArrayOutputStream()) {
            mapper.writeValue(mcrDataout, config);
            mcrService.writeRecord(MCR_GROUP_ID.ldapConfiguration, LDAP_FILE_KEY, mcrDataout.toByteArray());
            if (sendMessageAndSync) {
                AltMessageBrokerClient altMessageBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
                // The sync listener ignores message content, so an empty text body is enough.
                altMessageBrokerClient.sendTextMessage(LDAP_SYNC_MCR_TOPIC, "");
                handleSyncMcr(true);
            }
        } catch (Exception e) {
            LOG.warn("Error saving LDAP configuration", e);
            // The restore at start is only logged, so the other start-up syncs still run.
            if (sendMessageAndSync) {
                // Public saves surface the failure to the caller as an unchecked exception, after
                // the warning has been logged.
                throw new IllegalStateException("Error saving LDAP configuration", e);
            }
        }
    }

    /**
     * mcrConfig may be null when the record is absent or unreadable; it is handed on to
     * moveToJsonFile as it is. The change event for the device is posted only after the move
     * returns without an exception.
     */
    private void handleSyncMcr(boolean invalidate) throws Exception {
        LOG.debug("Syncing LDAP configuration from MCR record");
        LdapConfiguration mcrConfig = getMcrConfiguration();
        moveToJsonFile(mcrConfig, LOG, invalidate);
        postChangeEvent(device.getId());
        LOG.debug("DONE: Syncing LDAP configuration from MCR record");
    }

    @Nullable
    private LdapConfiguration getMcrConfiguration() {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        LdapConfiguration config = null;
        try {
            if (mcrService.getKeys().contains(LDAP_FILE_KEY)) {
                byte[] data = mcrService.readRecord(MCR_GROUP_ID.ldapConfiguration, LDAP_FILE_KEY);
                if (data.length != 0) {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                    config = mapper.readValue(inputStream, LdapConfiguration.class);
                }
            }
        } catch (Exception e) {
            LOG.warn("Caught exception loading MCR record for LDAP", e);
        }
        return config;
    }

    /**
     * Nests the domain name in a DirectoryServicesDomain, then in a status descriptor, then in an
     * InternalMessage of type dirServer, wrapped in an InternalMessageDesc. Restored events pass
     * previouslySent true; lost and config-change events pass false.
     */
    private InternalMessageDesc buildInternalMessageDesc(String domainName, DirectoryServicesStatus status,
                                                         boolean previouslySent) {
        DirectoryServicesDomain domain = new DirectoryServicesDomain();
        DirectoryServicesStatusDesc dirDesc = new DirectoryServicesStatusDesc();
        InternalMessageDesc desc = new InternalMessageDesc();
        InternalMessage message = new InternalMessage();
        domain.setDomain(domainName);
        dirDesc.setStatus(status);
        dirDesc.setDomain(domain);
        message.setDirServerStatus(dirDesc);
        message.setMessageType(InternalMessageType.dirServer);
        desc.setPreviouslySent(previouslySent);
        desc.setInternalMessage(message);
        return desc;
    }

    private void handleLostConnection(Message message, boolean sendAltMessage) {
        try {
            ActiveMQObjectMessage objectMessage = ((ActiveMQObjectMessage) message);
            String domainNames = (String)objectMessage.getObject();
            LOG.debug("Handling LDAP connection lost message: Alt {} Names {}", sendAltMessage, domainNames);
            // putIfAbsent makes only the first lost message for an ID raise an event; repeats from
            // either controller are dropped until a restore removes the entry.
            if (connectionLost.putIfAbsent(getIdFromNames(domainNames), domainNames) == null) {
                sendConnectionLostMessage(domainNames);
                if (sendAltMessage) {
                    messageAlternate(LDAP_ALT_CONNECTION_LOST_TOPIC, domainNames);
                }
            }
        } catch (JMSException e) {
            LOG.warn("Exception caught processing LDAP state change message", e);
        }
    }

    private void handleRestoredConnection(Message message, boolean sendAltMessage) {
        try {
            ActiveMQObjectMessage objectMessage = ((ActiveMQObjectMessage) message);
            String domainNames = (String)objectMessage.getObject();
            LOG.debug("Handling LDAP connection restored message: Alt {} Names {}", sendAltMessage, domainNames);
            // The two-argument remove succeeds only if the stored names match exactly, so a
            // restored message carrying names from before a rename is ignored.
            if (connectionLost.remove(getIdFromNames(domainNames), domainNames)) {
                sendConnectionRestoredMessage(domainNames);
                if (sendAltMessage) {
                    messageAlternate(LDAP_ALT_CONNECTION_RESTORED_TOPIC, domainNames);
                }
            }
        } catch (JMSException e) {
            LOG.warn("Exception caught processing LDAP state change message", e);
        }
    }

    private void sendConnectionRestoredMessage(String domainNames) {
        // try-with-resources closes the FTClient after every call; failures are only logged and
        // never reach the caller.
        try (FTClient client = device.getConPool().getFTClient()) {
            // The lost entry is cleared before the firmware call, so the state is reset even when
            // the call fails or returns an error code.
            connectionLost.remove(getIdFromNames(domainNames));
            InternalMessageResults results = (InternalMessageResults)client.call("handleInternalMessage",
                    buildInternalMessageDesc(domainNames, DirectoryServicesStatus.optimal, true));
            if (results.getReturnCode() != ReturnCode.ok) {
                LOG.warn("Error logging LDAP connection restored message with return code {}", results.getReturnCode());
            }
        } catch (Exception e) {
            LOG.warn("Exception caught processing MEL/RFT internal message for LDAP", e);
        }
    }

    private void sendConnectionLostMessage(String domainNames) {
        try (FTClient client = device.getConPool().getFTClient()) {
            InternalMessageResults results = (InternalMessageResults)client.call("handleInternalMessage",
                    buildInternalMessageDesc(domainNames, DirectoryServicesStatus.error, false));
            if (results.getReturnCode() != ReturnCode.ok) {
                LOG.warn("Error logging LDAP connection error message with return code {}", results.getReturnCode());
            }
        } catch (Exception e) {
            LOG.warn("Exception caught processing MEL/RFT internal message for LDAP", e);
        }
    }

    private void sendConfigChangeMessage(String domainNames) {
        try (FTClient client = device.getConPool().getFTClient()) {
            LOG.debug("Sending configuration changed message with names {}", domainNames);
            InternalMessageResults results = (InternalMessageResults)client.call("handleInternalMessage",
                    buildInternalMessageDesc(domainNames, DirectoryServicesStatus.configChange, false));
            if (results.getReturnCode() != ReturnCode.ok) {
                LOG.warn("Error logging LDAP configuration change message return code {}", results.getReturnCode());
            }
        } catch (Exception e) {
            LOG.warn("Exception caught processing MEL/RFT internal message for LDAP", e);
        }
    }

    /**
     * Sends the domain names to the given topic through the alternate controller's broker client.
     */
    private void messageAlternate(String topic, String domainNames) {
        AltMessageBrokerClient altMessageBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
        altMessageBrokerClient.sendMessage(topic, domainNames);
    }

    @Override
    public LdapConfiguration replaceDomain(String id, LdapDomain domain) throws Exception {
        LdapConfiguration config = loadConfiguration(false);
        // Replaces every domain whose ID matches. If none matches, the list is left unchanged, yet
        // the change message is still sent and the configuration is still saved.
        config.getLdapDomains().replaceAll(d -> d.getId().equals(id) ? domain : d);
        sendConfigChangeMessage(String.join(",", domain.getNames()));
        saveConfiguration(config);
        // The result is reloaded with the password masked, so it does not echo the credentials
        // that were just stored.
        return loadConfiguration(true);
    }

    @Override
    public void handleDomainDelete(String id) throws Exception {
        boolean configFound = false;
        LdapConfiguration config = loadConfiguration(false);
        List<LdapDomain> domains = config.getLdapDomains();
        int index = 0;
        for (LdapDomain domain : domains) {
            if (domain.getId().equals(id)) {
                // A deleted domain that is still marked lost gets a restored event on embedded
                // systems, so no error stays open for a domain that no longer exists.
                if (connectionLost.get(domain.getId()) != null && CommonFunctions.isEmbedded()) {
                    String domainNames = String.join(",", domain.getNames());
                    sendConnectionRestoredMessage(domainNames);
                    messageAlternate(LDAP_ALT_CONNECTION_RESTORED_TOPIC, domainNames);
                }
                // Leaving the loop right after the remove keeps the for-each iterator from being
                // advanced over a list that has just been changed.
                domains.remove(index);
                configFound = true;
                break;
            } else {
                index++;
            }
        }

        if (configFound) {
            config.setLdapDomains(domains);
            // Saving through the public overload also syncs the JSON copy and notifies the
            // alternate controller.
            saveConfiguration(config);
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
    }

    @Override
    public void sendAuditLogMessage(SSLServerConnection.Action action, String url, String errorMessage) {
        final URI domainUri;
        try {
            domainUri = new URI(url);
        } catch (URISyntaxException exception) {
            LOG.warn("Malformed LDAP URL: {}", url, exception);
            return;
        }

        if (domainUri.getScheme() == null || !domainUri.getScheme().equalsIgnoreCase("ldaps")) {
            return;
        }

        String serverIpAddress;
        try {
            serverIpAddress = InetAddress.getByName(domainUri.getHost()).getHostAddress();
        } catch (UnknownHostException exception) {
            // An unresolvable host is reported by its name instead of an address.
            serverIpAddress = domainUri.getHost();
        }

        int serverPort = domainUri.getPort();
        if (serverPort == -1) {
            serverPort = DEFAULT_LDAPS_PORT;
        }

        SSLServerConnection connection = new SSLServerConnection()
                .setAction(action)
                .setServerType("ldap")
                .setServerIpAddress(serverIpAddress)
                .setServerPort(serverPort)
                .setErrorMessage(errorMessage);

        String jsonText;
        try {
            jsonText = ObjectMapperFactory.getObjectMapper().writeValueAsString(connection);
        } catch (JsonProcessingException exception) {
            LOG.warn("Error converting SSLServerConnection to JSON", exception);
            return;
        }

        MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
        // The audit record goes to the local broker as JSON text; a serialisation failure has
        // already returned above, so nothing partial is sent.
        messageBrokerClient.sendTextMessage("secureServerConnection", jsonText, 0);
    }
}
