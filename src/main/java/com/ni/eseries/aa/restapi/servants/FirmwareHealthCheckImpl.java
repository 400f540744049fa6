/*
 * Runs the firmware-upgrade health checks for one storage system synchronously within the POST
 * request. The device is resolved from the path's system id when the resource is constructed. A
 * single-run task then executes the device's health-check method list, and the request thread
 * waits on the task's monitor for up to ten minutes. A finished task with a result answers 200
 * with that result, a finished task with no result raises unexpectedError, and an unfinished task
 * is interrupted and answered with 408.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.Task;
import com.ni.eseries.aa.devicemgt.taskworkers.HealthCheckMethods;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.concurrent.TimeUnit;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to handle requests sent to the storage-systems/{system-id}/health-check endpoint. Produces a
 * {@link com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult} from a series of checks that determine if a storage-system is in a healthy
 * enough state to run a firmware upgrade operation.
 */
@V2
@V3
@Path("storage-systems/{system-id}/health-check/")
@Api(tags = "Firmware", description = "Manually perform a series of health checks on a single Storage-systems.")
public class FirmwareHealthCheckImpl extends ArrayDataHandlers{
   private static final Logger LOG = LoggerFactory.getLogger(FirmwareHealthCheckImpl.class);
   /**
    * 600 seconds, that is ten minutes, bounds the whole wait for the task.
    */
   private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(600);
   private StorageDevice device;

   public FirmwareHealthCheckImpl(@ApiParam(name="system-id", value = "The id of the storage-system", required = true)
                                     @PathParam("system-id") String arrayIdOrWWN) {
      this.device = getDeviceOrThrowException(arrayIdOrWWN);
   }

   @POST
   @ApiOperation(value = "Initiate a health check operation on the storage-system",
      response = FirmwareUpgradeHealthCheckResult.class,
      notes = "The health checks are designed to test whether or not a storage-system's state is healthy enough to safely allow a firmware upgrade operation to proceed.",
      nickname = "start-FirmwareHealthCheck",
      extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
   @ApiResponses({
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline"),
      @ApiResponse(code = 408, message = "Request timed out")
   })
   public Response startHealthCheck() throws Exception {
      HealthCheckMethods methods = new HealthCheckMethods(device);
      Task task = new Task(methods);
      task.setRerunOnError(false);
      task.setRerunOnSuccess(false);
      // No reruns and no rerun delays, so the task runs its method list once.
      task.setRerunOnErrorDelay(0);
      task.setRerunOnSuccessDelay(0);
      LOG.debug("Running health check on device: {}", device.getId());
      // The start time is taken before the task starts, so the reported processing time includes
      // the launch.
      long startTime = System.currentTimeMillis();
      task.run(HealthCheckMethods.getMethodList(device));
      // Waiting on the task requires holding its monitor. The loop re-checks completion and
      // elapsed time after each wake-up, so an early or spurious wake-up does not end the wait.
      synchronized (task) {
         while (!task.isComplete() && (System.currentTimeMillis() - startTime < TIMEOUT_MILLIS)) {
            task.wait(TIMEOUT_MILLIS);
         }
      }
      // Processing time is set on the result whether or not the task finished.
      methods.getResult().setProcessingTimeMS(System.currentTimeMillis() - startTime);
      if (!task.isComplete()) {
         task.interrupt();
         return Response.status(408).build();
      } else {
         FirmwareUpgradeHealthCheckResult data = methods.getResult();
         if (data == null) {
            LOG.error("Caught an unexpected error: The result back from HealthCheckMethods was null.");
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
         }
         return Response.ok(data).build();
      }
   }
}
