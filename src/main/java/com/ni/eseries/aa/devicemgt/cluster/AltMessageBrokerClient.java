/*
 * Contract for a client that sends serializable or text messages to named topics on the alternate
 * broker, registers durable topic consumers and reports connectivity changes to listeners. The
 * boolean send methods only say whether a message went out. publishMessage returns a PublishStatus
 * that tells why it did not.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import com.ni.eseries.aa.devicemgt.model.Pair;

import java.io.Closeable;
import java.io.Serializable;
import java.util.List;
import java.util.function.Consumer;

import javax.jms.JMSException;
import javax.jms.MessageListener;

public interface AltMessageBrokerClient {
    /**
     * In the implementation, notConnected means no session was usable and flowControl means the
     * broker refused for lack of resources. exception covers any other send error.
     */
    enum PublishStatus {
        successful,
        notConnected,
        exception,
        flowControl
    }

    boolean isConnected();

    void addConsumer(String topic, String consumerName, MessageListener consumer) throws JMSException;

    /**
     * Closing the returned handle unregisters the listener.
     */
    Closeable addConnectionListener(Consumer<ConnectivityEventType> listener);

    boolean sendMessage(String altMessageTopic, Serializable message);

    boolean sendMessage(String altMessageTopic, Serializable message, List<Pair<String, String>> additionalProperties);

    PublishStatus publishMessage(String altMessageTopic, Serializable message);

    PublishStatus publishMessage(String altMessageTopic, Serializable message, List<Pair<String, String>> additionalProperties);

    boolean sendTextMessage(String altMessageTopic, String message);

    boolean sendTextMessage(String altMessageTopic, String message, List<Pair<String,String>> additionalProperties);

    void shutDown();
}
