/*
 * Collects one polling cycle of cumulative statistics from a storage array and stores them as
 * records in the statistics database. The task framework calls the annotated methods. init records
 * the cycle start time. selectObjectsToQuery fills per-category id lists from the device graph and
 * the statistics service. The looping fetch methods send RPC requests and fill raw maps keyed by
 * object reference, and the save methods wrap each map in an HxStatsRecord keyed by device id,
 * category and cycle start. determineEnabledStatistics must finish before fetchControllerStats and
 * fetchIoInterfaceStats, because both skip their requests unless it has set the
 * extended-statistics flag.
 */
package com.ni.eseries.aa.devicemgt.taskworkers;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolStatisticsService;
import com.ni.eseries.aa.devicemgt.bdb.DBPrePopulator;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsRecord;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.datamgr.DataManagerException;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.statistics.raw.HxStatPool;
import com.ni.eseries.aa.devicemgt.model.statistics.raw.HxStatsConfig;
import com.ni.eseries.aa.devicemgt.model.statistics.raw.HxStatsDisk;
import com.ni.eseries.aa.devicemgt.model.statistics.raw.HxStatsVolume;
import com.ni.eseries.aa.devicemgt.task.LoopingCallback;
import com.ni.eseries.aa.devicemgt.task.TaskCallback;
import com.ni.eseries.aa.devicemgt.task.TaskMethod;
import com.ni.eseries.aa.devicemgt.task.TaskMethodType;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.DiskLimitException;

import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.SelectManager;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.CounterGroupDataLocation;
import devmgr.api.symbol.CounterGroupType;
import devmgr.api.symbol.CumulativeStatisticsBundle;
import devmgr.api.symbol.CumulativeStatisticsBundleListReturned;
import devmgr.api.symbol.CumulativeStatisticsBundleReturned;
import devmgr.api.symbol.CumulativeStatisticsDescriptor;
import devmgr.api.symbol.CumulativeStatisticsListDescriptor;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ObjectReference;
import devmgr.api.symbol.ObjectReferenceType;
import devmgr.api.symbol.PITView;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ThinVolume;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses the inherited device and client fields and setIp; each fetch method sends its request
 * through that client, so the client must be connected to an address chosen by pickIp before any
 * fetch runs.
 */
public class ASyncStatsTaskMethods extends BaseArrayLoginTaskMethods {
    private static final Logger LOG = LoggerFactory.getLogger(ASyncStatsTaskMethods.class);

    /**
     * Stays null unless init finds an embedded device manager with a current path; while it is
     * null, getManagingController returns an empty string.
     */
    private ManagedPath.ControllerAlias managingController = null;

    /**
     * Atomic cursor into the device URL list; each pickIp call consumes one index, so a retried
     * login moves on to the next address.
     */
    private AtomicInteger nextIpIndex = new AtomicInteger(0);

    /**
     * Ids to request in each category; selectObjectsToQuery appends to these lists and does not
     * clear them first.
     */
    private List<String> volumeIds = new ArrayList<String>();
    private List<String> diskIds = new ArrayList<String>();
    private List<String> interfaceIds = new ArrayList<String>();
    private List<String> controllerIds = new ArrayList<String>();
    /**
     * Cursors into the id lists. A per-object fetch advances its cursor by one for each request,
     * and a successful batch fetch sets it to the list size so that the next loop pass finishes.
     */
    private int nextDiskId = 0, nextVolumeId = 0, nextInterfaceId = 0, nextControllerId = 0;
    /**
     * Raw bundles keyed by object reference (controller reference for controllers), filled from
     * RPC callbacks, read by the save methods and returned as-is by the getters.
     */
    private Map<String, CumulativeStatisticsBundle> rawDiskStats = new HashMap<String, CumulativeStatisticsBundle>();
    private Map<String, CumulativeStatisticsBundle> rawVolumeStats = new HashMap<String, CumulativeStatisticsBundle>();
    private Map<String, CumulativeStatisticsBundle> rawInterfaceStats = new HashMap<String, CumulativeStatisticsBundle>();
    private Map<String, CumulativeStatisticsBundle> rawControllerStats = new HashMap<String, CumulativeStatisticsBundle>();
    ObjectBundle graph;
    /**
     * Millisecond timestamps. Each fetch loop treats a zero start time as its first invocation.
     * interfaceStartTime is shared by fetchInterfaceStats and fetchIoInterfaceStats, so whichever
     * of the two runs first sets it.
     */
    private long startTime, endTime, interfaceStartTime, interfaceEndTime, diskStartTime, diskEndTime, volumeStartTime, volumeEndTime, controllerStartTime, controllerEndTime;
    /**
     * Progress tag set at several steps of fetchVolumeStats and reported by getDebugData; it shows
     * how far the most recent volume iteration got.
     */
    private String marker = "";

    /**
     * Collects wrappers for the selected drives, plain volumes and volume groups; thin volumes and
     * PIT views are queried but not added here.
     */
    HxStatsConfig hxConfig = new HxStatsConfig();

    // This is required to determine which system properties have been enabled.
    private Properties props;

    // Whether the extended (Lehigh) statistics are available, as reported by the statistics service.
    private boolean enableLehighStatistics;

    public ASyncStatsTaskMethods(SelectManager mgr, ScheduledExecutorService pool, StorageDevice device) {
        super(mgr, pool, device);
        // The graph is captured once at construction and used for selection and the controller
        // lookup. The batch-capability checks and the disk illegalParam handler read
        // device.getGraph() again.
        this.graph = device.getGraph();
        this.props = device.getSystemProperties();
    }

    @TaskMethod(type=TaskMethodType.threaded)
    public void init(){
        // This start time is the timestamp part of every StatisticsKey written in the cycle, so
        // init must run before any save method or the keys carry zero.
        startTime = System.currentTimeMillis();
        DeviceManagerFactory instance = DeviceManagerFactory.getInstance();
        // Only an embedded device manager is asked for its current path; otherwise
        // managingController keeps its null default.
        if (instance.getDeviceManager().isEmbedded()) {
            Optional<ManagedPath.ControllerAlias> path = instance.getDeviceManager().getCurrentManager();
            if (path.isPresent()) {
                this.managingController = path.get();
            }
        }
    }

    @TaskMethod(type=TaskMethodType.threaded)
    public void selectObjectsToQuery(){

        Drive[] drives = this.graph.getDrive();
        for(Drive d: drives){
            // Drives with a blank serial number, or with any status other than optimal, get
            // neither a statistics request nor an HxStatsDisk entry.
            if(d.getSerialNumber().trim().length() != 0 && d.getStatus().equals(DriveStatus.optimal)){
                this.diskIds.add(d.getDriveRef());
                HxStatsDisk hxDIsk = new HxStatsDisk(d);
                hxConfig.addDrive(hxDIsk);
            }
        }

        // The cast assumes the graph's volume array was created as a VolumeEx array; any other
        // array type fails here with ClassCastException.
        VolumeEx[] vols = (VolumeEx[])this.graph.getVolume();
        for(VolumeEx v:vols){
            this.volumeIds.add(v.getVolumeRef());
            HxStatsVolume hxVol = new HxStatsVolume(v);
            hxConfig.addVolume(hxVol);
        }

        // Handle the LLV volume objects
        // For now, fetch statistics for them using the standard API calls for volumes.
        ThinVolume[] thins = this.graph.getHighLevelVolBundle().getThinVolume();
        // Thin volumes and PIT views are added to volumeIds so they are fetched with the volume
        // counter group, using the same cursor as plain volumes.
        if (thins != null) {
            for (ThinVolume x : thins) {
                this.volumeIds.add(x.getVolumeRef());
            }
        }

        PITView[] pitView = this.graph.getHighLevelVolBundle().getPitView();
        if (pitView != null) {
            for (PITView view : pitView) {
                this.volumeIds.add(view.getViewRef());
            }
        }

        // Volume groups are only wrapped in hxConfig; no fetch method requests pool statistics.
        VolumeGroupEx[] vgs = (VolumeGroupEx[])this.graph.getVolumeGroup();
        for(VolumeGroupEx vg:vgs){
            HxStatPool hxPool = new HxStatPool(vg);
            hxConfig.addPool(hxPool);
        }

        //Collect all the HostInterfaces and DriveInterfaces and Controllers
        SymbolStatisticsService statisticsService = device.getStatisticsService();
        // Interface ids are the key sets of the service's host and drive interface maps, host
        // interfaces first; both kinds share interfaceIds and nextInterfaceId.
        Set<String> hostInterfaces = statisticsService.getMapOfHostInterfaces().keySet();
        for (String ref : hostInterfaces){
            this.interfaceIds.add(ref);
        }
        Set<String> driveInterfaces = statisticsService.getMapOfDriveInterfaces().keySet();
        for (String ref : driveInterfaces){
            this.interfaceIds.add(ref);
        }
        Controller[] controllers = graph.getController();
        for (Controller c : controllers) {
            // Only active controllers are kept; fetchControllerStats falls back to the first of
            // them when no managing controller is known.
            if (c.isActive()) {
                this.controllerIds.add(c.getControllerRef());
            }
        }
    }

    @TaskMethod(type=TaskMethodType.threaded)
    public void pickIp(){
        List<String> urls = this.device.getMetaData().getUrls();
        // getAndIncrement advances the cursor even when the index is out of range, so once the
        // list is exhausted every later call throws. With two URLs, calls one and two pick urls[0]
        // and urls[1], and call three throws ArrayIndexOutOfBoundsException(2).
        int index = nextIpIndex.getAndIncrement();
        if(index < urls.size()){
            String ip = urls.get(index);
            this.setIp(ip);
        }
        else throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * Returns how many indices pickIp has taken, including one that then failed as out of range.
     */
    public int getNextIpIndex(){
        return nextIpIndex.get();
    }

    @TaskMethod(type=TaskMethodType.loopingCallback)
    public void fetchInterfaceStats(final LoopingCallback callback){
        // Batch capability is checked only when interfaceStartTime is still zero, that is on the
        // first invocation; later invocations leave the flag false and take the per-object branch.
        // A batch success moves the cursor to the end, so a batch loop never returns here with
        // work left. If fetchIoInterfaceStats ran first, the start time is already set and the
        // batch branch is not taken.
        boolean useFremontBatchCall = false;
        if(this.interfaceStartTime == 0) {
            this.interfaceStartTime = System.currentTimeMillis();
            useFremontBatchCall = CommonFunctions.isFremontCompatible(this.device.getGraph());
        }

        // An empty id list completes on the first invocation without any request.
        if(this.nextInterfaceId < this.interfaceIds.size()) {
            if(useFremontBatchCall){
                CumulativeStatisticsListDescriptor cad = new CumulativeStatisticsListDescriptor();
                cad.setGroupType(CounterGroupType.io);
                cad.setDataLocation(CounterGroupDataLocation.unknown);
                // The batch request names every interface id in one call; refs is sized to the
                // whole list, not from the cursor.
                ObjectReference[] refs = new ObjectReference[this.interfaceIds.size()];
                int index = 0;
                for(String idToUse:this.interfaceIds){
                    ObjectReference obRef = new ObjectReference();
                    obRef.setRefType(ObjectReferenceType.generic);
                    obRef.setSymbolRef(idToUse);
                    refs[index++] = obRef;
                }
                cad.setObjectRef(refs);
                NIOClientCallback<CumulativeStatisticsBundleListReturned> niocallback = new NIOClientCallback<CumulativeStatisticsBundleListReturned>() {
                    @Override
                    public void onSuccess(CumulativeStatisticsBundleListReturned result) {
                        ReturnCode returnCode = result.getReturnCode();
                        if (returnCode == ReturnCode.ok) {
                            CumulativeStatisticsBundle[] results = result.getStatBundle();
                            if (results != null) {
                                for (CumulativeStatisticsBundle stats : results) {
                                    // Each bundle is stored under the reference it carries, so an
                                    // object missing from the reply gets no map entry.
                                    rawInterfaceStats.put(stats.getObjectRef().getSymbolRef(), stats);
                                }
                            }
                            // Setting the cursor to the list size makes the next invocation reach
                            // callback.done, even when the reply held no bundles.
                            nextInterfaceId = interfaceIds.size();
                            callback.callAgain();
                        } else {
                            // A non-ok code is turned into a SanModelException and passed to
                            // onError, which ends the loop with callback.error.
                            SanModelException sanModelException = SanModelException.mkSymbolException(returnCode);
                            onError(sanModelException);
                        }

                    }

                    @Override
                    public void onError(Exception t) {
                        callback.error(t);
                    }

                    @Override
                    public void onTimeout() {
                        callback.error(new Exception("Timeout"));
                    }
                };
                // The timeout is set on the shared client before each request.
                client.setTimeout(120);
                client.call("getCumulativeStatisticsBundles", cad,niocallback);
            }else {
                CumulativeStatisticsDescriptor cad = new CumulativeStatisticsDescriptor();
                cad.setGroupType(CounterGroupType.io);
                // Post-increment takes the id and advances the cursor before the reply arrives.
                // With three ids, invocations one to three request ids 0, 1 and 2, and the fourth
                // finds the cursor at 3 and completes.
                final String idToUse = this.interfaceIds.get(nextInterfaceId++);
                ObjectReference obRef = new ObjectReference();
                obRef.setRefType(ObjectReferenceType.generic);
                obRef.setSymbolRef(idToUse);
                cad.setObjectRef(obRef);
                cad.setDataLocation(CounterGroupDataLocation.unknown);
                NIOClientCallback niocallback = new NIOClientCallback<CumulativeStatisticsBundleReturned>(){

                    @Override
                    public void onTimeout() {
                        callback.error(new Exception("Timeout"));
                    }

                    @Override
                    public void onError(Exception t) {
                        callback.error(t);
                    }

                    @Override
                    public void onSuccess(CumulativeStatisticsBundleReturned results) {
                        ReturnCode returnCode = results.getReturnCode();
                        if (returnCode == ReturnCode.ok) {
                            rawInterfaceStats.put(idToUse, results.getStatBundle());
                            callback.callAgain();
                        } else if (returnCode == ReturnCode.illegalParam) {
                            SymbolStatisticsService statsService = device.getStatisticsService();
                            // Host and drive interface maps are combined so the failed id can be
                            // described whichever kind it is.
                            Map<String, IOInterfaceTypeData> map = statsService.getMapOfHostInterfaces();
                            map.putAll(statsService.getMapOfDriveInterfaces());
                            if (map.containsKey(idToUse)) {
                                IOInterfaceTypeData iface = map.get(idToUse);
                                LOG.warn(MessageFormat.format("Statistics collection failure: {0} host interface with wwn of ''{1}'' and id of ''{2}'' cannot be collected from!",
                                                                     iface.getInterfaceType().toString(),
                                                                     SymbolStatisticsService.getInterfaceNodeName(iface),
                                                                     idToUse));
                            } else {
                                LOG.warn(MessageFormat.format("Statistics collection failure: Host interface with id of ''{0}'' does not exist!",
                                                                     idToUse));
                            }
                           callback.callAgain();
                        }else {
                            SanModelException sanModelException = SanModelException.mkSymbolException(returnCode);
                            onError(sanModelException);
                        }
                    }
                };
                client.setTimeout(120);
                client.call("getCumulativeStatisticsBundle", cad,niocallback);
            }
        }
        else {
            this.interfaceEndTime = System.currentTimeMillis();
            callback.done();
        }
    }

    @TaskMethod(type=TaskMethodType.loopingCallback)
    public void fetchDiskStats(final LoopingCallback callback){
        boolean useFremontBatchCall = false;
        // Same first-invocation rule as the interface loop: batch capability is read only while
        // diskStartTime is zero.
        if(this.diskStartTime == 0) {
            this.diskStartTime = System.currentTimeMillis();
            useFremontBatchCall = CommonFunctions.isFremontCompatible(this.device.getGraph());
        }

        if(this.nextDiskId < this.diskIds.size()) {
            if(useFremontBatchCall){
                CumulativeStatisticsListDescriptor cad = new CumulativeStatisticsListDescriptor();
                cad.setGroupType(CounterGroupType.drive);
                cad.setDataLocation(CounterGroupDataLocation.unknown);
                // One batched drive request covers every selected disk id.
                ObjectReference[] refs = new ObjectReference[this.diskIds.size()];
                int index = 0;
                for(String idToUse:this.diskIds){
                    ObjectReference obRef = new ObjectReference();
                    obRef.setRefType(ObjectReferenceType.generic);
                    obRef.setSymbolRef(idToUse);
                    refs[index++] = obRef;
                }
                cad.setObjectRef(refs);
                NIOClientCallback<CumulativeStatisticsBundleListReturned> niocallback = new NIOClientCallback<CumulativeStatisticsBundleListReturned>() {
                    @Override
                    public void onSuccess(CumulativeStatisticsBundleListReturned result) {
                        ReturnCode returnCode = result.getReturnCode();
                        if (returnCode == ReturnCode.ok) {
                            CumulativeStatisticsBundle[] results = result.getStatBundle();
                            if (results != null) {
                                for (CumulativeStatisticsBundle stats : results) {
                                    rawDiskStats.put(stats.getObjectRef().getSymbolRef(), stats);
                                }
                            }
                            // Jumping the cursor to the end lets the next invocation complete,
                            // even if some drives were absent from the reply.
                            nextDiskId = diskIds.size();
                            callback.callAgain();
                        } else {
                            SanModelException sanModelException = SanModelException.mkSymbolException(returnCode);
                            onError(sanModelException);
                        }
                    }

                    @Override
                    public void onError(Exception t) {
                        callback.error(t);
                    }

                    @Override
                    public void onTimeout() {
                        callback.error(new Exception("Timeout"));
                    }
                };
                client.setTimeout(120);
                client.call("getCumulativeStatisticsBundles", cad,niocallback);
            }else {
                CumulativeStatisticsDescriptor cad = new CumulativeStatisticsDescriptor();
                cad.setGroupType(CounterGroupType.drive);
                // The cursor advances before the reply; per-object mode sends one request per
                // disk, each followed by callAgain.
                final String idToUse = this.diskIds.get(nextDiskId++);
                ObjectReference obRef = new ObjectReference();
                obRef.setRefType(ObjectReferenceType.generic);
                obRef.setSymbolRef(idToUse);
                cad.setObjectRef(obRef);
                cad.setDataLocation(CounterGroupDataLocation.unknown);
                NIOClientCallback niocallback = new NIOClientCallback<CumulativeStatisticsBundleReturned>() {

                    @Override
                    public void onTimeout() {
                        callback.error(new Exception("Timeout"));
                    }

                    @Override
                    public void onError(Exception t) {
                        callback.error(t);
                    }

                    @Override
                    public void onSuccess(CumulativeStatisticsBundleReturned results) {
                        ReturnCode returnCode = results.getReturnCode();
                        if (returnCode == ReturnCode.ok) {
                            rawDiskStats.put(idToUse, results.getStatBundle());
                            callback.callAgain();
                        } else if (returnCode == ReturnCode.illegalParam) {
                            ObjectBundle bundle = device.getGraph();
                            Drive problemDrive = null;
                            for(Drive d:bundle.getDrive()){
                                if(d.getDriveRef().equals(idToUse)){
                                    problemDrive = d;
                                }
                            }
                            if(problemDrive != null) {
                                LOG.warn(MessageFormat.format("Statistics collection failure: Drive with serial number of ''{0}'' and id of ''{1}'' cannot be collected from, the " +
                                                                      "current state of the drive is ''{2}''.",
                                                                     problemDrive.getSerialNumber(),
                                                                     idToUse,
                                                                     problemDrive.getStatus().toString()));
                            } else {
                                LOG.warn(MessageFormat.format("Statistics collection failure: Drive with id of ''{0}'' cannot be found!", idToUse));
                            }
                            callback.callAgain();
                        }else {
                            SanModelException sanModelException = SanModelException.mkSymbolException(returnCode);
                            onError(sanModelException);
                        }
                    }
                };
                client.setTimeout(120);
                client.call("getCumulativeStatisticsBundle", cad, niocallback);
            }
        }
        else {
            this.diskEndTime = System.currentTimeMillis();
            callback.done();
        }
    }

    @TaskMethod(type = TaskMethodType.threaded, pool = "dbpool")
    public void saveVolumeStats(){
        // The raw volume map, the system properties and the managing controller are passed to
        // DBPrePopulator.multiplyVolumeStats before the record is built, so the saved record holds
        // the map as that call leaves it.
        DBPrePopulator.multiplyVolumeStats(rawVolumeStats, props, getManagingController());
        // The key is device id, category and cycle start, so every category saved in one cycle
        // shares the same timestamp.
        StatisticsKey key = new StatisticsKey(device.getId(), HxStatsRecord.StatsType.volume, startTime);
        HxStatsRecord data = new HxStatsRecord(key, rawVolumeStats, getManagingController(), this.startTime);
        saveRecord(data);
    }

    @TaskMethod(type = TaskMethodType.threaded, pool = "dbpool")
    public void saveControllerStats(){
        StatisticsKey key = new StatisticsKey(device.getId(), HxStatsRecord.StatsType.controller, startTime);
        HxStatsRecord data = new HxStatsRecord(key, rawControllerStats, getManagingController(), this.startTime);
        saveRecord(data);
    }

    /**
     * Maps alias a to slot 1 and any other alias to slot 2, then returns the reference of the
     * graph controller in that physical slot. For example, alias b gives slot 2 and the slot-2
     * controller's reference. The result is an empty string when no alias is known or no
     * controller is in that slot. It is recomputed on each call.
     */
    private String getManagingController() {
        if (this.managingController != null) {
            int controllerPos = (this.managingController == ManagedPath.ControllerAlias.a) ? 1 : 2;
            for (Controller c : graph.getController()) {
                if (c.getPhysicalLocation().getSlot() == controllerPos) {
                    return c.getControllerRef();
                }
            }
        }
        return "";
    }

    @TaskMethod(type = TaskMethodType.threaded, pool = "dbpool")
    public void saveDiskStats(){
        DBPrePopulator.multiplyDiskStats(rawDiskStats, props, getManagingController());
        StatisticsKey key = new StatisticsKey(device.getId(), HxStatsRecord.StatsType.disk, startTime);
        HxStatsRecord data = new HxStatsRecord(key, rawDiskStats, getManagingController(), this.startTime);
        saveRecord(data);
    }

    /**
     * A private method that takes a HxStatsRecord and saves it to the statistics database.
     *
     * @param record Data stats structure for this record.
     */
    private void saveRecord(HxStatsRecord record) {
        // The local startTime shadows the field and times only this save.
        long startTime = System.currentTimeMillis();
        StatisticsKey key = record.getKey();
        try {
            // Building the storable record can throw IOException; the outer handler logs it and
            // the record is dropped without an exception.
            StatisticsRecord storableRecord = new StatisticsRecord(key, record);
            long startInsert = System.currentTimeMillis();
            // try-with-resources builds a data manager for this one put and closes it afterward,
            // including when an exception is thrown.
            try (DataManagerV2<StatisticsKey, StatisticsRecord> dataManager = DataManagerV2Factory.getInstance(StatisticsKey.class, StatisticsRecord.class).build()) {
                dataManager.putRecord(storableRecord);
                LOG.debug("Actual insert of record for device={} with type={} in {}ms.",
                                 device.getId(),
                                 key.getType(),
                                 System.currentTimeMillis() - startInsert);
            } catch (DiskLimitException e) {
                // DiskLimitException is caught before DatabaseException, its superclass in the JE
                // library. It is logged and rethrown, so the save task fails rather than returning
                // normally.
                LOG.warn("We have exceeded the disk limits for the database and cannot save statistics data!");
                throw e;
            } catch (DatabaseException e) {
                // Other database failures are logged with the exception and swallowed; the
                // completion message below is still logged.
                LOG.warn("We failed to insert record for array {} with ts={} type={}.",
                                device.getId(),
                                record.getCollectionTime(),
                                key.getType(), e);
            }
            LOG.debug("Completed insert of record for device={} with type={} in {}ms.",
                             device.getId(),
                             key.getType(),
                             System.currentTimeMillis() - startTime);
        } catch (IOException e) {
            LOG.warn("Failed to serialize/compress record with ts={} type={}.",
                            record.getCollectionTime(),
                            key.getType(), e);
        }
    }

    @TaskMethod(type = TaskMethodType.threaded, pool = "dbpool")
    public void saveInterfaceStats(){
        // Interface and controller records are saved without the DBPrePopulator step that the disk
        // and volume saves apply.
        StatisticsKey key = new StatisticsKey(this.device.getId(),
                                                     HxStatsRecord.StatsType.iface,
                                                     this.startTime);
        HxStatsRecord data = new HxStatsRecord(key, this.rawInterfaceStats, getManagingController(), this.startTime);
        saveRecord(data);
    }

    public boolean isEnableLehighStatistics() {
        // False until the callback in determineEnabledStatistics has run.
        return enableLehighStatistics;
    }

    @TaskMethod(type=TaskMethodType.callback)
    public void determineEnabledStatistics(TaskCallback cb) {
        SymbolStatisticsService symbolStatisticsService = this.device.getStatisticsService();
        // The service reports availability through a callback. The flag is set before
        // cb.onSuccess, so tasks ordered after this one see the value, and cb is signalled only
        // from inside that callback.
        symbolStatisticsService.ifLehighStatisticsEnabled(available -> {
            enableLehighStatistics = available;
            cb.onSuccess();
        });
    }

    @TaskMethod(type=TaskMethodType.loopingCallback)
    public void fetchVolumeStats(final LoopingCallback callback){
        // The marker letters record which step of the volume loop was last reached; getDebugData
        // reports the last one set.
        marker = "E";
        boolean useFremontBatchCall = false;
        // Same first-invocation rule as the other loops: batch capability is read only while
        // volumeStartTime is zero.
        if(this.volumeStartTime == 0) {
            this.volumeStartTime = System.currentTimeMillis();
            useFremontBatchCall = CommonFunctions.isFremontCompatible(this.device.getGraph());
        }

        // The completion check comes first, so an empty volume list or a finished cursor ends the
        // loop before any request is built.
        if(this.nextVolumeId >= this.volumeIds.size()){
            marker = "F";
            this.volumeEndTime = System.currentTimeMillis();
            callback.done();
            return;
        }

        if(useFremontBatchCall){
            long startTime = System.currentTimeMillis();
            CumulativeStatisticsListDescriptor cad = new CumulativeStatisticsListDescriptor();
            cad.setGroupType(CounterGroupType.volume);
            cad.setDataLocation(CounterGroupDataLocation.unknown);
            ObjectReference[] refs = new ObjectReference[this.volumeIds.size()];
            int index = 0;
            for(String idToUse:this.volumeIds){
                ObjectReference obRef = new ObjectReference();
                obRef.setRefType(ObjectReferenceType.generic);
                obRef.setSymbolRef(idToUse);
                refs[index++] = obRef;
            }
            cad.setObjectRef(refs);
            NIOClientCallback<CumulativeStatisticsBundleListReturned> niocallback = new NIOClientCallback<CumulativeStatisticsBundleListReturned>() {
                @Override
                public void onSuccess(CumulativeStatisticsBundleListReturned result) {
                    ReturnCode returnCode = result.getReturnCode();
                    if (returnCode == ReturnCode.ok) {
                        CumulativeStatisticsBundle[] results = result.getStatBundle();
                        if (results != null) {
                            for (CumulativeStatisticsBundle stats : results) {
                                rawVolumeStats.put(stats.getObjectRef().getSymbolRef(), stats);
                            }
                        }
                        // Setting the cursor to the list size makes the following invocation take
                        // the done branch.
                        nextVolumeId = volumeIds.size();
                        callback.callAgain();
                        // Logged after callAgain; the elapsed time is measured from the local
                        // start taken when this batch request was built.
                        LOG.debug("Completed volumes stats collection for device={} in {}ms.",
                                         device.getId(),
                                         System.currentTimeMillis() - startTime);
                    } else {
                        SanModelException sanModelException = SanModelException.mkSymbolException(returnCode);
                        onError(sanModelException);
                    }
                }

                @Override
                public void onError(Exception t) {
                    callback.error(t);
                }

                @Override
                public void onTimeout() {
                    callback.error(new Exception("Timeout"));
                }
            };
            client.setTimeout(120);
            client.call("getCumulativeStatisticsBundles", cad,niocallback);
        }else{
            marker = "G";
            CumulativeStatisticsDescriptor cad = new CumulativeStatisticsDescriptor();
            cad.setGroupType(CounterGroupType.volume);
            // The cursor advances before the request, so the following invocation asks for the
            // next volume.
            final String idToUse = this.volumeIds.get(nextVolumeId++);
            ObjectReference obRef = new ObjectReference();
            obRef.setRefType(ObjectReferenceType.generic);
            obRef.setSymbolRef(idToUse);
            cad.setObjectRef(obRef);
            cad.setDataLocation(CounterGroupDataLocation.unknown);
            marker = "H";
            NIOClientCallback<CumulativeStatisticsBundleReturned>  nioClientCallback = new NIOClientCallback<CumulativeStatisticsBundleReturned>() {

                @Override
                public void onTimeout() {
                    callback.error(new Exception("timeout"));
                }

                @Override
                public void onError(Exception t) {
                    callback.error(t);
                }

                @Override
                public void onSuccess(CumulativeStatisticsBundleReturned results) {
                    marker = "A";
                    ReturnCode returnCode = results.getReturnCode();
                    // Unlike the disk and interface loops, any non-ok code, including
                    // illegalParam, stops the volume loop: the failure goes straight to
                    // callback.error.
                    if(returnCode == ReturnCode.ok) {
                        rawVolumeStats.put(idToUse, results.getStatBundle());
                        callback.callAgain();
                    }
                    else {
                        SanModelException ex = SanModelException.mkSymbolException(returnCode);
                        callback.error(ex);
                    }
                }
            };
            marker = "C";
            client.setTimeout(120);
            marker = "D";
            client.call("getCumulativeStatisticsBundle", cad, nioClientCallback);
        }
    }

    @TaskMethod(type=TaskMethodType.loopingCallback)
    public void fetchControllerStats(final LoopingCallback callback){
        if(this.controllerStartTime == 0) {
            this.controllerStartTime = System.currentTimeMillis();
        }

        // The loop completes at once when there are no active controllers or when
        // determineEnabledStatistics reported extended statistics as unavailable.
        if (nextControllerId < controllerIds.size() && !controllerIds.isEmpty() && this.enableLehighStatistics) {
            CumulativeStatisticsListDescriptor cad = new CumulativeStatisticsListDescriptor();
            cad.setGroupType(CounterGroupType.controller);
            // Only one controller is queried even when two are active: the managing controller if
            // known, else the first active one.
            ObjectReference [] refs = new ObjectReference[1];
            ObjectReference obRef = new ObjectReference();
            obRef.setRefType(ObjectReferenceType.controller);
            String controllerRef = getManagingController().isEmpty() ? controllerIds.get(0) : getManagingController();
            obRef.setControllerRef(controllerRef);
            refs[0] = obRef;
            cad.setObjectRef(refs);
            cad.setDataLocation(CounterGroupDataLocation.unknown);

            NIOClientCallback<CumulativeStatisticsBundleListReturned> niocallback = new NIOClientCallback<CumulativeStatisticsBundleListReturned>() {
                @Override
                public void onSuccess(CumulativeStatisticsBundleListReturned result) {
                    ReturnCode returnCode = result.getReturnCode();
                    if (returnCode == ReturnCode.ok) {
                        CumulativeStatisticsBundle[] results = result.getStatBundle();
                        if (results != null) {
                            for (CumulativeStatisticsBundle stats : results) {
                                // Bundles are keyed by controller reference because the request
                                // used controller-type references.
                                rawControllerStats.put(stats.getObjectRef().getControllerRef(), stats);
                            }
                        }
                        // The cursor jumps to the list size after one reply, so one request covers
                        // this loop's whole run.
                        nextControllerId = controllerIds.size();
                        callback.callAgain();
                    } else {
                        SanModelException sanModelException = SanModelException.mkSymbolException(returnCode);
                        onError(sanModelException);
                    }
                }

                @Override
                public void onError(Exception t) {
                    callback.error(t);
                }

                @Override
                public void onTimeout() {
                    callback.error(new Exception("Timeout"));
                }
            };
            client.setTimeout(120);
            client.call("getCumulativeStatisticsBundles", cad, niocallback);
        } else {
            this.controllerEndTime = System.currentTimeMillis();
            callback.done();
        }
    }

    @TaskMethod(type=TaskMethodType.loopingCallback)
    public void fetchIoInterfaceStats(final LoopingCallback callback){
        // Shares interfaceStartTime, nextInterfaceId and rawInterfaceStats with
        // fetchInterfaceStats; whichever loop finishes the list leaves the cursor at the end, and
        // the other then completes at once.
        if(this.interfaceStartTime == 0) {
            this.interfaceStartTime = System.currentTimeMillis();
        }

        // With extended statistics off, the loop completes without a request and leaves the cursor
        // unchanged.
        if(this.nextInterfaceId < this.interfaceIds.size() && this.enableLehighStatistics) {
            CumulativeStatisticsListDescriptor cad = new CumulativeStatisticsListDescriptor();
            cad.setDataLocation(CounterGroupDataLocation.unknown);
            // The iointerface group is always fetched in one batched request, whatever
            // isFremontCompatible would report.
            cad.setGroupType(CounterGroupType.iointerface);
            ObjectReference[] refs = new ObjectReference[this.interfaceIds.size()];
            int index = 0;
            for(String idToUse:this.interfaceIds){
                ObjectReference obRef = new ObjectReference();
                obRef.setRefType(ObjectReferenceType.generic);
                obRef.setSymbolRef(idToUse);
                refs[index++] = obRef;
            }

            cad.setObjectRef(refs);

            NIOClientCallback<CumulativeStatisticsBundleListReturned> niocallback = new NIOClientCallback<CumulativeStatisticsBundleListReturned>() {
                @Override
                public void onSuccess(CumulativeStatisticsBundleListReturned result) {
                    ReturnCode returnCode = result.getReturnCode();
                    if (returnCode == ReturnCode.ok) {
                        CumulativeStatisticsBundle[] results = result.getStatBundle();
                        if (results != null) {
                            for (CumulativeStatisticsBundle stats : results) {
                                rawInterfaceStats.put(stats.getObjectRef().getSymbolRef(), stats);
                            }
                        }
                        // All interfaces are marked done after one reply, even if the reply held
                        // no bundles.
                        nextInterfaceId = interfaceIds.size();
                        callback.callAgain();
                    } else {
                        SanModelException sanModelException = SanModelException.mkSymbolException(returnCode);
                        onError(sanModelException);
                    }
                }

                @Override
                public void onError(Exception t) {
                    callback.error(t);
                }

                @Override
                public void onTimeout() {
                    callback.error(new Exception("Timeout"));
                }
            };
            client.setTimeout(120);
            client.call("getCumulativeStatisticsBundles", cad, niocallback);
            return;
        } else {
            this.interfaceEndTime = System.currentTimeMillis();
            callback.done();
        }
    }

    @TaskMethod(type=TaskMethodType.threaded, pool = "dbpool")
    public void syncHxStats() throws DataManagerException{
    }

    public void close(){
        // endTime is recorded before the client is closed; an IOException from close is ignored,
        // and a null client is skipped.
        this.endTime = System.currentTimeMillis();
        if(this.client != null){
            try {
                this.client.close();
            } catch (IOException ex){
            }
        }
    }

    public void clearCache() {
        // Only the four raw maps are emptied; id lists, cursors and timestamps keep their values,
        // so the fetch loops would complete at once on reuse.
        this.rawControllerStats.clear();
        this.rawVolumeStats.clear();
        this.rawDiskStats.clear();
        this.rawInterfaceStats.clear();
    }

    /*
    Housekeeping and getters...
     */
    public long getStartTime(){
        // Timestamps are milliseconds since the epoch; a zero value means that phase or init never
        // ran.
        return this.startTime;
    }

    public long getEndTime(){
        return this.endTime;
    }

    public long getDiskStartTime(){
        return this.diskStartTime;
    }

    public long getDiskEndTime(){
        return this.diskEndTime;
    }

    public long getVolumeStartTime(){
        return this.volumeStartTime;
    }

    public long getVolumeEndTime(){
        return this.volumeEndTime;
    }

    public long getInterfaceStartTime(){
        return this.interfaceStartTime;
    }

    public long getInterfaceEndTime(){
        return this.interfaceEndTime;
    }

    public long getControllerStartTime(){
        return this.controllerStartTime;
    }

    public long getControllerEndTime(){
        return this.controllerEndTime;
    }

    public String getDebugData(){
        // Reports only the volume loop's cursor, list size and last marker.
        return " nextVol=" + nextVolumeId + " / totalVOls: " + volumeIds.size() + " / Marker: " + marker;
    }

    public Map<String, CumulativeStatisticsBundle> getRawDiskStats(){
        // The getters return the field itself, so callers see the same map the callbacks fill and
        // that clearCache empties.
        return this.rawDiskStats;
    }

    public Map<String, CumulativeStatisticsBundle> getRawVolumeStats(){
        return this.rawVolumeStats;
    }

    public Map<String, CumulativeStatisticsBundle> getRawInterfaceStats(){
        return this.rawInterfaceStats;
    }

    public Map<String, CumulativeStatisticsBundle> getRawControllerStats(){
        return this.rawControllerStats;
    }

    @TaskMethod(type = TaskMethodType.threaded, pool = "dbpool")
    public void populateAuditLogs(){
        // Passes the system properties to DBPrePopulator.populateAuditLogs; like the save methods
        // it runs on the dbpool pool.
        DBPrePopulator.populateAuditLogs(this.props);
    }
}
