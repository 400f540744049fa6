package com.ni.eseries.aa.devicemgt.devicemgt;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.Pair;
import com.ni.eseries.aa.devicemgt.model.events.Event;
import com.ni.eseries.aa.devicemgt.model.events.EventType;
import com.ni.eseries.aa.devicemgt.model.events.SoftwareReloadEvent;
import com.ni.eseries.aa.devicemgt.model.events.StorageDeviceStatusEvent;
import com.ni.eseries.aa.devicemgt.model.events.UpgradeDownloadEvent;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;

import devmgr.api.model.ContainerMessageTypes;
import devmgr.api.model.ReloadSoftwareStatus;
import devmgr.api.model.UpgradeDownloadStatus;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.management.ManagementFactory;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a simple events queue, containing all events. The queue is limited to
 * 100 entries. When a new event is added, it is automatically taken from the event
 * consumer and added to the queue using the addEvent method. If any events exist in
 * the queue that are newer than the given event number, they are returned. In the
 * event that are no events, it will wait for notification about new events or until
 * the timeout elapses.
 */
public class EventQueue implements MessageListener, EventQueueMBean { //NOPMD - suppressed CouplingBetweenObjects
    
    /**
     * Shared by all instances; set up once when the class loads.
     */
    private static final Logger LOG = LoggerFactory.getLogger(EventQueue.class); /**Logger */

    private Session session;
    /**
     * Property that container messages use to carry their type name, read with
     * ContainerMessageTypes.valueOf.
     */
    public static final String CONTAINER_MSGTYPE = "msgtype";
    /**
     * Property that container messages use to carry their status name, read with the status enum
     * of that type.
     */
    public static final String CONTAINER_MSGSTATUS = "msgstatus";
    /**
     * Set to "true" on messages forwarded to the alternate broker, so that the receiving side does
     * not forward them back.
     */
    private static final String MSG_FROM_ALT="msgFromAlt";
    private MessageConsumer deviceConsumer;
    // A message consumer to get all types of messages relevant for Agent Aggregator.
    private MessageConsumer globalConsumer;
    // A message consumer to get some of the messages relevant for Container applications.
    private MessageConsumer containerMessageConsumer;
    /**
     * Cap on the global queue. Once it holds 100 events, each new one first drops the oldest.
     */
    private static final int QUEUE_SIZE = 100;
    /**
     * Cap on each device queue, enforced the same way as the global cap.
     */
    private static final int QUEUE_SIZE_PER_DEVICE = 100;
    
    /**
     * Guarded by lock. The deque object is also the monitor that global waiters block on.
     */
    private Deque<Event> queue;
    /**
     * One deque per system id. Each deque is also the monitor that waiters for that device block
     * on.
     */
    private ConcurrentMap<String, Deque<Event>> deviceMap = new ConcurrentHashMap<String, Deque<Event>>();
    /**
     * The write lock covers every change to queue and deviceMap, and readers hold the read lock
     * while copying. It is reentrant, so addEvent can call addDevice while holding it.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    
    private AtomicLong maxProcessingTimeNS = new AtomicLong(0);
    /**
     * Starts at Long.MAX_VALUE so that the first measured duration always replaces it.
     */
    private AtomicLong minProcessingTimeNS = new AtomicLong(Long.MAX_VALUE);
    private AtomicLong lastProcessingTimeNS = new AtomicLong(0);
    private AltMessageBrokerClient altMsgBrokerClient;

    private static EventQueue instance;
    /**
     * Only the first call creates the instance; later calls, and their device lists, are ignored.
     */
    public static synchronized void init(Collection<StorageDevice> devices){
        if (instance == null) {
            instance = new EventQueue(devices);
        }
    }
    /**
     * Throws an eventSystemError exception until init has been called.
     */
    public static synchronized EventQueue getInstance() throws SanModelException{

        if (instance == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.eventSystemError, null);
        }

        return instance;
    }
    /**
     * Construct the event queue.
     * @param devices to add to queueMap
     */
    private EventQueue(Collection<StorageDevice> devices) {
        // The capacity is only an initial size; the 100-entry bound is enforced in addEvent.
        queue = new ArrayDeque<Event>(QUEUE_SIZE);
        for (StorageDevice device: devices) {
            addDevice(device.getId());
        }
        // Broker setup errors are only logged, so the singleton and its MBean still exist. Events
        // then come only from direct addEvent calls.
        try {
            final MessageBrokerClient client = MessageBrokerClient.getInstance();
            // Non-transacted; each message is acknowledged as soon as it is delivered.
            session = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            
            Topic topic = session.createTopic("sd_events");
            this.deviceConsumer = session.createConsumer(topic);
            deviceConsumer.setMessageListener(this);

            // Both sd_events and events are delivered to onMessage on this instance.
            topic = session.createTopic("events");
            this.globalConsumer = session.createConsumer(topic);
            globalConsumer.setMessageListener(this);
            
            // This topic carries typed string properties rather than Event objects, so it has its
            // own handler.
            topic = session.createTopic("webserverevents");
            this.containerMessageConsumer = session.createConsumer(topic);
            containerMessageConsumer.setMessageListener(new MessageListener() {

                @Override
                public void onMessage(final Message message) {
                    handleContainerMessages(message);
                    
                }
            });
            
            

        } catch (Exception e) {
            LOG.warn("Error starting events subsystem!" ,e);
        }

        initMBean();
    }
        
    
    /**
     * Only upgradeDownload and reload become events, and they go to the global queue only. A
     * missing or unknown type or status makes valueOf throw, and the message is dropped.
     */
    private void handleContainerMessages(Message message) {
        try {
            String typeString = message.getStringProperty(CONTAINER_MSGTYPE);
            ContainerMessageTypes type = ContainerMessageTypes.valueOf(typeString);
            final String corId = message.getJMSCorrelationID();
            switch (type) {
            case upgradeDownload:
                TextMessage msg = (TextMessage) message;
                String statusString = msg.getStringProperty(CONTAINER_MSGSTATUS);
                UpgradeDownloadStatus upgradeDownloadStatus = UpgradeDownloadStatus.valueOf(statusString);
                UpgradeDownloadEvent evt = new UpgradeDownloadEvent(upgradeDownloadStatus, corId);
                evt.setStatusMessage(msg.getText());
                evt.setTimestamp(new Date());
                addEvent(evt);
                break;
            case reload:
                msg = (TextMessage) message;
                statusString = msg.getStringProperty(CONTAINER_MSGSTATUS);
                ReloadSoftwareStatus status = (ReloadSoftwareStatus.valueOf(statusString));
                SoftwareReloadEvent evt2 = new SoftwareReloadEvent(status, corId);
                evt2.setTimestamp(new Date());
                addEvent(evt2);
            break;
            default:
                break;
            }
        } catch (Exception e) {
            // messages that cannot be read as container messages are ignored
        }
        
    }

    /**
     * Any existing bean with this name is unregistered first, so that registering again in the
     * same JVM does not fail because the name is taken.
     */
    private void initMBean() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.ni.eseries:type=EventQueue");
            try {
                server.unregisterMBean(name);
            } catch (Throwable e) {
                // don't care if the bean is not there.
            }
            server.registerMBean(this, name);
        } catch (Throwable ex) {
            LOG.info("Unable register Device Mgr MBean",ex);
        }
    }
    /**
     * Gets event number of the current event being processed.  This may
     * either be the number of the last processed event or the number of the
     * last event received to be processed.
     * @return number of the last known event
     */
    @Override
    public long getCurrentEvent() {
        return EventGenerator.getLastKnownEventSequence();
    }

    @Override
    public long getLongestProcessingTimeNS() {
        return maxProcessingTimeNS.get();
    }

    @Override
    public long getShortestProcessingTimeNS() {
        return minProcessingTimeNS.get();
    }

    @Override
    public long getLastProcessingTimeNS() {
        return lastProcessingTimeNS.get();
    }

    /**
     * Replaces any existing queue for this id, which discards its events.
     */
    public void addDevice(String systemId){
        lock.writeLock().lock();
        try {
            Deque<Event> dq = new ArrayDeque<Event>(QUEUE_SIZE_PER_DEVICE);
            deviceMap.put(systemId, dq);
        } finally {
            lock.writeLock().unlock();
        }
    }


    /**
     * Ids that are not registered are ignored. A "removed" status event goes to the device queue
     * and the global queue before the device queue is dropped, so global readers see the removal.
     */
    public void removeDevice(String systemId){
        lock.writeLock().lock();
        try {
            if (deviceMap.containsKey(systemId)) {
                StorageDeviceStatusEvent evt = new StorageDeviceStatusEvent();
                evt.setStorageSystemId(systemId);
                evt.setTimestamp(new Date());
                evt.setCurrentStatus(StorageSystemStatus.removed);
                evt.setPreviousStatus(StorageSystemStatus.removed);

                // Takes the write lock again; this is allowed because the lock is reentrant.
                addEvent(systemId, evt, true);
                LOG.warn("Sending StorageSystemStatus removed event for device {}", systemId);
                deviceMap.remove(systemId);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
    /**
     * Add event to the appropriate deviceMap queue.
     *
     * @param storageSystemId system Id to use when adding the events into queue
     * @param evt the event object to be added in the queue.
     * @param addGlobal whether or not to also add the event to the global event queue
     */
    
    @SuppressFBWarnings(value = "FB_NN_NAKED_NOTIFY", justification = "05/02/14:FalsePositive:jdoe")
    public void addEvent(String storageSystemId, Event evt, boolean addGlobal) {
        
        lock.writeLock().lock();
        try {

            // An event for an unknown id creates that device's queue on first use.
            if(!deviceMap.containsKey(storageSystemId)){
                addDevice(storageSystemId);
            }
            
            Deque<Event> deviceQueue = deviceMap.get(storageSystemId);
            
            // Drop the oldest event before appending so the queue never exceeds 100 entries.
            if (deviceQueue.size() >= QUEUE_SIZE_PER_DEVICE) {
                deviceQueue.removeFirst();
            }
            // The number is assigned under the write lock, so numbers rise in queue order. The
            // newest-first scan in the readers depends on this.
            evt.setEventNumber(EventGenerator.generateEventSequenceNum());
            // notifyAll requires holding the deque's monitor. It wakes callers waiting in the
            // device variant of getEventsByLastSeq.
            synchronized(deviceQueue){
                deviceQueue.addLast(evt);
                deviceQueue.notifyAll();
            }
            if(addGlobal){
                if (queue.size() >= QUEUE_SIZE) {
                    queue.removeFirst();
                }
                queue.addLast(evt);
                // Only this path bumps the global event count; addEvent(Event) does not.
                EventGenerator.generateGlobalEventCount();
                synchronized(queue){
                    queue.notifyAll();
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }


    /**
     * Add event to the queue.
     *
     * @param evt the event to be added into the queue.
     */
    public void addEvent(Event evt) {
        
        // Adds to the global queue only; no device queue receives the event.
        lock.writeLock().lock();
        try {

            if (queue.size() >= QUEUE_SIZE) {
                queue.removeFirst();
            }
            evt.setEventNumber(EventGenerator.generateEventSequenceNum());
            queue.addLast(evt);
            synchronized(queue){
                queue.notifyAll();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    
   /**
     * It will wait for timeout, if no events are present after
     * getting the events by lastSequence and return the list of events.
    * 
    * @param  device the storage device for which the events are requested
    * @param  lastRetrievedEvent parameter for paging of results
    * @param  timeout for which the call will wait
    * @return List of events after the last sequence
    * @throws SanModelException if there is any internal exception
    * @throws InterruptedException if there was any interruption
    */
    public List<Event> getEventsByLastSeq(final StorageDevice device, final long lastRetrievedEvent,final long timeout) throws SanModelException, InterruptedException {

        // Precondition: the device must already have a queue in deviceMap.
        List<Event> ret = getEventsByLastSeq(device,lastRetrievedEvent);
        if(ret.size() < 1 && timeout > 0){
            
            Deque<Event> deviceQueue = deviceMap.get(device.getId());
            
            synchronized(deviceQueue){
                // The timeout is in seconds, for example 30 becomes 30000 ms. There is a single
                // wait, so the result can still be empty after the timeout or a wakeup.
                deviceQueue.wait(timeout*1000);
            }
            ret = getEventsByLastSeq(device,lastRetrievedEvent);
        }
        return ret;
    }
    
    /**
     * Return all events for the given device since the seq number provided.
     * @param device we want to get events for
     * @param lastRetrievedEvent parameter for paging of results
     * @return List of events after the last sequence
     * @throws SanModelException if there is any internal exception
     */
    public List<Event> getEventsByLastSeq(final StorageDevice device, final long lastRetrievedEvent) throws SanModelException {
        // A negative sequence returns the whole queue, oldest first. Otherwise only newer events
        // are returned, newest first. An unknown device gives an empty list.
        List<Event> ret = new ArrayList<Event>();
        lock.readLock().lock();
        try {
            final Deque<Event> all = deviceMap.get(device.getId());            
            // Start at the end of the queue, and go back until we find the ones
            // we want.

            if(all != null){                
                if(lastRetrievedEvent < 0){
                    ret.addAll(all);
                }else if(all.peekLast() != null && all.peekLast().getEventNumber() > lastRetrievedEvent) {

                    // Scan from the newest event and stop at the first one at or below the given
                    // number. For example, with numbers 5, 6, 7, 8 and lastRetrievedEvent 6, the
                    // result is [8, 7].
                    final Iterator<Event> iterator = all.descendingIterator();
                    while (iterator.hasNext()) {
                        final Event evt = iterator.next();
                        if (evt.getEventNumber() > lastRetrievedEvent) {
                            ret.add(evt);
                        } else {
                            break;
                        }
                    }
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return ret;
    }
    
    /**
     * Return all events (global events).
     * 
     * @return List of events 
     */
    public List<Event> getEvents() {
        // -1 selects every event in the global queue.
        return getEventsByLastSeq(-1);
    }

    /**
     * Returns list of global events, with the wait parameters.
     * If passed parameter waitTime is greater than 0 and if no events are found,
     * then it will wait for notification about new events or until
     * the timeout elapses.
     *
     * @param lastRetrievedEvent parameter for paging of results
     * @param waitTime for which the call will wait
     * @return List of events after the last sequence
     * @throws InterruptedException if there was any interruption
     */

    public List<Event> getEventsByLastSeq(final long lastRetrievedEvent, final int waitTime)
          throws InterruptedException{
      
        List<Event> ret = getEventsByLastSeq(lastRetrievedEvent);
        if (ret.size() < 1 && waitTime > 0) {
            synchronized(queue){
                // waitTime*1000 is computed in int, so values above 2147483 seconds overflow.
                queue.wait(waitTime*1000);
            }
            ret = getEventsByLastSeq(lastRetrievedEvent);
        }
        return ret;
    }
    /**
     * Returns the global events newer than the given sequence number.
     * @param lastRetrievedEvent parameter for paging of results
     * @return List of events after the last sequence
     */
    public List<Event> getEventsByLastSeq(final long lastRetrievedEvent) {
        // Same rules as the device variant: negative returns all, oldest first; otherwise newer
        // events are returned, newest first.
        List<Event> ret = new ArrayList<Event>();
        lock.readLock().lock();
        try{
            if(lastRetrievedEvent < 0){
                ret.addAll(queue);
            } else if(queue.peekLast() != null && queue.peekLast().getEventNumber() > lastRetrievedEvent ) {
                // Start at the end of the queue, and go back until we find the ones
                // we want.
                final Iterator<Event> iter = queue.descendingIterator();
                while (iter.hasNext()) {
                    final Event next = iter.next();
                    if (next.getEventNumber() > lastRetrievedEvent) {
                        ret.add(next);
                    } else {
                        break;
                    }
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return ret;
    }

    @Override
    public void onMessage(final Message message) {
        // The measured time includes forwarding to the alternate broker.
        final long start = System.nanoTime();
        try {
            
            // convert easily accessible info from message
            ObjectMessage msg = (ObjectMessage) message;
            Event evt = (Event) msg.getObject();
            String id = message.getStringProperty("systemId");  
            EventType eventType = evt.getEventType();
            LOG.trace("Received message type: {}, systemID: {}, msg: {}",eventType,id,evt.toString());

            // Events without a systemId go to the global queue only.
            if(id == null || id.length() <= 0){
                addEvent(evt); // Global event
            }else if( EventType.storageSystemStatusEvent.equals(eventType)
                    || EventType.passwordStatusEvent.equals(eventType)
                    || EventType.storageSystemMDChangeEvent.equals(eventType)
                    || EventType.trustStoreChangeEvent.equals(eventType)
                    || EventType.untrustedCertificateChangeEvent.equals(eventType)
                    || EventType.cfwVersionChangeEvent.equals(eventType)){
                // These status and configuration change types also go to the global queue. Every
                // other device event stays in its device queue only.
                addEvent(id, evt, true);
            }else{
                addEvent(id, evt, false);
            }

            // check if the message being processed has come in from the alternate
            // broker.
            final boolean msgFromAlt = isMessageFromAlternate(msg);
            // Relayed messages are not sent on again, which keeps an event from bouncing between
            // the two brokers.
            if (msgFromAlt) {
                processEventFromAlternate(id, eventType, evt, msg);
            } else {
                sendToAlternate(message, evt);
            }
            
        } catch (JMSException e) {
            LOG.error("Error processing Msg" ,e);
        }
        final long end = System.nanoTime();
        updateCounters(end - start);
    }


    
    /**
     * Only melClearEvent has an effect here: it clears the device's event log cache. An unknown
     * device id is ignored.
     */
    private void processEventFromAlternate(final String deviceId, final EventType eventType, @SuppressWarnings("unused") final Event evt, final ObjectMessage msg) throws JMSException {
        String topicName = ((Topic) msg.getJMSDestination()).getTopicName();
        LOG.debug("Received Event msg from alternate topic: {}, eventType: {}.",topicName, eventType);

        switch (eventType) {
        case melClearEvent:
            final DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
            final StorageDevice device = deviceManager.getDevice(deviceId);
            if (device != null) {
                LOG.info("Received a melClearEvent on device {}: clearing the events cache.", device.getId());
                device.getEventLogService().clearEventsCache();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * A missing property parses as false, and a failed read is also treated as false.
     */
    private boolean isMessageFromAlternate(@Nonnull final Message msg) { 
        boolean ret = false;
        try {
            ret = Boolean.parseBoolean(msg.getStringProperty(MSG_FROM_ALT)); 
        } catch (JMSException e) {
            // for the purposes of this method, we don't need to abort if we can't read the property:
            // we can just log the message and act as if we didn't find the property set to true.
            LOG.warn("Caught exception reading header in JMSMessage.",e);
        }
        return ret;
    }
    
    /**
     * The listed types are never forwarded; all others are, tagged with msgFromAlt=true. The
     * client lookup is retried on each message until it succeeds. The topic name stays null if the
     * destination could not be read.
     */
    private void sendToAlternate(final Message message, final Event evt) {
        String topicName = null;
        final EventType eventType = evt.getEventType();
        boolean sendToAlternate = false;
        switch (eventType) {
        case objectGraphChangeEvent:
        case passwordStatusEvent:
        case storageSystemStatusEvent:
        case criticalMelChangeEvent:
        case asupConfigChangeEvent:
        case iomConfigChangeEvent:
        case alertConfigChangeEvent:
        case keyStoreChangeEvent:
        case trustStoreChangeEvent:
        case sslReloadCompleteEvent:
            break;
        default:
            sendToAlternate = true;
            break;
        }
        
        
        if (!sendToAlternate) {
            return;
        }
        
        try {
            topicName = ((Topic) message.getJMSDestination()).getTopicName();
        } catch (JMSException e) {
            LOG.warn("Exception in sendToAlternate.",e);
        }
        if (altMsgBrokerClient == null) {
            try {
                altMsgBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
            } catch (Exception e) {
                LOG.warn("Alternate message broker not initialized, missed message on topic {}.",topicName);
            }
        }
        if (altMsgBrokerClient != null) {
            final List<Pair<String, String>> attributes = new ArrayList<Pair<String, String>>();
            attributes.add(new Pair<String, String>(MSG_FROM_ALT, Boolean.TRUE.toString()));
            LOG.debug("Sending Event msg to alternate topic: {}, eventType: {}.",
                                    topicName,eventType);
            altMsgBrokerClient.sendMessage(topicName, evt, attributes);
        }
    }
    
    /**
     * Each extreme gets one compareAndSet attempt. If another thread changed it in between, this
     * duration is not recorded as the new extreme.
     */
    public void updateCounters(final long duration){
        // longest
        final long longest = maxProcessingTimeNS.get();
        if(longest < duration){
            maxProcessingTimeNS.compareAndSet(longest, duration);
        }

        final long shortest = minProcessingTimeNS.get();
        if(shortest > duration){
            minProcessingTimeNS.compareAndSet(shortest, duration);
        }
        lastProcessingTimeNS.set(duration);
    }
    
    /**
     * Close errors are ignored. Closing the session also closes its consumers, including the
     * container consumer.
     */
    public void shutdown(){
        try {
            this.deviceConsumer.close();
        } catch (JMSException ignore) {
        
        }        
        try {
            this.globalConsumer.close();
        } catch (JMSException ignore) {
        
        }        
        try {
            this.session.close();
        } catch (JMSException ignore) {
        
        }
    }    

}
