/*
 * Exposes REST endpoints that start a controller firmware or NVSRAM upload, report its progress,
 * activate staged firmware, and read or clear staged firmware details for one storage system.
 * Upload and activation share one state object per device, kept in a static map because each
 * resource instance serves a single system-id. Both start by claiming that state's running flag,
 * which makes them exclusive per device. They replace the task fields under the write lock, while
 * the status endpoint reads those fields under the read lock. The flag is released by the task's
 * completion or error callback, or at once if setup throws.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.ni.eseries.aa.devicemgt.FirmwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.ControllerFirmwarePackage;
import com.ni.eseries.aa.devicemgt.internal.NvsramPackage;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.ForwardingException;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.Task;
import com.ni.eseries.aa.devicemgt.taskworkers.ControllerResetMethods;
import com.ni.eseries.aa.devicemgt.taskworkers.FirmwareDownloadMethods;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.CfwActivationRequest;
import com.ni.eseries.aa.restapi.beans.CfwUpgradeRequest;
import com.ni.eseries.aa.restapi.beans.CfwUpgradeResponse;
import com.ni.eseries.aa.restapi.beans.HealthCheckFailureResponse;
import com.ni.eseries.aa.restapi.beans.InitialAsyncResponse;
import com.ni.eseries.aa.restapi.beans.StagedFirmwareResponse;

import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.StagedFirmware;
import devmgr.api.symbol.StorageArray;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V2
@V3
@Api(value = "Firmware")
@Path("storage-systems/{system-id}/cfw-upgrade/")
public class ControllerFirmwareUpgradeImpl extends ArrayDataHandlers {
	private static final Logger LOG = LoggerFactory.getLogger(ControllerFirmwareUpgradeImpl.class);
	/**
	 * Static and shared by every device, so upload ids are unique across the process; the first
	 * upload ever started gets id 1.
	 */
	private static AtomicLong uniqueUploadSequenceCounter = new AtomicLong(0);
	/**
	 * Keyed by device id; nothing here removes entries, so a device's state outlives each request
	 * and each upload.
	 */
	private static final ConcurrentMap<String, ControllerFirmwareUploadState> stateMap = new ConcurrentHashMap<>();
	private final String arrayIdOrWwn;

	public ControllerFirmwareUpgradeImpl(
			@ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
			@PathParam("system-id") String arrayIdOrWwn) {
		this.arrayIdOrWwn = arrayIdOrWwn;
	}

	/**
	 * Mutable fields are written under the write lock and read under the read lock; the running
	 * and exceptionLogged flags are atomics read outside the lock.
	 */
	private static class ControllerFirmwareUploadState {
		private volatile Date startTime;
		private ControllerResetMethods resetMethods;
		/**
		 * Called only by the upload path while it holds the write lock: it stamps a new start
		 * time, drops the previous task objects and takes the next upload id.
		 */
		public void reset() {
			this.startTime = new Date();
			this.downloadMethods = null;
			this.callback = null;
			this.resetMethods = null;
			setUploadId();
		}

		private ControllerResetMethods getResetMethods() {
			return resetMethods;
		}

		private void setResetMethods(ControllerResetMethods resetMethods) {
			this.resetMethods = resetMethods;
		}

		private long uploadId;
		public final ReadWriteLock lock = new ReentrantReadWriteLock();
		public final AtomicBoolean exceptionLogged = new AtomicBoolean();
		public final AtomicBoolean running = new AtomicBoolean(false);
		private Date getStartTime() {
			return startTime;
		}

		private void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		private FirmwareDownloadMethods downloadMethods;

		private FirmwareDownloadMethods getDownloadMethods() {
			return downloadMethods;
		}

		private void setDownloadMethods(FirmwareDownloadMethods downloadMethods) {
			this.downloadMethods = downloadMethods;
		}


		private void setCallback(Task callback) {
			this.callback = callback;
		}

		private Task callback;
		private Task getCallback() {
			return callback;
		}

		private long getUploadId() {
			return uploadId;
		}

		private void setUploadId() {
			this.uploadId = uniqueUploadSequenceCounter.incrementAndGet();
		}

		/**
		 * Reports 0 until an upload has been set up; an activation keeps the earlier upload's
		 * download methods, so their percentage is still shown.
		 */
		public int getUploadCompletionPercentage() {
			return downloadMethods != null ? downloadMethods.getProgressPercentage() : 0;
		}
	}

	/**
	 * putIfAbsent settles a race: if two callers both see no entry, only one new state is stored,
	 * and the loser takes the stored one, so every caller for a device shares one object.
	 */
	public ControllerFirmwareUploadState createOrGetUpgradeState(StorageDevice device) {
		String key = device.getId();
		ControllerFirmwareUploadState state = stateMap.get(key);
		if (state == null) {
			ControllerFirmwareUploadState value = new ControllerFirmwareUploadState();
			state = stateMap.putIfAbsent(key, value);
			if (state == null) {
				state = value;
			}
		}
		return state;
	}

	@POST
	@ApiOperation(value = "Initiate a Controller Firmware upgrade operation",
			response = InitialAsyncResponse.class,
			notes = "Start a controller firmware or nvsram upgrade operation.",
			nickname = "start-ControllerFirmwareUpgrade", code = 202,
			extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
	)
	@ApiResponses(value = {
			@ApiResponse(code = 202, message = "Request accepted", response = InitialAsyncResponse.class),
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 422, message = "Invalid firmware file"),
			@ApiResponse(code = 422, message = "Upgrade already running"),
			@ApiResponse(code = 422, message = "Health check failure", response = HealthCheckFailureResponse.class)
	})
	public Response upgradeControllerFirmware(CfwUpgradeRequest req) throws Throwable {
		// Lookup and validation run before the running flag is claimed, so their failures leave
		// any current operation untouched.
		StorageDevice device = getDeviceOrThrowException(arrayIdOrWwn);
		validateParameter(req);
		ControllerFirmwareUploadState state = createOrGetUpgradeState(device);
		AtomicBoolean running = state.running;
		// Only the caller that flips false to true proceeds; a concurrent upload or activation on
		// the same device gets exclusiveOperationInProgress instead.
		if (running.compareAndSet(false, true)) {
			state.lock.writeLock().lock();
			try {
				// Reset happens before the checks below, so a request rejected by them still takes
				// a new upload id and clears the previous task from status.
				state.reset();
				FirmwareManagementService firmwareManagementService = FirmwareManagementService.getInstance();

				// At least one file is required; if both are missing, both field names are
				// reported.
				if (req.nvsramFile == null && req.cfwFile == null) {
					throw new InvalidParameterException(Lists.newArrayList("nvsramFile", "cfwFile"));
				}
				// Staging needs a controller firmware file, so an NVSRAM-only request with
				// stageFirmware set is rejected.
				if (req.cfwFile == null && req.stageFirmware) {
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.stagedUpgradeUnsupported, null);
				}
				device.getArrayService().validatePassword();
				if (req.nvsramFile != null)
					checkFileNameForIllegalCharacters(req.nvsramFile, "nvsramFile");
				if (req.cfwFile != null)
					checkFileNameForIllegalCharacters(req.cfwFile, "cfwFile");
				NvsramPackage nvsramPackage = req.nvsramFile != null
						? firmwareManagementService.getNvsramFile(req.nvsramFile)
						: null;
				ControllerFirmwarePackage cfwPackage = req.cfwFile != null
						? firmwareManagementService.getCfwFile(req.cfwFile)
						: null;

				FirmwareDownloadMethods downloadMethods = new FirmwareDownloadMethods(device, firmwareManagementService,
						cfwPackage,
						nvsramPackage,
						req.stageFirmware,
						req.allowDowngrade,
						req.ignoreHealthCheck,
						req.skipMelCheck);
				// Unwraps InvocationTargetException so the stored error is the real cause, which
				// the status endpoint matches against SanModelException. Either end state clears
				// the running flag for the next operation.
				Task callback = new Task(downloadMethods) {
					@Override
					public void onError(Throwable t) {
						if (t instanceof InvocationTargetException) {
							t = ((InvocationTargetException) t).getTargetException();
						}
						super.onError(t);
						running.set(false);
					}

					@Override
					public void onComplete() {
						super.onComplete();
						running.set(false);
					}
				};
				// With both rerun flags off, the default methods run in a single pass.
				callback.setRerunOnError(false);
				callback.setRerunOnSuccess(false);
				callback.run(FirmwareDownloadMethods.getDefaultMethods());
				// These are stored only after run returns; if run throws, status keeps the nulls
				// set by reset.
				state.setDownloadMethods(downloadMethods);
				state.setCallback(callback);
			} catch (Exception e) {
				// Releases the claim on any setup failure so the device is not left blocked, then
				// rethrows to the caller.
				running.set(false);
				throw e;
			} finally {
				state.lock.writeLock().unlock();
			}
		} else {
			SanModelException.mkAndThrowDevlibException(ExceptionTypes.exclusiveOperationInProgress, null);
		}

		InitialAsyncResponse resp = new InitialAsyncResponse();
		// The id returned is the one reset assigned, so a client can match it against the
		// requestId in later status replies.
		resp.setRequestId(state.getUploadId());
		return mkResponseAsStream(resp, Response.status(Response.Status.ACCEPTED)).build();
	}

	@GET
	@ApiOperation(value = "Retrieve status of a Controller Firmware upgrade operation",
			response = CfwUpgradeResponse.class,
			notes = "Retrieve the status of a running controller firmware or nvsram upgrade operation.",
			nickname = "get-ControllerFirmwareUpgradeStatus",
			extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
	)
	@ApiResponses(value = {
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 422, message = "Health check failure", response = HealthCheckFailureResponse.class)
	})
	public Response getControllerFirmwareUpgradeStatus() throws Throwable {
		StorageDevice device = getDeviceOrThrowException(arrayIdOrWwn, true);
		HealthCheckFailureResponse exceptionResponse = null;
		CfwUpgradeResponse resp = new CfwUpgradeResponse();
		// A device that never had an upload still gets a state: running false, no times, 0 percent
		// and request id 0, since no id has been taken yet.
		ControllerFirmwareUploadState state = createOrGetUpgradeState(device);
		state.lock.readLock().lock();
		try {
			Task callback = state.getCallback();
			if (callback != null && callback.getError() != null) {
				// exceptionLogged is not cleared by reset, so only the first failure seen for a
				// device is logged.
				if (state.exceptionLogged.compareAndSet(false, true)) {
					LOG.warn("Firmware upgrade failed on device {}!", device.getId(), callback.getError());
				}

				// Rethrowing dispatches on the stored error's type. A SanModelException becomes a
				// 422 body carrying its codes. A ForwardingException passes through unchanged, and
				// any other exception is wrapped as firmwareDownloadInternalError.
				try {
					throw callback.getError();
				} catch (SanModelException e) {
					exceptionResponse = new HealthCheckFailureResponse();
					exceptionResponse.setRequestId(state.getUploadId());
					exceptionResponse.setCodeType(e.getType());
					exceptionResponse.setErrorMessage(e.getMessage());
					exceptionResponse.setLocalizedMessage(e.getLocalizedMessage());
					exceptionResponse.setRetcode(e.getCode());
					exceptionResponse.setInvalidFieldsIfKnown(new ArrayList<>());
					// resp is filled in below, so the 422 body also carries the full status
					// fields.
					exceptionResponse.result = resp;
				} catch (Exception e) {
					Throwables.propagateIfInstanceOf(e, ForwardingException.class);
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadInternalError, e, e.getMessage());
				}
			}

			resp.setRunning(state.running.get());
			resp.setStartTime(state.getStartTime());
			resp.setRequestId(state.getUploadId());
			FirmwareDownloadMethods downloadMethods = state.getDownloadMethods();
			ControllerResetMethods resetMethods = state.getResetMethods();
			if (downloadMethods != null) {
				resp.setHealthCheck(downloadMethods.getHealthCheckResult());
				resp.setUploadStartTime(downloadMethods.getUploadStartTime());
				resp.setUploadCompletionTime(downloadMethods.getUploadCompletionTime());
				// Once an activation has run, its own times are used. Otherwise activation is
				// taken to start when the upload completed and to finish as the download methods
				// report.
				if (resetMethods != null) {
					resp.setActivationStartTime(resetMethods.getActivationStart());
					resp.setActivationCompletionTime(resetMethods.getActivationCompletion());
				} else {
					resp.setActivationStartTime(downloadMethods.getUploadCompletionTime());
					resp.setActivationCompletionTime(downloadMethods.getActivationCompletion());
				}
			}
			resp.setUploadCompletionPercentage(state.getUploadCompletionPercentage());
		} finally {
			state.lock.readLock().unlock();
		}

		// The error body is built inside the lock but sent only after the lock is released.
		if (exceptionResponse != null) {
			return mkResponseAsStream(exceptionResponse, Response.status(422)).build();
		}

		return mkResponseAsStream(resp, Response.ok()).build();
	}

	@POST
	@ApiOperation(value = "Activate staged controller firmware",
			response = CfwUpgradeResponse.class,
			notes = "Activate Controller Firmware that was previous staged for a later upgrade operation. This operation will begin activation of the uploaded package.",
			nickname = "activate-StagedControllerFirmware",
			extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
	)
	@ApiResponses(value = {
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 422, message = "Invalid firmware file", response = CallResponse.class),
			@ApiResponse(code = 422, message = "No staged firmware available", response = CallResponse.class),
			@ApiResponse(code = 422, message = "Health check failure", response = HealthCheckFailureResponse.class)
	})
	@Path("activate")
	public Response activateStagedFirmware(CfwActivationRequest req) throws Throwable {
		StorageDevice device = getDeviceOrThrowException(arrayIdOrWwn);
		validateParameter(req);
		device.getArrayService().validatePassword();
		activateStagedFirmware(device, req);
		// Returns the same body as the status GET, so activation failures already recorded show as
		// 422.
		return getControllerFirmwareUpgradeStatus();
	}

	/**
	 * Shares the running flag with the upload, so activation and upload exclude each other. It
	 * does not call reset, so start time, upload id and download methods stay those of the last
	 * upload.
	 */
	public void activateStagedFirmware(StorageDevice device, CfwActivationRequest req) throws Exception {
		ControllerFirmwareUploadState state = createOrGetUpgradeState(device);
		AtomicBoolean running = state.running;
		if (running.compareAndSet(false, true)) {
			state.lock.writeLock().lock();
			try {
				// The staged firmware is read from the graph only after this call returns.
				device.requestAndWaitForUpdate();
				StagedFirmware firmware = device.getGraph().getSa().getStagedFirmware();
				// No staged firmware gives noStagedFirmwareAvailable; staged firmware that fails
				// its validity check gives invalidFirmwareFile.
				if (firmware == null) {
					SanModelException.mkAndThrowDevlibException(ExceptionTypes.noStagedFirmwareAvailable, null);
				} else if (!firmware.isStagedFwValid()) {
					SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, null);
				}

				ControllerResetMethods resetMethods = new ControllerResetMethods(device, req.ignoreHealthCheck, req.skipMelCheck);
				Task callback = new Task(resetMethods) {
					@Override
					public void onError(Throwable t) {
						if (t instanceof InvocationTargetException) {
							t = ((InvocationTargetException) t).getTargetException();
						}
						super.onError(t);
						running.set(false);
					}

					@Override
					public void onComplete() {
						super.onComplete();
						running.set(false);
					}
				};
				callback.setRerunOnError(false);
				callback.setRerunOnSuccess(false);
				callback.run(ControllerResetMethods.getDefaultMethods());
				// Status reads activation times from these reset methods once they are stored.
				state.setResetMethods(resetMethods);
				state.setCallback(callback);
			} catch (Exception e) {
				running.set(false);
				throw e;
			} finally {
				state.lock.writeLock().unlock();
			}
		} else {
			SanModelException.mkAndThrowDevlibException(ExceptionTypes.exclusiveOperationInProgress, null);
		}
	}

	@GET
	@ApiOperation(value = "Retrieve details on the staged firmware",
			response = StagedFirmwareResponse.class,
			notes = "Retrieve the list of code modules and versions of the firmware staged on the storage array.",
			nickname = "get-StagedFirmwareDetails",
			extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
	)
	@ApiResponses(value = {
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline"),
			@ApiResponse(code = 422, message = "Health check failure", response = HealthCheckFailureResponse.class)
	})
	@Path("staged")
	public Response getControllerFirmwareStagedFW() throws Throwable {
		// Reads straight from the device graph with no state or lock; a null staged firmware is
		// passed on as is.
		StorageDevice device = getDeviceOrThrowException(arrayIdOrWwn);
		FirmwareManagementService firmwareManagementService = FirmwareManagementService.getInstance();
		ObjectBundle graph = device.getGraph();
		StorageArray sa = graph.getSa();
		StagedFirmware stagedfw = sa.getStagedFirmware();

		StagedFirmwareResponse response = firmwareManagementService.getStagedFWResponse(stagedfw);
		return mkResponseAsStream(response).build();
	}

	@DELETE
	@ApiOperation(value = "Clear staged firmware details on the array",
			notes = "Clear staged firmware details on the storage array",
			nickname = "clear-StagedFirmware",
			extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
	)
	@ApiResponses(value = {
			@ApiResponse(code = 204, message = "Staged Firmware details were successfully cleared"),
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")
	})
	@Path("staged")
	public void clearStagedFirmware() throws Exception {
		// A void JAX-RS method answers 204 with no body on success.
		StorageDevice device = getDeviceOrThrowException(arrayIdOrWwn);
		FirmwareManagementService firmwareManagementService = FirmwareManagementService.getInstance();
		firmwareManagementService.invalidateStagedControllerFirmware(device);
	}
}
