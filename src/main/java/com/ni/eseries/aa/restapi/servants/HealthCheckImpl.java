/*
 * Runs one asynchronous health check at a time across a set of storage devices and reports its
 * progress and results over REST. Every field except the callback is static, so all instances
 * share the running and cancelled flags, the request counter, the read-write lock, the start time,
 * the HealthCheckManager and a cache of finished results. POST claims the running flag, and
 * beginChecks assigns a new request id and starts a manager with a callback. That callback clears
 * the flag and, on success, caches a snapshot under the request id. GET returns live data for the
 * current id, cached data for older ids, or the latest state when no id is given, and DELETE marks
 * the run cancelled and closes the manager.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.Callback;
import com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.HealthCheckRequest;
import com.ni.eseries.aa.restapi.beans.HealthCheckResponse;
import com.ni.eseries.aa.restapi.beans.InitialAsyncResponse;
import com.ni.eseries.aa.restapi.servants.firmware.HealthCheckManager;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V2
@V3
@Path("health-check")
@Api(tags = "Firmware", description = "Manually perform a series of health checks on a set of StorageSystems.")
public class HealthCheckImpl extends ArrayDataHandlers {

    private static final Logger LOG = LoggerFactory.getLogger(HealthCheckImpl.class);

    /**
     * Single-run guard. It is set only by the compareAndSet in startHealthCheck. It is cleared by
     * the callback, by a failed start, or when no device matches.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Reset to false at each start and set only by a cancel that arrives while a run is active.
     */
    private static final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Incremented once per accepted start, so it holds the id of the latest check; the first check
     * gets id 1.
     */
    private static final AtomicLong requestSequenceCounter = new AtomicLong(0L);
    /**
     * The write lock covers replacing and closing the manager, and the read lock covers the status
     * snapshots.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Set when a run is claimed, outside the lock.
     */
    private static Date createTimeForCurrentProcess;

    /**
     * An instance field, although the manager it is handed to is static and outlives the instance.
     */
    private Callback currentCallback;
    private static HealthCheckManager mgr;

    private final static int MAX_CACHED = 30;
    /**
     * Holds at most 30 finished results keyed by request id and drops each one 10 minutes after it
     * is written. An id that has aged out then yields not-found.
     */
    private static Cache<Long, HealthCheckResponse> cachedResults = CacheBuilder.newBuilder().maximumSize(MAX_CACHED).expireAfterWrite(10, TimeUnit.MINUTES).build();

    private static final Comparator<FirmwareUpgradeHealthCheckResult> checkResultComparator = new Comparator<FirmwareUpgradeHealthCheckResult>() {

        @Override
        public int compare(FirmwareUpgradeHealthCheckResult o1, FirmwareUpgradeHealthCheckResult o2) {
            // Sorts by processing time, longest first: for 500 ms and 200 ms, 200 - 500 = -300, so
            // the 500 ms result comes first.
            return (int) (o2.getProcessingTimeMS() - o1.getProcessingTimeMS());
        }
    };

    @GET
    @ApiOperation(value = "Get health check status", response = HealthCheckResponse.class,
            nickname = "get-HealthCheckStatus",
            notes = "This endpoint should be utilized to retrieve the results of the health check. " +
                    "There are multiple parts to the health check process. If a critical portion fails, " +
                    "the entire check will be set to failed. If an invalid password is detected or a controller " +
                    "cannot be contacted, the check will return without completing additional unnecessary steps.",
            extensions = @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            }))
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getHealthCheckStatus(@ApiParam(value = "Retrieve result of a previously submitted request.", required = false) @QueryParam("requestId") Long requestId) throws Exception {
        HealthCheckResponse data = null;
        lock.readLock().lock();
        try {
            if (requestId != null) {
                // Only the id of the run in progress gets live data, from getRunningResults.
                // getRunningData takes no lock of its own and relies on the read lock held here.
                if (running.get() && requestSequenceCounter.get() == requestId) {
                    data = getRunningData();
                } else {
                    data = cachedResults.getIfPresent(requestId);
                }
            } else {
                // With no id, the latest state is returned whether or not a run is active. getData
                // re-enters the read lock, which a ReentrantReadWriteLock allows.
                data = getData();
            }
        } finally {
            lock.readLock().unlock();
        }
        // Null here means the id is unknown, its cache entry has expired, or its run ended through
        // onError, which caches nothing.
        if (data == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return mkResponseAsStream(data).build();
    }

    @DELETE
    @ApiOperation(value = "Cancel a running health check",
            notes = "This operation may take some time to cancel, as pending operations must be completed first.",
            nickname = "cancel-HealthCheck",
            extensions = @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            }))
    @ApiResponses(@ApiResponse(code = 204, message = "Cancelled"))
    public Response cancelHealthCheck() throws Exception {
        // Taking the write lock makes status reads wait until close returns. When nothing is
        // running, nothing changes and the response is still 204. The running flag is not cleared
        // here.
        lock.writeLock().lock();
        try {
            if (running.get() && mgr != null) {
                cancelled.set(true);
                mgr.close();
            }
        } finally {
            lock.writeLock().unlock();
        }
        return Response.noContent().build();
    }

    @POST
    @ApiOperation(value = "Begin a health check", response = InitialAsyncResponse.class,
            notes = "The health checks are designed to test whether or not a StorageSystem is stable enough to safely allow a firmware upgrade operation to proceed. " +
                    "They can also be used in a generic fashion to probe a large number of StorageSystems for issues requiring attention.",
            nickname = "start-HealthCheck",
            extensions = @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            }))
    @ApiResponses(@ApiResponse(code = 202, message = "Request accepted"))
    public Response startHealthCheck(HealthCheckRequest req) throws Exception {
        // Validation happens before the run is claimed, so a rejected request never sets the
        // running flag.
        validateParameter(req);
        // Of several concurrent starts, only the one that flips false to true proceeds; the others
        // get exclusiveOperationInProgress.
        if (running.compareAndSet(false, true)) {
            try {
                createTimeForCurrentProcess = new Date();
                cancelled.set(false);
                beginChecks(req);
            } catch (Exception e) {
                // Releases the guard when setup fails so a later start can proceed, then rethrows.
                running.set(false);
                throw e;
            }
        } else {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.exclusiveOperationInProgress, null);
        }
        InitialAsyncResponse resp = new InitialAsyncResponse();
        // The id that beginChecks incremented, which the client passes back as requestId when
        // calling GET.
        resp.setRequestId(requestSequenceCounter.get());
        return Response.status(202).entity(resp).build();
    }

    /**
     * Builds a snapshot under the read lock. Collections.sort reorders the list that getResults
     * returns, and remaining is set only when a manager exists.
     */
    public HealthCheckResponse getData() {
        HealthCheckResponse ret = new HealthCheckResponse();
        lock.readLock().lock();
        try {
            if (mgr != null) {
                List<FirmwareUpgradeHealthCheckResult> results = mgr.getResults();
                Collections.sort(results, checkResultComparator);
                ret.setResults(results);
                ret.setRemaining(mgr.getRemaining());
            } else {
                ret.setResults(new ArrayList<FirmwareUpgradeHealthCheckResult>());
            }
            ret.setRequestId(requestSequenceCounter.get());
            ret.setHealthCheckRunning(running.get());
            ret.setCancelled(cancelled.get());
            ret.setStart(createTimeForCurrentProcess);
        } finally {
            lock.readLock().unlock();
        }

        return ret;
    }

    /**
     * Same snapshot as getData but with in-progress results and no locking; its caller must hold
     * the read lock.
     */
    public HealthCheckResponse getRunningData() {
        HealthCheckResponse ret = new HealthCheckResponse();
        if (mgr != null) {
            List<FirmwareUpgradeHealthCheckResult> results = mgr.getRunningResults();
            Collections.sort(results, checkResultComparator);
            ret.setResults(results);
            ret.setRemaining(mgr.getRemaining());
        } else {
            ret.setResults(new ArrayList<FirmwareUpgradeHealthCheckResult>());
        }
        ret.setRequestId(requestSequenceCounter.get());
        ret.setHealthCheckRunning(running.get());
        ret.setCancelled(cancelled.get());
        ret.setStart(createTimeForCurrentProcess);
        return ret;
    }

    public void beginChecks(HealthCheckRequest req) throws Exception {
        // The id is consumed before devices are chosen, so a request that matches no device still
        // advances the counter.
        requestSequenceCounter.incrementAndGet();
        DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();

		// A missing onlineOnly means every known device, not just the online ones.
		boolean onlineOnly = (req.onlineOnly != null ? req.onlineOnly : false);

        List<StorageDevice> allDevices;
        if (onlineOnly) {
            allDevices = new ArrayList<>(deviceManager.getOnlineDevices());
            LOG.debug("Found {} online devices.", allDevices.size());
        } else {
            allDevices = new ArrayList<>(deviceManager.getDevices());
            LOG.debug("Found {} devices.", allDevices.size());
        }

        List<StorageDevice> devices = new ArrayList<>();
        // Each requested string may match either a device id or a WWN. The set merges duplicates,
        // and unmatched strings are dropped silently. A null or empty list selects every device.
        if (req.storageDeviceIds != null && !req.storageDeviceIds.isEmpty()) {
            Set<String> storageDeviceIds = new HashSet<>(req.storageDeviceIds.size());
            for (String id : req.storageDeviceIds) {
                storageDeviceIds.add(id);
            }
            for (StorageDevice device : allDevices) {
                if (storageDeviceIds.contains(device.getId()) || storageDeviceIds.contains(device.getWWN())) {
                    devices.add(device);
                }
            }
        } else {
            devices = allDevices;
        }

        LOG.info("Running HealthCheck on {} devices.", devices.size());

        // With no devices, the guard is released at once and no new manager is started.
        if (!devices.isEmpty()) {
            lock.writeLock().lock();
            try {
                // onError clears the running flag without caching anything. onSuccess clears the
                // flag first, then caches a getData snapshot with running forced to false, under
                // the current request id.
                currentCallback = new Callback() {

                    @Override
                    public void onError(Exception e) {
                        LOG.warn("Received a failure on the HealthCheck operation!", e);
                        running.set(false);
                    }

                    @Override
                    public void onSuccess() {
                        LOG.info("The HealthCheck has successfully completed.");
                        running.set(false);

                        if (cachedResults != null) {
                            HealthCheckResponse result = getData();
                            result.setHealthCheckRunning(false);
                            cachedResults.put(result.getRequestId(), result);
                        }
                    }
                };

                // The manager is replaced and started under the write lock, so readers never see a
                // manager that has not yet started.
                mgr = new HealthCheckManager(devices, currentCallback);
                mgr.start();
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            running.set(false);
        }
    }
}
