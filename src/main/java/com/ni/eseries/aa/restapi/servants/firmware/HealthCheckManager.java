/*
 * Runs a set of health-check methods on each storage device, one task per device, and gathers one
 * result per device. start() builds a HealthCheckMethods and a task for every device, records its
 * start time and sets counter to the number of tasks in flight. Each task's onComplete either
 * queues its device in rerunAgainDevices or stores its finished result under resultsLock, then
 * counts down. The task that brings counter to zero either starts a rerun round for the queued
 * devices through rerunFailed or closes the tasks and calls callback.onSuccess. getRunningResults
 * reads the live per-device results from methodsMap, so progress can be polled before the end.
 */
package com.ni.eseries.aa.restapi.servants.firmware;

import com.google.common.collect.Lists;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.Callback;
import com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult;
import com.ni.eseries.aa.devicemgt.task.Task;
import com.ni.eseries.aa.devicemgt.taskworkers.HealthCheckMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage the state of the performing a health check operation on one or more storage devices.
 *
 */
public class HealthCheckManager {

    private static final Logger LOG = LoggerFactory.getLogger(HealthCheckManager.class);

    //Results of ran validations
    private final ReadWriteLock resultsLock = new ReentrantReadWriteLock();
    /**
     * Plain HashMap keyed by device id, so every read and write goes through resultsLock; entries
     * are put here only after a task has marked the result finished.
     */
    private final Map<String, FirmwareUpgradeHealthCheckResult> results;

    // map of devices and their task
    private final ConcurrentMap<String, Task> taskList;
    // map of devices and their start time
    private final ConcurrentMap<String, Long> startTimes;

    // devices to be run 
    private final List<StorageDevice> devices;

    // method to call on completion
    private final Callback callback;

    // number of scans running
    private final AtomicInteger counter;

    /**
     * Latest HealthCheckMethods per device id; start and rerunFailed replace the entry, so
     * getRunningResults reports the current round's live result.
     */
    private final Map<String, HealthCheckMethods> methodsMap = new HashMap <>();

    private final static int RERUN_TRIES = 2;
    /**
     * Counts the rerun rounds left. onComplete queues a device only while this is above zero, and
     * the round-end check decrements it. With RERUN_TRIES = 2, the initial run queues failures and
     * ends with the count going from 2 to 1. The first rerun queues again and ends going from 1 to
     * 0. In the second rerun nothing is queued, so every result is recorded.
     */
    private final AtomicInteger rerunCount = new AtomicInteger(RERUN_TRIES);
    /**
     * Devices queued for the next rerun round, shared by every task of the current round.
     */
    private final List<StorageDevice> rerunAgainDevices = Collections.synchronizedList(Lists.<StorageDevice>newArrayList());

    public HealthCheckManager(List<StorageDevice> devices, Callback callback) {
        this.devices = devices;
        this.callback = callback;
        // counter starts at the device count, and each task's onComplete decrements it; reaching
        // zero ends the round. With an empty device list no task is created, isFinished is true at
        // once and callback.onSuccess is not called.
        counter = new AtomicInteger(devices.size());
        results = new HashMap<>(devices.size());
        taskList = new ConcurrentHashMap<>(devices.size());
        startTimes = new ConcurrentHashMap<>(devices.size());
    }

    /**
     * begin health check operation
     */
    public void start() {
        LOG.info("Beginning HealthCheck operation on {} devices.", devices.size());
        // Clearing methodsMap and results first means a repeated start reports no entries left
        // over from an earlier run.
        methodsMap.clear();
        resultsLock.writeLock().lock();
        try {
            results.clear();
        } finally {
            resultsLock.writeLock().unlock();
        }
        // create a task per device running each health check
        for (StorageDevice d : devices) {
            String id = d.getId();
            HealthCheckMethods methods = new HealthCheckMethods(d);
            methodsMap.put(id, methods);

            // create a task for this device
            HealthCheckTask task = new HealthCheckTask(methods, id, d) {
                @Override
                protected void setRerunResult(FirmwareUpgradeHealthCheckResult result) {
                    // initial run before rerun
                }
            };
            taskList.put(id, task);
            // The start time is stored before run so onComplete and getRunningResults can compute
            // elapsed processing time from it.
            startTimes.put(id, System.currentTimeMillis());
            // Task-level rerun settings are switched off; repeats of a device here come from the
            // manager's rerun rounds in onComplete.
            task.setRerunOnError(false);
            task.setRerunOnSuccess(false);
            task.setRerunOnErrorDelay(0L);
            task.run(HealthCheckMethods.getMethodList(d));
        }
    }

     /**
      * Starts the next round for the given devices and is called from the task that ends a round.
      * It resets counter to the list size, gives each device a fresh HealthCheckMethods and
      * restarts its clock, so elapsed time counts from the rerun. Results recorded by these tasks
      * are flagged with setRerun(true).
      */
     public void rerunFailed(List<StorageDevice> rerunDevices) {
        counter.set(rerunDevices.size());
        for (StorageDevice d : rerunDevices) {
            String id = d.getId();
            HealthCheckMethods methods = new HealthCheckMethods(d);
            methodsMap.put(id, methods);

            // create a task for this device
            HealthCheckTask task = new HealthCheckTask(methods, id, d) {
                @Override
                protected void setRerunResult(FirmwareUpgradeHealthCheckResult result) {
                    result.setRerun(true);
                }
            };
            taskList.put(id, task);
            startTimes.put(id, System.currentTimeMillis());
            task.setRerunOnError(false);
            task.setRerunOnSuccess(false);
            task.setRerunOnErrorDelay(0L);
            task.run(HealthCheckMethods.getMethodList(d));
        }
    }

    /**
     * Decides whether a finished device goes back into the rerun queue. Only results from the
     * discreteTests method list can qualify; for any other list type it returns false.
     */
    private boolean evaluateForRerun(HealthCheckMethods methods) {
        boolean rerun = false;
        if (methods.getMethodListType() == HealthCheckMethods.MethodListType.discreteTests) {
            // only a failed configuration database check or SPM database verification triggers a rerun
            FirmwareUpgradeHealthCheckResult result = methods.getResult();
            rerun = !result.getConfigurationDatabaseCheck().isSuccessful() 
                    || !result.getSpmDatabaseVerification().isSuccessful();
        }
        return rerun;
    }

    /**
     * Interrupts each task held in taskList that is not yet complete; the map keeps the latest
     * task per device id from whichever round created it.
     */
    public void close() {
        // interrupt the running tasks
        for (Task t : taskList.values()) {
            if (!t.isComplete()) {
                t.interrupt();
            }
        }
    }

    public int getRemaining() {
        return counter.get();
    }

    /**
     * Return true if no scans are left running.
     */
    public boolean isFinished() {
        // Uses <= 0 rather than == 0, so a counter pushed below zero still reads as finished.
        return counter.get() <= 0;
    }

    public List<FirmwareUpgradeHealthCheckResult> getResults() {
        List<FirmwareUpgradeHealthCheckResult> ret;
        resultsLock.readLock().lock();
        try {
            // Copies the values under the read lock, so callers get a snapshot they can iterate
            // while tasks keep writing.
            ret = new ArrayList<>(results.values());
        } finally {
            resultsLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Return the status of a running health check operation. This method supports pulling the partial status for each
     * device before the overall operation is complete.
     *
     */
    public List<FirmwareUpgradeHealthCheckResult> getRunningResults() {
        // Once counter is at zero, only recorded results are returned; before that, live results
        // are built below.
        if (isFinished()) {
            return getResults();
        }
        List<FirmwareUpgradeHealthCheckResult> runningResults = new ArrayList<>();
        for (StorageDevice d : devices) {
            String id = d.getId();
            // Devices without a HealthCheckMethods entry, as before start has run, are left out of
            // the list.
            HealthCheckMethods methods = methodsMap.get(id);
            if (methods != null) {
                FirmwareUpgradeHealthCheckResult result = methods.getResult();
                // An unfinished result gets its elapsed time refreshed on each poll; a device with
                // no stored start time shows 0 ms.
                if (!result.isFinished()) {
                    long start = (startTimes.get(id) == null) ? System.currentTimeMillis() : startTimes.get(id);
                    result.setProcessingTimeMS(System.currentTimeMillis() - start);
                }
                runningResults.add(result);
            }
        }
        return runningResults;
    }

    /**
     * Task for one device whose completion drives the manager's bookkeeping; subclasses supply
     * only setRerunResult, which marks a result just before it is stored.
     */
    private abstract class HealthCheckTask extends Task {
        private final HealthCheckMethods methods;
        private final String id;
        private final StorageDevice d;
        private final Object lock = new Object();

        public HealthCheckTask(HealthCheckMethods controller, String id, StorageDevice d) {
            super(controller);
            this.methods = controller;
            this.id = id;
            this.d = d;
        }
        /**
         * Set only by the task whose decrement brings counter to zero; once set, later onComplete
         * calls on that task neither record nor count down.
         */
        private final AtomicBoolean finished = new AtomicBoolean(false);

        @Override
        public void onComplete() {
            try {
                super.onComplete();
                Throwable error = getError();
                // Any error but an interrupt is logged. The result is then queued for a rerun or
                // recorded, whether the task ended, was interrupted or failed.
                if ((error != null) && !(error instanceof InterruptedException) && !isInterrupted()) {
                    LOG.warn("Health Checker rerun for device: {}.", id, error);
                }
                FirmwareUpgradeHealthCheckResult result = methods.getResult();
                if (result != null) {
                    synchronized (lock) {
                        if (!finished.get()) {
                            // queue the device for a rerun if needed, otherwise record its result
                            if (!isInterrupted() && rerunCount.get() > 0 && evaluateForRerun(methods)) {
                                rerunAgainDevices.add(methods.getDevice());
                            } else {
                                setRerunResult(result);
                                // start and rerunFailed store this id's start time before running
                                // the task, so the entry is present here.
                                long start = startTimes.get(id);
                                result.setProcessingTimeMS(System.currentTimeMillis() - start);
                                result.setFinished(true);
                                resultsLock.writeLock().lock();
                                try {
                                    results.put(id, result);
                                } finally {
                                    resultsLock.writeLock().unlock();
                                }
                            }
                        }
                    }
                }
            } finally {
                // The countdown sits in finally, so a task that throws while recording still
                // counts toward the end of the round.
                synchronized (lock) {
                    if (!finished.get()) {
                        if (counter.decrementAndGet() <= 0) {
                            if (finished.compareAndSet(false, true)) {
                                // getAndDecrement tests the value before decrementing, so a count
                                // of 1 still allows one more round and leaves 0 behind.
                                if (!rerunAgainDevices.isEmpty() && rerunCount.getAndDecrement() > 0) {
                                    close();
                                    // The queue is copied and cleared before the new round starts,
                                    // so the rerun tasks can queue devices for the round after.
                                    List<StorageDevice> again = new ArrayList<>(rerunAgainDevices);
                                    rerunAgainDevices.clear();
                                    counter.set(again.size());
                                    rerunFailed(again);    
                                } else {
                                    // Reached when no device was queued or no rounds remain: the
                                    // remaining tasks are interrupted and the caller is notified.
                                    close();
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // An interrupted task skips the normal error path and goes straight to onComplete, so
            // it still records its result and counts down.
            if (this.isInterrupted()) {
                onComplete();
            } else {
                super.onError(t);
            }
        }

        protected abstract void setRerunResult (FirmwareUpgradeHealthCheckResult result);

    }

}
