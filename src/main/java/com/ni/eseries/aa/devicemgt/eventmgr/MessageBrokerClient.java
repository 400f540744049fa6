/*
 * Publishes messages to an ActiveMQ broker on localhost through one shared JMS connection held by
 * a process-wide instance. init must run before getInstance, which otherwise throws, and repeated
 * init calls keep the first instance. Every send opens a new non-transacted session, builds an
 * object or text message, publishes it to the named topic and closes the session. JMS errors are
 * logged, not thrown. shutdown sets a flag that turns later sends into logged no-ops, clears the
 * static instance and closes the connection.
 */
package com.ni.eseries.aa.devicemgt.eventmgr;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.model.Pair;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQPrefetchPolicy;
import org.apache.activemq.ActiveMQSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client to the local ActiveMQ broker
 *
 */
public class MessageBrokerClient {
    /**
     * Topic names passed as topicName to the send methods; each send looks up the topic by name.
     */
    public static final String SD_EVENT_TOPIC = "sd_events";
    public static final String DATABASE_REPLICATION_TOPIC = "databasereplication";
    public static final String DATABASE_ORCHESTRATION_TOPIC = "databaseorchestration";
    public static final String EVENT_TOPIC = "events";
    public static final String WEBSERVER_TOPIC = "webserverevents";
    public static final String SSL_RELOAD__TOPIC = "sslreload";
    public static final String LDAP_RELOAD_TOPIC = "ldapreload";
    public static final String SHA256_RELOAD_TOPIC = "sha256reload";
    public static final String INVALIDATE_SESSIONS = "invalidatesessions";
    public static final String INVALIDATE_SAML_SESSIONS = "invalidatesamlsessions";
    public static final String SESSION_SETTINGS_RELOAD_TOPIC = "sessionsettingsreload";
    public static final String UPDATE_SAML_STATE = "updatesamlstate";
    public static final String UPDATE_SERVER_SETTINGS_TOPIC = "updateserversettings";
    /**
     * Guarded by the class lock, since init, getInstance and resetInstance are all static
     * synchronized.
     */
    private static MessageBrokerClient ourInstance;
    private Connection connection;
    /**
     * Belongs to one instance; once set it stays set, and a later init builds a new instance with
     * a fresh flag.
     */
    private AtomicBoolean shutdown = new AtomicBoolean(false);
    private static final Logger LOG = LoggerFactory.getLogger(MessageBrokerClient.class);

    private MessageBrokerClient(@Nullable final String clientId, int brokerPort) throws Exception {

        // Uses the nio transport on the loopback host, so only a broker on this machine at
        // brokerPort is reached.
        final ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("nio://localhost:" + brokerPort);

        final ActiveMQPrefetchPolicy prefetchPolicy = new ActiveMQPrefetchPolicy();

        // Only try to fetch one message at a time
        prefetchPolicy.setAll(1);
        // The prefetch limit applies to consumers created on this connection, including ones made
        // through getConnection; this class itself only publishes.
        factory.setPrefetchPolicy(prefetchPolicy);

        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // then no connection is made and connection stays null.
        final boolean inUnitTests = Boolean.getBoolean("com.ni.unittests");

        if(!inUnitTests) {
            connection = factory.createConnection();

            if (clientId != null) {
                // JMS requires the client ID to be set right after the connection is created,
                // before start or any other use, or it throws IllegalStateException.
                connection.setClientID(clientId);
            }

            connection.start();
        }
    }

    public static synchronized MessageBrokerClient getInstance() {

        if (ourInstance == null) {
            throw new IllegalStateException("Must call MessageBroker Client:Init first");
        }
        return ourInstance;
    }

    public static synchronized void init(@Nullable final String uniqueClientId,  int brokerPort) throws Exception {

        // Already been initialized
        if (ourInstance != null ) {
            return;
        }

        ourInstance = new MessageBrokerClient(uniqueClientId, brokerPort);
    }

    public static synchronized void resetInstance() {
        ourInstance = null;
    }


    public static void init(int brokerPort) throws Exception {
        MessageBrokerClient.init(null, brokerPort);
    }

    public void shutdown() {
        // only allow one thread to shutdown
        if (!shutdown.compareAndSet(false, true)) {
            return;
        }

        // The static instance is cleared before closing, so getInstance throws from here on and a
        // new init can create a fresh client.
        resetInstance();

        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException e) {
                LOG.info("Error shutting down Message Broker Client", e);
            }
        }

    }

    public void sendMessage(String topicName, Serializable message, int timeToLive, Optional<List<Pair<String, Object>>> objectProps) {
        sendMessage(topicName, message, false, timeToLive, objectProps);
    }

    public void sendMessage(String topicName, Serializable message, boolean persistent, int timeToLive, Optional<List<Pair<String, Object>>> objectProps) {
        sendMessage(topicName, message, persistent, timeToLive, ActiveMQSession.AUTO_ACKNOWLEDGE, objectProps);
    }

    /**
     * sessionType becomes the acknowledge mode of a non-transacted session, so each publish takes
     * effect without a commit.
     */
    public void sendMessage(String topicName, Serializable message, boolean persistent, int timeToLive, int sessionType, Optional<List<Pair<String, Object>>> objectProps) {

        if (shutdown.get()) {
            LOG.warn("Local MQ has been shutdown");
            return;
        }

        ActiveMQSession session = null;
        TopicPublisher publisher = null;
        ObjectMessage objMsg = null;

        try {
            session =(ActiveMQSession) connection.createSession(false, sessionType);
            Topic topic = session.createTopic(topicName);
            // This publisher has no bound topic, so the destination is supplied on each publish
            // call.
            publisher = session.createPublisher(null);
            objMsg = session.createObjectMessage(message);

            if(objectProps.isPresent() ) {
                for(Pair<String,Object> prop : objectProps.get()) {
                    // Each property value is stored as its toString() text, so a value of 42
                    // arrives as the string "42"; a null value throws NullPointerException, which
                    // the JMSException handler does not catch.
                    objMsg.setObjectProperty(prop.getLeft(), prop.getRight().toString());
                }
            }

            int persist = persistent ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT;
            // In JMS, timeToLive is in milliseconds and 0 means the message never expires;
            // DEFAULT_PRIORITY is 4.
            publisher.publish(topic, objMsg, persist , Message.DEFAULT_PRIORITY,  timeToLive);
            session.close();

        } catch (JMSException e) {
            // Failures are logged and swallowed, so callers get no signal that the message was not
            // sent.
            LOG.error("Error sending to local MQ", e);

        }
    }



    public void sendTextMessage(String topicName, String message, int timeToLive, Optional<List<Pair<String, Object>>> objectProps) {

        if (shutdown.get()) {
            LOG.warn("Local MQ has been shutdown");
            return;
        }

        ActiveMQSession session = null;
        TopicPublisher publisher = null;
        TextMessage textMessage = null;

        try {
            session =(ActiveMQSession) connection.createSession(false, ActiveMQSession.AUTO_ACKNOWLEDGE);
            Topic topic = session.createTopic(topicName);
            publisher = session.createPublisher(null);
            textMessage = session.createTextMessage(message);

            if(objectProps.isPresent() ) {
                for(Pair<String,Object> prop : objectProps.get()) {
                    textMessage.setObjectProperty(prop.getLeft(), prop.getRight().toString());
                }
            }

            // Text messages from this overload are always non-persistent.
            publisher.publish(topic, textMessage, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY,  timeToLive);
            session.close();

        } catch (JMSException e) {
            LOG.error("Error sending to local MQ", e);

        }
    }

    /**
     * Same as the overload above, but it sets no message properties and takes a long time-to-live.
     */
    public void sendTextMessage(String topicName, String message, long timeToLive) {

        if (shutdown.get()) {
            LOG.warn("Local MQ has been shutdown");
            return;
        }

        ActiveMQSession session = null;
        TopicPublisher publisher = null;
        TextMessage textMessage = null;

        try {
            session =(ActiveMQSession) connection.createSession(false, ActiveMQSession.AUTO_ACKNOWLEDGE);
            Topic topic = session.createTopic(topicName);
            publisher = session.createPublisher(null);
            textMessage = session.createTextMessage(message);

            publisher.publish(topic, textMessage, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY,  timeToLive);
            session.close();

        } catch (JMSException e) {
            LOG.error("Error sending to local MQ", e);

        }
    }

    /**
     * Exposes the shared connection, which is null when the unit-test property is set; closing it
     * makes every later send fail with a logged error.
     */
    public Connection getConnection() {
        return connection;
    }
}
