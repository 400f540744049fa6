/*
 * Runs a per-controller cluster state machine that waits for the storage device, reads controller
 * health from its object graph, trades heartbeats with the peer controller and derives an active,
 * standby, lockdown or inactive state for each application type. onMessage queues JMS messages
 * from the strobe, peer and device topics. The current state's execute drains them one at a time
 * on an executor thread, and runState resubmits after every step, so the states run as a single
 * chain of tasks. start must be called once to enter SODStarting, and shutdown ends the chain.
 * Every state reads and updates the shared flags such as systemAvailable, isSimplex,
 * thisControllerUsable and peerInUsableState, and listeners hear of application state changes
 * asynchronously on the same executor.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.Pair;
import com.ni.eseries.aa.devicemgt.model.events.ObjectGraphChangeEvent;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerStatus;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.SAAttributeID;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.joda.time.LocalDateTime;
import org.slf4j.Logger;

public class ClusterManagerImpl implements ClusterManager, MessageListener {
	/**
	 * Key used for every deviceManager.getDevice lookup in this class.
	 */
	private static final String DEVICE_ID = "1";
	private static final String CLUSTER_MESSAGE_TOPIC = "remote-cluster";
	private static final String DEVICE_MESSAGE_TOPIC = "sd_events";

	/**
	 * Timing rules: the peer counts as silent after 175 s without a heartbeat, unforced heartbeats
	 * go out only when more than 2 s have passed since the last one, and HeartBeatSync gives up
	 * waiting for the peer 180 s after it is constructed.
	 */
	private static final int MAX_LAG_HEARTBEAT_SECONDS = 175;
	private static final int SECONDS_BETWEEN_HEARTBEAT = 2;
	private static final int MAX_SYNC_WAIT_SECONDS = 180;
	
	private MessageBrokerClient thisMessageBrokerClient;
	private AltMessageBrokerClient altMessageBrokerClient;
	private Map<ApplicationType, ApplicationState> applicationState = new HashMap<>();
	private Map<ApplicationType, ControllerId> appPreferredCtl = new HashMap<>();
	private Map<ControllerId, ClusterControllerState> controllerStates = new HashMap<>();
	private final Map<ApplicationType, List<ApplicationStateListener>> appStateListeners = new HashMap<>();
	private ControllerId thisController;
	private ControllerId altController;
	private DeviceManager deviceManager;
	private Logger logger;
	private ClusterDeviceMode deviceMode = ClusterDeviceMode.none;
	private ClusterManagerState currentState;
	private AtomicReference<Future<Void>> currentTask = new AtomicReference<>();
	private boolean isSimplex = false;
	private ExecutorService executor;
	/**
	 * Bounded, fair queue of (message, topic name) pairs holding at most 100 entries; onMessage
	 * drops new messages while it is full rather than blocking.
	 */
	private BlockingQueue<Pair<ObjectMessage, String>> blockingQueue = new ArrayBlockingQueue<>(100, true);
	/**
	 * Records whether the queue is currently overflowing, so the full and restored conditions are
	 * each logged once per episode instead of once per message.
	 */
	private AtomicBoolean blockingQueueFull = new AtomicBoolean(false);
	private StrobeManager strobeManager;
	private LocalDateTime lastPeerHeartbeatTS;
	private LocalDateTime lastHeartbeatSentTS;
	private boolean thisControllerUsable = false;
	private boolean altControllerUsable = false;
	private boolean peerInUsableState = false;
	private HeartbeatMessage lastHeartbeat = null;
	private HeartbeatMessage lastPeerHeartbeat = null;
	/**
	 * Becomes true once startup synchronisation ends; until then device events do not recalculate
	 * application states and state changes are not announced to the peer.
	 */
	boolean initializationComplete = false;
	private boolean systemAvailable = false;
	private boolean systemLockdown = false;
	private AtomicBoolean isShutdown = new AtomicBoolean(false);
	
	public ClusterManagerImpl(DeviceManager deviceManager, Logger logger, 
			ControllerId controllerId, Properties properties, ExecutorService executor, 
			MessageBrokerClient thisMessageBrokerClient, AltMessageBrokerClient altMessageBrokerClient,
			StrobeManager strobeManager) {
		this.deviceManager = deviceManager;
		this.thisController = controllerId;
		this.logger = logger;
		this.executor = executor;
		this.thisMessageBrokerClient = thisMessageBrokerClient;
		this.altMessageBrokerClient = altMessageBrokerClient;
		this.strobeManager = strobeManager;
	
		// The peer is whichever of ctrlA and ctrlB this controller is not; any id other than
		// ctrlA, including unknown, gets ctrlA as its peer.
		this.altController = (controllerId == ControllerId.ctrlA) ? ControllerId.ctrlB : ControllerId.ctrlA;
		
		// The preferred controller for each application comes from the property named after the
		// enum constant; when both controllers are usable, setDefaultAppState makes an application
		// active only if this parsed value equals this controller, and standby otherwise.
		for (ApplicationType appType : ApplicationType.values()) {
			String prop = properties.getProperty(appType.name());
			//if application property not set, get returns null
			appPreferredCtl.put(appType, ControllerId.parse(prop));			
		}

	}
	
	@Override
	public void start() {
		// Seeding every application with noState gives setApplicationState a non-null previous
		// value, so every later transition gets logged.
		setAllAppsState(ApplicationState.noState);
		deviceMode = ClusterDeviceMode.waitingForDevice;
		this.currentState = new SODStarting();
		runState();
	}

	@Override
	public void shutdown() {
		// getAndSet lets only the first caller do the teardown; repeated or concurrent calls
		// return at once.
		if (isShutdown.getAndSet(true)) {
			//if already stopping, just return
			return;
		}

		logger.info("Cluster manager shutdown");
		//stop the strobe manager and cancel the running state task
		this.strobeManager.stop();
		this.strobeManager = null;

		// Cancelling with interrupt wakes a state that is blocked on the queue; the task then sees
		// isShutdown, switches to Shutdown, and runState stops resubmitting.
		Future<Void> task = currentTask.getAndSet(null);
		if (task != null) {
			task.cancel(true);
		}		
	}

	@Override
	public ClusterDeviceMode getDeviceMode() {
		return deviceMode;
	}

	@Override
	public ApplicationState getApplicationState(ApplicationType applicationType) {
		return applicationState.get(applicationType);
	}	

	@Override
	public boolean isInDom0() {
		return true;
	}

	@Override
	public ControllerId getControllerId() {
		return thisController;
	}

	@Override
	public ClusterManagerState.Label getCurrentState() {
		// currentState is null until start has been called.
		return this.currentState.getLabel();
	}
	
	@Override
	public HeartbeatMessage getLastHeartbeat() {
		return this.lastHeartbeat;
	}
	
	@Override
	public HeartbeatMessage getLastPeerHeartbeat() {
		return this.lastPeerHeartbeat;
	}

	@Override
	public Map<ControllerId, ClusterControllerState> getControllerStates() {
		// Read-only view of the live map, so callers see later updates made by
		// retrieveControllerStates.
		return Collections.unmodifiableMap(controllerStates);
	}

	@Override
	public Map<String, Boolean> getSystemStates() {
		// LinkedHashMap keeps the keys in the order they are put here.
		Map<String, Boolean> systemStates = new LinkedHashMap<>();
		systemStates.put("systemAvailable", systemAvailable);
		systemStates.put("isSimplex", isSimplex);
		systemStates.put("systemLockdown", systemLockdown);
		return systemStates;
	}

	@Override
	public void addApplicationStateListener(ApplicationType applicationType, 
			ApplicationStateListener listener) {
		// The listener map is guarded by its own monitor; a type's list is created on first
		// registration, and a listener equal to one already present is not added twice.
		synchronized (appStateListeners) {
			List<ApplicationStateListener> listeners = appStateListeners.get(applicationType);
			if (listeners == null) {
				listeners = new ArrayList<>();
				appStateListeners.put(applicationType, listeners);
			}

			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}			
	}

	@Override
	public void removeApplicationStateListener(ApplicationType applicationType, 
			ApplicationStateListener listener) {
		synchronized (appStateListeners) {
			List<ApplicationStateListener> listeners = appStateListeners.get(applicationType);
			if (listeners != null) {
				listeners.remove(listener);
			}
		}			
	}

	@Override
	public void onMessage(Message message) {
		// Non-object messages are ignored, because every consumer here expects an ObjectMessage
		// payload.
		if (!(message instanceof ObjectMessage)) {
			return;
		}

		try {
			// The topic name becomes the routing key that processIncomingMessage dispatches on.
			String topic = ((Topic)message.getJMSDestination()).getTopicName();
			ObjectMessage msg = (ObjectMessage)message;
			Object payload = msg.getObject();
			logger.debug("Received message, topic: {}, payload: {}", 
					topic, (payload != null ? payload.getClass().getSimpleName() : "N/A"));
			Pair<ObjectMessage, String> pair = new Pair<>(msg, topic);
			// offer never blocks the JMS delivery thread; when 100 messages are already waiting,
			// this one is dropped.
			if (blockingQueue.offer(pair)) {
				if (blockingQueueFull.getAndSet(false)) {
					logger.info("Cluster event processing has been restored");
				}
			}
			else {
				if (!blockingQueueFull.getAndSet(true)) {
					logger.error("Cluster blocking queue is full, events not being processed");
				}
			}
		} catch (Exception e) {
			logger.error("Exception caught processing inbound message", e);
		}		
	}
	
	/**
	 * Each pass clears the stored task, stops if shutdown was requested, and otherwise submits one
	 * step that runs execute, picks the next state and calls runState again from finally, so the
	 * loop keeps going even after an exception.
	 */
	private void runState() {
		currentTask.set(null);

		if (isShutdown.get()) {
			return;
		}
		
		Future<Void> task = executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					logger.debug("Executing state {}", currentState.getLabel());
					currentState.execute();					
					ClusterManagerState oldState = currentState;
					if (!isShutdown.get()) {
						currentState = currentState.nextState();
						// Only a real label change after initialization forces a heartbeat, so the
						// peer learns of the transition at once; for example, Running to Failed
						// sends one, while Running staying Running does not.
						if (initializationComplete && (oldState.getLabel() != currentState.getLabel())) {
							//notify the peer of the state change
							logger.info("Cluster manager state change: {} -> {}", oldState.getLabel(), currentState.getLabel());
							publishHeartbeat(false, true);
						}						
					}
					else {
						// After shutdown the machine parks in Shutdown, and the following runState
						// call returns without submitting any further work.
						currentState = new Shutdown();
					}
				}
				catch (Throwable throwable) {
					logger.error("Exception caught executing state " + currentState.getLabel(), throwable);
				}
				finally {
					runState();
				}
			}
		}, null);
		
		currentTask.set(task);
	}
	
	/**
	 * Decision order: an unavailable system makes every application inactive; simplex uses only
	 * this controller's usability and lockdown; duplex first drops trust in the peer if its
	 * controller is unusable, then picks inactive, lockdown, active (no usable peer) or
	 * preference-based active or standby. For example, in duplex with both controllers usable, a
	 * running peer and an application preferring ctrlA, this controller ctrlB gives that
	 * application standby.
	 */
	private void calculateApplicationStates() {
		if (!systemAvailable) {
			//if device isn't available, applications inactive
			setAllAppsState(ApplicationState.inactive);
			return;
		}
		
		if (isSimplex) {
			if (thisControllerUsable == false) {
				setAllAppsState(ApplicationState.inactive);
			}
			else if (systemLockdown) {
				setAllAppsState(ApplicationState.lockdown);
			}
			else {
				setAllAppsState(ApplicationState.active);				
			}			
			return;
		}
		
		//peer heartbeat state can't be trusted if the peer controller is unusable
		if (peerInUsableState && !altControllerUsable) {
			peerInUsableState = false;
			logger.info("Peer controller is no longer usable");
		}
		
		if (thisControllerUsable == false) {
			setAllAppsState(ApplicationState.inactive);
		}
		else if (systemLockdown) {
			//system locked, controller OK
			setAllAppsStateForLockdown();			
		}
		else if (!peerInUsableState) {
			//this controller usable and peer unavailable|unusable
			setAllAppsState(ApplicationState.active);
		}
		else {
			//this controller usable, peer usable, use app pref
			setDefaultAppState();
		}
	}
	
	/**
	 * Assigns lockdown to every application type while this controller is usable, and inactive
	 * otherwise.
	 */
	private void setAllAppsStateForLockdown() {
		for (ApplicationType appType : ApplicationType.values()) {
			ApplicationState newAppState;

			if (!thisControllerUsable) {
				//local controller unusable, all apps are inactive
				newAppState = ApplicationState.inactive;
			}
			else {
				//this controller usable
				newAppState = ApplicationState.lockdown;										
			}
			setApplicationState(appType, newAppState);
		}
	}

	private void setDefaultAppState() {
		for (ApplicationType appType : ApplicationType.values()) {
			ControllerId preferredCtl = appPreferredCtl.get(appType);
			ApplicationState newAppState = (preferredCtl == thisController) ?
					ApplicationState.active : ApplicationState.standby;			
			setApplicationState(appType, newAppState);					
		}		
	}

	private void setAllAppsState(ApplicationState appState) {
		for (ApplicationType appType : ApplicationType.values()) {
			setApplicationState(appType, appState);
		}
	}
	
	/**
	 * Polls the device once a second until it is either in lockdown or has a current object graph,
	 * then sets systemAvailable, systemLockdown, isSimplex and deviceMode from what it finds. The
	 * lockdown check comes first, so a locked device never waits for its graph to become current.
	 */
	private void waitForDevice() {
		boolean deviceStateLogged = false;
		deviceMode = ClusterDeviceMode.waitingForDevice;
		
		while(true) {
			StorageDevice sd = deviceManager.getDevice(DEVICE_ID);
			if ((sd != null) && (sd.getStatus() == StorageSystemStatus.lockDown)) {
				ObjectBundle graph = sd.getGraph();
				// With no graph at all, nothing can be read, so the system is treated as
				// unavailable and in lockdown.
				if (graph == null) {
					//storage device fully locked down
					logger.warn("Device is in full lockdown state");
					systemLockdown = true;
					systemAvailable = false;
					isSimplex = false;
					deviceMode = ClusterDeviceMode.deviceNotAvailable;
				}
				else {
					//partial lockdown, object graph still available
					systemLockdown = isInSystemLockdown(graph);
					logger.warn("Device is in partial lockdown state, systemLockdown: {}", systemLockdown);
					systemAvailable = true;
					isSimplex = CommonFunctions.isSimplexConfiguration(graph);					
					deviceMode = isSimplex ? ClusterDeviceMode.simplex : ClusterDeviceMode.duplex;
				}
				break;
			}
			// A missing device or a stale graph keeps the loop going, and the wait message is
			// logged only on the first pass.
			if ((sd == null) || (sd.getStatus().isObjectGraphCurrent() == false)) {
				if (deviceStateLogged == false) {
					logger.info("Waiting for device to be available...");
					deviceStateLogged = true;
				}
			}
			else {
				if (deviceStateLogged) {
					//only log if logged previously
					logger.info("Device is now available");
				}
				ObjectBundle graph = sd.getGraph();
				systemAvailable = true;
				systemLockdown = false;
				isSimplex = CommonFunctions.isSimplexConfiguration(graph);
				deviceMode = isSimplex ? ClusterDeviceMode.simplex : ClusterDeviceMode.duplex;
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ignore) {
				// An interrupt, such as the one from shutdown cancelling the task, leaves the
				// device marked unavailable so the next state is Failed.
				systemAvailable = false;
				deviceMode = ClusterDeviceMode.deviceNotAvailable;
				break;
			}
		}
	}
	
	/**
	 * The attribute array holds attribute id and value pairs at even and odd positions, with ids
	 * compared as enum ordinals; the bound loc < length-1 skips an unpaired last element. For
	 * example, [x, 0, controllerLockedDown.ordinal(), 1] returns true at loc 2.
	 */
	private boolean isInSystemLockdown(ObjectBundle graph) {
		boolean lockdown = false;
		int[] values = graph.getSa().getSaData().getArrayAttributes();
		for (int loc = 0; loc < values.length-1; loc += 2) {
			if (((values[loc] == SAAttributeID.controllerLockedDown.ordinal()) || 
					(values[loc] == SAAttributeID.t10PiAnalysisLockdown.ordinal())) &&
					(values[loc+1] != 0)) {
				lockdown = true;
				break;
			}
		}
		
		return lockdown;
	}
	
	/**
	 * Rebuilds the controller state map from the current graph, and logs a controller the first
	 * time it is seen and whenever its state differs from before. Controllers in unknown slots are
	 * skipped, and entries for controllers missing from the graph keep their previous value.
	 */
	private void retrieveControllerStates() {
		StorageDevice sd = this.deviceManager.getDevice(DEVICE_ID);
		if (sd == null) {
			this.logger.warn("Storage device is not available: {}", DEVICE_ID);
			return;			
		}
		
		ObjectBundle graph = sd.getGraph();
		if (graph == null) {
			this.logger.warn("Object bundle not available for device: {}", DEVICE_ID);
			return;
		}
		
		for (Controller ctl : graph.getController()) {
			ControllerId controllerId = ControllerId.getBySlot(ctl.getPhysicalLocation().getSlot());
			if (controllerId == ControllerId.unknown) {
				continue;
			}
			
			ClusterControllerState state = new ClusterControllerState(ctl);
			ClusterControllerState prev = this.controllerStates.get(controllerId);
			if (prev == null) {
				logger.info("Controller {} set state: {}", controllerId.name(), state.toString());
			}
			else if (!state.equals(prev)) {
				logger.warn("Controller {} changed state: {}", controllerId.name(), state.toString());
			}
			this.controllerStates.put(controllerId, state);
		}		
		
		// Usability is recomputed from the map after every refresh; a controller with no entry yet
		// counts as unusable.
		thisControllerUsable = calculateControllerUsability(this.controllerStates.get(thisController));
		altControllerUsable = calculateControllerUsability(this.controllerStates.get(altController));
	}
	
	private void processDeviceMessage(ObjectMessage message) {
		try {
			Object payload = message.getObject();

			// Only object graph change events matter here; any other payload on the device topic
			// is ignored.
			if (payload instanceof ObjectGraphChangeEvent) {
				retrieveControllerStates();
				if (initializationComplete) {
					//only care about state changes after cluster mgr initialized
					calculateApplicationStates();
				}
			}
		} catch (Exception e) {
			logger.error("Exception caught processing device message", e);
		}
	}

	/**
	 * Stores the peer's heartbeat and its arrival time, then updates peerInUsableState from the
	 * peer's state label. A peer still in heartbeatSync leaves the flag and the application states
	 * untouched.
	 */
	private void processPeerMessage(ObjectMessage message) {
		try {
			lastPeerHeartbeat = (HeartbeatMessage)message.getObject();
			//record when last peer message received
			lastPeerHeartbeatTS = LocalDateTime.now();
			
			logger.debug("Rcvd heartbeat, state {}, initSync: {}", 
					lastPeerHeartbeat.getClusterMgrState().name(),
					lastPeerHeartbeat.isInitialSyncMsg());
			
			ClusterManagerState.Label altState = lastPeerHeartbeat.getClusterMgrState();
			
			if (altState != ClusterManagerState.Label.heartbeatSync) {
				boolean prevPeerInUsableState = peerInUsableState;				
				// The peer counts as usable only while it reports running or lockdown.
				peerInUsableState = ((altState == ClusterManagerState.Label.running) || 
						(altState == ClusterManagerState.Label.lockdown));
				
				if (prevPeerInUsableState && !peerInUsableState) {
					logger.info("Peer is in non-usable state");	
				}
				else if (prevPeerInUsableState == false && peerInUsableState == true) {
					logger.info("Peer has started/resumed normal heartbeat messages");
				}
				
				calculateApplicationStates();				
			}
		} catch (Exception e) {
			logger.error("Exception caught processing peer msg", e);
		}
		
		// The reply is forced but not marked as an initial sync message, so the peer answers it
		// without the two controllers replying to each other endlessly.
		if (lastPeerHeartbeat.isInitialSyncMsg()) {
			//peer is syncing, reply with our heartbeat
			publishHeartbeat(false, true);
		}
	}
	
	/**
	 * Runs on each strobe message. If a usable peer's last heartbeat arrived more than 175 s ago,
	 * for example 176 s, the peer is marked unusable and application states are recalculated.
	 */
	private void processStrobeMsg() {
		if (peerInUsableState && (lastPeerHeartbeatTS != null) &&
				(lastPeerHeartbeatTS.plusSeconds(MAX_LAG_HEARTBEAT_SECONDS).isBefore(LocalDateTime.now()))) {
			//no heartbeat msgs from peer in too long
			logger.warn("Peer not sending heartbeat messages");
			peerInUsableState = false;
			calculateApplicationStates();	
		}

		//heartbeat send is throttled
		publishHeartbeat(false, false);
	}
		
	/**
	 * Simplex systems never send heartbeats. Unforced sends are throttled by a strict comparison:
	 * with the last send at time t, an unforced call at t+2 s is skipped and one at t+3 s is sent.
	 * Forced sends always go out, and the first send is never throttled.
	 */
	private void publishHeartbeat(boolean initSync, boolean forceSend) {
		if (isSimplex) {
			return;
		}
		
		LocalDateTime now = LocalDateTime.now();
		boolean sendMessage = true;
		
		if (!forceSend && (lastHeartbeatSentTS != null)) {
			LocalDateTime hbSyncPoint = lastHeartbeatSentTS.plusSeconds(SECONDS_BETWEEN_HEARTBEAT);
			sendMessage = hbSyncPoint.isBefore(now);
		}
		
		if (sendMessage) {
			logger.debug("Send heartbeat, state {}, initSync: {}", 
					currentState.getLabel().name(), initSync);
			HeartbeatMessage hb = new HeartbeatMessage();
			hb.setApplicationStates(applicationState);
			hb.setClusterMgrState(currentState.getLabel());
			hb.setInitialSyncMsg(initSync);
			hb.setOriginController(thisController);
			hb.setStateCorrectionRequired(false);
			// Heartbeats go out through the peer-side broker client on the cluster topic, the same
			// topic this controller subscribes to for the peer's heartbeats.
			altMessageBrokerClient.sendMessage(CLUSTER_MESSAGE_TOPIC, hb);	
			
			lastHeartbeat = hb;
			lastHeartbeatSentTS = now;			
		}
	}
	
	/**
	 * Dispatches a queued message by its topic name; messages from any other topic are only
	 * logged.
	 */
	private void processIncomingMessage(Pair<ObjectMessage, String> message) {
		String topicName = message.getRight();
		logger.debug("Processing inbound msg topic {}", topicName);
		
		if ("strobe".equals(topicName)) {
			processStrobeMsg();
		}
		else if (CLUSTER_MESSAGE_TOPIC.equals(topicName)) {
			processPeerMessage(message.getLeft());
		}
		else if (DEVICE_MESSAGE_TOPIC.equals(topicName)) {
			processDeviceMessage(message.getLeft());
		}
		else {
			logger.warn("Unknown message received on topic {}", topicName);
		}
	}
	
	/**
	 * A controller is usable only when it has a recorded state that is active, not quiesced,
	 * optimal or in service mode, and not in T10 PI lockdown; any single failing check makes it
	 * unusable.
	 */
	private boolean calculateControllerUsability(ClusterControllerState controllerState) {
		if (controllerState == null) {
			//if state not yet set, return default
			return false;
		}
		
		boolean calculatedUsability = true;
		
		ControllerStatus status = controllerState.getControllerStatus(); 
		if (!controllerState.isActive() || controllerState.isQuiesced()) {
			calculatedUsability = false;
		}
		
		if (!((status == ControllerStatus.optimal) ||
				(status == ControllerStatus.serviceMode))) {
			calculatedUsability = false;
		}
		
		if (controllerState.isT10PiLockdown()) {
			calculatedUsability = false;
		}
		
		return calculatedUsability;
	}
	
	/**
	 * Does nothing when the state is unchanged. Otherwise it records the new state, copies the
	 * listener list under the lock, and notifies the copy on the executor, so slow listeners do
	 * not stall the state machine and listeners may register or remove themselves during a
	 * callback.
	 */
	private void setApplicationState(ApplicationType application, ApplicationState newState) {
		ApplicationState prevState = applicationState.get(application);
		if (prevState == newState) {
			return;
		}
		
		if (prevState != null) {
			logger.info("Changing application {} state: {} -> {}", application.name(), prevState.name(), newState.name());
		}
		applicationState.put(application, newState);
		
		ApplicationStateListener[] eventListeners = null;
		
		synchronized (appStateListeners) {
			List<ApplicationStateListener> listeners = 
					appStateListeners.get(application);

			if ((listeners != null) && !listeners.isEmpty()) {
				eventListeners = new ApplicationStateListener[listeners.size()];
				listeners.toArray(eventListeners);
			}			
		}
		
		if (eventListeners == null) {
			return;
		}
		
		final ApplicationStateListener[] listenersToNotify = eventListeners;
		final ApplicationStateEvent event = 
				new ApplicationStateEvent(this, application, newState);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (ApplicationStateListener listener : listenersToNotify) {
					listener.applicationStateChanged(event);
				}
			}
		});		
	}
	
	/**
	 * All three consumers share one session, and each delivers to this object's onMessage.
	 */
	private void createMessageListener(Session session, String topicName) throws JMSException {
		Topic topic = session.createTopic(topicName);
		MessageConsumer consumer = session.createConsumer(topic);
		consumer.setMessageListener(this);		
	}
	
	/**
	 * Startup handshake for duplex systems, with a 180 s deadline set at construction. Each pass
	 * sends a forced initial sync heartbeat, then waits up to 5 s for one queued message. It ends
	 * when the peer controller is unusable, when the deadline passes, or once any peer heartbeat
	 * has been processed.
	 */
	class HeartBeatSync extends ClusterManagerState {
		LocalDateTime stopTime;
		
		HeartBeatSync() {
			super(ClusterManagerState.Label.heartbeatSync);
			stopTime = LocalDateTime.now().plusSeconds(MAX_SYNC_WAIT_SECONDS);
		}
		
		@Override
		public void execute() {
			if (!altControllerUsable) {
				logger.info("Alternate not usable, setting next state to RUNNING");
				peerInUsableState = false;
				calculateApplicationStates();				
				initializationComplete = true;
				return;
			}
			
			if (stopTime.isBefore(LocalDateTime.now())) {
				//waited too long for peer heartbeat
				logger.warn("Did not receive initial peer heartbeat message");
				peerInUsableState = false;
				calculateApplicationStates();
				initializationComplete = true;
				return;
			}
			
			Pair<ObjectMessage, String> pair;
			
			//send our heartbeat off
			publishHeartbeat(true, true);
			
			try {
				pair = blockingQueue.poll(5, TimeUnit.SECONDS);
				if (pair == null) {
					//nothing on queue
					return;
				}
				
				processIncomingMessage(pair);
				// Any queued message is processed here, but only the arrival of a peer heartbeat
				// completes the handshake; device or strobe messages just lead to another pass.
				if (lastPeerHeartbeat != null) {
					//reply from peer processed, move to state changes based on status
					initializationComplete = true;
				}
			} catch (InterruptedException e) {
				logger.warn("Cluster manager state interrupted");
			} catch (Exception e) {
				logger.error("Exception caught blocking on queue", e);
			}
		}
		
		@Override
		public ClusterManagerState nextState() {
			ClusterManagerState nextState = this;

			// Until initialization completes, this state repeats; afterwards it moves to Failed,
			// Lockdown or Running according to this controller's usability and the system lockdown
			// flag.
			if (initializationComplete) {
				if (!thisControllerUsable) {
					nextState = new Failed();
				}
				else {
					if (systemLockdown) {
						nextState = new Lockdown();
					}
					else {
						nextState = new Running();
					}
				}

				// The strobe starts only after the handshake, so throttled heartbeats and
				// peer-silence checks begin in the running phase.
				strobeManager.start();
			}
			
			return nextState;
		}		
	}

	/**
	 * Normal operation: each pass blocks for one queued message and handles it, moving to Failed
	 * once this controller becomes unusable; no path leads from here to Lockdown.
	 */
	class Running extends ClusterManagerState {
		Running() {
			super(ClusterManagerState.Label.running);
		}
		
		@Override
		public void execute() {
			try {
				Pair<ObjectMessage, String>  pair = blockingQueue.take();
				processIncomingMessage(pair);
			} catch (InterruptedException e) {
				logger.warn("Cluster manager state interrupted");
			} catch (Exception e) {
				logger.error("Exception caught blocking on queue", e);
			}
		}
		
		@Override
		public ClusterManagerState nextState() {
			ClusterManagerState nextState = this;
			
			if (!thisControllerUsable) {
				nextState = new Failed();
			}
			
			return nextState;
		}
	}
	
	/**
	 * Locked-down operation handles messages just as Running does and leaves only for Failed; no
	 * path leads from here back to Running.
	 */
	class Lockdown extends ClusterManagerState {
		Lockdown() {
			super(ClusterManagerState.Label.lockdown);
		}
		
		@Override
		public void execute() {
			try {
				Pair<ObjectMessage, String> pair = blockingQueue.take();
				processIncomingMessage(pair);
			} catch (InterruptedException e) {
				logger.warn("Cluster manager state interrupted");
			} catch (Exception e) {
				logger.error("Exception caught blocking on queue", e);
			}			
		}
		
		@Override
		public ClusterManagerState nextState() {
			ClusterManagerState nextState = this;
			
			if (!thisControllerUsable) {
				nextState = new Failed();
			}
			
			return nextState;
		}
	}
	
	/**
	 * Each pass recalculates application states before blocking for the next message, and the
	 * machine leaves once the system is available and this controller is usable again.
	 */
	class Failed extends ClusterManagerState {
		Failed() {
			super(ClusterManagerState.Label.failed);
		}
		
		@Override
		public void execute() {
			calculateApplicationStates();
			
			try {
				Pair<ObjectMessage, String> pair = blockingQueue.take();
				processIncomingMessage(pair);
			} catch (InterruptedException e) {
				logger.warn("Cluster manager state interrupted");
			} catch (Exception e) {
				logger.error("Exception caught blocking on queue", e);
			}			
		}
		
		@Override
		public ClusterManagerState nextState() {
			ClusterManagerState nextState = this;
			if (systemAvailable && thisControllerUsable) {
				if (systemLockdown) {
					nextState = new Lockdown();	
				}
				else {
					nextState = new Running();	
				}
			}
			
			return nextState;
		}
	}
	
	/**
	 * Initial state: waits for the device and reads controller states. Simplex or unavailable
	 * systems finish initialization here, while duplex systems finish it in HeartBeatSync. The
	 * three topic subscriptions are made even when the device is unavailable, so messages are
	 * queued from this point on.
	 */
	class SODStarting extends ClusterManagerState {
		SODStarting() {
			super(ClusterManagerState.Label.sodStarting);
		}
		
		@Override
		public void execute() {
			waitForDevice();
			if (systemAvailable) {
				retrieveControllerStates();
			}
			
			if (!systemAvailable || isSimplex) {
				calculateApplicationStates();	
				initializationComplete = true;
			}
			
			try {
				Connection conn = thisMessageBrokerClient.getConnection();
				
				// subscribe to strobe, peer and device topics
				Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
				createMessageListener(session, "strobe");
				createMessageListener(session, CLUSTER_MESSAGE_TOPIC);
				createMessageListener(session, DEVICE_MESSAGE_TOPIC);				
			} catch (JMSException e) {
				logger.error("Error creating message listeners", e);
			}			
		}
		
		@Override
		public ClusterManagerState nextState() {
			ClusterManagerState nextState;

			// An unavailable device goes to Failed, simplex goes straight to Failed, Lockdown or
			// Running, and duplex goes through the heartbeat handshake first.
			if (!systemAvailable) {
				nextState = new Failed();
			}
			else if (isSimplex) {
				if (!thisControllerUsable) {
					nextState = new Failed();
				}
				else {
					if (systemLockdown) {
						nextState = new Lockdown();	
					}
					else {
						nextState = new Running();
					}					
				}
			}
			else {
				nextState = new HeartBeatSync();
			}
			
			return nextState;
		}
	}
	
	@SuppressFBWarnings(value="SIC_INNER_SHOULD_BE_STATIC", 
	justification = "12/17/15:Unclassified:devuser")
	class Shutdown extends ClusterManagerState {
		Shutdown() {
			super(ClusterManagerState.Label.shutdown);
		}
		
		@Override
		public void execute() {
		}
		
		@Override
		public ClusterManagerState nextState() {
			return this;
		}
	}	
}
