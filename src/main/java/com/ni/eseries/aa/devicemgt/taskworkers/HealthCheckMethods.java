/*
 * Runs a pre-upgrade health check on one storage device as named task steps, each writing its
 * verdict into one shared FirmwareUpgradeHealthCheckResult. getMethodList picks the steps: an
 * integrated path, where the controller runs its own test suite, or a discrete path that gathers
 * object graphs, database checks and event log counts itself. Discrete steps share state through
 * fields: collectInformation sets the simplex flag, the controller refs, the controller list and
 * the start descriptors that later steps read. Callback steps call onSuccess even when a
 * controller call fails, and record the failure in the result. finalCheck then folds every check
 * into one verdict.
 */
package com.ni.eseries.aa.devicemgt.taskworkers;

import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.UnmodifiableIterator;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.EventLogService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.eventmgr.DeepCompare;
import com.ni.eseries.aa.devicemgt.model.ConfigurationDbValidationCheck;
import com.ni.eseries.aa.devicemgt.model.ExclusiveOperationCheck;
import com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult;
import com.ni.eseries.aa.devicemgt.model.HealthCheckRecommendedRecovery;
import com.ni.eseries.aa.devicemgt.model.HealthCheckResult;
import com.ni.eseries.aa.devicemgt.model.IntegratedHealthCheck;
import com.ni.eseries.aa.devicemgt.model.IntegratedHealthCheckTest;
import com.ni.eseries.aa.devicemgt.model.MelEventHealthCheck;
import com.ni.eseries.aa.devicemgt.model.ObjectGraphSyncCheck;
import com.ni.eseries.aa.devicemgt.model.Pair;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;
import com.ni.eseries.aa.devicemgt.model.SpmDatabaseHealthCheck;
import com.ni.eseries.aa.devicemgt.model.StorageDeviceHealthCheck;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.NioCallbackToTaskCallbackAdapter;
import com.ni.eseries.aa.devicemgt.task.TaskCallback;
import com.ni.eseries.aa.devicemgt.task.TaskController;
import com.ni.eseries.aa.devicemgt.task.TaskMethod;
import com.ni.eseries.aa.devicemgt.task.TaskMethodType;

import devmgr.api.model.MelEntryEx;
import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerStatus;
import devmgr.api.symbol.DbmCheckRetrieveStartDetails;
import devmgr.api.symbol.DbmDatabaseLocation;
import devmgr.api.symbol.DbmValidationStatus;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.HealthCheckInputDescriptor;
import devmgr.api.symbol.HealthCheckTestResult;
import devmgr.api.symbol.HealthCheckTestSuite;
import devmgr.api.symbol.HealthCheckTestSuiteResults;
import devmgr.api.symbol.HealthCheckTestSuiteReturnData;
import devmgr.api.symbol.HealthCheckTestSuiteSpecificData;
import devmgr.api.symbol.MelEntry;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ProductCapability;
import devmgr.api.symbol.RawDataRetrieveContinueDesc;
import devmgr.api.symbol.RawDataRetrieveResult;
import devmgr.api.symbol.RawDataRetrieveStartDesc;
import devmgr.api.symbol.RawDataRetrieveStartDetails;
import devmgr.api.symbol.RawDataRetrieveStartResult;
import devmgr.api.symbol.RawDataTransferType;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithOpaqueData;
import devmgr.api.symbol.Volume;
import devmgr.api.symbol.VolumeAction;
import devmgr.api.symbolutils.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-run state in fields, so one instance serves one health check of one device; the
 * discrete steps read fields that earlier steps set, so they depend on collectInformation having
 * run first.
 */
public class HealthCheckMethods extends TaskController {
    
    /**
     * Tells which step list produced the result; it starts as discreteTests and only
     * integratedHealthCheck switches it to integratedTests.
     */
    public enum MethodListType {
        discreteTests,
        integratedTests
    }
    
    /**
     * Returns the step names for a device, choosing the integrated list only when the device is
     * non-null and reports the integrated health check capability. For example, a device without
     * that capability, or a null device, gets the eleven-step default list starting with "initial"
     * and ending with "finalCheck".
     */
    public static String[] getMethodList(StorageDevice device) {
        String[] methodList;
        if (device != null && device.isCapabilitySupported(ProductCapability.capabilityIntegratedHealthCheck)) {
            // Arrays.copyOf hands back a fresh array, so a caller that edits the returned names
            // cannot alter the shared static lists used by later calls.
            methodList = Arrays.copyOf(integratedMethods, integratedMethods.length);
        } else {
            methodList = Arrays.copyOf(defaultMethods, defaultMethods.length);
        }
        return methodList;
    }

    private static final Logger LOG = LoggerFactory.getLogger(HealthCheckMethods.class);

    /**
     * Each name here must match the name attribute of a TaskMethod annotation below; the
     * integrated path keeps the initial pre-check and finalCheck and replaces every discrete test
     * with the single integratedHealthCheck step.
     */
    private static final String[] integratedMethods = {
        "initial",
        "integratedHealthCheck",
        "finalCheck"
    };
    
    /**
     * Order matters for the shared fields: collectInformation must precede the steps that read
     * controllers, controllerList and rawDataStartDesc, fetchObjectBundles must precede
     * objectGraphSyncCheck, and the start, continue and verify configuration database steps must
     * run in that order.
     */
    private static final String[] defaultMethods = {
        "initial",
        "collectInformation",
        "performOgChecks",
        "fetchObjectBundles",
        "objectGraphSyncCheck",
        "runSpmDatabaseCheck",
        "startConfigurationDbCheck",
        "continueConfigurationDbCheck",
        "verifyConfigurationDbResults",
        "melCheck",
        "finalCheck"
    };

    /**
     * MEL event types counted as one category in checkMelEvents; an entry whose event type equals
     * any value here raises that category's count by one, never more, because the scan breaks
     * after the first match.
     */
    private static final int[] MEL_DESTINATION_DRIVER_ERROR_EVENTS = new int[]{ 
            0x1001,
            0x1002,
            0x1003,
            0x1004,
            0x1005,
            0x1006,
            0x1007,
            0x1008,
            0x1009,
            0x100A,
            0x100B,
            0x100C,
            0x100D,
            0x100E,
            0x100F,
            0x1010,
            0x1011,
            0x1012,
            0x1013,
            0x1014,
            0x1015,
            0x1016,
            0x101A,
            0x101E,
            0x101F
            };
    
    /**
     * Event types for the controller offline or service mode category; with a threshold of 1, two
     * such events in the recent window are enough to add a warning.
     */
    private static final int[] MEL_CONTROLLER_OFFLINE_OR_SERVICE_MODE_EVENTS = new int[]{
            0x5005,
            0x5040,
            };
    
    /**
     * Event types for the host side channel error category, which needs more than eight matching
     * entries in the recent window to add a warning.
     */
    private static final int[] MEL_HOST_SIDE_CHANNEL_ERROR_EVENTS = new int[]{
            0x1207,
            0x1208,
            0x1300,
            0x1664,
            0x1668,
            };
    
    /**
     * Event types for the mode select category, which warns once more than two matching entries
     * fall in the recent window.
     */
    private static final int[] MEL_MODE_SELECT_2C_EVENTS = new int[]{
            0x300D,
            0x4011
            };
    
    /**
     * A single event type, compared directly rather than through an array loop.
     */
    private static final int MEL_DEGRADED_DRIVE_CHANNEL_EVENT = 
            0x1209;
    
    /**
     * Every threshold below is compared with a strict greater-than, so a count equal to its
     * threshold still passes; for example, 10 matching events leave the DDE category silent and 11
     * add its warning.
     */
    private static final int DDE_EVENT_COUNT_THRESHOLD = 10;
    private static final int MODE_SELECT_2C_EVENT_COUNT_THRESHOLD = 2;
    private static final int CONTROLLER_OFFLINE_OR_SM_EVENT_COUNT_THRESHOLD = 1;
    private static final int DEGRADED_DRIVE_CHANNEL_EVENT_COUNT_THRESHOLD = 2;
    private static final int HOST_SIDE_CHANNEL_ERROR_EVENT_COUNT_THRESHOLD = 8;
    /**
     * Applies to the combined count of warning and critical priority entries, independent of event
     * type, so five such entries in the window produce a warning.
     */
    private static final int CRITICAL_EVENT_COUNT_THRESHOLD = 4;
    /**
     * Age limit in seconds for the recent window in checkMelEvents: 60 * 60 * 24 * 7 = 604800.
     */
    private static final int EVENT_COUNT_TIME_THRESHOLD = 60*60*24*7; /*a week*/
    /**
     * Used only to judge whether a full batch of 8192 MEL entries spans one day or less.
     */
    private static final int ONE_DAY_IN_SECONDS = 86400;

    /**
     * Localized strings for MEL warning messages; not to be confused with the ObjectBundle
     * parameters also named bundle in the test helpers.
     */
    private final ResourceBundle bundle;

    /**
     * Shared result object that every step writes into and that getResult exposes to the caller
     * once the steps finish.
     */
    private FirmwareUpgradeHealthCheckResult result = new FirmwareUpgradeHealthCheckResult();
    private StorageDevice device;
    /**
     * Set by collectInformation; when true, getFTClient ignores any controller ref and the
     * configuration database steps stop after the left controller.
     */
    private boolean simplex;
    /**
     * Refreshed from the device in performInitialViabilityTests and again in performOgChecks, so
     * the discrete tests see the graph as of their own step.
     */
    private ObjectBundle graph;
    /**
     * Left and right object graphs fetched directly from each controller by fetchObjectBundles,
     * then compared in objectGraphDataCheck.
     */
    private Pair<ObjectBundle, ObjectBundle> bundles = new Pair<>();
    /**
     * Left holds the ref of the controller in the lowest slot, right the other one; in a simplex
     * configuration only left is set.
     */
    private Pair<String, String> controllers = new Pair<>();
    /**
     * Controllers whose status is not removed; runSpmDatabaseCheck queries each of them and sizes
     * its result list from it.
     */
    private List<Controller> controllerList;
    private MethodListType methodListType = MethodListType.discreteTests;

    /**
     * Each pair below follows the controllers pair: left entries belong to the left controller and
     * right entries to the right one, and right entries stay unset in a simplex configuration.
     */
    private Pair<RawDataRetrieveStartResult, RawDataRetrieveStartResult> rawDataStartResults = new Pair<>();
    private Pair<RawDataRetrieveStartDesc, RawDataRetrieveStartDesc> rawDataStartDesc = new Pair<>();
    private Pair<RawDataRetrieveResult, RawDataRetrieveResult> rawDataContinueResults = new Pair<>();
    private Pair<RawDataRetrieveContinueDesc, RawDataRetrieveContinueDesc> rawDataContinueDesc = new Pair<>();
    
    /**
     * Sequence number placed in every continue descriptor sent by continueConfigurationDbCheck.
     */
    private int configSequenceNumber = 0;
    /**
     * When true, checkMelEvents does nothing and setIntegratedHealthCheckResults ignores the MEL
     * tests, so the MEL check keeps whatever result it already had.
     */
    private boolean skipMelCheck;
    /**
     * Taken in the constructor, so the processing time reported by finalCheck covers the whole run
     * from construction.
     */
    private long startTime;
    
    // *** Public Getters and Setters ***
    
    public FirmwareUpgradeHealthCheckResult getResult(){
        // Returns the live result object rather than a copy, so callers see updates made by steps
        // still running.
        return this.result;
    }
    
    public StorageDevice getDevice(){
        return this.device;
    }
    
    public void setSkipMelCheck(boolean skipMelCheck) {
        this.skipMelCheck = skipMelCheck;
    }

    public MethodListType getMethodListType() {
        return methodListType;
    }
    
    
    // *** SPM Database Check Helper Variables ***
    private static final String[] SPM_DATABASE_ERROR_MESSAGES = new String[] {
            "Objects in DB not in Memory",
            "Objects mismatched between DB and Memory",
            "SPM Database Verification: FAILED"
    };


    /**
     * Constructs an instance of this class that runs on the device's thread pool
     * and uses English resource strings.
     */
    public HealthCheckMethods(StorageDevice device) {
      // Calls device.getThreadPool before anything else, so device must be non-null here.
      this(device, device.getThreadPool(), Locale.ENGLISH);
    }

    public HealthCheckMethods(StorageDevice device, ScheduledExecutorService pool, Locale locale) {
        super(pool);
        this.device = device;
        startTime = System.currentTimeMillis();
        // ResourceBundle.getBundle throws MissingResourceException when no bundle exists for this
        // base name, so construction fails rather than later steps.
        bundle = ResourceBundle.getBundle("com.ni.eseries.aa.restapi.servants.firmware.FWUtilityStrings", locale);
        LOG.info("Beginning health check for device: {}", device.getId());
    }

    @Override
    protected void cancel() {
        // Called when a pre-check or a required data retrieval fails; besides the base
        // cancellation it marks the whole result unsuccessful so the verdict is failure even if
        // finalCheck does not run.
        LOG.warn("Health check has failed a critical pre-check and will not be continued for device: {}", device.getId());
        super.cancel();
        this.result.setSuccessful(false);
    }

    @TaskMethod(type = TaskMethodType.threaded, name = "initial")
    public void performInitialViabilityTests(){
        LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "initial", device.getId());
        // Stores the graph in the field so isStorageDeviceAccessible can test it for null.
        graph = this.device.getGraph();
        result.setStorageDeviceId(this.device.getId());
        result.setStorageDeviceWWN(this.device.getWWN());
        result.setStorageDeviceName(this.device.getMetaData().getArrayName());
        
        StorageDeviceHealthCheck accessibilityResult = result.getStorageDeviceAccessible();
        if (isStorageDeviceAccessible(this.graph)) {
            LOG.debug("Determined that device {} has at least one controller currently accessible.", this.device.getId());
            accessibilityResult.setResult(HealthCheckResult.ok);
        } else {
            LOG.warn("Health check {} failed for device {}!", accessibilityResult.getType(), this.device.getId());
            accessibilityResult.setResult(HealthCheckResult.failed);
        }
        
        StorageDeviceHealthCheck passwordResult = result.getValidPasswordSet();
        if (this.device.getAdminPasswordStatus().equals(PasswordStatus.valid)) {
            LOG.debug("Determined that device {} has a valid administrator password set.", this.device.getId());
            passwordResult.setResult(HealthCheckResult.ok);
        } else {
            LOG.warn("Health check {} failed for device {}!", passwordResult.getType(), this.device.getId());
            passwordResult.setResult(HealthCheckResult.failed);
        }
        
        // Both checks are always evaluated and recorded before this test, so the result shows
        // which gate failed even when the run is cancelled.
        if(accessibilityResult.isSuccessful() && passwordResult.isSuccessful()) {
            LOG.info("Initial health pre-check was successful, proceeding with check for device: {}", this.device.getId());
        } else {
            LOG.warn("Initial health pre-check was not successful for device: {}!", this.device.getId());
            this.cancel();
        }
        LOG.trace("Exiting {}.{} for device {}", this.getClass().getName(), "initial", device.getId());
    }
    
    @TaskMethod(type = TaskMethodType.threaded, name = "collectInformation")
    public void collectInformation() {
        LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "collectInformation", device.getId());
        // A local graph shadows the field here; this method does not update the field.
        ObjectBundle graph = device.getGraph();
        simplex = CommonFunctions.isSimplexConfiguration(graph);
        
        // Finds the lowest physical slot number among all controllers; for example, controllers in
        // slots 2 and 1 give min = 1, so the slot 1 controller becomes left and the other becomes
        // right.
        int min = Integer.MAX_VALUE;
        for (Controller c : graph.getController()) {
            if (c.getPhysicalLocation().getSlot() < min) {
                min = c.getPhysicalLocation().getSlot(); 
            }
        }
        
        if (simplex) { 
            // In simplex mode the first controller in the array is taken as left without looking
            // at slots.
            controllers.setLeft(graph.getController()[0].getControllerRef());
        } else {
            for (Controller c : graph.getController()) {
                if (c.getPhysicalLocation().getSlot() == min) {
                    controllers.setLeft(c.getControllerRef());
                } else {
                    controllers.setRight(c.getControllerRef());
                }
            }
            
            // The right descriptor is only built in the duplex branch, so rawDataStartDesc right
            // stays unset for simplex devices.
            rawDataStartDesc.setRight(constructRawDataStartDescriptor(controllers.getRight()));
        }
        
        rawDataStartDesc.setLeft(constructRawDataStartDescriptor( controllers.getLeft()));
        
        //filter out any removed controllers
        this.controllerList = Arrays.asList(graph.getController()).stream()
                .filter(c -> c.getStatus() != ControllerStatus.removed)
                .collect(Collectors.toList());
        
        LOG.trace("Exiting {}.{} for device {}", this.getClass().getName(), "collectInformation", device.getId());
    }
    
    @TaskMethod(type = TaskMethodType.threaded, name = "objectGraphSyncCheck")
    public void objectGraphDataCheck() {
        LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "objectGraphSyncCheck", device.getId());
        ObjectGraphSyncCheck check = result.getObjectGraphSyncCheck();
        if (simplex) {
            check.setResult(HealthCheckResult.ok);
        } else if (bundles.getLeft() != null && bundles.getRight() != null) {
            boolean pass = true;
            boolean nvsramMatch = true;
            boolean fwMatch = true;
            
            try {
                // Compares the NVSRAM and firmware version values from each controller's storage
                // array data; a mismatch only clears its own flag, so both flags can be reported
                // independently.
                if (!bundles.getLeft().getSa().getSaData().getNvsramVersion().equals(bundles.getRight().getSa().getSaData().getNvsramVersion())) {
                    nvsramMatch = false;
                }
                if (!bundles.getLeft().getSa().getSaData().getFwVersion().equals(bundles.getRight().getSa().getSaData().getFwVersion())) {
                    fwMatch = false;
                }
                
                
                
                // Compare hosts, host ports, clusters, LUN mappings and host port types
                if (!DeepCompare.compare(bundles.getLeft().getStoragePoolBundle().getHost(), bundles.getRight().getStoragePoolBundle().getHost(),"getHostRef") || 
                    !DeepCompare.compare(bundles.getLeft().getStoragePoolBundle().getHostPort(), bundles.getRight().getStoragePoolBundle().getHostPort(),"getHostPortRef") ||
                    !DeepCompare.compare(bundles.getLeft().getStoragePoolBundle().getCluster(), bundles.getRight().getStoragePoolBundle().getCluster(),"getClusterRef") ||
                    !DeepCompare.compare(bundles.getLeft().getStoragePoolBundle().getLunMapping(), bundles.getRight().getStoragePoolBundle().getLunMapping(),"getLunMappingRef") ||
                    !DeepCompare.compare(bundles.getLeft().getSa().getHostPortType(), bundles.getRight().getSa().getHostPortType())) {
                    pass = false;
                }
            } catch (Exception e) {
                LOG.warn("Failure comparing ObjectBundles for device: {}", this.device.getId(), e);
                pass = false;
                this.cancel();
            }

            check.setCfwMatch(fwMatch);
            check.setNvsramMatch(nvsramMatch);
            // The check passes only when the collections compare equal and both versions match;
            // for example, equal firmware with different NVSRAM gives failed with cfwMatch true
            // and nvsramMatch false.
            if (pass && fwMatch && nvsramMatch) {
                check.setResult(HealthCheckResult.ok);
            } else {
                check.setResult(HealthCheckResult.failed);
            }
        } else {
            check.setResult(HealthCheckResult.failedDataRetrieval);
            this.cancel();
        }
        
        LOG.trace("Exiting {}.{} for device {}", this.getClass().getName(), "objectGraphSyncCheck", device.getId());
    }
    
    
    
    // *** Modular Method Blocks ***
    private void testHotSparesInUse(ObjectBundle bundle) {
        StorageDeviceHealthCheck check = result.getHotSparesInUse();
        //check that all hot spares are "available", i.e. not in use
        check.setResult(HealthCheckResult.ok);
        // A null bundle overrides the default ok with failedDataRetrieval.
        if (bundle != null) {
            for (Drive drive:bundle.getDrive()){
                if (drive.isHotSpare() && !drive.getSparedForDriveRef().matches("0+")){
                    check.setResult(HealthCheckResult.failed);
                    break;
                }
            }
        } else {
            check.setResult(HealthCheckResult.failedDataRetrieval);
        }
    }
    
    /**
     * Fails when a drive with failed status still belongs to a volume group, that is, its current
     * volume group ref is not all '0' characters; a failed drive outside any group passes.
     */
    private void testFailedDrivesPresent(ObjectBundle bundle) {
        StorageDeviceHealthCheck check = result.getFailedDrivesPresent();
        
        // Test that there are no drives with status failed in place of a volume group drive
        check.setResult(HealthCheckResult.ok);
        if (bundle != null) {
            for (Drive drive:bundle.getDrive()){
                if (drive.getStatus().equals(DriveStatus.failed) && !drive.getCurrentVolumeGroupRef().matches("0+")){
                    check.setResult(HealthCheckResult.failed);
                    break;
                }
            }
        } else {
            check.setResult(HealthCheckResult.failedDataRetrieval);
        }
    }
    
    /**
     * Records every volume with an action other than none or initializing under its volume ref,
     * and fails when at least one is recorded.
     */
    private void testExclusiveOperations(ObjectBundle bundle) {
        ExclusiveOperationCheck check = result.getExclusiveOperations();
        check.setResult(HealthCheckResult.ok);
        if (bundle != null) {
            // Reuses an existing map on the check if one is present, so entries already in it also
            // count toward the failure test below.
            Map<String, VolumeAction> actionMap = check.getVolumeRefToAction();
            if (actionMap == null) {
                actionMap = new HashMap<>();
                check.setVolumeRefToAction(actionMap);
            }
            for (Volume v : bundle.getVolume()) {
                if (!VolumeAction.none.equals(v.getAction()) && !VolumeAction.initializing.equals(v.getAction())) {
                    // A duplicate volume ref overwrites the earlier entry, keeping one action per
                    // volume.
                    actionMap.put(v.getVolumeRef(), v.getAction());
                }
            }
            if (!actionMap.isEmpty()) {
                check.setResult(HealthCheckResult.failed);
            }
        } else {
            check.setResult(HealthCheckResult.failedDataRetrieval);
        }
    }
    
    @TaskMethod(type = TaskMethodType.threaded, name = "performOgChecks")
    public void performOgChecks() {
        LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "performOgChecks", device.getId());
        graph = this.device.getGraph();
        testFailedDrivesPresent(graph);
        testControllersOptimal(graph);
        testHotSparesInUse(graph);
        testVolumeGroupsComplete(graph);
        testOptimalDriveAvailable(graph);
        testExclusiveOperations(graph);
        
        LOG.trace("Exiting {}.{} for device {}", this.getClass().getName(), "performOgChecks", device.getId());
    }
    
    @TaskMethod(type = TaskMethodType.callback, name = "runSpmDatabaseCheck")
    public void runSpmDatabaseCheck(final TaskCallback callback) {
        final SpmDatabaseHealthCheck check = result.getSpmDatabaseVerification();
        final long checkTimeStart = System.currentTimeMillis();
        
        // Keyed by controllerRef; Collectors.toMap throws IllegalStateException if two controllers
        // share a ref.
        Map<String, com.google.common.util.concurrent.ListenableFuture<ReturnCodeWithOpaqueData>> futures = 
                controllerList.stream().collect(Collectors.toMap(Controller::getControllerRef, 
                                                                 c -> device.getConPool().getFTClient(c.getId())
                                                                        .callAsyncWithAutoClose("stateCapture", "spmVerifyDatabase")));
        
        /* When complete aggregates all the results for the controllers into a list. An exception is thrown if any of the controllers return a non-ok
         * return code or if the data results cannot be decoded. Either of these exceptions causes the aggregate listenable future to be set to a failed
         * state. The error will be logged. Successful use of the listenable occurs within one of the last two methods below. */
        ListenableFuture<List<String>> aggregate = Futures.whenAllSucceed(futures.values()).call(() -> {
            // The local result here shadows the field; the field is reached through check instead.
            List<String> results = new ArrayList<>(controllerList.size());
            for (Map.Entry<String, com.google.common.util.concurrent.ListenableFuture<ReturnCodeWithOpaqueData>> entry : futures.entrySet()) {
                
                String controllerRef = entry.getKey();
                // get() does not block here because every future has already completed
                // successfully by the time this block runs.
                ReturnCodeWithOpaqueData result = entry.getValue().get();
                if (result.getReturnCode() != ReturnCode.ok) {
                    SanModelException e = SanModelException.mkSymbolException(result.getReturnCode());
                    LOG.warn("SYMbol exception calling spmVerifyDatabase on device {}, controllerRef {}.", device.getId(), controllerRef);
                    throw(e);
                }
                // Decode the results
                try {
                    // The controller returns its output as a hex string; it is converted to bytes
                    // and read as ISO-8859-1, which maps each byte to exactly one character.
                    byte[] rawBytes = ByteUtils.hexStringToByteArray(result.getData());
                    String processedData = new String(rawBytes, "ISO-8859-1");
                    results.add(processedData);
                } catch (UnsupportedEncodingException e) {
                    LOG.warn("Unable to decode spmDatabaseVerification data for device {} on controller {}", device.getId(), controllerRef, e);
                    throw(e);
                }
            }
            return results;
        }, device.getThreadPool());
        
        Futures.addCallback(aggregate, new FutureCallback<List<String>>() {
            @Override
            public void onSuccess(@Nullable List<String> result) {
                // Starts at ok and only turns failed on a match, so an empty or null result list
                // passes.
                check.setResult(HealthCheckResult.ok);
                
                if (result != null) {
                    for (String processedData : result) {
                        // Stops at the first matching failure string for each controller's output,
                        // so at most one message is added per controller even if its output
                        // contains several.
                        for (String errorString : SPM_DATABASE_ERROR_MESSAGES) {
                            if (processedData.contains(errorString)) {
                                check.addFailureMessage(errorString);
                                LOG.warn("Encountered failure message {} in spmDatabaseVerification output!", errorString);
                                LOG.debug("spmVerificationOutput from the controller: \n{}", processedData);
                                check.setResult(HealthCheckResult.failed);
                                break;
                            }
                        }
                    }
                }
                callback.onSuccess();
                LOG.debug("spmDatabaseVerification total time: {}ms", (System.currentTimeMillis() - checkTimeStart));
            }

            @Override
            public void onFailure(Throwable t) {
                LOG.error("Received a failure retrieving spmDatabase information from the controllers!", t);
                check.setResult(HealthCheckResult.failedDataRetrieval);
                // Deliberately reports success to the task callback so the remaining steps still
                // run; the failure lives in the check result.
                callback.onSuccess();
                LOG.debug("spmDatabaseVerification total time: {}ms", (System.currentTimeMillis() - checkTimeStart));
            }}, device.getThreadPool());
    }
    
    
    @TaskMethod(type = TaskMethodType.callback, name = "fetchObjectBundles")
    public void fetchObjectBundles(TaskCallback callback) {
        LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "fetchObjectBundles", device.getId());
        if (simplex) {
            callback.onSuccess();
        }
        else {
            // Runs after the left fetch completes, whatever its outcome, and starts the right
            // fetch with the task callback as the final step.
            TaskCallback chain = new TaskCallback() {
                
                @Override
                public void onSuccess() {
                    
                    final FTClient client = getFTClient(controllers.getRight());
                    // This adapter reports to the task callback, so completing the right fetch
                    // completes the whole step.
                    NioCallbackToTaskCallbackAdapter<ObjectBundle> adapter = new NioCallbackToTaskCallbackAdapter<ObjectBundle>(callback) {

                        @Override
                        public void onTimeout() {
                            client.close();
                            // Turns a timeout into a null success, so the step still completes and
                            // the missing bundle is caught later by objectGraphDataCheck.
                            onSuccess(null);
                        }
                        
                        @Override
                        public void onError(Exception t) {
                            client.close();
                            onSuccess(null);
                        }


                        @Override
                        public void onSuccess(ObjectBundle results) {
                            // Each fetch closes its own client before passing results on, so every
                            // path through this adapter releases the connection once.
                            client.close();
                            super.onSuccess(results);
                        }

                        @Override
                        public void handleResults(ObjectBundle results) {
                            bundles.setRight(results);
                        }
                    };
                    
                    client.call("getObjectGraph", null, adapter);
                }
                
                @Override
                public void onError(Throwable t) {
                    // An error from the left stage still starts the right fetch.
                    onSuccess();
                }
            };
            
            final FTClient client = getFTClient(controllers.getLeft());
            // The left adapter reports to chain rather than to the task callback, which is what
            // makes the right fetch follow the left one.
            NioCallbackToTaskCallbackAdapter<ObjectBundle> adapter = new NioCallbackToTaskCallbackAdapter<ObjectBundle>(chain) {

                @Override
                public void onTimeout() {
                    client.close();
                    onSuccess(null);
                }
                
                @Override
                public void onError(Exception t) {
                    client.close();
                    onSuccess(null);
                }

                @Override
                public void onSuccess(ObjectBundle results) {
                    client.close();
                    super.onSuccess(results);
                }

                @Override
                public void handleResults(ObjectBundle results) {
                    bundles.setLeft(results);
                }
            };
            
            // The call returns immediately; the step finishes only when the chained callbacks
            // reach the task callback.
            client.call("getObjectGraph", null, adapter);
        }
    }
    
    /**
     * Judges controller status using this bundle's own simplex test rather than the simplex field,
     * so it also works when collectInformation did not run.
     */
    private void testControllersOptimal(ObjectBundle bundle) {
        StorageDeviceHealthCheck check = result.getControllerStatusOptimal();
        if (bundle != null) {
            check.setResult(HealthCheckResult.ok);
            
            boolean isSimplex = CommonFunctions.isSimplexConfiguration(bundle);
            Controller[] controllers = bundle.getController();
            if (isSimplex) {
                // In the case of a simplex controller, there will be no partner. Therefore, having just one Controller in
                // Optimal status is a success.
                check.setResult(HealthCheckResult.failed);
                // Simplex starts failed and turns ok once any controller is optimal; for example,
                // one optimal controller plus one offline controller passes here.
                for (int i = 0; i < controllers.length; i++) {
                    Controller c =  controllers[i];
                    if (c.getStatus().equals(ControllerStatus.optimal)) {
                        check.setResult(HealthCheckResult.ok);
                        break;
                    }
                }
            } else {
                // Duplex starts ok and fails on the first controller that is not optimal, so every
                // controller must be optimal to pass.
                for (int i = 0; i < controllers.length; i++){
                    Controller c =  controllers[i];
                    if (!c.getStatus().equals(ControllerStatus.optimal)){
                        check.setResult(HealthCheckResult.failed);
                        break;
                    }
                }
            }
        } else {
            check.setResult(HealthCheckResult.failedDataRetrieval);
        }
    }
    
    /**
     * Reports the device accessible only when its status says the object graph is current and a
     * graph was actually obtained.
     */
    private boolean isStorageDeviceAccessible(ObjectBundle graph) {
        //test that at least one controller is connected
        return (this.device.getStatus().isObjectGraphCurrent() && graph != null);
    }
    
    /**
     * Fails when a drive that is bypassed, unresponsive or removed still belongs to a volume
     * group, that is, its current volume group ref is not all '0' characters.
     */
    private void testVolumeGroupsComplete(ObjectBundle graph) {
        StorageDeviceHealthCheck check = result.getVolumeGroupsComplete();
        if (graph == null) {
            check.setResult(HealthCheckResult.failedDataRetrieval);
            return;
        }
        
        // Test that there are no missing drives being reported in place of a volume group drive
        boolean pass = true;
        for (Drive d : graph.getDrive()) {
            if ((d.getStatus().equals(DriveStatus.bypassed) ||
                d.getStatus().equals(DriveStatus.unresponsive) ||
                d.getStatus().equals(DriveStatus.removed)) &&
                !d.getCurrentVolumeGroupRef().matches("0+")) {
                
                pass = false;
                break;
            }
        }
        
        if (pass) {
            check.setResult(HealthCheckResult.ok);
        } else {
            check.setResult(HealthCheckResult.failed);
        }
    }
    
    /**
     * Passes when at least one drive has optimal status; a graph with no drives, or with only
     * non-optimal drives, fails.
     */
    private void testOptimalDriveAvailable(ObjectBundle graph) {
        StorageDeviceHealthCheck check = result.getDriveCheck();
        boolean pass = false;
        if (graph != null) {
            for (Drive d : graph.getDrive()) {
                if (d.getStatus().equals(DriveStatus.optimal)) {
                    pass = true;
                    break;
                }
            }
            
            if (pass) {
                check.setResult(HealthCheckResult.ok);
            } else {
                check.setResult(HealthCheckResult.failed);
            }
        } else {
            check.setResult(HealthCheckResult.failedDataRetrieval);
        }
    }
    
    @TaskMethod(type = TaskMethodType.threaded, name = "verifyConfigurationDbResults")
    public void verifyConfigurationDbResults() {
        LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "verifyConfigurationDbResults", device.getId());
        DbmValidationStatus status = DbmValidationStatus.__UNDEFINED;
        
        ConfigurationDbValidationCheck check = result.getConfigurationDatabaseCheck();
        // Starts as __UNDEFINED so the check carries a status even when the results below are
        // missing.
        check.setStatus(status);
        
        // Simplex needs only the left result; duplex needs both.
        if (rawDataContinueResults.getLeft() != null && (simplex || rawDataContinueResults.getRight() != null)) { 
            if(simplex) {
                status = rawDataContinueResults.getLeft().getInfo().getDetails().getDbmCheck().getValidationStatus();
            } else {
                status = rawDataContinueResults.getLeft().getInfo().getDetails().getDbmCheck().getValidationStatus();
                // The right status is only consulted when the left one is ok, so the first non-ok
                // status is the one kept; for example, a left failure hides whatever the right
                // controller reported.
                if (ConfigurationDbValidationCheck.isDBMValidationStatusOk(status)) {
                    status = rawDataContinueResults.getRight().getInfo().getDetails().getDbmCheck().getValidationStatus();
                }
            }
            check.setStatus(status);
        } else {
            check.setResult(HealthCheckResult.failedDataRetrieval);
            this.cancel();
        }
        
        LOG.trace("Exiting {}.{} for device {}", this.getClass().getName(), "verifyConfigurationDbResults", device.getId());
    }

    @TaskMethod(type = TaskMethodType.callback, name = "continueConfigurationDbCheck")
    public void continueConfigurationDbCheck(TaskCallback callback) {
        LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "continueConfigurationDbCheck", device.getId());
        
        RawDataRetrieveContinueDesc desc = new RawDataRetrieveContinueDesc();
        desc.setControllerRef(controllers.getLeft());
        // Every continue descriptor sent by this class carries the same configSequenceNumber
        // field.
        desc.setSequenceNumber(configSequenceNumber);
        desc.setType(RawDataTransferType.dbmCheck);
        rawDataContinueDesc.setLeft(desc);
        
        final FTClient clientA = getFTClient(controllers.getLeft());

        NIOClientCallback<RawDataRetrieveResult> controllerBCallback = new NIOClientCallback<RawDataRetrieveResult>() {

            @Override
            public void onTimeout() {
                // A timeout is turned into a devlib timeout exception and handled like any other
                // error.
                onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
            }

            @Override
            public void onError(Exception t) {
                clientA.close();
                getResult().getConfigurationDatabaseCheck().setResult(HealthCheckResult.failed);
                callback.onSuccess();
            }

            @Override
            public void onSuccess(RawDataRetrieveResult results) {
                clientA.close();
                // A non-ok return code is routed to onError, so the left result is only stored on
                // success.
                if (results.getReturnCode() != ReturnCode.ok) {
                    onError(SanModelException.mkSymbolException(results.getReturnCode()));
                } else {
                    rawDataContinueResults.setLeft(results);
                    
                    if (simplex) {
                        // In simplex mode the step ends after the left controller; in duplex the
                        // right request starts only after the left one succeeds.
                        callback.onSuccess();
                    } else {
                        final FTClient clientB = getFTClient(controllers.getRight());
                        
                        NIOClientCallback<RawDataRetrieveResult> controllerBCallback = new NIOClientCallback<RawDataRetrieveResult>() {

                            @Override
                            public void onTimeout() {
                                onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));                            }

                            @Override
                            public void onError(Exception t) {
                                clientB.close();
                                getResult().getConfigurationDatabaseCheck().setResult(HealthCheckResult.failed);
                                callback.onSuccess();
                            }

                            @Override
                            public void onSuccess(RawDataRetrieveResult results) {
                                clientB.close();
                                if (results.getReturnCode() != ReturnCode.ok) {
                                    onError(SanModelException.mkSymbolException(results.getReturnCode()));
                                } else {
                                    rawDataContinueResults.setRight(results);
                                    callback.onSuccess();
                                }
                            }};
                        
                        // Mirrors the left descriptor, differing only in the controller ref.
                        RawDataRetrieveContinueDesc desc = new RawDataRetrieveContinueDesc();
                        desc.setControllerRef(controllers.getRight());
                        desc.setSequenceNumber(configSequenceNumber);
                        desc.setType(RawDataTransferType.dbmCheck);
                        rawDataContinueDesc.setRight(desc);
                            
                        clientB.call("continueRawDataRetrieve", desc, controllerBCallback); 
                    }
                }
            }
            
        };
        
        // The right controller is never asked if the left request fails.
        clientA.call("continueRawDataRetrieve", desc, controllerBCallback);
    }


    /**
     * Chooses which connection a controller call uses: the pool's default client for simplex
     * devices or when the ref is null or empty, otherwise a client for that controller ref.
     */
    private FTClient getFTClient(String targetRef) {
        // in case we are duplexed, but the controllerRef is null, return the default client.
        // this can happen with some controllers where the ControllerRef is not populated
        FTClient client ;

        if (simplex) {
            client = device.getConPool().getFTClient();
        } else if (targetRef != null && !targetRef.isEmpty()) {
            client = device.getConPool().getFTClient(targetRef);
        } else {
            client = device.getConPool().getFTClient();
        }

        // Each returned client is set to retry twice; callers close it themselves once their call
        // completes.
        client.setRetryCount(2);
        return client;
    }

    @TaskMethod(type = TaskMethodType.threaded, name = "melCheck")
    public void checkMelEvents() throws SanModelException, InterruptedException {
        if (!skipMelCheck) {
            LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "melCheck", device.getId());
            MelEventHealthCheck check = this.result.getMelCheck();
            
            // Warnings are added to the check's own set, so the result below also sees any
            // messages already present.
            Set<String> warningMessage = check.getWarningMessages();
            
            EventLogService eventLogService = this.device.getEventLogService();
            
            if (eventLogService == null) {
                throw SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound, new Exception("EventLogService"));
            }
            
            ImmutableSortedSet<MelEntryEx> melEvents;
            try {
                // Requests up to 8192 entries and sorts them oldest first with duplicates removed,
                // so first() is the oldest and last() the newest.
                melEvents = eventLogService.orderAndDeduplicate(eventLogService.getMelEntries(8192), EventLogService.MelEntryOrdering.oldestFirst);
            } catch (Exception e) {
                LOG.warn("Unable to collect MEL entries.", e);
                check.setResult(HealthCheckResult.failedDataRetrieval);
                return;
            }

            // Only a full batch is tested, which also guarantees the set is non-empty before
            // first() and last() are called.
            if (melEvents.size() >= 8192) {
                // Knowing we have received the maximum possible number of events might indicate extremely heavy activity.
                // Consider this to be a warning for user review.
                MelEntryEx first = melEvents.first();
                MelEntryEx last = melEvents.last();
                
                // Check whether this number represents too much activity within 1 day.
                if ((last.getTimeStamp() - first.getTimeStamp()) <= ONE_DAY_IN_SECONDS) {
                    warningMessage.add(bundle.getString("LOG_CHECK_MEL_TOO_MUCH_ACTIVITY"));
                }
            }

            // MEL timestamps are compared in seconds, so the current time is converted from
            // milliseconds.
            long currentTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            MelEntryEx entry = null;
            // Walks from the newest entry backwards to find the newest one older than a week. For
            // example, with now = 1000000 and entries at 300000, 500000 and 900000, the first two
            // are 500000 and 100000 seconds old, and 300000 (700000 seconds old) is the cutoff.
            for (Iterator<MelEntryEx> iterator = melEvents.descendingIterator();iterator.hasNext();) {
                MelEntryEx candidate = iterator.next();
                if (currentTimeSeconds - candidate.getTimeStamp() > EVENT_COUNT_TIME_THRESHOLD) {
                    entry = candidate;
                    break;
                }
            }
            // Keeps the entries strictly after the cutoff up to the newest; in the example that is
            // 500000 and 900000. With no cutoff every entry is kept, and if even the newest is
            // older than a week the window is empty.
            ImmutableSortedSet<MelEntryEx> recentMelEvents = entry == null ? melEvents : melEvents.subSet(entry, false, melEvents.last(), true);
            
            int criticalCount = 0, destinationDriverEventCount = 0, controllerOfflineOrSMEventCount = 0, hostSideChannelErrorEventCount = 0, modeSelect2CEventCount = 0, degradedDriveChannelEventCount = 0;
            
            for (MelEntry melEntry : recentMelEvents) {
                EventPriority priority = melEntry.getPriority();
                // Warning and critical priorities share one counter, and an entry is counted here
                // as well as in any event category it matches.
                if (EventPriority.priorityWarning == priority || EventPriority.priorityCritical == priority) {
                    criticalCount++;
                }
                
                //Check if melEntry matches any of our criteria and tag for further scrutiny
                for (int j = 0; j < MEL_DESTINATION_DRIVER_ERROR_EVENTS.length; j++) {
                    if (melEntry.getEventType() == MEL_DESTINATION_DRIVER_ERROR_EVENTS[j]) {
                        destinationDriverEventCount++;
                        break;
                    }
                }               
                for (int j = 0; j < MEL_CONTROLLER_OFFLINE_OR_SERVICE_MODE_EVENTS.length; j++) {
                    if (melEntry.getEventType() == MEL_CONTROLLER_OFFLINE_OR_SERVICE_MODE_EVENTS[j]) {
                        controllerOfflineOrSMEventCount++;
                        break;
                    }
                }                
                for (int j = 0; j < MEL_HOST_SIDE_CHANNEL_ERROR_EVENTS.length; j++) {
                    if (melEntry.getEventType() == MEL_HOST_SIDE_CHANNEL_ERROR_EVENTS[j]) {
                        hostSideChannelErrorEventCount++;
                        break;
                    }
                }                
                for (int j = 0; j < MEL_MODE_SELECT_2C_EVENTS.length; j++) {
                    if (melEntry.getEventType() == MEL_MODE_SELECT_2C_EVENTS[j]) {
                        modeSelect2CEventCount++;
                        break;
                    }
                }
                if (melEntry.getEventType() == MEL_DEGRADED_DRIVE_CHANNEL_EVENT) {
                    degradedDriveChannelEventCount++;
                }
            }
    
            //check each counter against a critical event threshold
            if (criticalCount > CRITICAL_EVENT_COUNT_THRESHOLD) {
                warningMessage.add(bundle.getString("LOG_CHECK_MEL_TOO_MANY_CRITICAL"));
            }
            
            if (destinationDriverEventCount > DDE_EVENT_COUNT_THRESHOLD) {
                warningMessage.add(bundle.getString("LOG_CHECK_MEL_TOO_MANY_DESTINATION_DRIVER_EVENTS"));
            }
            if (controllerOfflineOrSMEventCount > CONTROLLER_OFFLINE_OR_SM_EVENT_COUNT_THRESHOLD) {
                warningMessage.add(bundle.getString("LOG_CHECK_MEL_TOO_MANY_OFFLINE_EVENTS"));
            }
            if (hostSideChannelErrorEventCount > HOST_SIDE_CHANNEL_ERROR_EVENT_COUNT_THRESHOLD) {
                warningMessage.add(bundle.getString("LOG_CHECK_MEL_TOO_MANY_HOST_SIDE_CHANNEL_ERRORS"));
            }
            if (modeSelect2CEventCount > MODE_SELECT_2C_EVENT_COUNT_THRESHOLD) {
                warningMessage.add(bundle.getString("LOG_CHECK_MEL_TOO_MANY_PAGE_2C_EVENTS"));
            }
            if (degradedDriveChannelEventCount > DEGRADED_DRIVE_CHANNEL_EVENT_COUNT_THRESHOLD) {
                warningMessage.add(bundle.getString("LOG_CHECK_MEL_TOO_MANY_DEGRADED_DRIVE_CHANNEL_EVENTS"));
            }
            
            // Any warning, including the too-much-activity one, makes the MEL check fail.
            if (warningMessage.isEmpty()) {
                check.setResult(HealthCheckResult.ok);
            } else {
                check.setResult(HealthCheckResult.failed);
            }
            LOG.trace("Exiting {}.{} for device {}", this.getClass().getName(), "melCheck", device.getId());
        }
    }

    @TaskMethod(type = TaskMethodType.callback, name = "startConfigurationDbCheck")
    public void startConfigurationDbCheck(TaskCallback callback) {
        
        final FTClient clientA = getFTClient(controllers.getLeft());

        NIOClientCallback<RawDataRetrieveStartResult> controllerBCallback = new NIOClientCallback<RawDataRetrieveStartResult>() {

            @Override
            public void onTimeout() {
                onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
            }

            @Override
            public void onError(Exception t) {
                LOG.error("Failed when starting configuration database check.", t);
                clientA.close();
                callback.onSuccess();
            }

            @Override
            public void onSuccess(RawDataRetrieveStartResult results) {
                clientA.close();
                if (results.getReturnCode() != ReturnCode.ok) {
                    onError(SanModelException.mkSymbolException(results.getReturnCode()));
                } else {
                    // The start result is stored only after an ok return code; the right request
                    // is sent only after this succeeds.
                    rawDataStartResults.setLeft(results);
                    
                    if (simplex) {
                        callback.onSuccess();
                    } else {
                        final FTClient clientB = getFTClient(controllers.getRight());
                        
                        NIOClientCallback<RawDataRetrieveStartResult> controllerBCallback = new NIOClientCallback<RawDataRetrieveStartResult>() {

                            @Override
                            public void onTimeout() {
                                onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));                            }

                            @Override
                            public void onError(Exception t) {
                                // Unlike the continue step, a failure here does not mark the check
                                // failed; the step simply completes.
                                clientB.close();
                                callback.onSuccess();
                            }

                            @Override
                            public void onSuccess(RawDataRetrieveStartResult results) {
                                clientB.close();
                                if (results.getReturnCode() != ReturnCode.ok) {
                                    onError(SanModelException.mkSymbolException(results.getReturnCode()));
                                } else {
                                    rawDataStartResults.setRight(results);
                                    callback.onSuccess();
                                }
                            }};
                            
                            clientB.call("startRawDataRetrieve", rawDataStartDesc.getRight(), controllerBCallback); 
                    }
                }
            }
            
        };
        
        clientA.call("startRawDataRetrieve", rawDataStartDesc.getLeft(), controllerBCallback);
    }
    
    
    /**
     * Builds a start descriptor for one controller that requests logical and block consistency
     * checks, but not the client check, on the database copy stored on disk.
     */
    private static RawDataRetrieveStartDesc constructRawDataStartDescriptor(String controllerRef) {
        DbmDatabaseLocation dbmDatabaseLocation = DbmDatabaseLocation.dacstoreDisks;
        boolean logicalConsistencyCheck = true;
        boolean blockConsistencyCheck = true;
        boolean contentConsistencyCheck = false;

        DbmCheckRetrieveStartDetails dbmStartDetails = new DbmCheckRetrieveStartDetails();
        dbmStartDetails.setPerformLogicalConsistencyCheck(logicalConsistencyCheck);
        dbmStartDetails.setPerformBlockConsistencyCheck(blockConsistencyCheck);
        dbmStartDetails.setPerformClientConsistencyCheck(contentConsistencyCheck);
        dbmStartDetails.setSourceLocation(dbmDatabaseLocation);

        RawDataRetrieveStartDetails rawDataStartDetails = new RawDataRetrieveStartDetails();
        rawDataStartDetails.setDbmCheck(dbmStartDetails);
        rawDataStartDetails.setRawDataTransferType(RawDataTransferType.dbmCheck);

        RawDataRetrieveStartDesc rawDataStartDesc = new RawDataRetrieveStartDesc();
        rawDataStartDesc.setDetails(rawDataStartDetails);
        rawDataStartDesc.setControllerRef(controllerRef);
        return rawDataStartDesc;
    }
    
    @TaskMethod(type = TaskMethodType.callback, name = "integratedHealthCheck")
    public void integratedHealthCheck(TaskCallback callback) {
        LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "integratedHealthCheck", device.getId());
        // A null ref always yields the pool's default client.
        final FTClient client = getFTClient(null);
        // Set before the call is sent, so the result is reported as integrated even if the call
        // fails.
        methodListType = MethodListType.integratedTests;
                
        NIOClientCallback<HealthCheckTestSuiteResults> integratedCallback = new NIOClientCallback<HealthCheckTestSuiteResults>() {
            
            @Override
            public void onTimeout() {
                LOG.warn("onTimeout {}.{} for device {}", this.getClass().getName(), "integratedFinalCheck", device.getId());
                onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
            }

            @Override
            public void onError(Exception t) {
                LOG.warn("onError {}.{} for device {}, exception {}: {}", this.getClass().getName(), "integratedFinalCheck", device.getId(), t.getClass().getSimpleName(), t.getMessage());
                client.close();
                result.getIntegratedHealthCheck().setResult(HealthCheckResult.failedDataRetrieval);
                callback.onSuccess();
            }

            @Override
            public void onSuccess(HealthCheckTestSuiteResults results) {
                LOG.trace("onSuccess {}.{} for device {}, returnCode {}", this.getClass().getName(), "integratedFinalCheck", device.getId(), results.getReturnCode());
                if (results.getReturnCode() != ReturnCode.ok) {
                    // A non-ok return code is handled as an error, which closes the client there;
                    // only the ok path closes it here.
                    onError(SanModelException.mkSymbolException(results.getReturnCode()));
                } else {
                    client.close();
                    setIntegratedHealthCheckResults(results.getTestReturnData());
                    callback.onSuccess();
                }
            }
            
        };
        HealthCheckTestSuiteSpecificData inputData = new HealthCheckTestSuiteSpecificData();
        inputData.setTestSuite(HealthCheckTestSuite.preUpgradeTest);
        
        HealthCheckInputDescriptor descriptor = new HealthCheckInputDescriptor();
        descriptor.setInputData(inputData);
        
        client.call("performHealthCheck", descriptor, integratedCallback);
        
        LOG.trace("Exiting {}.{} for device {}", this.getClass().getName(), "integratedFinalCheck", device.getId());
    }
    
    @TaskMethod(type = TaskMethodType.threaded, name = "finalCheck")
    public void finalCheck() {
        LOG.trace("Entering {}.{} for device {}", this.getClass().getName(), "finalCheck", device.getId());
        
        // The notCompleted rule lets both step lists share this test, since each list leaves the
        // other list's checks untouched.
        boolean success = isTestPassed(result.getControllerStatusOptimal()) &&
                isTestPassed(result.getValidPasswordSet()) &&
                isTestPassed(result.getConfigurationDatabaseCheck()) &&
                isTestPassed(result.getStorageDeviceAccessible()) &&
                isTestPassed(result.getObjectGraphSyncCheck()) &&
                isTestPassed(result.getSpmDatabaseVerification()) &&
                isTestPassed(result.getHotSparesInUse()) &&
                isTestPassed(result.getDriveCheck()) &&
                isTestPassed(result.getExclusiveOperations()) &&
                isTestPassed(result.getMelCheck()) &&
                isTestPassed(result.getVolumeGroupsComplete()) &&
                isTestPassed(result.getFailedDrivesPresent()) &&
                isTestPassed(result.getMissingVolumes()) &&
                isTestPassed(result.getDbSubRecordsValidation()) &&
                isTestPassed(result.getNvsramDisableCfwDownloads()) &&
                isTestPassed(result.getIntegratedHealthCheck());
        
        result.setSuccessful(success);
        result.setProcessingTimeMS(System.currentTimeMillis() - startTime);
        LOG.trace("Exiting {}.{} for device {}", this.getClass().getName(), "finalCheck", device.getId());
    }
    
    @TaskMethod(errorHandler = true, name = "errorHandler")
    public void errorHandler(Throwable t) {
        LOG.info("Caught exception in the health check methods for device: {} / {}", device.getId(), device.getMetaData().getArrayName(), t);
        this.result.setSuccessful(false);
    }
    
    /**
     * Maps each returned test by name onto the matching check, MEL warning or, for unrecognized
     * names, a new entry under the integrated check, then sets the integrated result and the
     * recommended recovery.
     */
    private void setIntegratedHealthCheckResults(HealthCheckTestSuiteReturnData returnData) {
        HealthCheckResult integratedResult = HealthCheckResult.ok;

        for (HealthCheckTestResult testResult : returnData.getTestSpecificResults().getTestResultsList()) {
            StorageDeviceHealthCheck healthCheck = null;
            MelEventHealthCheck melCheck = null;
            String melError = null;
            
            switch (testResult.getTestName()) {
            case "FailedDrivesPresent": 
                healthCheck = result.getFailedDrivesPresent();
                break;
            case "ControllersOptimal": 
                healthCheck = result.getControllerStatusOptimal();
                break;
            case "HotSparesInUse": 
                healthCheck = result.getHotSparesInUse();
                break;
            case "VolumeGroupsComplete": 
                healthCheck = result.getVolumeGroupsComplete();
                break;
            case "OptimalDriveAvailable": 
                healthCheck = result.getDriveCheck();
                break;
            case "ExclusiveOperations": 
                healthCheck = result.getExclusiveOperations();
                break;
            case "SPMVerifyDatabase": 
                healthCheck = result.getSpmDatabaseVerification();
                break;
            case "VerifyDBConfiguration": 
                healthCheck = result.getConfigurationDatabaseCheck();
                break;
            case "NVSRAMVersionMatches": 
                healthCheck = result.getObjectGraphSyncCheck();
                // Both version tests share the object graph sync check, and each also sets its own
                // match flag from the test outcome.
                result.getObjectGraphSyncCheck().setNvsramMatch(testResult.isTestPassed());
                break;
            case "CFWVersionMatches": 
                healthCheck = result.getObjectGraphSyncCheck();
                result.getObjectGraphSyncCheck().setCfwMatch(testResult.isTestPassed());
                break;
            // The MEL tests set no healthCheck, so they are handled by the melCheck branch below
            // with the same localized warnings that checkMelEvents uses.
            case "DDEEventCountThreshold":
                melCheck = result.getMelCheck();
                melError = bundle.getString("LOG_CHECK_MEL_TOO_MANY_DESTINATION_DRIVER_EVENTS");
                break;
            case "ModeSelect2CEventCountThreshold":
                melCheck = result.getMelCheck();
                melError = bundle.getString("LOG_CHECK_MEL_TOO_MANY_PAGE_2C_EVENTS");
                break;
            case "ControllerOfflineOrSMEventCountThreshold":
                melCheck = result.getMelCheck();
                melError = bundle.getString("LOG_CHECK_MEL_TOO_MANY_OFFLINE_EVENTS");
                break;
            case "DegradedDriveChannelEventCountThreshold":
                melCheck = result.getMelCheck();
                melError = bundle.getString("LOG_CHECK_MEL_TOO_MANY_DEGRADED_DRIVE_CHANNEL_EVENTS");
                break;
            case "HostSideErrorEventCountThreshold":
                melCheck = result.getMelCheck();
                melError = bundle.getString("LOG_CHECK_MEL_TOO_MANY_HOST_SIDE_CHANNEL_ERRORS");
                break;
            case "CriticalEventCountThreshold":
                melCheck = result.getMelCheck();
                melError = bundle.getString("LOG_CHECK_MEL_TOO_MANY_CRITICAL");
                break;
            case "ValidateDBSubRecords": 
                healthCheck = result.getDbSubRecordsValidation();
                break;
            case "NVSRAM_DisallowDownloads":
                healthCheck = result.getNvsramDisableCfwDownloads();
                break;
            // Unrecognized names leave both healthCheck and melCheck null, so they fall through to
            // the generic integrated test list below.
            default:
                LOG.warn("Unrecognized integrated health check test: {}", testResult.getTestName());
                break;
            }
            if (healthCheck != null) {
                // A pass only upgrades a check that is still notCompleted, and a failure is not
                // overwritten, so one failing test keeps the check failed even if a later test for
                // the same check passes; only the first failure's data is stored.
                if (testResult.isTestPassed()) {
                    if (healthCheck.getResult() == HealthCheckResult.notCompleted) {
                        healthCheck.setResult(HealthCheckResult.ok);
                    }
                } else {
                    if (healthCheck.getResult() != HealthCheckResult.failed) {
                        healthCheck.setResult(HealthCheckResult.failed);
                        healthCheck.setResultsData(testResult.getTestResultsData());
                    }
                }
            } else if (melCheck != null) {
                // Skipped MEL tests leave the MEL check untouched, so finalCheck treats it as
                // passing if it is still notCompleted.
                if (!skipMelCheck) {
                    if (testResult.isTestPassed()) {
                        if (melCheck.getResult() == HealthCheckResult.notCompleted) {
                            melCheck.setResult(HealthCheckResult.ok);
                        }
                    } else {
                        // Every failing MEL test adds its own warning, while the results data is
                        // kept from the first failing one.
                        melCheck.setResult(HealthCheckResult.failed);
                        melCheck.getWarningMessages().add(melError);
                        if (melCheck.getResultsData() == null) {
                            melCheck.setResultsData(testResult.getTestResultsData());                        
                        }
                    }
                }
            } else {
                // Any failing unrecognized test makes the integrated check fail; passing ones are
                // still recorded in the list.
                if (!testResult.isTestPassed()) {
                    integratedResult = HealthCheckResult.failed;
                }
                IntegratedHealthCheck integratedHealthCheck = result.getIntegratedHealthCheck();

                IntegratedHealthCheckTest test = new IntegratedHealthCheckTest();
                test.setTestPassed(testResult.isTestPassed());
                test.setTestName(testResult.getTestName());
                test.setResultsData(testResult.getTestResultsData());
                integratedHealthCheck.getHealthCheckTests().add(test);
            }
        }

        result.getIntegratedHealthCheck().setResult(integratedResult);
        
        // correctRecoveryFailures maps to recoveryGuru; any other recovery action leaves the
        // recommended recovery unchanged.
        switch(returnData.getRecoveryAction()) {
        case noAction:
            this.result.setRecommendedRecovery(HealthCheckRecommendedRecovery.noAction);
            break;
        case callSupport:
            this.result.setRecommendedRecovery(HealthCheckRecommendedRecovery.callSupport);
            break;
        case correctRecoveryFailures:
            this.result.setRecommendedRecovery(HealthCheckRecommendedRecovery.recoveryGuru);
            break;
        case waitLonglivedOps:
            this.result.setRecommendedRecovery(HealthCheckRecommendedRecovery.waitLongLivedOps);
            break;
        default:
            break;
        }
    }

    /**
     * Treats a check that never ran as passing, so a step skipped by the chosen step list does not
     * fail the overall result.
     */
    private boolean isTestPassed(StorageDeviceHealthCheck healthCheck) {
        return healthCheck.isSuccessful() || healthCheck.getResult() == HealthCheckResult.notCompleted;
    }
}
