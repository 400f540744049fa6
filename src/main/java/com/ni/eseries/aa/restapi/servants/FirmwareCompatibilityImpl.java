/*
 * Runs one firmware compatibility check at a time across storage systems and lets clients poll or
 * cancel it. A POST picks the devices whose object graph is current, records the rest as
 * inaccessible, and submits a FirmwareCheckHandler to the device manager's thread pool. That
 * handler starts one task per device, gathers each device's compatible set into the shared results
 * map, and clears the running flag when every task has ended. The running flag admits a single
 * check, and the read-write lock guards the fields shared between request threads and the worker.
 * Each check's status snapshot is cached by request id so GET can return it later.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ni.eseries.aa.devicemgt.FirmwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackage;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.Task;
import com.ni.eseries.aa.devicemgt.taskworkers.FirmwareCompatibilityMethods;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.FirmwareCompatibilityRequest;
import com.ni.eseries.aa.restapi.beans.FirmwareCompatibilityResponse;
import com.ni.eseries.aa.restapi.beans.FirmwareCompatibilitySet;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.inject.Singleton;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(value = "Firmware")
@V2
@V3
@Singleton
@Path("firmware/compatibility-check/")
public class FirmwareCompatibilityImpl extends ArrayDataHandlers {
   private static final Logger LOG = LoggerFactory.getLogger(FirmwareCompatibilityImpl.class);
   /**
    * The write lock is held while a check is set up or finished and while a task records a failing
    * device; status reads and cancel take the read lock.
    */
   private final ReadWriteLock lock = new ReentrantReadWriteLock();
   /**
    * Set when a check is admitted. Cleared when setup throws, when there are no devices to check,
    * or when the handler finishes. Its compare-and-set makes a second POST fail while a check
    * runs.
    */
   private final AtomicBoolean running = new AtomicBoolean();
   private final AtomicBoolean cancelled = new AtomicBoolean();
   /**
    * Incremented once per admitted check, so its current value is the id of the latest check; the
    * first check gets id 1.
    */
   private final AtomicLong requestIdCounter = new AtomicLong();
   /**
    * Holds at most 15 status snapshots keyed by request id, each dropped five minutes after it was
    * written; a later snapshot for the same id replaces the earlier one.
    */
   private final Cache<Long, FirmwareCompatibilityResponse> cachedResults = CacheBuilder.newBuilder()
      .expireAfterWrite(5, TimeUnit.MINUTES).maximumSize(15).build();


   /**
    * Null until a check with at least one device starts. Keyed by storage device id, so each
    * device contributes one set.
    */
   private ConcurrentMap<String, FirmwareCompatibilitySet> results;
   /**
    * Set only when a check actually starts a worker, so GET without an id finds nothing before the
    * first such check.
    */
   private Date lastRuntime;
   private List<String> inaccessibleDevices;
   private List<String> problemDevices;
   /**
    * Future of the submitted handler, which cancel uses to interrupt it.
    */
   private Optional<Future> currentRunningThread = Optional.empty();
   private Optional<Throwable> lastException = Optional.empty();

   @POST
   @ApiOperation(value = "Begin a firmware compatibility check operation",
      response = FirmwareCompatibilityResponse.class,
      notes = "This endpoint allows a user to request all firmware and nvsram files that are compatible with a StorageSystem, or list of StorageSystems.",
      nickname = "begin-CompatibilityCheck",
      extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy")))
   @ApiResponses(value = {
      @ApiResponse(code = 422, message = "A compatibility check is already running.", response = CallResponse.class)
   })
   public Response beginCompatibilityCheck(
      FirmwareCompatibilityRequest req) throws Exception {

      validateParameter(req);
      // Only the caller that flips running from false to true proceeds; a call made while a check
      // runs fails with exclusiveOperationInProgress.
      if (running.compareAndSet(false, true)) {
         lock.writeLock().lock();
         try {
            // Per-check state is reset under the write lock, so a concurrent status read never
            // sees a mix of the old and the new check.
            requestIdCounter.incrementAndGet();
            cancelled.set(false);
            lastException = Optional.empty();
            currentRunningThread = Optional.empty();
            DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();
            inaccessibleDevices = new ArrayList<>();
            problemDevices = new ArrayList<>();
            results = null;
            Collection<StorageDevice> devices;
            // Explicit ids must all resolve: one unknown id aborts the whole request with
            // objectNotFound, even when earlier ids were fine. Devices whose object graph is not
            // current are not checked and are reported as inaccessible.
            if (req.storageDeviceIds != null) {
               devices = new ArrayList<>();
               for (String id : req.storageDeviceIds) {
                  StorageDevice d = mgr.getDevice(id);
                  if (d == null) {
                     throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
                  }
                  if (d.getStatus().isObjectGraphCurrent()) {
                     devices.add(d);
                  } else {
                     inaccessibleDevices.add(id);
                  }
               }
            } else {
               // Without ids, every managed device is considered.
               Collection<StorageDevice> allSystems = mgr.getDevices();
               devices = new ArrayList<>(allSystems.size());
               for (StorageDevice device : allSystems) {
                  if (device.getStatus().isObjectGraphCurrent()) {
                     devices.add(device);
                  } else {
                     inaccessibleDevices.add(device.getId());
                  }
               }
            }
            beginCollection(req, devices);
         } catch (Exception e) {
            /* Cache the status of this request so it can still be looked up by its id. */
            FirmwareCompatibilityResponse status = getStatus();
            // The write lock is still held here. ReentrantReadWriteLock lets that holder also take
            // the read lock inside getStatus. Clearing running lets the next POST start after a
            // failed setup.
            cachedResults.put(status.getRequestId(), status);
            running.set(false);
            throw e;
         } finally {
            lock.writeLock().unlock();
         }
         /* Cache the status of this request so it can still be looked up by its id. */
         FirmwareCompatibilityResponse status = getStatus();
         cachedResults.put(status.getRequestId(), status);
         // When no device was accessible, beginCollection has already cleared the flag, so this
         // response reports checkRunning false.
         return mkResponseAsStream(status, Response.ok()).build();
      } else {
         throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.exclusiveOperationInProgress, null);
      }
   }


   @DELETE
   @ApiOperation(value = "Cancel a firmware compatibility check operation",
      nickname = "cancel-CompatibilityCheck",
      notes = "",
      extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy")))
   public Response cancelCompatibilityCheck() {
      lock.readLock().lock();
      try {
         // Cancel does nothing when no check runs. Only the first cancel of a check interrupts the
         // handler's future; the handler also reads the cancelled flag before starting each device
         // task.
         if (running.get()) {
            if (cancelled.compareAndSet(false, true)) {
               currentRunningThread.ifPresent(future -> future.cancel(true));
            }
         }
      } finally {
         lock.readLock().unlock();
      }
      // Answers 204 whether or not a check was running.
      return Response.noContent().build();
   }

   @GET
   @ApiOperation(value = "Request status of a firmware compatibility check operation",
      nickname = "get-CompatibilityCheckResults",
      response = FirmwareCompatibilityResponse.class,
      notes = "",
      extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy")))
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "A requested request result no longer exists.", response = CallResponse.class)
   })
   public FirmwareCompatibilityResponse getCompatibilityCheckResults(
      @ApiParam(value = "Retrieve result of a previously submitted request.", required = false)
      @QueryParam("requestId") Long requestId) throws Throwable {
      FirmwareCompatibilityResponse data = null;
      lock.readLock().lock();
      try {
         // With an id the answer comes only from the cache, so an id written more than five
         // minutes ago or pushed out by 15 newer entries yields objectNotFound. Without an id, the
         // live status of the latest check is built.
         if (requestId != null) {
            data = cachedResults.getIfPresent(requestId);
         } else {
            if (lastException.isPresent()) {
               throw lastException.get();
            } else if (lastRuntime != null) {
               data = getStatus();
            }
         }
      } finally {
         lock.readLock().unlock();
      }
      if (data == null) {
         SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
      }
      return data;
   }

   /**
    * Builds a new response on each call. Results are copied into a new list, so later puts by
    * running tasks do not change it, and a missing map or inaccessible list becomes an empty list.
    */
   private FirmwareCompatibilityResponse getStatus() {
      FirmwareCompatibilityResponse resp = new FirmwareCompatibilityResponse();
      lock.readLock().lock();
      try {
         resp.setCancelled(cancelled.get());
         resp.setLastStart(lastRuntime);
         resp.setRequestId(requestIdCounter.get());
         resp.setCheckRunning(running.get());
         resp.setFailedStorageDevices(problemDevices);
         if (results != null) {
            resp.setResults(new ArrayList<>(results.values()));
         } else {
            resp.setResults(Collections.emptyList());
         }
         if (inaccessibleDevices != null) {
            resp.setInaccessibleStorageDevices(inaccessibleDevices);
         } else {
            resp.setInaccessibleStorageDevices(Collections.emptyList());
         }
      } finally {
         lock.readLock().unlock();
      }
      return resp;
   }

   /**
    * Runs on a pool thread for one check. It starts a task per device, waits on a latch that is
    * counted down once per device, then records the final status.
    */
   public class FirmwareCheckHandler implements Runnable {
      private final Collection<StorageDevice> devices;
      private Throwable exception;
      private final Logger LOG = LoggerFactory.getLogger(FirmwareCheckHandler.class);
      /**
       * Passed to every device task. beginCollection sets it from the request, and it is true when
       * the request leaves it unset.
       */
      private boolean releaseBuildsOnly;

	public boolean isReleaseBuildsOnly() {
		return releaseBuildsOnly;
	}

	public void setReleaseBuildsOnly(boolean releaseBuildsOnly) {
		this.releaseBuildsOnly = releaseBuildsOnly;
	}
      
	public Throwable getException() {
		return exception;
	}
      

      public FirmwareCheckHandler(Collection<StorageDevice> devices) {
         this.devices = devices;
      }

      /**
       * Records a failure of the handler itself; failures of a single device go to the problem
       * devices list instead.
       */
      public void onError(Throwable t) {
         LOG.info("Unexpected error in a firmware compatibility checker task.", t);
         exception = t;
      }

      /**
       * Called from run's finally, so it runs even after an error. Clearing running and caching
       * the final snapshot under the current counter value lets the next POST start.
       */
      public void onFinish() {
        lock.writeLock().lock();
        try {
           running.set(false);
           if (cachedResults != null) {
              FirmwareCompatibilityResponse resp = getStatus();
              cachedResults.put(requestIdCounter.get(), resp);
           }
        } finally {
          lock.writeLock().unlock();
        }
      }
	@Override
      public void run() {
         List<Task> tasks = new ArrayList<>(devices.size());
         // Captured once, so tasks of this check only ever write into this check's collections.
         final ConcurrentMap<String, FirmwareCompatibilitySet> runResults = results;
         final List<String> runProblemDevices = problemDevices;
         // One count per device. Finished or failed tasks count down in their callbacks, and
         // devices skipped after a cancel count down in the loop, so await returns once every
         // device is accounted for. With three devices and a cancel after the first task starts,
         // the loop counts down two and await waits only for the first task.
         CountDownLatch latch = new CountDownLatch(devices.size());
         try {
            FirmwareManagementService firmwareManagementService = FirmwareManagementService.getInstance();
            // Without a firmware management service no task starts, and the handler goes straight
            // to onFinish.
            if (firmwareManagementService != null) {
               List<FirmwarePackage> packages = firmwareManagementService.getFirmwareFiles();
               String[] methodsToCall = FirmwareCompatibilityMethods.getDefaultMethods();
               for (StorageDevice device : devices) {
                  if (cancelled.get()) {
                     latch.countDown();
                  } else {
                     final FirmwareCompatibilityMethods taskController = new FirmwareCompatibilityMethods(device,
                        firmwareManagementService, packages);
                     taskController.setReleaseBuildsOnly(releaseBuildsOnly);
                     Task task = new Task(taskController) {
                        @Override
                        public void onComplete() {
                           try {
                              // A null result adds nothing to the map. The latch is counted down
                              // in finally, so a failure here cannot leave the handler waiting.
                              FirmwareCompatibilitySet x = taskController.getResult();
                              if (x != null) {
                                 runResults.put(x.getStorageDeviceId(), x);
                              }
                              super.onComplete();
                           } finally {
                              latch.countDown();
                           }
                        }

                        @Override
                        public void onError(Throwable t) {
                           lock.writeLock().lock();
                           try {
                              // The device goes into this check's problem list under the write
                              // lock, because that plain list is also read by getStatus.
                              runProblemDevices.add(device.getId());
                              FirmwareCheckHandler.this.LOG.warn("Exception caught while checking firmware compatibility on device " + device.getId(), t);
                           } finally {
                              /* Release the waiting handler before unlocking */
                              latch.countDown();
                              lock.writeLock().unlock();
                           }
                        }
                     };
                     tasks.add(task);
                     // Each task runs its method list once.
                     task.setRerunOnSuccess(false);
                     task.setRerunOnError(false);
                     task.run(methodsToCall);
                  }
               }
               // A cancel that arrived during the loop interrupts the tasks already started.
               if (cancelled.get()) {
                  for (Task task : tasks) {
                     task.interrupt();
                  }
               }
               try {
                  latch.await();
               } catch (InterruptedException e) {
                  // A cancel during the wait interrupts the started tasks, then waits for them to end.
                  for (Task task : tasks) {
                     task.interrupt();
                  }
                  latch.await();
               }
            }
         } catch (Exception e) {
            onError(e);
         } finally {
            onFinish();
         }
      }
   }

   /**
    * Callers already hold the write lock, so taking it again here relies on reentrancy. An empty
    * device list clears running and starts nothing. Otherwise a fresh results map and start time
    * are set before the handler is submitted, so the worker sees them.
    */
   private void beginCollection(FirmwareCompatibilityRequest req, @Nonnull Collection<StorageDevice> devices) throws SanModelException {
      lock.writeLock().lock();
      try {
         if (devices.isEmpty()) {
            running.set(false);
         } else {
            results = new ConcurrentHashMap<>(devices.size());
            lastRuntime = new Date();
            FirmwareCheckHandler callback = new FirmwareCheckHandler(devices);
            // A missing releasedBuildsOnly in the request defaults to true.
            callback.setReleaseBuildsOnly(req.releasedBuildsOnly != null ? req.releasedBuildsOnly : true);
            currentRunningThread = Optional.of(DeviceManagerFactory.getInstance().getDeviceManager().getThreadPool().submit(callback));
         }
      } finally {
         lock.writeLock().unlock();
      }
   }

}
