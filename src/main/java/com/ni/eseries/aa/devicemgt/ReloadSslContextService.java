/*
 * Requests SSL context reloads over the message broker and reports their completion as events. On
 * an embedded system it keeps device "1". There it can also send the reload to the alternate
 * controller, marked fromAlt. The constructor subscribes to the completion topic, and each message
 * on it raises an event with that device's id, or null when not embedded.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.Pair;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadSslContextService {
  private static final Logger LOG = LoggerFactory.getLogger(ReloadSslContextService.class);
  private static final String SSL_CONTEXT_RELOAD_COMPLETE = "sslContextReloadComplete";
  /**
   * Set only in the constructor, together with device.
   */
  private boolean isEmbedded = false;
  private StorageDevice device;

  ReloadSslContextService() {
    DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
    if (deviceManager.isEmbedded()) {
      isEmbedded = true;
      device = deviceManager.getDevice("1");
    }
    setupListeners();
  }

  public void reloadSsL(boolean reloadBoth) {
    final MessageBrokerClient instance = MessageBrokerClient.getInstance();
    // The local reload is always sent; the alternate controller is asked only when embedded and
    // reloadBoth is true.
    instance.sendTextMessage("sslreload", "", 0L);

    if (isEmbedded && reloadBoth) {
      AltMessageBrokerClient altMessageBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
      List<Pair<String, String>> properties = new ArrayList<>();
      // Marks the message as coming from the other controller.
      properties.add(new Pair<>("fromAlt", "true"));
	  altMessageBrokerClient.sendTextMessage("sslreload", "", properties);
    }
  }

  private void setupListeners() {
    try {
      MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();
      // The session is non-transacted with auto-acknowledge and stays open for the life of this
      // service. A failure is only logged, after which no completion events are raised.
      Session messageBrokerSession = messageBrokerClient.getConnection()
          .createSession(false, Session.AUTO_ACKNOWLEDGE);
      Topic sslContextReloadComplete = messageBrokerSession.createTopic(
          SSL_CONTEXT_RELOAD_COMPLETE);
      messageBrokerSession.createConsumer(sslContextReloadComplete)
          .setMessageListener(message -> postSslReloadCompleteEvent());
    } catch (JMSException e) {
      LOG.error("Unable to setup message broker.", e);
    }
  }

  private void postSslReloadCompleteEvent() {
    if(isEmbedded) {
      EventGenerator.generateSslReloadCompleteEvent(device.getId());
    } else {
      EventGenerator.generateSslReloadCompleteEvent(null);
    }
  }
}
