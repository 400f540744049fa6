// Stand-in for the controller's software-upgrade manager (a program beside the webapp, not rebuilt):
// answers the requests UpgradeImpl puts on the broker queue update-queue-req. The versions are the
// webapp's own (BuildInfo), nothing staged; with no update source it refuses a download or reload, in
// an event on webserverevents whose status is __UNDEFINED (the code names no other).
package com.loem.aa.services;

import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.devicemgt.EventQueue;
import com.ni.eseries.aa.restapi.BuildInfo;
import com.ni.eseries.aa.restapi.beans.BuildInfoComponent;
import com.ni.eseries.aa.restapi.servants.UpgradeImpl;

import devmgr.api.model.ContainerMessageTypes;
import devmgr.api.model.ReloadSoftwareStatus;
import devmgr.api.model.UpgradeDownloadStatus;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class StandInUpgradeManager implements MessageListener {
    private static final Logger LOG = LoggerFactory.getLogger(StandInUpgradeManager.class);

    private final int brokerPort;
    private volatile Connection connection;
    private Session session;
    private MessageProducer producer;

    StandInUpgradeManager(int brokerPort) {
        this.brokerPort = brokerPort;
    }

    /** Connects once the webapp's broker is up (failover keeps trying), in the background. */
    void start() {
        Thread thread = new Thread(() -> {
            try {
                connection = new ActiveMQConnectionFactory("failover:(nio://localhost:" + brokerPort + ")").createConnection();
                connection.start();
                session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                producer = session.createProducer(null);
                session.createConsumer(session.createQueue(UpgradeImpl.UPDATE_QUEUE_REQ)).setMessageListener(this);
            } catch (JMSException e) {
                LOG.warn("Software-upgrade manager not started", e);
            }
        }, "stand-in upgrade manager");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (JMSException e) {
            LOG.info("Closing the software-upgrade manager", e);
        }
    }

    @Override
    public void onMessage(Message request) {
        try {
            switch (ContainerMessageTypes.valueOf(request.getStringProperty(EventQueue.CONTAINER_MSGTYPE))) {
                case getVersions:
                    MapMessage current = session.createMapMessage();
                    for (BuildInfoComponent component : BuildInfo.getInstance().getComponents()) {
                        current.setString(component.name, component.version);
                    }
                    reply(request, current, "current");
                    reply(request, session.createMapMessage(), "staged");
                    break;
                case upgradeDownload:
                    refuse(request, UpgradeDownloadStatus.__UNDEFINED, "No update source: nothing was downloaded");
                    break;
                case reload:
                    refuse(request, ReloadSoftwareStatus.__UNDEFINED, "Nothing staged: nothing was reloaded");
                    break;
                default:
                    break;
            }
        } catch (JMSException | IllegalArgumentException | IllegalStateException e) {
            LOG.warn("Software-upgrade request not answered", e);
        }
    }

    private void reply(Message request, MapMessage versions, String versionSet) throws JMSException {
        versions.setJMSCorrelationID(request.getJMSCorrelationID());
        versions.setStringProperty("versionset", versionSet);
        producer.send(session.createQueue(UpgradeImpl.UPDATE_QUEUE_RESP), versions);
    }

    private void refuse(Message request, Enum<?> status, String reason) throws JMSException {
        TextMessage event = session.createTextMessage(reason);
        event.setJMSCorrelationID(request.getJMSCorrelationID());
        event.setStringProperty(EventQueue.CONTAINER_MSGTYPE, request.getStringProperty(EventQueue.CONTAINER_MSGTYPE));
        event.setStringProperty(EventQueue.CONTAINER_MSGSTATUS, status.name());
        producer.send(session.createTopic(MessageBrokerClient.WEBSERVER_TOPIC), event);
    }
}
