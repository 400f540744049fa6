/*
 * Connects to the alternate broker through an ActiveMQ failover URL and starts the connection on a
 * daemon thread. It counts itself connected only once the transport delivers a ConnectionControl
 * command. At that point a separate thread creates or reuses the session and topic publisher, then
 * notifies connectivity listeners. Sends hold sessionLock just long enough to build the message
 * and snapshot the publisher, then publish outside the lock and map the outcome to a
 * PublishStatus. A transport interruption clears the connected flag and notifies listeners but
 * keeps the session, while shutDown clears all shared state under the lock and closes the
 * connection afterwards.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import com.ni.eseries.aa.devicemgt.model.Pair;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ResourceAllocationException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQPrefetchPolicy;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.command.ConnectionControl;
import org.apache.activemq.transport.RequestTimedOutIOException;
import org.apache.activemq.transport.Transport;
import org.apache.activemq.transport.TransportFilter;
import org.apache.activemq.transport.TransportListener;
import org.apache.activemq.transport.failover.FailoverTransport;
import org.slf4j.Logger;

/**
 *  This class contains the implementation details of an active message broker client (or connection) to the other dom0.
 *
 */
public class AltMessageBrokerClientImpl implements AltMessageBrokerClient {

    //  The failover prefix/postfix and specific connector URL properties are part of ActiveMQ API
    private static final String DEFAULT_TCP_PORT = "61616";
    /**
     * Used with the configured or default port only when cluster.mq.alt.url is absent or empty.
     */
    private static final String DEFAULT_ALT_URL = "nio://dom0-alt:";
    private static final String FAILOVER_PREFIX = "failover:(";
    private static final String FAILOVER_POSTFIX = ")";

    //  Every message published from the Alt Msg Client has unlimited time to live
    private static final long MESSAGE_TIME_TO_LIVE = 0;

    /**
     * Milliseconds a synchronous send may wait. sendCommonMessage logs a JMSException caused by
     * RequestTimedOutIOException as a timed-out request.
     */
    private static final int SYNC_MESSAGE_TIMEOUT = 5_000;
    /**
     * Applied to the FailoverTransport in the constructor, when one is found in the transport
     * chain.
     */
    private static final long FAILOVER_CONNECT_TIMEOUT = 5_000L;

    private Logger logger;

    private ActiveMQConnection mqConnection;

    /**
     * Set true only by createSession, after the session and publisher are stored. Set false on
     * transport interruption or shutDown; senders check it before touching mqSession.
     */
    private AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * Guards mqSession, mqPublisher and the hand-off of mqConnection in shutDown; it is never held
     * across a publish or a close.
     */
    private ReentrantLock sessionLock = new ReentrantLock();
    /**
     * Both stay null until the first ConnectionControl command has been handled, and only shutDown
     * sets them back to null.
     */
    private ActiveMQSession mqSession = null;
    private TopicPublisher mqPublisher = null;


    /**
     * This constructor creates a new Message Broker Client.
     *
     * @param controllerId The dom for one side where this client/connection is on
     * @param logger The logger used by this client
     * @param conf Configuration properties
     * @throws Exception if the connection cannot be created
     */
    public AltMessageBrokerClientImpl(ControllerId controllerId, Logger logger, Properties conf) throws Exception {
        this.logger = logger;
        String connectionUrl = buildAlternateUrl(conf);
        logger.info("Connecting to alt broker service: {}", connectionUrl);

        //  create a connection
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(connectionUrl);
        ActiveMQPrefetchPolicy prefetchPolicy = new ActiveMQPrefetchPolicy();
        // A prefetch of 1 for every consumer type makes the broker hand each consumer one message
        // at a time.
        prefetchPolicy.setAll(1);
        connectionFactory.setPrefetchPolicy(prefetchPolicy);
        Connection connection = connectionFactory.createConnection();
        if (!(connection instanceof ActiveMQConnection)) {
            throw new JMSException("Connection created is not ActiveMQ connection: {}", connection.getClass().getName());
        }
        mqConnection = (ActiveMQConnection)connection;
        // Every send waits for the broker's reply, bounded by SYNC_MESSAGE_TIMEOUT, so broker
        // errors surface in the publish call.
        mqConnection.setAlwaysSyncSend(true);
        mqConnection.setSendTimeout(SYNC_MESSAGE_TIMEOUT);

        //  this client id needs to be unique, leastSignificantBits is chosen to be the suffix to avoid long name
        String clientID = controllerId.name() + "-" + Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        // The id is the controller id's name, a dash, and the UUID's low 64 bits in hex.
        // toHexString drops leading zeros and prints a negative value as its 16-digit
        // two's-complement form.
        mqConnection.setDefaultClientID(clientID);

        Transport transport = mqConnection.getTransport();
        // Unwraps TransportFilter layers until a FailoverTransport is reached; a transport that is
        // neither ends the walk with null.
        while (transport != null && !(transport instanceof FailoverTransport)) {
            if (transport instanceof TransportFilter) {
                transport = ((TransportFilter) transport).getNext();
            } else {
                transport = null;
            }
        }
        if (transport != null) {
            logger.info("Setting failover transport timeout: {} milliseconds", FAILOVER_CONNECT_TIMEOUT);
            ((FailoverTransport) transport).setTimeout(FAILOVER_CONNECT_TIMEOUT);
        }
        else {
            logger.warn("Failover transport not found, timeout not set");
        }

        //  wrap the transport listener to be notified when the connection is established
        transport = mqConnection.getTransport();
        TransportListener original = transport.getTransportListener();
        TransportListener replacement = new AltTransportListener(original);
        // Installed before the connection is started, so the first ConnectionControl command
        // cannot arrive before the wrapper is in place.
        transport.setTransportListener(replacement);

        //  start the connection on a background daemon thread
        ConnectionThread connectionThread = new ConnectionThread();
        // Daemon, so a start that never completes does not keep the JVM alive.
        connectionThread.setDaemon(true);
        connectionThread.start();

    }

    /**
     * Runs mqConnection.start() so the constructor returns without waiting for it. A JMSException
     * is only logged, which leaves the client disconnected.
     */
    private class ConnectionThread extends Thread {
        ConnectionThread() {
            super("AltMsgClientConnection");
        }

        @Override
        public void run() {
            try {
                logger.info("Starting connection.");
                mqConnection.start();
                logger.info("Started connection.");
            }
            catch (JMSException e) {
                logger.error("Error starting connection: {}", e.getMessage());
            }
        }
    }

    //  this thread is started when the connection established event is received and creates the session
    private class ConnectedThread extends Thread {
        ConnectedThread() {
            super("AltMsgClientConnected");
        }

        @Override
        public void run() {
            createSession();
        }
    }

    //  Wraps the original transport listener to track connection establishment and interruption
    private class AltTransportListener implements TransportListener {

        private final TransportListener delegate;

        AltTransportListener(TransportListener delegate) {
            logger.info("The transport listener type={}", delegate.getClass().getName());
            this.delegate = delegate;
        }

        @Override
        public void onCommand(Object o) {
            logger.debug("Transport command type={}, detail={}", o.getClass().getName(), o);
            //  here is the moment when the connection is truly established
            if (o instanceof ConnectionControl) {
                logger.info("Connection established");
                // A new thread is started for every ConnectionControl, so each reconnect also
                // passes through createSession.
                ConnectedThread connectedThread = new ConnectedThread();
                connectedThread.start();
            } else {
                // ConnectionControl is consumed above and never forwarded; every other command
                // reaches the wrapped listener.
                delegate.onCommand(o);
            }
        }

        @Override
        public void onException(IOException e) {
            logger.warn("Transport exception: {}", e.getMessage());
            delegate.onException(e);
        }

        @Override
        public void transportInterupted() {
            logger.info("Connection disconnected");
            // Cleared before the delegate is told, so sends from now on report notConnected. The
            // session and publisher are kept for reuse when the connection comes back.
            isConnected.set(false);
            delegate.transportInterupted();
            Set<Consumer<ConnectivityEventType>> listenersCopy;
            // Listeners are copied under their own monitor and called outside it, so a listener
            // may add or remove listeners without a ConcurrentModificationException.
            synchronized (listeners) {
                listenersCopy = new HashSet<>(listeners);
            }
            listenersCopy.forEach(l -> l.accept(ConnectivityEventType.disconnected));
        }

        @Override
        public void transportResumed() {
            logger.info("Transport resumed");
            delegate.transportResumed();
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected.get();
    }

    /**
     * Guarded by its own monitor rather than sessionLock; notification always iterates a copy.
     */
    private final Set<Consumer<ConnectivityEventType>> listeners = new HashSet<>();

    @Override
    public Closeable addConnectionListener(Consumer<ConnectivityEventType> eventConsumer) {
        synchronized (listeners) {
            listeners.add(eventConsumer);
            // Being a set, adding the same consumer twice keeps one entry, and a single close
            // removes it.
            return () -> listeners.remove(eventConsumer);
        }
    }

    @Override
    public void addConsumer(String topicName, String consumerName, MessageListener consumer) throws JMSException {
        logger.debug("Registering consumer for topic={} with name={}.", topicName, consumerName);
        sessionLock.lock();
        try {
            // A consumer added before any session exists is dropped with a warning, not queued for
            // later.
            if (mqSession != null) {
                Topic topic = mqSession.createTopic(topicName);
                // The durable subscription is keyed by the connection's client id and
                // consumerName, so the broker keeps its messages while it is offline.
                MessageConsumer messageConsumer = mqSession.createDurableSubscriber(topic, consumerName);
                messageConsumer.setMessageListener(consumer);
            } else {
                logger.warn("Register consumer for topic={} with name={} when a session is not established.", topicName, consumerName);
            }
        }
        finally {
            sessionLock.unlock();
        }
    }

    /**
     * Like Function but allowed to throw JMSException, so message builders can call session
     * factory methods directly.
     */
    @FunctionalInterface
    public interface CheckedFunction<T, R> {
        R apply(T t) throws JMSException;
    }

    /**
     * This common method send messages through a single topic session.
     *
     *
     * @param altMessageTopic The topic for controllers to filter messages on
     * @param additionalProperties a set of key-value pairs set as string properties on the message
     * @param mqMessageEncoder This is a lambda expression for building the MQ message
     * @return The status of the publish attempt
     */
    private AltMessageBrokerClient.PublishStatus sendCommonMessage(String altMessageTopic, List<Pair<String, String>> additionalProperties,
                                                                   CheckedFunction<ActiveMQSession, Message> mqMessageEncoder) {
        // These are filled only while connected and under the lock. If the client is disconnected
        // or building fails, localPublisher stays null and the result is notConnected.
        TopicPublisher localPublisher = null;
        Message mqMessage = null;
        Topic topic = null;

        sessionLock.lock();
        try {
            if (isConnected.get()) {
                // mqSession is non-null here because createSession stores it before setting
                // isConnected, and both change only under sessionLock.
                mqMessage = mqMessageEncoder.apply(mqSession);
                if (additionalProperties != null) {
                    for (Pair<String, String> pair : additionalProperties) {
                        mqMessage.setStringProperty(pair.getLeft(), pair.getRight());
                    }
                }
                topic = mqSession.createTopic(altMessageTopic);
                // Only a reference is taken. Publishing happens after the lock is released, so a
                // send waiting up to SYNC_MESSAGE_TIMEOUT does not hold up createSession,
                // addConsumer or shutDown.
                localPublisher = mqPublisher;
            }
        }
        catch (JMSException jError) {
            logger.warn("Alt message dropped, error building message", jError);
        }
        finally {
            sessionLock.unlock();
        }

        PublishStatus publishStatus;
        try {
            if (localPublisher != null) {
                // Non-persistent, default priority, and a time to live of 0, which means the
                // message never expires.
                localPublisher.publish(topic, mqMessage, javax.jms.DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, MESSAGE_TIME_TO_LIVE);
                publishStatus = PublishStatus.successful;
            }
            else
            {
                logger.info("Alt message dropped, session not established");
                publishStatus = PublishStatus.notConnected;
            }
        }
        catch (ResourceAllocationException exception) {
            // Caught ahead of its superclass JMSException so flow control gets its own status.
            logger.debug("Alt message rejected, flow control enforced, {}", exception.getMessage());
            publishStatus = PublishStatus.flowControl;
        }
        catch (JMSException jError) {
            Throwable cause = jError.getCause();
            // A timeout is logged without a stack trace; any other failure logs the full
            // exception.
            if (cause instanceof RequestTimedOutIOException) {
                logger.warn("Alt message dropped, request timed out");
            } else {
                logger.warn("Alt message dropped, error sending message", jError);
            }
            publishStatus = PublishStatus.exception;
        }
        return publishStatus;
    }

    @Override
    public boolean sendMessage(String topic, Serializable message, List<Pair<String, String>> additionalProperties) {
        // The boolean form turns every status other than successful into false.
        AltMessageBrokerClient.PublishStatus status = sendCommonMessage(topic, additionalProperties, session -> session.createObjectMessage(message));
        return (status == PublishStatus.successful);
    }

    @Override
    public boolean sendMessage(String topic, Serializable message) {
        // Null means no extra string properties are set on the message.
        return sendMessage(topic, message, null);
    }

    @Override
    public PublishStatus publishMessage(String altMessageTopic, Serializable message, List<Pair<String, String>> additionalProperties) {
        return sendCommonMessage(altMessageTopic, additionalProperties, session -> session.createObjectMessage(message));
    }

    @Override
    public PublishStatus publishMessage(String altMessageTopic, Serializable message) {
        return publishMessage(altMessageTopic, message, null);
    }

    @Override
    public boolean sendTextMessage(String topic, String message, List<Pair<String, String>> additionalProperties) {
        AltMessageBrokerClient.PublishStatus sent = sendCommonMessage(topic, additionalProperties, session -> session.createTextMessage(message));
        return (sent == PublishStatus.successful);
    }

    @Override
    public boolean sendTextMessage(String topic, String message) {
        return sendTextMessage(topic, message, null);
    }

    /**
     * Runs on a ConnectedThread after each ConnectionControl. It reads the current session and
     * publisher under the lock and creates new ones outside it only if either is missing. It then
     * stores them, sets isConnected and notifies listeners with connected. A creation failure is
     * logged and leaves the client disconnected.
     */
    private void createSession() {
        ActiveMQSession session;
        TopicPublisher localPublisher;
        Set<Consumer<ConnectivityEventType>> listenersCopy;

        sessionLock.lock();
        try {
            session = mqSession;
            localPublisher = mqPublisher;
        }
        finally {
            sessionLock.unlock();
        }

        try {
            //  an existing session is restored by the failover transport and is reused
            if (session == null || localPublisher == null) {
                logger.info("Creating session.");
                Session genericSession = mqConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                if (!(genericSession instanceof ActiveMQSession)) {
                    throw new JMSException("Invalid session type: " + genericSession.getClass().getName());
                }
                session = (ActiveMQSession) genericSession;
                // Created without a destination; sendCommonMessage supplies the topic on every
                // publish.
                localPublisher = session.createPublisher(null);
            }
        }
        catch (Exception exception) {
            logger.warn("Error creating alt MQ session/publisher", exception);
            return;
        }

        sessionLock.lock();
        try {
            // Set together with the fields under the lock, so a sender that sees true also sees
            // the stored session and publisher.
            isConnected.set(true);
            mqSession = session;
            mqPublisher = localPublisher;
            synchronized (listeners) {
                listenersCopy = new HashSet<>(listeners);
            }
        }
        finally {
            sessionLock.unlock();
        }
        // Listeners are called after sessionLock is released, so none runs while the lock is held.
        listenersCopy.forEach(l-> l.accept(ConnectivityEventType.connected));
    }

    @Override
    public void shutDown() {
        // A second or later call finds mqConnection null and does nothing.
        ActiveMQConnection connectionCopy = null;
        sessionLock.lock();
        try {
            if (mqConnection != null) {
                connectionCopy = mqConnection;
                isConnected.set(false);
                mqConnection = null;
                mqSession = null;
                mqPublisher = null;
            }
        }
        finally {
            sessionLock.unlock();
        }

        // Closed outside sessionLock, so other callers of the lock are not held up while the
        // connection closes.
        if (connectionCopy != null) {
            try {
                connectionCopy.close();
            } catch (JMSException e) {
                //  ignored, the connection is being discarded
            }
        }

    }

    private String buildAlternateUrl(Properties conf) {
        StringBuilder sb = new StringBuilder();
        sb.append(FAILOVER_PREFIX);
        String altUrl = conf.getProperty("cluster.mq.alt.url");
        if ((altUrl == null) || altUrl.isEmpty())
        {
            String port = conf.getProperty("activemq-port", DEFAULT_TCP_PORT);
            sb.append(DEFAULT_ALT_URL);
            sb.append(port);
        }
        else {
            sb.append(altUrl);
        }
        sb.append(FAILOVER_POSTFIX);
        return sb.toString();
    }

}
