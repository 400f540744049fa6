package com.ni.eseries.aa.devicemgt.asup;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.ni.eseries.aa.devicemgt.XmlDataHandler;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.model.PrivateFileInfo;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDeliveryType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDispatchType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportOperationType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportScheduleType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AsupEntry;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportAsyncResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportBundleStatus;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigRequest;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportRequest;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportSmtpConfiguration;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportStatusResponse;
import com.ni.eseries.aa.restapi.servants.PrivateFileImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages AutoSupport operations and tasks.
 */
public class AutoSupportService {
    /**
     * Messages for job status errors come from this bundle; a missing key throws
     * MissingResourceException while the job runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AutoSupportService.class);
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            "com.ni.eseries.aa.devicemgt.asup.AsupMessages");

    /**
     * Minutes. The cache keeps a job status for this long after its last read or write.
     */
    private static final int CACHE_EXPIRE_VALUE = 60;
    /**
     * At most this many job statuses are kept. Adding more evicts older ones, and with them their
     * bundle files.
     */
    private static final int CACHE_MAX_SIZE = 30;
    /**
     * Minutes to wait before the one dispatch retry.
     */
    private static final int RETRY_DISPATCH_SLEEP_TIME = 15;
    private static final String ASUP_CONFIG_FILE_TEMPLATE = "ASUPConfig.xml.template";
    /**
     * Static, so every AutoSupportService instance shares the same job statuses. Any removal
     * deletes that job's bundle from the private files directory: expiry, size eviction or an
     * explicit invalidate.
     */
    private static final Cache<String, AutoSupportStatusResponse> JOB_CACHE = CacheBuilder.newBuilder()
            .expireAfterAccess(CACHE_EXPIRE_VALUE, TimeUnit.MINUTES)
            .maximumSize(CACHE_MAX_SIZE)
            .removalListener((RemovalNotification<String, AutoSupportStatusResponse> notification) -> {
                LOG.info("Removed entry [{}] from cache", notification.getKey());
                // Remove the AutoSupport private file, if it still exists
                PrivateFileImpl privateFileImpl = new PrivateFileImpl();
                // A job whose bundle was never stored still reaches this call with the ID of its
                // fresh PrivateFileInfo. Failures are only logged so the removal itself always
                // completes.
                try {
                    privateFileImpl.deleteFileByID(PrivateFileImpl.findPrivateDir(),
                            notification.getValue().getBundleFile().getFileID());
                } catch (Exception e) {
                    LOG.warn("Unable to delete bundle file while removing entry [{}] from cache", notification.getKey(),
                            e);
                }
            })
            .build();

    // Executor service for running asynchronous AutoSupport operations
    private final ListeningScheduledExecutorService executorService = MoreExecutors.listeningDecorator(
            DatabaseExecutor.getPool());
    private final ASUPScheduler asupScheduler;

    /**
     * Reloaded from the configuration file after each public update, so it mirrors what was saved,
     * not the raw request.
     */
    private AutoSupportConfigResponse currentConfig;
    /**
     * Set by the most recently run collection on this instance. Dispatch, the retry and
     * working-directory cleanup all read these two fields.
     */
    private File xHeaderFile;
    private File bundleFile;
    private MessageInvoker messageInvoker;
    private UriInfo uriInfo;

    public AutoSupportService() throws SanModelException {
        this(null);
    }

    /**
     * uriInfo is used only to build the bundle's download URI. Construction reads the
     * configuration file, creating it from the template if absent, so it can throw.
     */
    public AutoSupportService(@Nullable UriInfo uriInfo) throws SanModelException {
        this.asupScheduler = ASUPScheduler.getInstance();
        LOG.debug("uriInfo received: {}", uriInfo != null ? uriInfo.getAbsolutePath().getPath() : null);
        File asupConfigFile = getAutoSupportConfigFile();
        XmlDataHandler xmlDataHandler = new XmlDataHandler();
        this.currentConfig = xmlDataHandler.getAutoSupportConfiguration(asupConfigFile);
        this.uriInfo = uriInfo;
    }

    /**
     * Submits a request to collect an AutoSupport log bundle. The request is completed asynchronously.
     *
     * @param request the AutoSupport request
     * @return an async response containing the job id for the running task to collect the AutoSupport bundle
     * @throws SanModelException if request execution fails
     * @throws InvalidParameterException if the mail server is not set in the SMTP configuration
     *     and the delivery type is set to SMTP
     */
    @Nonnull
    public AutoSupportAsyncResponse triggerBundleCollection(@Nonnull AutoSupportRequest request)
            throws SanModelException, InvalidParameterException {
        AutoSupportSmtpConfiguration currentSmtpConfiguration = currentConfig.getSmtpConfiguration();
        // Only SMTP delivery needs a mail server; other delivery types are accepted without one.
        if ((currentConfig.getDeliveryType() == AutoSupportDeliveryType.smtp)
            && (currentSmtpConfiguration.getMailServer() == null)) {
            throw new InvalidParameterException("The mail server is not set in the SMTP configuration and the delivery"
                    + " type is set to SMTP",
                    "mailServer");
        }
        return handleBundleRequest(request);
    }

    /**
     * Returns the collection of AutoSupport bundle statuses from recent bundle operations.
     *
     * @return the collection of bundle statuses, if available
     */
    @Nonnull
    public List<AutoSupportStatusResponse> getBundleStatuses() {
        // Download details for deleted bundles are cleared first. The list returned is a copy, so
        // later cache changes do not alter it.
        invalidateStalePrivateFileCacheEntries();
        return new ArrayList<>(JOB_CACHE.asMap().values());
    }

    /**
     * Returns the status of the AutoSupport bundle collection.
     *
     * @param id the unique identifier for the job
     * @return the status, if found
     * @throws SanModelException if the status is not found
     */
    @Nonnull
    public AutoSupportStatusResponse getBundleStatus(@Nonnull String id) throws SanModelException {
        invalidateStalePrivateFileCacheEntries();
        // A hit counts as an access and restarts the entry's expiry time.
        AutoSupportStatusResponse response = JOB_CACHE.getIfPresent(id);
        if (response == null) {
            // Unknown, expired and evicted IDs all end up here.
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
        }
        return response;
    }

    /**
     * Returns the AutoSupport configuration.
     *
     * @return the current AutoSupport configuration
     */
    @Nonnull
    public AutoSupportConfigResponse getConfiguration() {
        return currentConfig;
    }

    /**
     * Updates the AutoSupport configuration.
     *
     * @param request the new configuration
     * @return the updated configuration
     * @throws SanModelException if the configuration update fails
     */
    @Nonnull
    public AutoSupportConfigResponse updateConfiguration(@Nonnull AutoSupportConfigRequest request)
            throws SanModelException {
        // A request without a schedule type keeps the current one. The schedule is rebuilt and
        // rewritten on every update.
        AutoSupportScheduleType scheduleType = (request.getScheduleType() != null) ? request.getScheduleType()
                : currentConfig.getScheduleType();
        String schedule = asupScheduler.buildSchedule(scheduleType);
        XmlDataHandler xmlDataHandler = new XmlDataHandler();
        File asupConfigFile = getAutoSupportConfigFile();
        // A null sequence number keeps the stored one. The file is then re-read so the returned
        // config reflects what was persisted.
        xmlDataHandler.saveAutoSupportConfiguration(asupConfigFile, request, currentConfig, schedule, null);
        currentConfig = xmlDataHandler.getAutoSupportConfiguration(asupConfigFile);

        // Write changes to AutoSupport schedule
        updateAutoSupportSchedule(currentConfig.isAutoSupportEnabled(), schedule);
        return currentConfig;
    }

    /**
     * Updates an existing AutoSupport configuration.
     *
     * @param request the configuration update request
     * @param sequenceNumber the ASUP sequence number to apply, otherwise the existing sequence number will be used
     * @return the current configuration
     * @throws SanModelException if the configuration update fails
     */
    @Nonnull
    private AutoSupportConfigResponse updateConfiguration(@Nullable AutoSupportConfigRequest request,
                                                          @Nullable Long sequenceNumber) throws SanModelException {
        AutoSupportScheduleType scheduleType;
        if (request != null) {
            scheduleType = (request.getScheduleType() != null) ? request.getScheduleType()
                    : currentConfig.getScheduleType();
        } else {
            scheduleType = currentConfig.getScheduleType();
        }

        String schedule = asupScheduler.buildSchedule(scheduleType);
        XmlDataHandler xmlDataHandler = new XmlDataHandler();
        File asupConfigFile = getAutoSupportConfigFile();
        xmlDataHandler.saveAutoSupportConfiguration(asupConfigFile, request, currentConfig, schedule, sequenceNumber);

        AutoSupportConfigResponse updatedConfig = xmlDataHandler.getAutoSupportConfiguration(asupConfigFile);
        updateAutoSupportSchedule(updatedConfig.isAutoSupportEnabled(), schedule);
        return updatedConfig;
    }

    @Nonnull
    private File getAutoSupportConfigFile() throws SanModelException {
        // Directory lookup order: devicemgt.arraydata.dir, then user.home, then the working
        // directory.
        String arrayDataDir = System.getProperty("devicemgt.arraydata.dir", System.getProperty("user.home", "."));
        File asupConfigFile = new File(arrayDataDir, "ASUPConfig.xml");
        LOG.debug("asupConfigFile: {}", asupConfigFile.getAbsolutePath());

        // If it doesn't exist, copy it from the template
        if (!asupConfigFile.exists()) {
            LOG.debug("AutoSupport configuration file not found, default template");

            // The template is resolved relative to this class's package. A missing resource or a
            // failed copy surfaces as errorSavingData.
            try (InputStream inputStream =
                         AutoSupportService.class.getResourceAsStream(ASUP_CONFIG_FILE_TEMPLATE)) {
                Files.copy(inputStream, asupConfigFile.toPath());
            } catch (Exception e) {
                throw SanModelException.mkDevlibException(ExceptionTypes.errorSavingData, e);
            }
        }

        return asupConfigFile;
    }

    /**
     * Writes a new time trigger schedule for the AutoSupport jobs.
     *
     * If AutoSupport is not enabled, no schedule will be set.
     *
     * @param isAutoSupportEnabled Flag indicating if the AutoSupport feature is enabled
     * @param newSchedule the new schedule
     */
    private void updateAutoSupportSchedule(boolean isAutoSupportEnabled, @Nonnull String newSchedule)
            throws SanModelException {
        // A disabled feature stops the scheduler instead of writing the new schedule.
        if (!isAutoSupportEnabled) {
            asupScheduler.stop();
        } else {
            asupScheduler.updateSchedule(newSchedule);
        }
    }

    /**
     * Handles operations on an AutoSupport bundle.
     *
     * The request is performed asynchronously.
     *
     * Any errors occurring during collection, including invalid request parameters
     * and operation status is updated in the status object.
     *
     * @param request the AutoSupport request
     * @return the AutoSupport ID associated with the request
     * @throws SanModelException if the request can't be scheduled for execution
     */
    @Nonnull
    private AutoSupportAsyncResponse handleBundleRequest(@Nonnull final AutoSupportRequest request)
            throws SanModelException {
        final String id = UUID.randomUUID().toString();
        // The status is cached before submission, so pollers see notStarted at once and the
        // background task can look it up by ID.
        initializeAutoSupportStatus(id, request);

        final Runnable runnable = () -> {
            final AutoSupportStatusResponse statusResponse = JOB_CACHE.getIfPresent(id);
            assert (statusResponse != null);

            statusResponse.setStatus(AutoSupportBundleStatus.inProgress);
            // Building the collector persists the next sequence number, even if the collection
            // later fails.
            ASUPBundleCollector collector = initializeAutoSupportBundleCollector(request.getDispatchType());
            try {
                bundleFile = collector.getBundle();
                xHeaderFile = collector.getHeader();

                // Add the bundle to the private files location
                try {
                    // If the bundle cannot be stored, only a plain collect job fails.
                    // collectAndDispatch still dispatches from the working-directory files.
                    PrivateFileImpl privateFileImpl = new PrivateFileImpl();
                    Path privateBundlePath = privateFileImpl.addPrivateFile(bundleFile.getName(),
                            FileUtils.openInputStream(bundleFile), bundleFile.length());
                    updatePrivateFileResponseData(statusResponse, privateBundlePath);
                } catch (Exception e) {
                    LOG.error("Error occurred adding the AutoSupport bundle to the private files directory", e);
                    // Only fail the job if an error occurs and the collection operation was requested
                    if (request.getOperationType() == AutoSupportOperationType.collect) {
                        updateAutoSupportStatus(statusResponse, AutoSupportBundleStatus.failed,
                                RESOURCE.getString("AUTO_SUPPORT_BUNDLE_COLLECTION_FAILED"));
                        return;
                    }
                }

                // Handle bundle dispatch if requested
                if (request.getOperationType() == AutoSupportOperationType.collectAndDispatch) {
                    // Checked when the job runs, not when it was requested.
                    if (currentConfig.isAutoSupportEnabled()) {
                        initializeMessageInvoker();
                        messageInvoker.dispatchAutoSupportBundle();
                        updateAutoSupportStatus(statusResponse, AutoSupportBundleStatus.completed,
                                AutoSupportDispatchStatus.ok);
                    } else {
                        updateAutoSupportStatus(statusResponse, AutoSupportBundleStatus.failed,
                                AutoSupportDispatchStatus.autoSupportFeatureNotEnabled,
                                RESOURCE.getString("AUTO_SUPPORT_DISPATCH_FAILED_FEATURE_NOT_ENABLED"));
                    }
                } else{
                    updateAutoSupportStatus(statusResponse, AutoSupportBundleStatus.completed);
                }
            } catch (IOException e) {
                LOG.error("Error occurred collecting the AutoSupport bundle", e);
                updateAutoSupportStatus(statusResponse, AutoSupportBundleStatus.failed,
                        RESOURCE.getString("AUTO_SUPPORT_BUNDLE_COLLECTION_FAILED"));
                cleanUpWorkingDir();
            } catch (AsupDispatchException e) {
                LOG.error("Error occurred dispatching the AutoSupport bundle", e);
                scheduleDispatchRetry(statusResponse);
            } catch (Exception e) {
                LOG.error("Error occurred during the AutoSupport bundle request", e);
                updateAutoSupportStatus(statusResponse, AutoSupportBundleStatus.failed,
                        RESOURCE.getString("AUTO_SUPPORT_BUNDLE_COLLECTION_FAILED"));
                cleanUpWorkingDir();
            }
        };

        // Submit the runnable to the executor service
        try {
            // The returned future is not kept; progress is reported only through the cached
            // status.
            executorService.submit(runnable);
        } catch (RejectedExecutionException e) {
            LOG.error("Unable to schedule AutoSupport task for id {}", id, e);
            // Invalidating fires the removal listener, which attempts to delete a bundle that was
            // never stored.
            JOB_CACHE.invalidate(id);
            throw SanModelException.mkDevlibException(ExceptionTypes.autoSupportOperationFailed);
        }

        // Returns before collection runs; callers poll getBundleStatus with this ID.
        return new AutoSupportAsyncResponse(id, request.getOperationType(), request.getDispatchType());
    }

    private void initializeAutoSupportStatus(@Nonnull String id, @Nonnull AutoSupportRequest request) {
        AutoSupportStatusResponse statusResponse = new AutoSupportStatusResponse();
        statusResponse.setId(id);
        statusResponse.setOperationType(request.getOperationType());
        statusResponse.setDispatchType(request.getDispatchType());
        statusResponse.setStatus(AutoSupportBundleStatus.notStarted);
        // An empty PrivateFileInfo lets later steps update it in place and lets the stale-entry
        // check call getFileID without a null check.
        statusResponse.setBundleFile(new PrivateFileInfo());
        JOB_CACHE.put(id, statusResponse);
    }

    @Nonnull
    private ASUPBundleCollector initializeAutoSupportBundleCollector(
            @Nonnull AutoSupportDispatchType dispatchType) {
        List<AsupEntry> entries = new ArrayList<>();
        entries.add(new AsupEntry("client-info", "", 3,
                Arrays.asList(0, 1, 2, 3), "basic", "Client application specific info"));
        // A stored value of 41 gives the bundle 42, and 42 is written back.
        Long newSequenceNumber = currentConfig.getSequenceNumber() + 1L;
        ASUPDispatchType convertedDispatchType = ASUPDispatchType.from(dispatchType.getValue());
        ASUPBundleCollector collector = new ASUPBundleCollector(convertedDispatchType, null, entries,
                newSequenceNumber);

        // Update the sequence number, but at least try to produce the bundle
        try {
            // Update the sequence number in the ASUP configuration
            updateConfiguration(null, newSequenceNumber);
        } catch (SanModelException e) {
            // Only logged, so the bundle is still produced with the new number.
            LOG.error("Failed to update the sequence number in the AutoSupport configuration file", e);
        }

        return collector;
    }

    private void updatePrivateFileResponseData(@Nonnull AutoSupportStatusResponse statusResponse,
                                               @Nonnull Path privateBundlePath) {
        // Get the GUID for the private file
        String privateFilename = privateBundlePath.toFile().getName();
        // The stored name must contain "_", with the ID before it: "abc_bundle.7z" gives "abc".
        // Without "_", substring throws and the caller's catch handles it.
        String guid = privateFilename.substring(0, privateFilename.indexOf("_"));

        // Create the URI to the private file
        URI uri = uriInfo.getBaseUriBuilder().path(PrivateFileImpl.class).path(guid).build();

        // Update the private file information
        PrivateFileInfo privateFileInfo = new PrivateFileInfo(privateBundlePath.toFile().length(), guid, uri);

        // Updated in place: the cached status holds this object, so no re-put is needed.
        PrivateFileInfo bundleFile = statusResponse.getBundleFile();
        bundleFile.updatePrivateFileInfo(privateFileInfo.getFileSize(), privateFileInfo.getFileID(),
                privateFileInfo.getFileURL());
    }

    private void updateAutoSupportStatus(@Nonnull AutoSupportStatusResponse statusResponse,
                                         @Nonnull AutoSupportBundleStatus status) {
        updateAutoSupportStatus(statusResponse, status, null, null);
    }

    private void updateAutoSupportStatus(@Nonnull AutoSupportStatusResponse statusResponse,
                                         @Nonnull AutoSupportBundleStatus status,
                                         @Nullable AutoSupportDispatchStatus dispatchStatus) {
        updateAutoSupportStatus(statusResponse, status, dispatchStatus, null);
    }

    private void updateAutoSupportStatus(@Nonnull AutoSupportStatusResponse statusResponse,
                                         @Nonnull AutoSupportBundleStatus status,
                                         @Nullable String errorMessage) {
        updateAutoSupportStatus(statusResponse, status, null, errorMessage);
    }

    /**
     * All three fields are overwritten, so the shorter overloads clear any earlier dispatch status
     * or error message.
     */
    private void updateAutoSupportStatus(@Nonnull AutoSupportStatusResponse statusResponse,
                                         @Nonnull AutoSupportBundleStatus status,
                                         @Nullable AutoSupportDispatchStatus dispatchStatus,
                                         @Nullable String errorMessage) {
        statusResponse.setStatus(status);
        statusResponse.setDispatchStatus(dispatchStatus);
        statusResponse.setErrorMessage(errorMessage);
    }

    /**
     * A null invoker and an IOException both become AsupDispatchException, which the job treats as
     * a dispatch failure.
     */
    private void initializeMessageInvoker() throws AsupDispatchException {
        try {
            messageInvoker = MessageInvokerFactory.getMessageInvoker(currentConfig, xHeaderFile, bundleFile);
            if (messageInvoker == null) {
                throw new AsupDispatchException(RESOURCE.getString("AUTO_SUPPORT_DISPATCH_SERVICE_NOT_AVAILABLE"));
            }
        } catch (IOException e) {
            throw new AsupDispatchException(RESOURCE.getString("AUTO_SUPPORT_DISPATCH_SERVICE_NOT_AVAILABLE"),
                    e);
        }
    }

    /**
     * A single retry reusing the current invoker, or a new one if none was obtained, and the
     * working files. Its outcome is final, and the
     * files are removed whether it succeeds or not.
     */
    private void scheduleDispatchRetry(@Nonnull AutoSupportStatusResponse statusResponse) {
        LOG.info("Scheduling dispatch retry for AutoSupport job {}", statusResponse.getId());
        Runnable runnable = () -> {
            try {
                if (messageInvoker == null) {
                    initializeMessageInvoker();
                }
                messageInvoker.dispatchAutoSupportBundle();
                updateAutoSupportStatus(statusResponse, AutoSupportBundleStatus.completed,
                        AutoSupportDispatchStatus.ok);
            } catch (AsupDispatchException e) {
                LOG.error("Error occurred on AutoSupport bundle dispatch retry", e);
                updateAutoSupportStatus(statusResponse, AutoSupportBundleStatus.failed,
                        e.getDispatchStatus(), RESOURCE.getString("AUTO_SUPPORT_BUNDLE_DELIVERY_RETRY_FAILED"));
            } finally {
                cleanUpWorkingDir();
            }
        };
        executorService.schedule(runnable, RETRY_DISPATCH_SLEEP_TIME, TimeUnit.MINUTES);
    }

    /**
     * Deletes only the files recorded by the latest collection on this instance. Delete results
     * are logged and never thrown.
     */
    private void cleanUpWorkingDir() {
        if (xHeaderFile != null) {
            boolean isFileDeleted = xHeaderFile.delete();
            LOG.debug("X-header file deleted: {}", isFileDeleted);
        }

        if (bundleFile != null) {
            boolean isFileDeleted = bundleFile.delete();
            LOG.debug("Bundle file deleted: {}", isFileDeleted);
        }
    }

    /**
     * Invalidates private file attributes for cache entries which may be stale.
     */
    private void invalidateStalePrivateFileCacheEntries() {
        // Entries are changed in place. A missing file gets size 0 and null ID and URL, so it is
        // skipped on later passes. If the private directory cannot be found, the entry is left
        // unchanged.
        JOB_CACHE.asMap().forEach((k, v) -> {
            PrivateFileInfo bundleFile = v.getBundleFile();
            if (bundleFile.getFileID() != null) {
                // Check to see if the private file exists, if not, invalidate the private file information
                try {
                    PrivateFileImpl privateFileImpl = new PrivateFileImpl();
                    Path privateFilePath = privateFileImpl.findFileByID(PrivateFileImpl.findPrivateDir(),
                            bundleFile.getFileID());
                    if (privateFilePath == null) {
                        bundleFile.updatePrivateFileInfo(0L, null, null);
                    }
                } catch (Exception e) {
                    LOG.warn("Error occurred finding the private directory", e);
                }
            }
        });
    }
}
