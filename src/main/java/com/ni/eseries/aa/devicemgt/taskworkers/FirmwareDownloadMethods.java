/*
 * Drives a controller firmware and/or NVSRAM upgrade on one storage device as a sequence of task
 * steps run in the order listed in defaultMethods. The early steps check the request, the
 * stored-data limit and health, and decide whether activation is needed. Later steps build a
 * FirmwareUpdateDescriptor and stream each file in chunks over an FTClient connection, or post a
 * bundle package over HTTPS instead. The final steps wait for the controllers to reboot and
 * release connections and file channels. The steps share one UploadState, the descriptor, the
 * current client and the flags set early on, so each step relies on the steps before it having
 * run.
 */
package com.ni.eseries.aa.devicemgt.taskworkers;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.CountingInputStream;
import com.google.common.util.concurrent.ListenableScheduledFuture;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.FirmwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.internal.ControllerFirmwarePackage;
import com.ni.eseries.aa.devicemgt.internal.NvsramPackage;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;
import com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.ForwardingException;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.LoopingCallback;
import com.ni.eseries.aa.devicemgt.task.NioCallbackToTaskCallbackAdapter;
import com.ni.eseries.aa.devicemgt.task.Task;
import com.ni.eseries.aa.devicemgt.task.TaskCallback;
import com.ni.eseries.aa.devicemgt.task.TaskController;
import com.ni.eseries.aa.devicemgt.task.TaskMethod;
import com.ni.eseries.aa.devicemgt.task.TaskMethodType;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.servants.EmbeddedFirmwareImpl;

import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.symbol.AbstractVolRefList;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.FirmwareUpdateDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbolutils.ByteUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.channels.CompletionHandler;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.glassfish.jersey.uri.internal.JerseyUriBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each public step is exposed to the task framework through its TaskMethod annotation; callback
 * and loopingCallback steps report completion asynchronously instead of by returning.
 */
public class FirmwareDownloadMethods extends TaskController {

  private static final Logger LOG = LoggerFactory.getLogger(FirmwareDownloadMethods.class);
  /**
   * Number of resends allowed after tryAlternate replies at one offset: a sixth consecutive
   * tryAlternate makes loadFirmware fail with retriesExceeded.
   */
  public static final int MAX_RETRY_COUNT = 5;
  /**
   * HTTP statuses that count as success for the embedded bundle upload (200 and 204).
   */
  public static final int RETURN_STATUS_OK = 200;
  public static final int RETURN_STATUS_NO_CONTENT = 204;

  /**
   * Returns a new array on each call, so callers cannot change the shared step list.
   */
  public static String[] getDefaultMethods() {
    return defaultMethods.toArray(new String[defaultMethods.size()]);
  }

  /**
   * Order matters: verifyOptions sets isActivationRequired and controllerLockedDown,
   * createFirmwareDescriptor fills the state used by both uploads, collectActivationData creates
   * resetMethods for waitForReboot, and resetDescriptorForNvsram must sit between the two uploads.
   */
  private static final ImmutableList<String> defaultMethods = ImmutableList.of(
      "verifyOptions",
      "verifyDacstoreLimit",
      "performHealthChecks",
      "verifyHealthCheck",
      "createFirmwareDescriptor",
      "getClient",
      "clearStagedFirmware",
      "collectActivationData",
      "uploadControllerFirmware",
      "resetDescriptorForNvsram",
      "uploadNvsram",
      "setupForActivation",
      "waitForReboot",
      "cleanUp");

  /**
   * Set on the first call of uploadControllerFirmware; uploadCompletionTime is set in
   * setupForActivation.
   */
  private Date uploadStartTime;
  private Date uploadCompletionTime;

  public Date getUploadStartTime() {
    return uploadStartTime;
  }

  public Date getUploadCompletionTime() {
    return uploadCompletionTime;
  }

  /**
   * Connection used for chunk transfers; getClient replaces it and closeConnection closes it.
   */
  private FTClient client;
  private final FirmwareManagementService firmwareManagementService;
  private final StorageDevice device;
  private final boolean ignoreHealthCheck;
  private final boolean allowDowngrade;
  private final boolean isStagedDownload;
  private final NvsramPackage nvsramPackage;
  /**
   * Filled by verifyOptions and read by verifyDacstoreLimit, which skips its check when it is
   * true.
   */
  private boolean controllerLockedDown = false;
  @Nullable
  private final ControllerFirmwarePackage cfwPackage;
  /**
   * One descriptor is reused for every chunk; offset, total size and chunk image are overwritten
   * before each send.
   */
  private FirmwareUpdateDescriptor firmwareUploadDescriptor;
  private Date activationCompletion;
  /**
   * Endless cycle over the device's controllers, so each getClient call moves to the next
   * controller.
   */
  private Iterator<Controller> controllers;
  private long startTimeStamp;
  private long finishTimeStamp;


  /**
   * finishTimeStamp is set only when waitForReboot completes with activation; startTimeStamp is
   * set at construction.
   */
  public long getSecondsElapsed() {
    return TimeUnit.MILLISECONDS.toSeconds(finishTimeStamp - startTimeStamp);
  }



  /**
   * The number of times we attempted to transmit data to the controller at
   * the present offset
   */
  int retryCount = 0;

  /**
   * Upload progress shared by createFirmwareDescriptor, both upload steps and
   * resetDescriptorForNvsram.
   */
  private UploadState state = new UploadState();
  private UploadMode mode;

  private final boolean skipMelCheck;

  private enum UploadMode {cfw, nvsram, both, activation}


  public int getProgressPercentage() {
    return progressPercentage;
  }


  /**
   * The current progress percentage of the combined upload.  (against all streams).
   */
  private int progressPercentage = 0;


  /**
   * Kept on both success and failure of performHealthChecks so getHealthCheckResult can report it.
   */
  private FirmwareUpgradeHealthCheckResult healthCheckResult;
  private boolean isActivationRequired;
  private ControllerResetMethods resetMethods;

  /**
   * Requires at least one of the two packages; with neither, it throws InvalidParameterException
   * naming both files.
   */
  public FirmwareDownloadMethods(final StorageDevice device,
                                 final FirmwareManagementService firmwareManagementService,
                                 final ControllerFirmwarePackage cfwPackage,
                                 final NvsramPackage nvsramPackage,
                                 final boolean isStagedDownload,
                                 final boolean allowDowngrade,
                                 final boolean ignoreHealthCheckResult,
                                 final boolean skipMelCheck
  ) {
    super(device.getThreadPool());
    startTimeStamp = System.currentTimeMillis();
    this.device = device;
    this.ignoreHealthCheck = ignoreHealthCheckResult;
    this.nvsramPackage = nvsramPackage;
    this.cfwPackage = cfwPackage;
    this.isStagedDownload = isStagedDownload;
    this.allowDowngrade = allowDowngrade;
    this.firmwareManagementService = firmwareManagementService;
    this.skipMelCheck = skipMelCheck;

    // Both packages give both; one package gives its own mode.
    if (cfwPackage != null && nvsramPackage != null) {
      mode = UploadMode.both;
    } else if (cfwPackage != null) {
      mode = UploadMode.cfw;
    } else if (nvsramPackage != null) {
      mode = UploadMode.nvsram;
    } else {
      throw new InvalidParameterException(Lists.newArrayList("nvsramFile", "cfwFile"));
    }

    List<Controller> controllerList = Arrays.asList(device.getGraph().getController());

    // cycle() keeps hasNext true whenever the list has at least one controller; with none,
    // getClient falls back to the pool's default client.
    controllers = FluentIterable.from(controllerList).cycle().iterator();

  }

  /**
   * Fails fast before any data is sent; each check throws a devlib exception of a distinct type.
   */
  @TaskMethod(type = TaskMethodType.threaded, name = "verifyOptions")
  public void verifyRequestOptions() throws SanModelException {
    LOG.trace("Entering {}.{} for device {}.", getClass().getName(), "verifyOptions", device.getId());

    // A missing graph is treated as the device being offline; every later check reads the graph.
    if (device.getGraph() == null) {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.deviceOffline, null);
    }


    if (isStagedDownload) {
      boolean stagedDownloadSupported = firmwareManagementService.isStagedDownloadSupported(device.getGraph());
      if (!stagedDownloadSupported) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.stagedUpgradeUnsupported, null);
      }
    }

    if (cfwPackage != null) {
      if (!cfwPackage.isDeviceHardwareCompatible(device.getGraph())) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleControllerFirmwareFile, null);
      }

      // An empty or negative downloadable length means no data could be sent.
      if (cfwPackage.getDownloadableStreamLength() < 1) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, null);
      }
      // Only checked when downgrades are not allowed; the current version comes from the storage
      // array data.
      if (!allowDowngrade) {
        String currentFirmware = device.getGraph().getSa().getSaData().getFwVersion();
        if (cfwPackage.isDowngrade(currentFirmware)) {
          throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDowngradeError, new Exception(MessageFormat.format("New firmware version {0} is older than the current firmware version of {1}. This operation is not allowed.", cfwPackage.getVersion(), currentFirmware)));
        }
      }

    }
    if (nvsramPackage != null) {

      // These NVSRAM checks run whenever an NVSRAM package was given.
      if (!nvsramPackage.isStorageDeviceCompatible(device.getGraph())) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleNvsramFile, null);
      }

      if (nvsramPackage.getDownloadableStreamLength() < 1) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, null);
      }
    }
    // Both flags are read by later steps: isActivationRequired by waitForReboot,
    // controllerLockedDown by verifyDacstoreLimit.
    this.isActivationRequired = isActivationRequired(Optional.ofNullable(cfwPackage));
    this.controllerLockedDown = firmwareManagementService.isControllerLockedDown(device.getGraph());
    LOG.trace("Exiting {}.{} for device {}.", getClass().getName(), "verifyOptions", device.getId());
  }

  /**
   * Returns false only for a bundle package whose metadata version starts with the running
   * firmware version; otherwise, including no package, activation is required.
   */
  boolean isActivationRequired(Optional<ControllerFirmwarePackage> packageOptional) {
    boolean ret = true;
    if (packageOptional.isPresent()) {
      ControllerFirmwarePackage pkg = packageOptional.get();
      if (pkg.getFirmwareType() == FirmwarePackageType.bundle) {
        String packageVersion = pkg.getPackageMetadata().getVersion();
        String firmwareVersion = device.getGraph().getSa().getSaData().getFwVersion();
        // For example, package version "11.70.1" and running version "11.70" give false, so
        // waitForReboot skips the reboot wait.
        if (packageVersion.startsWith(firmwareVersion)) {
          ret = false;
        }
      }
    }
    return ret;
  }


  /**
   * For non-staged downloads, runs the collectData step of ControllerResetMethods and keeps that
   * instance in resetMethods for waitForReboot; staged downloads skip it.
   */
  @TaskMethod(type = TaskMethodType.callback, name = "collectActivationData")
  public void collectActivationData(TaskCallback callback) {
    LOG.trace("Entering {}.{} for device {}.", getClass().getName(), "collectActivationData", device.getId());
    if (isStagedDownload) {
      callback.onSuccess();
    } else {
      resetMethods = new ControllerResetMethods(device);
      Task cb = new Task(resetMethods) {
        @Override
        public void onError(Throwable t) {
          callback.onError(t);
        }

        @Override
        public void onComplete() {
          super.onComplete();
          callback.onSuccess();
        }
      };
      // The sub-task runs once; its error or completion is forwarded to this step's callback.
      cb.setRerunOnError(false);
      cb.setRerunOnSuccess(false);
      cb.run("collectData", "collectActivationData");
    }
    LOG.trace("Exiting {}.{} for device {}.", getClass().getName(), "collectActivationData", device.getId());
  }

  /**
   * Fails when the device reports any volume reference back for the package's limit; the check
   * runs only for a limited package on a controller that is not locked down.
   */
  @TaskMethod(type = TaskMethodType.callback, name = "verifyDacstoreLimit")
  public void verifyDacstoreLimit(TaskCallback callback) throws SanModelException {
    NioCallbackToTaskCallbackAdapter<AbstractVolRefList> cbAdapter = new NioCallbackToTaskCallbackAdapter<AbstractVolRefList>(callback) {
      @Override
      public void onSuccess(AbstractVolRefList results) {
        // A null or empty list means no incompatible volumes, so the step succeeds.
        if (results.getAbstractVolRef() != null && results.getAbstractVolRef().length >= 1) {
          callback.onError(SanModelException.mkDevlibException(ExceptionTypes.dacstoreIncompatibleVolumesPresent, null));
        } else {
          callback.onSuccess();
        }
      }
    };

    if (cfwPackage != null && cfwPackage.isDacstoreLimited() && !controllerLockedDown) {
      firmwareManagementService.isDacstoreCompatible(device, cfwPackage.getDacstoreLimit(), cbAdapter);
    } else {
      callback.onSuccess();
    }

  }

  /**
   * Runs the device's health check methods as a one-shot sub-task; any failure is wrapped as
   * healthCheckFailure, and the result is stored either way for verifyHealthCheck.
   */
  @TaskMethod(type = TaskMethodType.callback, name = "performHealthChecks")
  public void performHealthChecks(TaskCallback callback) {
    LOG.trace("Entering {}.{} for device {}.", getClass().getName(), "performHealthChecks", device.getId());

    if (ignoreHealthCheck) {
      LOG.info("Skipping health check due to configuration for device: " + device.getId());
      callback.onSuccess();
    } else {
      HealthCheckMethods checker = new HealthCheckMethods(device, device.getThreadPool(), Locale.ENGLISH);
      checker.setSkipMelCheck(skipMelCheck);
      Task t = new Task(checker) {
        @Override
        public void onError(Throwable t) {
          // Stores the partial result before reporting so the failure details stay readable.
          healthCheckResult = checker.getResult();
          callback.onError(SanModelException.mkDevlibException(ExceptionTypes.healthCheckFailure, new Exception(t)));
        }

        @Override
        public void onComplete() {
          super.onComplete();
          healthCheckResult = checker.getResult();
          callback.onSuccess();
        }
      };
      t.setRerunOnSuccess(false);
      t.setRerunOnError(false);
      t.run(HealthCheckMethods.getMethodList(this.device));
    }
    LOG.trace("Exiting {}.{} for device {}.", getClass().getName(), "performHealthChecks", device.getId());
  }

  /**
   * Fails unless a health check result exists and is successful, unless health checks are ignored.
   */
  @TaskMethod(type = TaskMethodType.threaded, name = "verifyHealthCheck")
  public void verifyHealthChecks() throws SanModelException {
    if (ignoreHealthCheck) {
      LOG.info("Skipping healthCheck validation due to configuration.");
    } else {
      if (healthCheckResult == null || !healthCheckResult.isSuccessful()) {
        SanModelException.mkAndThrowDevlibException(ExceptionTypes.healthCheckFailure, null);
      }
    }
  }

  /**
   * Opens the file channels, sizes the streams and fills the descriptor; sizes exclude each
   * package's header, and reads start just past it.
   */
  @TaskMethod(type = TaskMethodType.threaded, name = "createFirmwareDescriptor")
  public void createFirmwareDescriptor() throws SanModelException {
    // then create the firmware update descriptor
    firmwareUploadDescriptor = new FirmwareUpdateDescriptor();

    if (UploadMode.both.equals(mode) || UploadMode.nvsram.equals(mode)) {
      state.numberOfFiles++;
      try {
        state.nvsramFileChannel = nvsramPackage.getFileChannel();
        // Stream length is file size minus header length; the int cast limits streams to the int
        // range.
        state.nvsramStreamLength = (int) state.nvsramFileChannel.size() - nvsramPackage.getHeaderLength();
        state.filePosition = nvsramPackage.getHeaderLength();
      } catch (IOException ie) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, null);
      }
      if (state.nvsramFileChannel == null) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, null);
      }
    }
    if (UploadMode.both.equals(mode) || UploadMode.cfw.equals(mode)) {
      state.numberOfFiles++;
      try {
        state.cfwFileChannel = cfwPackage.getFileChannel();
        state.cfwStreamLength = (int) state.cfwFileChannel.size() - cfwPackage.getHeaderLength();
        // In both mode this overwrites the NVSRAM start position because the controller firmware
        // is uploaded first; resetDescriptorForNvsram restores it afterwards.
        state.filePosition = cfwPackage.getHeaderLength();
      } catch (IOException e) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, null);

      }
      if (state.cfwFileChannel == null) {
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, null);
      }
    }
    // Unset lengths stay 0, so for example a 70000-byte CFW stream alone gives 70000, and with a
    // 3000-byte NVSRAM stream it gives 73000.
    state.sizeOfStreams = state.nvsramStreamLength + state.cfwStreamLength;

    // NVSRAM alone uses the NVSRAM procedure; otherwise the controller firmware procedure is kept
    // in state.proc and used for every chunk of both uploads.
    if (mode.equals(UploadMode.nvsram)) {
      state.proc = firmwareManagementService.getNvsramUploadProcedure(device.getGraph());
      // The version below is built as 8 characters: "0", the first 3 characters of the major
      // version, then "0000".
      firmwareUploadDescriptor.setTotalSize(state.nvsramStreamLength);
      // this is a bit of a hack to get the version in the format expected
      // only the first digit is non-zero in this case

      firmwareUploadDescriptor.setFirmwareVersion("0" + nvsramPackage.getMajorVersion().substring(0, 3) + "0000");
    } else {
      firmwareUploadDescriptor.setFirmwareVersion(cfwPackage.getVersion().replace(".", "").substring(0, 8));
      firmwareUploadDescriptor.setTotalSize(state.cfwStreamLength);
      state.proc = firmwareManagementService.getControllerFirmwareUploadProcedure(device.getGraph());
    }

    // The file count is 2 in both mode and the stream size covers both files, while total size is
    // reset per file in loadFirmware.
    firmwareUploadDescriptor.setNumberOfFiles(state.numberOfFiles);
    firmwareUploadDescriptor.setStagedDownload(isStagedDownload);
    firmwareUploadDescriptor.setSizeOfStream(state.sizeOfStreams);

  }

  /**
   * Called before the first upload and again after each tryAlternate reply, so a retry goes to the
   * next controller in the cycle.
   */
  @TaskMethod(type = TaskMethodType.threaded, name = "getClient")
  public void getClient() {
    if (controllers.hasNext()) {
      client = device.getConPool().getFTClient(controllers.next().getControllerRef(), true);
    } else {
      client = device.getConPool().getFTClient();
    }
  }

  /**
   * Sends one chunk of the firmware stream per call so it can be run as
   * a looping callback.
   *
   * @param callback         the callback instance maintained by the task
   * @param fileChannel      the AsynchronousFileChannel for the CFW or NVSRAM
   * @param fileStreamLength the total size reported in the descriptor
   * @param streamLength     the offset at which the upload is finished
   */
  private void loadFirmware(final LoopingCallback callback, AsynchronousFileChannel fileChannel, final int fileStreamLength, int streamLength) {
    // the nio client callback makes the reading and writing asynchronous.
    // This client callback is triggered by the call function of the client
    //when the API returns a value.  As we explore the value we can continue
    // the loop by calling call again N the loop is satisfied.
    NIOClientCallback<ReturnCode> cb = new NIOClientCallback<ReturnCode>() {

      // A timeout is turned into a timeout exception and handled like any other error.
      @Override
      public void onTimeout() {
        LOG.info(MessageFormat.format("Cfw Firmware upgrade failed with a timeout, device status is: {0}.", device.getStatus().toString()));
        onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
      }

      // Closes both the connection and this file's channel before reporting, so the loop ends with
      // nothing left open.
      @Override
      public void onError(Exception t) {
        closeConnection();
        closeQuietly(fileChannel);
        callback.error(t);
      }

      // callCount counts every reply from the controller, whatever its return code.
      @Override
      public void onSuccess(final ReturnCode results) {
        state.callCount++;
        if (results != ReturnCode.ok) {
          switch (results) {
            // Resends the same chunk on a new connection; retryCount makes the next loop pass skip
            // reading the file.
            case tryAlternate:
              closeConnection();
              getClient();
              retryCount++;
              callback.callAgain();
              break;
            // The controller reports the whole image received, so the loop ends even if data
            // remains in the file.
            case imageTransferred:
              closeQuietly(fileChannel);
              callback.done();
              break;
            default:
              onError(SanModelException.mkSymbolException(results));
              break;
          }
        } else {
          // offset and bytesSent grow across both files, while filePosition is the read position
          // within the current file.
          state.bytesSent += state.bytesRead;
          state.offset += state.bytesRead;
          state.filePosition += state.bytesRead;
          // For example, 32768 of 73000 bytes gives 44; the long product avoids int overflow.
          progressPercentage = (int) ((state.bytesSent * 100) / state.sizeOfStreams);
          // A successful send clears the retry count, so the limit applies only to consecutive
          // tryAlternate replies at one offset.
          retryCount = 0;
          if (LOG.isTraceEnabled()) {
            LOG.trace(MessageFormat.format("Firmware upgrade status on device {0}: {1}/{2} bytes sent, {3}%.",
                device.getId(), state.bytesSent, state.sizeOfStreams, progressPercentage));
          }
          callback.callAgain();

        }
      }
    };
    // check to see if we have data remaining
    if (state.offset < streamLength) {
      // only check if we haven't retried
      if (retryCount < 1) {
        // Chunks are at most 32768 bytes; for a 70000-byte stream the reads are 32768, 32768 and
        // 4464 bytes.
        int lengthToRead = streamLength - state.offset;
        if (lengthToRead >= 32768) {
          lengthToRead = 32768;
          // set up the upload buffer
          if (state.uploadBuffer.capacity() != lengthToRead) {
            // The buffer is reallocated only when its capacity differs from the chunk size, which
            // is only for a shorter final chunk.
            state.uploadBuffer = ByteBuffer.allocate(lengthToRead);
          } else {
            state.uploadBuffer.clear();
          }
        } else {
          if (state.uploadBuffer.capacity() != lengthToRead) {
            state.uploadBuffer = ByteBuffer.allocate(lengthToRead);
          } else {
            state.uploadBuffer.clear();
          }
        }
        // The offset is the cumulative stream offset, so NVSRAM chunks in both mode continue after
        // the controller firmware bytes.
        firmwareUploadDescriptor.setOffset(state.offset);
        firmwareUploadDescriptor.setTotalSize(fileStreamLength);

        // The read completes on another thread; the send is issued from there, and its reply
        // re-enters the loop through cb.
        CompletionHandler<Integer, Void> ch = new CompletionHandler<Integer, Void>() {
          @Override
          public void completed(Integer result, Void attachment) {
            // The actual number of bytes read is used, so a short read advances offset by only
            // that much.
            state.bytesRead = result;
            // The chunk is sent as a string made by ByteUtils.getHexString from the bytes just
            // read.
            String firmwareChunk = ByteUtils.getHexString(state.uploadBuffer.array(), 0, state.bytesRead);
            firmwareUploadDescriptor.setFirmwareChunkImage(firmwareChunk);
            trace();
            client.call(state.proc, firmwareUploadDescriptor, cb);
          }

          @Override
          public void failed(Throwable exc, Void attachment) {
            callback.error(exc);
          }
        };

        // Reads at the absolute file position, which starts past the package header.
        fileChannel.read(state.uploadBuffer, state.filePosition, null, ch);

      } else if (retryCount > MAX_RETRY_COUNT) {
        // Reached when retryCount has passed MAX_RETRY_COUNT after repeated tryAlternate replies.
        callback.error(SanModelException.mkDevlibException(ExceptionTypes.retriesExceeded, null));
      } else {
        // we attempted a read but the system did not return a successful transaction or a completion
        client.call(state.proc, firmwareUploadDescriptor, cb);
      }
    } else {
      // No data remains: the channel is closed and the loop finishes without another call.
      closeQuietly(fileChannel);
      callback.done();
    }

  }

  /**
   * Runs repeatedly as a looping step until done or error is called; bundle packages on devices
   * passing isLehighCompatible are posted over HTTPS in one background job, and other packages are
   * sent chunk by chunk.
   */
  @SuppressFBWarnings(
      value = "FB.REC_CATCH_EXCEPTION",
      justification = "12/21/18:Intentional since the exception is passed to an error callback:jsmith")
  @TaskMethod(type = TaskMethodType.loopingCallback, name = "uploadControllerFirmware")
  public void uploadControllerFirmware(final LoopingCallback callback) throws IOException {
    // The loop calls this method many times, so the start time is recorded only on the first pass.
    if (uploadStartTime == null) {
      uploadStartTime = new Date();
    }
    if (cfwPackage != null) {
      LOG.info("CFW package is present. Initiating firmware upgrade operation on device {} with file {}.", device.getId(), cfwPackage.getVersion());

      if (FirmwarePackageType.bundle.equals(cfwPackage.getFirmwareType())
          && CommonFunctions.isLehighCompatible(device.getGraph())) {
        LOG.info("Detected firmware package of type {}. Initiating embedded upgrade operation.", cfwPackage.getFirmwareType());
        // The job runs on the device thread pool and this method returns at once; the loop ends
        // only when the job calls done or error.
        device.getThreadPool().submit(() -> {
          Client uploadClient = null;
          try {
            // Targets the first URL in the device metadata over HTTPS, under the path of
            // EmbeddedFirmwareImpl, with the staged flag as a query parameter.
            URI uploadUrl = new JerseyUriBuilder()
                .scheme("https")
                .host(device.getMetaData().getUrls().get(0))
                .path("devmgr/v2")
                .path(EmbeddedFirmwareImpl.class)
                .queryParam("staged", isStagedDownload)
                .build();
            uploadClient = getRestUploadClient();
            LOG.debug("Using url: {}.", uploadUrl);
            WebTarget webTarget = uploadClient.target(uploadUrl);
            try (MultiPart multiPart = new MultiPart()) {
              multiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);

              try (InputStream fileInStream = new FileInputStream(cfwPackage.getFileSystemPath().toFile())) {
                // The counting stream lets the progress job measure how much of the file the
                // request has read so far.
                try(CountingInputStream countingStream = new CountingInputStream(fileInStream)) {

                  StreamDataBodyPart fileDataBodyPart =
                      new StreamDataBodyPart(
                          "veosimage",               //  name for StreamDataBodyPart
                          countingStream);                                                       //  InputStream
                  // Once per second, progress is the counted bytes over the package's downloadable
                  // length, for example 50 MB of 200 MB gives 25.
                  ListenableScheduledFuture<?> updateTask =
                      device.getThreadPool()
                          .scheduleWithFixedDelay(() -> {
                            int progress = (int) (((double) countingStream.getCount() / cfwPackage.getDownloadableStreamLength()) * 100);
                            LOG.debug("Upload {}% complete for device {}.", progress, device.getId());
                            progressPercentage = progress;
                          }
                              , 1, 1, TimeUnit.SECONDS);

                  multiPart.bodyPart(fileDataBodyPart);
                  long startTime = System.currentTimeMillis();
                  Response uploadResponse;
                  try {
                    uploadResponse = webTarget.request(MediaType.APPLICATION_JSON_TYPE)
                        .post(Entity.entity(multiPart, multiPart.getMediaType()));
                  } finally {
                    // The progress job is stopped whether the post succeeds or throws, and
                    // progress is then set to 100.
                    updateTask.cancel(false);
                    progressPercentage = 100;
                  }

                  LOG.info("FW upload response: {}.", uploadResponse.getStatus());
                  LOG.info("Firmware upload completed in {}ms.", (System.currentTimeMillis() - startTime));

                  // Any other status is passed to error together with the target URI and response.
                  if (uploadResponse.getStatus() == RETURN_STATUS_OK
                      || uploadResponse.getStatus() == RETURN_STATUS_NO_CONTENT) {
                    callback.done();
                  } else {
                    callback.error(new ForwardingException(webTarget.getUri(), uploadResponse));
                  }
                }
              }
            }
          } catch (Exception e) {
            // Any failure while building or sending the request ends the loop through error.
            LOG.warn("Embedded firmware upload error.", e);
            callback.error(e);
          } finally {
            // The REST client is closed on every path.
            if (uploadClient != null) {
              uploadClient.close();
            }
          }
        });
      } else {
        // Uses the cumulative offset; for controller firmware the end offset equals its own stream
        // length.
        LOG.info("Detected firmware package of type {}. Initiating standard upgrade operation.", cfwPackage.getFirmwareType());
        loadFirmware(
            callback,
            state.cfwFileChannel,
            state.cfwStreamLength,
            state.cfwStreamLength);
      }
    } else {
      // Without a controller firmware package the step finishes at once.
      callback.done();
    }
  }

  /**
   * Builds a multipart-capable JAX-RS client with the shared object mapper, basic authentication
   * and the controller SSL context.
   */
  private Client getRestUploadClient() {
    final ClientConfig clientConfig = new ClientConfig();
    final JacksonJaxbJsonProvider jackson = new JacksonJaxbJsonProvider();
    jackson.setMapper(ObjectMapperFactory.getObjectMapper());
    clientConfig.register(jackson);
    clientConfig.register(MultiPartFeature.class);

    // The basic-auth user name depends on isMadridCompatible; the password comes from the device.
    String username = CommonFunctions.isMadridCompatible(device.getGraph())
        ? "admin@local"
        : "rw";
    HttpAuthenticationFeature feature = HttpAuthenticationFeature
        .basic(username, device.getPassword());

    // Chunked transfer with 256-byte chunks sends the file as it is read rather than buffering it
    // whole.
    return ClientBuilder.newBuilder()
        .register(MultiPartFeature.class)
        .withConfig(clientConfig)
        .register(feature)
        .property(ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.CHUNKED)
        .property(ClientProperties.CHUNKED_ENCODING_SIZE, 256)
        .sslContext(ControllerClientSecurityManager.getInstance().getSSLContext())
        .build();
  }

  /**
   * The end offset is sizeOfStreams, so in both mode the cumulative offset runs from the CFW
   * length up to the total; alone, sizeOfStreams equals the NVSRAM length.
   */
  @TaskMethod(type = TaskMethodType.loopingCallback)
  public void uploadNvsram(final LoopingCallback callback) throws IOException {
    if (nvsramPackage != null) {
      loadFirmware(
          callback,
          state.nvsramFileChannel,
          state.nvsramStreamLength,
          state.sizeOfStreams);
    } else {
      callback.done();
    }
  }

  /**
   * Close errors are ignored so cleanup and error paths always continue.
   */
  private void closeQuietly(AsynchronousFileChannel channel) {
    if (channel != null) {
      try {
        channel.close();
      } catch (Exception e) {
        // swallow this
      }
    }
  }

  /**
   * Dumps the upload state and descriptor by reflection, only when trace logging is enabled.
   */
  private void trace() {
    if (LOG.isTraceEnabled()) {
      LOG.trace(ReflectionToStringBuilder.toString(state, ToStringStyle.MULTI_LINE_STYLE)
          + "\n"
          + ReflectionToStringBuilder.toString(firmwareUploadDescriptor, ToStringStyle.MULTI_LINE_STYLE));
    }
  }

  /**
   * Moves the read position back to just past the NVSRAM header; offset is left as is so the
   * cumulative count continues.
   */
  @TaskMethod(type = TaskMethodType.threaded)
  public void resetDescriptorForNvsram() {
    // reset the offset if we are doing both and we have processed the Controller Firmware
    if (nvsramPackage != null) {
      state.filePosition = nvsramPackage.getHeaderLength();
    }
  }

  /**
   * Closes the transfer connection once both uploads finish and records the upload completion
   * time.
   */
  @TaskMethod(type = TaskMethodType.threaded, name = "setupForActivation")
  public void setupForActivation() {
    closeConnection();
    uploadCompletionTime = new Date();
  }

  public Date getActivationCompletion() {
    return activationCompletion;
  }

  /**
   * Waits for the controllers to reboot only when the download is not staged and verifyOptions
   * decided activation is required.
   */
  @TaskMethod(type = TaskMethodType.callback, name = "waitForReboot")
  public void waitForReboot(final TaskCallback callback) {
    if (isStagedDownload) {
      callback.onSuccess();
      LOG.info("This upgrade is staged, activation is not required on the upgrade for device {}.", device.getId());
    } else if (!this.isActivationRequired) {
      LOG.info("We determined that activation was not required for the upgrade operation on {}.", device.getId());
      callback.onSuccess();
    } else {

      // Uses the resetMethods instance created by collectActivationData, which is only created for
      // non-staged downloads.
      Task task = new Task(resetMethods) {
        @Override
        public void onError(Throwable t) {
          callback.onError(t);
        }

        @Override
        public void onComplete() {
          // Completion time and finish timestamp are recorded here, so getSecondsElapsed measures
          // up to the end of the reboot wait.
          callback.onSuccess();
          activationCompletion = new Date();
          finishTimeStamp = System.currentTimeMillis();
          super.onComplete();
        }
      };
      task.run("waitForReboot");
    }
  }

  /**
   * Uses its own pool client, separate from the transfer client, and fails on any return code
   * other than ok.
   */
  @TaskMethod(type = TaskMethodType.callback, name = "clearStagedFirmware")
  public void clearStagedFirmware(TaskCallback callback) {
    FTClient client = device.getConPool().getFTClient();
    NioCallbackToTaskCallbackAdapter<ReturnCode> adapter = new NioCallbackToTaskCallbackAdapter<ReturnCode>(callback, client) {
      @Override
      public void onSuccess(ReturnCode result) {
        if (result != ReturnCode.ok) {
          onError(SanModelException.mkSymbolException(result));
        } else {
          super.onSuccess(result);
        }
      }
    };

    client.call("invalidateStagedControllerFirmware", null, adapter);
  }

  public FirmwareUpgradeHealthCheckResult getHealthCheckResult() {
    return healthCheckResult;
  }

  /**
   * Close failures are logged, not thrown, so cleanup continues.
   */
  private void closeConnection() {
    if (client != null) {
      try {
        client.close();
      } catch (Exception e) {
        LOG.info("Error closing connection!", e);
      }
    }
  }

  /**
   * On a failed step this performs the same cleanup as cleanUp.
   */
  @TaskMethod(type = TaskMethodType.threaded, name = "errorHandler", errorHandler = true)
  public void errorHandler() {
    cleanUp();
  }

  /**
   * Releases the transfer connection and both file channels; closeQuietly skips channels that were
   * never opened.
   */
  @TaskMethod(type = TaskMethodType.threaded, name = "cleanUp")
  public void cleanUp() {
    closeConnection();
    closeQuietly(state.cfwFileChannel);
    closeQuietly(state.nvsramFileChannel);
  }

  /**
   * Mutable progress shared by the upload steps and read by trace.
   */
  private static class UploadState {
    /**
     * Absolute read position within the current file, header included.
     */
    int filePosition;
    int bytesRead;
    int numberOfFiles;
    /**
     * Stream offset sent in the descriptor, counted across both files and excluding headers.
     */
    int offset;
    long bytesSent;
    /**
     * Sized to the largest chunk, replaced only for a shorter final chunk.
     */
    ByteBuffer uploadBuffer = ByteBuffer.allocate(32768);
    int cfwStreamLength;
    int nvsramStreamLength;
    AsynchronousFileChannel cfwFileChannel;
    AsynchronousFileChannel nvsramFileChannel;
    String proc;
    /**
     * Combined length of the streams in use; the end offset for uploadNvsram and the divisor for
     * progress.
     */
    int sizeOfStreams;
    /**
     * Counts controller replies for trace output only.
     */
    int callCount;
  }

}
