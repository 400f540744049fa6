/*
 * Implements AltMessageBrokerClient with no broker behind it. It always reports being connected,
 * reports every send and publish as successful, and ignores consumers. Its listener handle's close
 * does nothing. Because no listener is kept, no connected or disconnected event is ever delivered.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import com.ni.eseries.aa.devicemgt.model.Pair;

import java.io.Closeable;
import java.io.Serializable;
import java.util.List;
import java.util.function.Consumer;

import javax.jms.MessageListener;

/**
 * <p>
 * Stub message broker client that reports success without sending anything
 * </p>
 *
 */
public class AltMessageBrokerClientStub implements AltMessageBrokerClient {

    @Override
    public boolean isConnected() {
        // Always true, so callers that check connectivity before sending always go ahead.
        return true;
    }

    @Override
    public void addConsumer(String topic, String consumerName, MessageListener consumer) {
        // The listener is not kept, so it never receives a message.
        return;
    }

    @Override
    public Closeable addConnectionListener(Consumer<ConnectivityEventType> listener) {
        // The listener is not stored, so the returned handle has nothing to remove.
        return () -> {};
    }

    @Override
    public boolean sendMessage(String altMessageTopic, Serializable message) {
        return true;
    }

    @Override
    public boolean sendMessage(String altMessageTopic, Serializable message, List<Pair<String, String>> additionalProperties) {
        return true;
    }

    @Override
    public PublishStatus publishMessage(String altMessageTopic, Serializable message) {
        return PublishStatus.successful;
    }

    @Override
    public PublishStatus publishMessage(String altMessageTopic, Serializable message, List<Pair<String, String>> additionalProperties) {
        return PublishStatus.successful;
    }

    @Override
    public boolean sendTextMessage(String altMessageTopic, String message) {
        return true;
    }

    @Override
    public boolean sendTextMessage(String altMessageTopic, String message, List<Pair<String, String>> additionalProperties) {
        return true;

    }

    @Override
    public void shutDown() {

    }
}
