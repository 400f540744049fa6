/*
 * Keeps at most one replication job per controller and mirrors it to the peer controller over
 * message topics. startJob expands the requested types, builds a LocalJob and runs it on the
 * device's thread pool inside a JobTask, whose completion clears the current job. Every local job
 * update is sent to the peer as a RemoteJob snapshot. Snapshots received from the peer become the
 * current job while no local task runs, which blocks new local jobs until the peer reports it
 * finished or nothing arrives for the timeout. currentJob, currentTask and lastNotified are shared
 * by request threads, pool threads and message listeners and are changed only under lock.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.configreplication.JobState;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfig;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton interface for managing a system replication job
 *
 */
public class ReplicationEngine implements JobListener {

    /** Time to accept if peer job is copied through to this controller */
    private static final long ALTERNATE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(9 * 60);  // 9 min

    private static final String REPLICATION_CANCEL_TOPIC = "replication_cancel";
    private static final String REPLICATION_JOB_TOPIC = "replication_job";

    private final Logger log = LoggerFactory.getLogger(ReplicationEngine.class);

    /**
     * Created lazily by the synchronized getInstance, so the listeners are registered exactly
     * once.
     */
    private static ReplicationEngine instance;

    /**
     * Guards currentJob, currentTask and lastNotified.
     */
    private final Object lock = new Object();
    /**
     * Time the last peer snapshot was accepted; checkAlternateTimeout measures elapsed time from
     * here.
     */
    private long lastNotified;

    private Job currentJob;  // local or remote job currently in progress
    /**
     * Non-null only from startJob until the local job finishes; the code uses it to tell a local
     * job apart from a peer job held in currentJob.
     */
    private JobTask currentTask;

    public static synchronized ReplicationEngine getInstance() {
        if (instance == null) {
            instance = new ReplicationEngine();
        }
        return instance;
    }

    private ReplicationEngine() {
        setupReplicationListeners();
    }

    /**
     * Start a system configuration replication job on the target storage device.
     *
     * @param device Target storage device to conduct operation
     * @param id Unique UUID to identify the operation
     * @param types One or more system configuration types
     * @param config Specification for the configuration data being copied to the target device
     * @return true is the replication job started, false if there is an existing executing job
     * @throws SanModelException if data model problems occur generating replication logger context
     */
    public boolean startJob(
            @Nonnull final StorageDevice device,
            @Nonnull final String id,
            @Nullable List<SystemConfigType> types,
            @Nonnull final SystemConfig config) throws SanModelException {

        // The targeted device may be managed by the peer SAN, if that is the case
        // ignore duplicate job requests sent from both controllers
        LocalJob job;
        JobTask task;
        synchronized (lock) {
            // A stale peer job is cleared first, so it cannot block new jobs beyond the timeout.
            checkAlternateTimeout();
            // A running local or peer job rejects the request before anything is built.
            if (currentJob != null) {
                log.debug("Rejecting job {} due to job {} already in progress", id, currentJob.getId());
                return false;
            }

            // Null, empty, a null first element, or any list containing all selects every type
            // except all, e.g. [pools, all] becomes the full list of individual types.
            if (types == null || types.isEmpty() || types.get(0) == null || types.contains(SystemConfigType.all)) {
                types = new ArrayList<>();
                // Decompose 'all' into individual configs
                for (SystemConfigType type : SystemConfigType.values()) {
                    if (type != SystemConfigType.all) {
                        types.add(type);
                    }
                }
            }
            // The branch above guarantees a non-empty list for copyOf; the EnumSet drops
            // duplicates and fixes the subjob order to declaration order.
            EnumSet<SystemConfigType> typeSet = EnumSet.copyOf(types);

            // Start a new job
            job = new LocalJob(device, id, typeSet, config, this);
            task = new JobTask(job);
            // Both are set before the lock is released, so a concurrent startJob already sees a
            // job in progress.
            currentTask = task;
            currentJob = job;
            log.debug("Starting job {} on device {} with types {}", job, device.getId(), toString(types));
        }
        // The peer receives a snapshot before the task is even submitted, which happens outside
        // the lock.
        postJobToAlternate(job);
        // When the task finishes, JobTask.done clears currentTask and currentJob.
        device.getThreadPool().execute(task);
        return true;
    }

    /**
     * Order the current replication job to halt any executing activity and to cease
     * any further processing
     */
    public void cancelJob() {
        // Cancels locally and then tells the peer; the peer's listener only cancels locally, so
        // the request is not echoed back.
        cancelJobInternal();
        postCancelToAlternate();
    }

    private void cancelJobInternal() {
        // Cancel any job running on this controller
        synchronized (lock) {
            synchronized (lock) {
                // A local job is only asked to stop and stays current until JobTask.done; a peer
                // job is dropped at once but comes back with the peer's next running snapshot.
                if (currentTask != null) {
                    log.debug("Canceling job {}", currentTask.job);
                    currentTask.job.cancel();
                } else if (currentJob != null) {
                    log.debug("Cancelling remote job {}", currentJob.getId());
                    currentJob = null;
                }
            }
        }
    }

    /**
     * @return The currently executing replication job on this controller,
     *  or in some scenarios the duplicate job executing on the peer SAN.
     *  null if no replication job is executing.
     */
    @Nullable
    public Job getJob() {
        synchronized (lock) {
            // Stale peer jobs are cleared here too, so callers never see a job that has passed the
            // timeout.
            checkAlternateTimeout();
            return currentJob;
        }
    }

    /**
     * A job has updated state
     */
    @Override
    public void jobUpdated(LocalJob job) {
        // Called for the start, each subjob update and the end of a local job, each time sending a
        // fresh snapshot to the peer.
        postJobToAlternate(job);
    }

    /**
     * Setup listeners for replication requests from remote controller
     */
    private void setupReplicationListeners() {
        try {
            MessageBrokerClient client = MessageBrokerClient.getInstance();
            // Non-transacted session with automatic acknowledgement; if setup fails the exception
            // is only logged and the engine works without peer messages.
            Session msgBrokerSession = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);

            // Set-up replication job cancel listener
            Topic cancelTopic = msgBrokerSession.createTopic(REPLICATION_CANCEL_TOPIC);
            msgBrokerSession.createConsumer(cancelTopic).setMessageListener(message -> {
                log.debug("Processing replication cancel message from alternate controller");
                // A cancel from the peer is handled locally only and is not posted back.
                cancelJobInternal();
            });

        // Set-up replication job listener
            Topic jobTopic = msgBrokerSession.createTopic(REPLICATION_JOB_TOPIC);
            msgBrokerSession.createConsumer(jobTopic).setMessageListener(message -> {
                log.debug("Processing replication job from alternate controller");
                // Anything other than an ObjectMessage is logged and ignored.
                if (!(message instanceof ObjectMessage)) {
                    log.debug("Unexpected message type from topic {}: {}", REPLICATION_JOB_TOPIC, message.getClass().getSimpleName());
                    return;
                }
                processJobFromAlternate((ObjectMessage) message);
            });
        } catch (JMSException e) {
            log.warn("Caught exception setting up replication listeners", e);
        }
    }

    /**
     * Post a cancel message to alternate, to allow alternate to cancel replication
     * on behalf of controller handling original cancel request
     */
    private void postCancelToAlternate() {
        log.debug("Notifying alternate of replication cancel request");
        AltMessageBrokerClient altBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
        // The payload is empty; the topic alone carries the meaning.
        altBrokerClient.sendMessage(REPLICATION_CANCEL_TOPIC, "");
    }

    /**
     * Post the current job state to the alternate controller, so it can
     * report job status if unable to connect to this controller
     * and keep the alternate from starting its own duplicate job
     *
     * @param job The local job executing on this controller
     */
    private void postJobToAlternate(LocalJob job) {
        log.debug("Notifying alternate of job {} update", job.getId());
        AltMessageBrokerClient altBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
        // Values are copied now; the peer sees later changes only with the next update.
        RemoteJob remoteJob = new RemoteJob(job);
        altBrokerClient.sendMessage(REPLICATION_JOB_TOPIC, remoteJob);
    }

    /**
     * Process a update of job state from the alternate controller,
     * to allow this controller to report job status
     * when contact with the alternate is lost during job execution
     *
     * @param message Message from alternate controller containing job data
     */
    private void processJobFromAlternate(ObjectMessage message) {
        Object jobObject;
        try {
            jobObject = message.getObject();
        } catch (JMSException e) {
            log.warn("Unable to get job from alternate's message", e);
            return;
        }
        if (!(jobObject instanceof RemoteJob)) {
            log.warn("Unable to get job from alternate's message, not a RemoteJob: {}",
                    (jobObject == null ? null : jobObject.getClass().getSimpleName()));
            return;
        }
        RemoteJob job = (RemoteJob) jobObject;
        log.debug("RemoteJob {} posted from from alternate", job.getId());
        synchronized (lock) {
            // A local task always wins over peer snapshots.
            if (currentTask != null) {
                // Job is running on this SAN, ignore alternate
                log.warn("RemoteJob {} posted from alternate but local job {} already running",
                        job.getId(), currentTask.job.getId());
                return;
            }
            currentJob = job;
            // A finished peer snapshot clears the current job, which lets startJob accept new
            // requests again.
            if (currentJob.getState() != JobState.running) {
                log.debug("RemoteJob {} not running, removing active remote job", job.getId());
                currentJob = null;
            } else {
                currentJob = job;
            }
            // Refreshed for every accepted snapshot, finished or running.
            lastNotified = System.currentTimeMillis();
        }
    }

    /**
     * Clear any alternate job if alternate failed to completed it
     */
    private void checkAlternateTimeout() {
        synchronized (lock) {
            // Only peer jobs expire; e.g. with the last snapshot 10 minutes ago, 600000 ms exceeds
            // the 540000 ms limit and the job is cleared.
            if (currentTask == null && currentJob != null) {
                long elapsed = System.currentTimeMillis() - lastNotified;
                if (elapsed > ALTERNATE_TIMEOUT_MILLIS) {
                    log.warn("Timed out job {} from alternate controller, {} millis elapsed", currentJob.getId(), elapsed);
                    currentJob = null;
                }
            }
        }
    }

    private class JobTask extends FutureTask<Void> {

        private final LocalJob job;

        JobTask(LocalJob job) {
            // FutureTask runs job.run() and calls done() afterwards, whether run returned normally
            // or threw.
            super(job, null);
            this.job = job;
        }

        @Override
        protected void done() {
            // Clearing both frees the engine for the next startJob regardless of the job's final
            // state.
            synchronized (lock) {
                currentTask = null;
                currentJob = null;
            }
        }
    }

    private String toString(final Collection<?> collection) {
        return collection.stream().map(Object::toString).collect(Collectors.joining(","));
    }

}
