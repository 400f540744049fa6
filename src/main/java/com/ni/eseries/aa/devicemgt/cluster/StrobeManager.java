/*
 * Publishes an empty object message to the "strobe" JMS topic each time the cron4j scheduler fires
 * the cron expression given at construction. start registers this instance as the scheduled task
 * and keeps the returned id, and stop uses that id to deschedule, so calling stop before start, or
 * twice, does nothing. Each run opens a fresh session on the broker client's connection.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;

import it.sauronsoftware.cron4j.Scheduler;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;

public class StrobeManager implements Runnable {

    public static final String STROBE_MESSAGE_TOPIC = "strobe";
    
    private Scheduler scheduler;
    private String cronString;
    private MessageBrokerClient mqClient;
    private Logger logger;
    /**
     * Null while nothing is scheduled; set by start and cleared by stop.
     */
    private String scheduleId = null;
    
    public StrobeManager(Scheduler scheduler, String cronString, MessageBrokerClient mqClient, Logger logger) {
        this.scheduler = scheduler;
        this.cronString = cronString;
        this.mqClient = mqClient;
        this.logger = logger;
    }
    
    public void start() {
        logger.info("Starting StrobeManager");
        this.scheduleId = scheduler.schedule(this.cronString, this);
    }
    
    public void stop() {
        if (scheduleId != null) {
            scheduler.deschedule(scheduleId);
            scheduleId = null;
        }
    }
    
    @Override
    public void run() {
        logger.debug("Publishing strobe message");
        try {
            Connection connection = this.mqClient.getConnection();
            // A non-transacted session with automatic acknowledgement, so send delivers at once
            // without a commit.
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            
            // Create the destination and a producer to publish a message
            Topic topic = session.createTopic(STROBE_MESSAGE_TOPIC);
            MessageProducer producer = session.createProducer(topic);
            
            // Send an empty message
            ObjectMessage msg = session.createObjectMessage();
            producer.send(msg);
            // Closing the session also closes the producer created from it; the connection is left
            // open because it comes from the broker client.
            session.close();
        } catch (JMSException exception) {
            // Failures are logged and not rethrown, so the scheduler still fires this task at its
            // next cron time.
            logger.warn("Error publishing strobe message", exception);
        }
    }
}
