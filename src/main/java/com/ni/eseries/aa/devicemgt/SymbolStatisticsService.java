/*
 * Fetches cumulative I/O counters from a storage array for drives, volumes, controllers and I/O
 * interfaces through pooled FTClient calls, turns the returned bundles into model objects and
 * stamps them with the array id, the array WWN and the managing controller read from the device's
 * object graph. Drive and volume queries use one list call when
 * CommonFunctions.isFremontCompatible holds and one call per object otherwise, while controller
 * and interface queries first require isLehighStatisticsAvailable, whose answer sits in a static
 * cache keyed by device id and firmware version. fetchAllStats and fetchLiveStats run named step
 * sequences on an ASyncStatsTaskMethods task, and their completion callbacks advance the
 * per-instance collection timestamps and store or clear the raw live bundles under liveStatsLock,
 * which the getLive* readers also take. Stored historical records are read back by key range
 * through short-lived DataManagerV2 handles opened with uncommitted reads.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.errorprone.annotations.MustBeClosed;
import com.ni.eseries.aa.devicemgt.bdb.CompressedEntity;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.EntitySerializationException;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsRecord;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.statistics.StatisticsCollectionType;
import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.DiskIOStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.InterfaceStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.devicemgt.task.Task;
import com.ni.eseries.aa.devicemgt.taskworkers.ASyncStatsTaskMethods;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.ReadOptions;

import devmgr.api.model.VolumeEx;
import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.symbol.ChannelType;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerCounterGroup;
import devmgr.api.symbol.CounterGroupDataLocation;
import devmgr.api.symbol.CounterGroupType;
import devmgr.api.symbol.CumulativeStatisticsBundle;
import devmgr.api.symbol.CumulativeStatisticsBundleListReturned;
import devmgr.api.symbol.CumulativeStatisticsBundleReturned;
import devmgr.api.symbol.CumulativeStatisticsDefaultAttributes;
import devmgr.api.symbol.CumulativeStatisticsDescriptor;
import devmgr.api.symbol.CumulativeStatisticsListDescriptor;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveCounterGroup;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ObjectReference;
import devmgr.api.symbol.ObjectReferenceType;
import devmgr.api.symbol.PITView;
import devmgr.api.symbol.PhysicalDriveType;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.StatisticsResolutionType;
import devmgr.api.symbol.SystemAttributeDefaults;
import devmgr.api.symbol.SystemAttributeDefaultsReturned;
import devmgr.api.symbol.ThinVolume;
import devmgr.api.symbol.VolumeGroup;
import devmgr.api.symbolutils.InterfaceUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to the device given to the constructor; the timestamps and live-stat maps below belong to
 * this instance, are written from task completion callbacks and are read by the public getters.
 */
public class SymbolStatisticsService {

    private static final Logger LOG = LoggerFactory.getLogger(SymbolStatisticsService.class);
    /**
     * Every graph lookup, pooled connection and device id used here comes from this field; the
     * methods call device.getGraph() at each use rather than keeping a graph of their own.
     */
    StorageDevice device;
    
    public static final String HX_STATS_DISK_MAP = "hxstats_disk";
    public static final String HX_STATS_VOLUME_MAP = "hxstats_volume";
    public static final String HX_STATS_CONTROLLER_MAP = "hxstats_controller";
    public static final String HX_STATS_INTERFACE_MAP = "hxstats_interface";;
    
    /**
     * Kept per instance, so per device; holds the start time of the last successful historical
     * run and starts at 0.
     */
    private volatile long lastCollectionTime = 0L;
    /**
     * Start time of the last successful live run, 0 until one completes; it is the lower bound of
     * the next live event window and is advanced by fetchAllStats when it saves live stats and by
     * fetchLiveStats. volatile makes a value written in a completion callback visible to later
     * runs on other threads.
     */
    private volatile long lastLiveCollectionTime = 0L;
    
    /**
     * Outer key is a device id and the inner map is the raw bundle map returned by a live run's
     * task; saveLiveStats replaces the inner map whole, while clearLiveStats empties it in place.
     * Guarded by liveStatsLock, like the other three live maps.
     */
    Map<String, Map<String, CumulativeStatisticsBundle>> liveDiskStats = new HashMap<>();
    
    Map<String, Map<String, CumulativeStatisticsBundle>> liveVolumeStats = new HashMap<>();
    
    Map<String, Map<String, CumulativeStatisticsBundle>> liveInterfaceStats = new HashMap<>();
        
    Map<String, Map<String, CumulativeStatisticsBundle>> liveControllerStats = new HashMap<>();
    
    /**
     * Guards all four live maps, which are plain HashMaps, so every read and write of them goes
     * through a synchronized block on this object.
     */
    private final Object liveStatsLock = new Object();

    public SymbolStatisticsService(StorageDevice device) {
        this.device = device;
    }

    /**
     * Any id that is not a current volume, thin volume or PIT view ref is skipped, so an unknown
     * id gives an empty list rather than an error.
     */
    public List<VolumeIOStats> getVolumeIOStats(String volumeId) throws Exception {
        List<String> ids = new ArrayList<>();
        ids.add(volumeId);
        return getVolumeIOStats(ids);
    }

    /**
     * Passes every plain volume, thin volume and PIT view ref, so the result covers all three
     * kinds in one pass.
     */
    public List<VolumeIOStats> getAllVolumeIOStats() throws Exception {
        return getVolumeIOStats(getAllVolumes());
    }

    /**
     * Collects every drive ref into a fresh list; getDiskIOStats may remove entries from it, which
     * is why a mutable list is built here.
     */
    public List<DiskIOStats> getAllDiskIOStats() throws Exception {
        Drive[] drives = device.getGraph().getDrive();
        List<String> ids = new ArrayList<>();
        for (Drive d : drives) {
            String id = d.getDriveRef();
            ids.add(id);
        }
        return getDiskIOStats(ids);
    }
    
    /**
     * An ArrayList is needed because getDiskIOStats removes unknown ids through Iterator.remove,
     * and an unmodifiable singleton list would throw UnsupportedOperationException there; an
     * unknown id leaves the list empty and the result empty.
     */
    public List<DiskIOStats> getDiskIOStats(String diskId) throws Exception {
        List<String> ids = new ArrayList<>();
        ids.add(diskId);
        return getDiskIOStats(ids);
    }

    /**
     * Every controller ref is passed, but getControllerStats queries only one controller: the
     * managing one when it is known, otherwise the first ref in this list.
     */
    public List<ControllerStats> getAllControllerStats() throws Exception {
        Controller[] controllers = device.getGraph().getController();
        List<String> controllerIds = new ArrayList<>();
        for (Controller c : controllers) {
            String id = c.getControllerRef();
            controllerIds.add(id);
        }
        return getControllerStats(controllerIds);
    }
    
    /**
     * Keys each interface by the ref in its transport-specific record (fibre, SAS, iSCSI,
     * InfiniBand or SATA), and interfaces of any other type are left out. A SAS interface whose
     * ref is null is skipped so no null key is stored, and a later interface with the same ref
     * replaces an earlier one.
     */
    public Map<String, IOInterfaceTypeData> getMapOfInterfaces(ChannelType type) {
        Map<String, IOInterfaceTypeData> ret = new HashMap<>();
        for (IOInterfaceTypeData iface : InterfaceUtilities.getIoInterfaceTypeData(device.getGraph(), type)) {
            switch (iface.getInterfaceType()) {
                case fc:
                    ret.put(iface.getFibre().getInterfaceRef(), iface);
                    break;
                case sas:
                    if (iface.getSas().getInterfaceRef() != null) {
                        ret.put(iface.getSas().getInterfaceRef(), iface);
                    }
                    break;
                case iscsi:
                    ret.put(iface.getIscsi().getInterfaceRef(), iface);
                    break;
                case ib:
                    ret.put(iface.getIb().getInterfaceRef(), iface);
                    break;
                case sata:
                    ret.put(iface.getSata().getInterfaceRef(), iface);
                    break;
            }
        }

        return ret;
    }

    /**
     * Host-side and drive-side maps come from separate graph scans; callers merge them with
     * putAll.
     */
    public Map<String, IOInterfaceTypeData> getMapOfHostInterfaces() {
        return getMapOfInterfaces(ChannelType.hostside);
    }

    public Map<String, IOInterfaceTypeData> getMapOfDriveInterfaces() {
        return getMapOfInterfaces(ChannelType.driveside);
    }

    /**
     * Index of drives by drive ref, used to check requested ids and to fetch drive details for
     * each returned bundle; a repeated ref keeps the last drive.
     */
    private Map<String, Drive> getMapOfDrives() {
        Map<String, Drive> ret = new HashMap<>();
        Drive[] drives = device.getGraph().getDrive();
        for (Drive d : drives) {
            String id = d.getDriveRef();
            ret.put(id, d);
        }

        return ret;
    }

    /**
     * Index of volume groups by ref; a drive whose current group ref is missing here gets null
     * group fields in populateDiskInformation.
     */
    private Map<String, VolumeGroup> getMapOfGroups() {
        Map<String, VolumeGroup> ret = new HashMap<>();
        VolumeGroup[] groups = device.getGraph().getVolumeGroup();
        for (VolumeGroup g : groups) {
            String id = g.getVolumeGroupRef();
            ret.put(id, g);
        }
        return ret;
    }
    
    /**
     * A controller is found only in embedded mode with a current manager path: alias a means the
     * controller in slot 1, any other alias means slot 2, and the first controller whose physical
     * slot matches wins. In every other case, including no controller in that slot, the empty
     * string is returned, which getControllerStats treats as no managing controller.
     */
    private String getManagingController() {
        DeviceManagerFactory instance = DeviceManagerFactory.getInstance();
        if (instance.getDeviceManager().isEmbedded()) {
            Optional<ManagedPath.ControllerAlias> path = instance.getDeviceManager().getCurrentManager();
            if (path.isPresent()) {
                ManagedPath.ControllerAlias managingController = path.get();
                if (managingController != null) {
                    int controllerPos = managingController == ManagedPath.ControllerAlias.a ? 1 : 2;
                    for (Controller c : device.getGraph().getController()) {
                        if (c.getPhysicalLocation().getSlot() == controllerPos) {
                            return c.getControllerRef();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Prunes the caller's collection in place: ids with no drive in the graph are removed through
     * the iterator, so the collection must be modifiable and the caller sees it shortened
     * afterwards. Results follow the order of the returned bundles in the batch path and the order
     * of the remaining ids in the per-drive path.
     */
    public List<DiskIOStats> getDiskIOStats(Collection<String> diskIds) throws Exception {
        // Chooses one list call for all drives instead of one call per drive.
        final boolean useBatch = CommonFunctions.isFremontCompatible(device.getGraph());
        final boolean isLehighCompatible = CommonFunctions.isLehighCompatible(device.getGraph());
        final Map<String, Drive> driveMap = getMapOfDrives();
        final Map<String, VolumeGroup> mapOfGroups = getMapOfGroups();
        // A null device id is reported as the empty string in every DiskIOStats.
        final String arrayId = device.getId() == null ? "" : device.getId();
        final String arrayWWN = device.getGraph().getSa().getSafeId().getWorldWideName();
        List<DiskIOStats> ret = new ArrayList<>();
        //check that all of the disk ids we were given exist
        
        for (Iterator<String> iter = diskIds.iterator(); iter.hasNext(); ) {
        	String id = iter.next();
        	if (!driveMap.containsKey(id)) {
        		iter.remove();
        		continue;
        	}
        	
        	// This second check covers a key that is present in the map with a null value, which
        	// the containsKey test alone lets through.
        	Drive drive = driveMap.get(id);
        	if (drive == null) {
        		iter.remove();
        	}
        }

        if (useBatch) {
            CumulativeStatisticsListDescriptor cad = new CumulativeStatisticsListDescriptor();
            cad.setGroupType(CounterGroupType.drive);
            // The array is sized after pruning, so every slot is filled; for example, three ids of
            // which one is unknown give a two-element array.
            ObjectReference[] refs = new ObjectReference[diskIds.size()];
            int index = 0;
            for (String idToUse : diskIds) {
                ObjectReference obRef = new ObjectReference();
                obRef.setRefType(ObjectReferenceType.generic);
                obRef.setSymbolRef(idToUse);
                refs[index++] = obRef;
            }
            cad.setObjectRef(refs);
            // On Lehigh-compatible arrays the data location is set to unknown; otherwise the
            // descriptor's default is sent.
            if (isLehighCompatible) {
                cad.setDataLocation(CounterGroupDataLocation.unknown);
            }

            CumulativeStatisticsBundle[] bundles = null;
            // With no ids left the call is skipped, bundles stays null and an empty list is
            // returned.
            if (cad.getObjectRef().length > 0) {
                bundles = getCumulativeStatisticsBundles(cad);
            }

            if (bundles != null) {
                for (CumulativeStatisticsBundle bundle : bundles) {
                	// Each counter group of the bundle carries a drive counter group; they are
                	// copied out in order so StatsUtil can translate them as one drive's stats.
                	DriveCounterGroup[] drvCounterGroup = new DriveCounterGroup[bundle.getCounterGroup().length];
                    for (int i = 0; i < drvCounterGroup.length; i++) {
                        drvCounterGroup[i] = bundle.getCounterGroup()[i].getDrvCounterGroup();
                    }
                    
                    // The drive id comes from the bundle rather than the request, so each result
                    // matches the bundle's own object ref whatever order the array answers in.
                    String id = bundle.getObjectRef().getSymbolRef();
                    DiskIOStats diskStats = StatsUtil.translateSymToModel(id, drvCounterGroup);
                    Drive drive = driveMap.get(id);
                    String volGroupId = drive.getCurrentVolumeGroupRef();
                    // vg is null when the group ref is not a known volume group;
                    // populateDiskInformation then sets the group id, name and WWN to null.
                    VolumeGroup vg = mapOfGroups.get(volGroupId);
                    diskStats.setObservedTime(StatsUtil.convertArrayTimeStampToDate(bundle.getObservationTime()));

                    diskStats.setArrayId(arrayId);
                    diskStats.setArrayWWN(arrayWWN);
                    // getManagingController is evaluated again for every bundle and returns the
                    // empty string outside embedded mode.
                    diskStats.setSourceController(getManagingController());
                    populateDiskInformation(diskStats, drive, vg);
                    ret.add(diskStats);
                }
            }
        } else {
            // One descriptor is reused, and its object ref is overwritten for each id before that
            // id's call, so the calls run one after another. A non-ok return code on any drive
            // throws and discards the stats already gathered.
            CumulativeStatisticsDescriptor cad = new CumulativeStatisticsDescriptor();
            cad.setGroupType(CounterGroupType.drive);
            if (isLehighCompatible) {
                cad.setDataLocation(CounterGroupDataLocation.unknown);
            }

            for (String id : diskIds) {
                ObjectReference obRef = new ObjectReference();
                obRef.setRefType(ObjectReferenceType.generic);
                obRef.setSymbolRef(id);
                cad.setObjectRef(obRef);

                CumulativeStatisticsBundle stats = getCumulativeStatisticsBundle(cad);
                DriveCounterGroup[] drvCounterGroup = new DriveCounterGroup[stats.getCounterGroup().length];
                for (int i = 0; i < drvCounterGroup.length; i++) {
                    drvCounterGroup[i] = stats.getCounterGroup()[i].getDrvCounterGroup();
                }
                DiskIOStats diskStats = StatsUtil.translateSymToModel(id, drvCounterGroup);
                Drive drive = driveMap.get(id);                
                String volGroupId = drive.getCurrentVolumeGroupRef();
                VolumeGroup vg = mapOfGroups.get(volGroupId);
                populateDiskInformation(diskStats, drive, vg);
                diskStats.setObservedTime(StatsUtil.convertArrayTimeStampToDate(stats.getObservationTime()));
                diskStats.setArrayId(arrayId);
                diskStats.setArrayWWN(arrayWWN);
                diskStats.setSourceController(getManagingController());
                ret.add(diskStats);
            }
        }

        return ret;
    }

    /**
     * Copies drive identity, location and group fields onto the stats. For SATA drives the
     * firmware revision comes from the ATA attributes; for other drive types it comes from the
     * drive's software version.
     */
    private void populateDiskInformation(DiskIOStats diskStats, Drive drive, VolumeGroup vg) {
        String groupName = vg == null ? null : vg.getLabel();
        String groupWWN = vg == null ? null : vg.getWorldWideName();
        String diskSerial = drive.getSerialNumber();
        String diskWWN = drive.getWorldWideName();
        String diskMan = drive.getManufacturer();
        String diskSoftwareVer;
        if (drive.getPhyDriveType() == PhysicalDriveType.sata) {
            diskSoftwareVer = drive.getPhyDriveTypeData().getSataDriveAttributes().getAtaDiskFwRevision();
        } else {
            diskSoftwareVer = drive.getSoftwareVersion();
        }
        int slotId = drive.getPhysicalLocation().getSlot();
        String trayId = drive.getPhysicalLocation().getTrayRef();

        diskStats.setSerialNumber(diskSerial);
        diskStats.setVolGroupId(vg == null ? null : vg.getVolumeGroupRef());
        diskStats.setVolGroupName(groupName);
        diskStats.setVolGroupWWN(groupWWN);
        // The manufacturer is trimmed, so surrounding whitespace in the drive's field does not
        // reach the stats.
        diskStats.setDiskManufacture(diskMan.trim());
        diskStats.setDiskSoftwareVersion(diskSoftwareVer);
        diskStats.setTrayId(trayId);
        diskStats.setSlot(slotId);
        diskStats.setDriveWWN(diskWWN);
    }

    /**
     * Sends the reset with no argument, and any return code other than ok is turned into a
     * SanModelException; try-with-resources closes the client whether or not that throws.
     */
    public void resetCumulativeStatistics() throws Exception {
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode result = (ReturnCode) client.call("resetCumulativeStatistics", null);
            if (result != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(result);
            }
        }
    }

    /**
     * Makes one call for all object refs in the descriptor and returns the bundle array as
     * received, once a non-ok return code has been turned into an exception.
     */
    public CumulativeStatisticsBundle[] getCumulativeStatisticsBundles(CumulativeStatisticsListDescriptor cad) throws Exception {
        try (FTClient client = this.device.getConPool().getFTClient()) {
            CumulativeStatisticsBundleListReturned result = (CumulativeStatisticsBundleListReturned) client.call("getCumulativeStatisticsBundles", cad);
            if (result.getReturnCode() != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(result.getReturnCode());
            }

            return result.getStatBundle();
        }
    }

    /**
     * Single-object variant used by the non-batch paths, with the same return-code handling as the
     * list call.
     */
    public CumulativeStatisticsBundle getCumulativeStatisticsBundle(CumulativeStatisticsDescriptor cad) throws Exception {
        try (FTClient client = this.device.getConPool().getFTClient()) {
            CumulativeStatisticsBundleReturned result = (CumulativeStatisticsBundleReturned) client.call("getCumulativeStatisticsBundle", cad);
            if (result.getReturnCode() != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(result.getReturnCode());
            }

            return result.getStatBundle();
        }
    }

    /**
     * Unlike the disk variant, this leaves the caller's collection untouched and skips unknown ids
     * inline, so it counts valid ids first to size the ref array. Example: ids v1, x, v2 with x
     * unknown give validVolumeCount 2 and a two-slot array.
     */
    public List<VolumeIOStats> getVolumeIOStats(Collection<String> volumeIds) throws Exception {
        final ObjectBundle objectGraph = device.getGraph();
        final boolean useBatch = CommonFunctions.isFremontCompatible(objectGraph);
        final boolean isLehighCompatible = CommonFunctions.isLehighCompatible(objectGraph);
        final List<String> volumeList = getAllVolumes();
        List<VolumeIOStats> ret = new ArrayList<>();
        int validVolumeCount = 0;
        for (String id : volumeIds) {
            // contains on the volume list accepts plain, thin and PIT view refs alike.
            if (volumeList.contains(id)) {
                validVolumeCount++;
            }
        }

        // Keyed by the ref in each returned bundle, so a volume requested twice yields one entry
        // and one result.
        Map<String, CumulativeStatisticsBundle> mapCumulativeStats = new HashMap<>();
        if (useBatch) {
            CumulativeStatisticsListDescriptor cad = new CumulativeStatisticsListDescriptor();
            cad.setGroupType(CounterGroupType.volume);
            ObjectReference[] refs = new ObjectReference[validVolumeCount];
            int index = 0;

            for (String id : volumeIds) {
                if (!volumeList.contains(id)) {
                    continue;
                }

                ObjectReference obRef = new ObjectReference();
                obRef.setRefType(ObjectReferenceType.generic);
                obRef.setSymbolRef(id);
                refs[index++] = obRef;
            }
            cad.setObjectRef(refs);
            if (isLehighCompatible) {
                cad.setDataLocation(CounterGroupDataLocation.unknown);
            }

            CumulativeStatisticsBundle[] bundles = null;
            if (cad.getObjectRef().length > 0) {
                bundles = getCumulativeStatisticsBundles(cad);
            }

            if (bundles != null) {
                for (CumulativeStatisticsBundle stats : bundles) {
                    mapCumulativeStats.put(stats.getObjectRef().getSymbolRef(), stats);
                }
            }
        } else {
            CumulativeStatisticsDescriptor cad = new CumulativeStatisticsDescriptor();
            cad.setGroupType(CounterGroupType.volume);
            if (isLehighCompatible) {
                cad.setDataLocation(CounterGroupDataLocation.unknown);
            }

            for (String id : volumeIds) {
                if (!volumeList.contains(id)) {
                    continue;
                }

                ObjectReference obRef = new ObjectReference();
                obRef.setRefType(ObjectReferenceType.generic);
                obRef.setSymbolRef(id);
                cad.setObjectRef(obRef);

                CumulativeStatisticsBundle stats = getCumulativeStatisticsBundle(cad);
                mapCumulativeStats.put(stats.getObjectRef().getSymbolRef(), stats);
            }
        }

        // StatsUtil builds the model objects from the raw bundles; the source controller is filled
        // in afterwards because it depends on the management mode, not on the counters.
        final Map<String, VolumeIOStats> volumeIOStatsMap = StatsUtil.convertRawVolumeStatsToModel(device, mapCumulativeStats);
        for (VolumeIOStats stats : volumeIOStatsMap.values()) {
            stats.setSourceController(getManagingController());
        }
        ret.addAll(volumeIOStatsMap.values());
        return ret;
    }

    /**
     * Collects plain volumes, thin volumes and PIT views into one list, skipping the thin and PIT
     * arrays of the high-level bundle when they are null. The plain volume array is cast to
     * VolumeEx[], so the graph must hold that array type.
     */
    private List<String> getAllVolumes() {
        List<String> volumeIds = new ArrayList<>();
        VolumeEx[] vols = (VolumeEx[]) device.getGraph().getVolume();
        for (VolumeEx v : vols) {
            volumeIds.add(v.getVolumeRef());
        }

        ThinVolume[] thins = device.getGraph().getHighLevelVolBundle().getThinVolume();
        if (thins != null) {
            for (ThinVolume x : thins) {
                volumeIds.add(x.getVolumeRef());
            }
        }
        
        PITView[] pitView = device.getGraph().getHighLevelVolBundle().getPitView();
        if (pitView != null) {
            for (PITView view : pitView) {
                volumeIds.add(view.getViewRef());
            }
        }
        
        return volumeIds;
    }

    /**
     * Picks a display identifier per transport: the FC node name, the SAS port identifier, the
     * iSCSI IPv4 address or the InfiniBand global identifier. Every other type, SATA included,
     * gives "N/A".
     */
    public static String getInterfaceNodeName(IOInterfaceTypeData iface) {
        String ret = null;
        switch (iface.getInterfaceType()) {
            case fc:
                ret = iface.getFibre().getNodeName();
                break;
            case sas:
                ret = iface.getSas().getIocPort().getPortTypeData().getPortIdentifier();
                break;
            case iscsi:
                ret = iface.getIscsi().getIpv4Data().getIpv4Address();
                break;
            case ib:
                ret = iface.getIb().getGlobalIdentifier();
                break;
            default:
                ret = "N/A";
        }
        return ret;
    }

    /**
     * Static and shared by all instances, so one device's answer serves every service built for
     * that device; an entry expires ten minutes after it was last read or written.
     */
    private static final Cache<String, Boolean> LEHIGH_STATS_ENABLED_CACHE = CacheBuilder.newBuilder().expireAfterAccess(10, TimeUnit.MINUTES).build();
    /**
     * The key is the device id, a dot and the array firmware version, so a firmware change looks
     * up a fresh entry; a device id X at firmware Y gives the key "X.Y".
     */
    private static final Function<StorageDevice, String> LEHIGH_STATS_KEY_FUNC
            = device -> device.getId() + '.' + device.getGraph().getSa().getSaData().getFwVersion();

    /**
     * Embedded mode always answers true without touching the cache; otherwise an empty Optional
     * means the device has not been asked yet or its entry has expired.
     */
    private java.util.Optional<Boolean> getCachedLehighStatisticsEnabled() {
        final Boolean lehighStatisticsEnabled;
        if (CommonFunctions.isEmbedded()) {
            lehighStatisticsEnabled = true;
        } else {
            lehighStatisticsEnabled = LEHIGH_STATS_ENABLED_CACHE.getIfPresent(LEHIGH_STATS_KEY_FUNC.apply(device));
        }
        
        return java.util.Optional.ofNullable(lehighStatisticsEnabled);
    }

    /**
     * Static, so it drops the cached answers of every device; cleanUp runs the cache's pending
     * maintenance at once.
     */
    public static void close() {
        LEHIGH_STATS_ENABLED_CACHE.invalidateAll();
        LEHIGH_STATS_ENABLED_CACHE.cleanUp();
    }

    /**
     * Execute the consumer action after determining if lehigh statistics is enabled (asynchronous if not cached).
     * @param action performed after determining if lehigh statistics is enabled
     */
    public void ifLehighStatisticsEnabled(Consumer<Boolean> action) {
        // A cached or embedded answer runs the action synchronously on the caller's thread.
        java.util.Optional<Boolean> cachedValue = getCachedLehighStatisticsEnabled();
        if (cachedValue.isPresent()) {
            action.accept(cachedValue.get());
        } else {
            // The uncached path sends getSystemAttributeDefaults asynchronously; with the direct
            // executor, the callback runs on whichever thread completes the future.
            Futures.addCallback(device.getConPool().getFTClient()
                    .callAsyncWithAutoClose("getSystemAttributeDefaults", null),
                    new FutureCallback<SystemAttributeDefaultsReturned>() {
                @Override
                public void onSuccess(@Nullable SystemAttributeDefaultsReturned result) {
                    // A null result or a non-ok return code gives false and caches nothing, so the
                    // next call asks the array again.
                    if (result != null && result.getReturnCode() == ReturnCode.ok) {
                        // Enabled only when the statistics default attributes are present and
                        // report low/high sampling support.
                        boolean enabled = result.getDefaults().getStatisticsDefaultAttributes() != null
                                && result.getDefaults().getStatisticsDefaultAttributes().isLowHighSamplingSupported();
                        // The action runs before the value is cached, so an exception thrown by
                        // the action skips the cache write.
                        action.accept(enabled);

                        // cache the result
                        LEHIGH_STATS_ENABLED_CACHE.put(LEHIGH_STATS_KEY_FUNC.apply(device), enabled);
                    } else {
                        action.accept(false);
                    }
                }

                // A failed call also gives false without caching.
                public void onFailure(Throwable t) {
                    action.accept(false);
                }
            }, MoreExecutors.directExecutor());
        }
    }

    /**
     * Full collection: builds a task over ASyncStatsTaskMethods with the given writer pool
     * registered as "dbpool" and runs the steps named below in order. The callback completes
     * normally after a successful run and exceptionally with the run's error otherwise, and
     * saveLiveStats decides whether the fetched raw bundles replace the live maps or the live maps
     * are emptied.
     */
    public void fetchAllStats(int hxDaysTOSave, ScheduledExecutorService dbWriterPool, boolean saveLiveStats, CompletableFuture<Void> callback) {
        ASyncStatsTaskMethods cntl = new ASyncStatsTaskMethods(this.device.getSelMgr(), this.device.getThreadPool(), device);
        cntl.addPool("dbpool", dbWriterPool);

        Task task = new Task(cntl) {
            @Override
            public void onComplete() {
                // A non-null error means the run failed; the task's methods are closed in either
                // case before any result is reported.
                Throwable error = getError();
                cntl.close();
                if (error == null) {
                    if (saveLiveStats) {
                        saveLiveStats(device.getId(), cntl);
                        // The event covers the window from the previous live run's start time to
                        // this run's start time, and the field is then advanced. The field is kept
                        // per instance, so each device has its own window.
                        // Example: a previous start of 1000 and a start of 1600 give a window of
                        // 1000 to 1600; the first run reports from 0.
                        EventGenerator.generateStatsCollectionEvent(device.getId(), device.getWWN(), StatisticsCollectionType.live, lastLiveCollectionTime, cntl.getStartTime());
                        lastLiveCollectionTime = cntl.getStartTime();
                    } else {
                        // When live stats are not kept, this device's stored maps are emptied in
                        // place and no live event is generated.
                        clearLiveStats(device.getId());
                    }
                    // The historical event window runs from the previous successful full run's
                    // start time to this run's start, and the field is then advanced; a failed run
                    // leaves it unchanged, so the next success covers the gap.
                    EventGenerator.generateStatsCollectionEvent(device.getId(), device.getWWN(), StatisticsCollectionType.historical, lastCollectionTime, cntl.getStartTime());
                    lastCollectionTime = cntl.getStartTime();
                    callback.complete(null);
                } else {
                    // A non-Exception Throwable is wrapped so the future always fails with an
                    // Exception that carries the original as its cause.
                    Exception ex = error instanceof Exception ? (Exception) error : new Exception("wrapped", error);
                    callback.completeExceptionally(ex);
                }

                // super.onComplete is called only after the callback has been completed.
                super.onComplete();
            }

            @Override
            public void onError(Throwable t) {
                cntl.close();
                boolean retry = false;
                if (t instanceof Exception) {
                    int n = cntl.getNextIpIndex();
                    int size = device.getMetaData().getUrls().size();
                    retry = n < size;
                }
                setRerunOnError(retry);
                super.onError(t);
            }
        };

        // Reruns are off by default; onError turns them on for a single failure when another URL
        // is left, with a rerun delay of zero.
        task.setRerunOnError(false);
        task.setRerunOnSuccess(false);
        task.setRerunOnErrorDelay(0L);
        // Steps run in this order: the connection steps through bind, then
        // determineEnabledStatistics, then each fetch followed by its save, then syncHxStats and
        // populateAuditLogs.
        task.run("init",
                "selectObjectsToQuery",
                "pickIp",
                "connect",
                "discover",
                "choose",
                "bind",
                "determineEnabledStatistics",
                "fetchDiskStats",
                "saveDiskStats",
                "fetchVolumeStats",
                "saveVolumeStats",
                "fetchControllerStats",
                "saveControllerStats",
                "fetchIoInterfaceStats",
                "saveInterfaceStats",
                "syncHxStats",
                "populateAuditLogs"
        );
    }

    /**
     * Live-only collection: it runs the same connection and fetch steps as fetchAllStats but omits
     * the save, syncHxStats and populateAuditLogs steps. The fetched raw bundles are kept in
     * memory through saveLiveStats, and only the live event is generated.
     */
    public void fetchLiveStats(ScheduledExecutorService dbWriterPool, NIOClientCallback<Void> callback) {
        final ASyncStatsTaskMethods liveStatsTask = new ASyncStatsTaskMethods(this.device.getSelMgr(), this.device.getThreadPool(), device);
        liveStatsTask.addPool("dbpool", dbWriterPool);

        Task task = new Task(liveStatsTask) {
            @Override
            public void onComplete() {
                Throwable error = getError();
                LOG.debug("Completed Live stats collection");
                liveStatsTask.close();
                if (error == null) {
                    // The event is generated first, then the field is advanced and the raw bundles
                    // are stored, all before the callback reports success.
                    EventGenerator.generateStatsCollectionEvent(device.getId(), device.getWWN(), StatisticsCollectionType.live, lastLiveCollectionTime, liveStatsTask.getStartTime());
                    lastLiveCollectionTime = liveStatsTask.getStartTime();
                    saveLiveStats(device.getId(), liveStatsTask);
                    callback.onSuccess(null);
                } else {
                    Exception ex = error instanceof Exception ? (Exception) error : new Exception("wrapped", error);
                    callback.onError(ex);
                }
                super.onComplete();
            }

            @Override
            public void onError(Throwable t) {
                // Same retry rule as fetchAllStats: an Exception is rerun while the next IP index
                // is below the URL count.
                liveStatsTask.close();
                boolean retry = false;
                if (t instanceof Exception) {
                    int n = liveStatsTask.getNextIpIndex();
                    int size = device.getMetaData().getUrls().size();
                    retry = n < size;
                }
                setRerunOnError(retry);
                super.onError(t);
            }
        };

        // As in fetchAllStats, reruns start off and only onError enables one.
        task.setRerunOnError(false);
        task.setRerunOnSuccess(false);
        task.setRerunOnErrorDelay(0L);
        task.run("init",
                "selectObjectsToQuery",
                "pickIp",
                "connect",
                "discover",
                "choose",
                "bind",
                "determineEnabledStatistics",
                "fetchDiskStats",
                "fetchVolumeStats",
                "fetchControllerStats",
                "fetchIoInterfaceStats"
        );
    }

    /**
     * Stores the task's four raw maps for the device during one hold of the lock, so no getter
     * runs while the four entries are being replaced; earlier maps for the device are replaced,
     * not merged.
     */
    private void saveLiveStats(String deviceId, ASyncStatsTaskMethods liveStatsTask) {
        synchronized (liveStatsLock) {
            liveControllerStats.put(deviceId, liveStatsTask.getRawControllerStats());
            liveDiskStats.put(deviceId, liveStatsTask.getRawDiskStats());
            liveVolumeStats.put(deviceId, liveStatsTask.getRawVolumeStats());       
            liveInterfaceStats.put(deviceId, liveStatsTask.getRawInterfaceStats());
        }
    }

    /**
     * Empties the device's stored maps in place instead of removing them; because the getters
     * return the stored map objects, a map a caller already holds is emptied too. A null id
     * returns at once, and a device with nothing saved is left as is; the method holds both this
     * object's monitor and liveStatsLock.
     */
    private synchronized void clearLiveStats(String deviceId) {
        if (deviceId == null) {
            return;
        }
        
        synchronized (liveStatsLock) {
            Map<String, CumulativeStatisticsBundle> statsMap = liveControllerStats.get(deviceId);
            if (statsMap != null) {
                statsMap.clear();
            }

            statsMap = liveDiskStats.get(deviceId);
            if (statsMap != null) {
                statsMap.clear();
            }

            statsMap = liveVolumeStats.get(deviceId);
            if (statsMap != null) {
                statsMap.clear();
            }

            statsMap = liveInterfaceStats.get(deviceId);
            if (statsMap != null) {
                statsMap.clear();
            }
        }
    }

    /**
     * Reads this device's stored records of the given type from startDate to endDate, with a null
     * start meaning 0 and a null end meaning Long.MAX_VALUE, and indexes them by collection time.
     * Collectors.toMap throws IllegalStateException if two records share a collection time, and
     * the resulting map promises no order.
     */
    @VisibleForTesting
    Map<Long, HxStatsRecord> getHxStats(@Nullable Date startDate, @Nullable Date endDate, HxStatsRecord.StatsType type) {
        long start = (startDate == null) ? 0 : startDate.getTime();
        long end = (endDate == null) ? Long.MAX_VALUE : endDate.getTime();
        // Each call opens its own data manager and closes it on return, so the record stream is
        // consumed entirely inside the lambda.
        try (DataManagerV2<StatisticsKey, StatisticsRecord> dataManager = getDataManager()) {
            StatisticsKey startKey = new StatisticsKey(this.device.getId(), type, start);
            StatisticsKey endKey = new StatisticsKey(this.device.getId(), type, end);
            return dataManager.streamRecords(startKey, endKey, false,
                    stream -> stream.map(CompressedEntity::getValue)
                            .collect(Collectors.toMap(HxStatsRecord::getCollectionTime, v -> v))
            );
        }
    }

    /**
     * Synchronous form of ifLehighStatisticsEnabled: when nothing is cached it asks the volume
     * service for system defaults and caches the answer. On any exception it logs and returns
     * false without caching, so a later call tries again.
     */
    public boolean isLehighStatisticsAvailable() {
        java.util.Optional<Boolean> cachedValue = getCachedLehighStatisticsEnabled();
        if (cachedValue.isPresent()) {
            return cachedValue.get();
        }
        
        try {
            SystemAttributeDefaults defaults = device.getVolumeService().getSystemDefaults();
            CumulativeStatisticsDefaultAttributes statsDefaults = defaults.getStatisticsDefaultAttributes();
            boolean enabled = statsDefaults != null && statsDefaults.isLowHighSamplingSupported();
            LEHIGH_STATS_ENABLED_CACHE.put(LEHIGH_STATS_KEY_FUNC.apply(device), enabled);
            return enabled;
        } catch (Exception e) {
            LOG.warn("Unable to determine the High-Res statistics availability for device {}.", device.getId(), e);
            return false;
        }
    }

    /**
     * Queries exactly one controller: the managing controller when getManagingController finds
     * one, otherwise the first id in controllerIds, and other requested ids are not sent. Example:
     * embedded on alias b uses the slot-2 controller even if only the slot-1 ref was requested. An
     * empty list returns at once, before the availability check.
     */
    public List<ControllerStats> getControllerStats(List<String> controllerIds) throws Exception {
        final Map<String, Controller> controllerMap = getMapOfControllers();
        final String arrayId = this.device.getId() == null ? "" : this.device.getId();
        final String arrayWWN = this.device.getGraph().getSa().getSafeId().getWorldWideName();
        List<ControllerStats> ret = new ArrayList<>();

        if (controllerIds.size() == 0) {
            return ret;
        }

        // Controller counters require Lehigh statistics; without them the call fails with
        // callNotSupportedOnStorageDevice.
        if (!isLehighStatisticsAvailable()) {
            LOG.debug("Controller statistics are not available for device {}!", device.getId());
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.callNotSupportedOnStorageDevice, null);
        }

        CumulativeStatisticsListDescriptor cad = new CumulativeStatisticsListDescriptor();
        cad.setGroupType(CounterGroupType.controller);
        // Requests low-resolution counters from the active data location.
        cad.setStatisticsResolution(StatisticsResolutionType.low);
        cad.setDataLocation(CounterGroupDataLocation.active);

        ObjectReference[] refs = new ObjectReference[1];
        ObjectReference cRef = new ObjectReference();
        cRef.setRefType(ObjectReferenceType.controller);
        String mngController = getManagingController();
        String id = mngController.isEmpty() ? controllerIds.get(0) : mngController;
        // A chosen id that is not a controller in the graph gives an empty list rather than an
        // error.
        if (!controllerMap.containsKey(id)) {
            return ret;
        }

        cRef.setControllerRef(id);
        refs[0] = cRef;
        cad.setObjectRef(refs);

        CumulativeStatisticsBundle[] bundles = null;
        if (cad.getObjectRef().length > 0) {
            bundles = getCumulativeStatisticsBundles(cad);
        }

        if (bundles != null) {
            for (CumulativeStatisticsBundle bundle : bundles) {
                ControllerCounterGroup[] controllerCounterGroups = new ControllerCounterGroup[bundle.getCounterGroup().length];
                for (int i = 0; i < controllerCounterGroups.length; i++) {
                    controllerCounterGroups[i] = bundle.getCounterGroup()[i].getControllerCounterGroup();
                }

                // Every counter group in every returned bundle becomes one ControllerStats, with
                // its controller looked up by the group's own controller ref.
                for (ControllerCounterGroup group : controllerCounterGroups) {
                    String controllerRef = group.getControllerRef();
                    ControllerStats controllerStats = StatsUtil.translateSymToModel(group);
                    Controller controller = controllerMap.get(controllerRef);

                    controllerStats.setControllerId(controller.getControllerRef());
                    controllerStats.setArrayWwn(arrayWWN);
                    controllerStats.setArrayId(arrayId);
                    // The source controller is the raw managing-controller value, which is the
                    // empty string outside embedded mode.
                    controllerStats.setSourceController(mngController);
                    controllerStats.setObservedTime(StatsUtil.convertArrayTimeStampToDate(bundle.getObservationTime()));
                    ret.add(controllerStats);
                }
            }
        }

        return ret;
    }

    /**
     * The host-side map comes first and drive-side entries are added over it, so a ref present on
     * both sides keeps the drive-side data; every ref in the merged map is then requested.
     */
    public List<InterfaceStats> getAllInterfaceStats() throws Exception {
        Map<String, IOInterfaceTypeData> interfaceDataMap = getMapOfHostInterfaces();
        interfaceDataMap.putAll(getMapOfDriveInterfaces());
        List<String> interfaceIds = new ArrayList<>();
        interfaceIds.addAll(interfaceDataMap.keySet());

        return getInterfaceStats(interfaceIds);
    }

    /**
     * Fails with callNotSupportedOnStorageDevice when Lehigh statistics are unavailable. Otherwise
     * unknown refs are skipped, the rest are sent in one list call, and the bundles are converted
     * by StatsUtil.
     */
    public List<InterfaceStats> getInterfaceStats(List<String> interfaceIds) throws Exception {
        List<InterfaceStats> ret = new ArrayList<>();
        if (isLehighStatisticsAvailable()) {

            CumulativeStatisticsListDescriptor cad = new CumulativeStatisticsListDescriptor();
            Map<String, IOInterfaceTypeData> interfaceMap = getMapOfHostInterfaces();
            interfaceMap.putAll(getMapOfDriveInterfaces());

            // Valid ids are counted first so the ref array has one slot per valid id; for example,
            // three ids with one unknown give two slots.
            int validInterfaceCount = 0;
            for (String id : interfaceIds) {
                if (interfaceMap.containsKey(id)) {
                    validInterfaceCount++;
                }
            }

            // The data location is set to unknown here on every array, not only on
            // Lehigh-compatible ones as in the drive and volume paths.
            cad.setDataLocation(CounterGroupDataLocation.unknown);
            cad.setGroupType(CounterGroupType.iointerface);
            ObjectReference[] refs = new ObjectReference[validInterfaceCount];
            int index = 0;

            for (String idToUse : interfaceIds) {
                // check that they are valid
                if (!interfaceMap.containsKey(idToUse)) {
                    continue;
                }
                ObjectReference obRef = new ObjectReference();
                obRef.setRefType(ObjectReferenceType.generic);
                obRef.setSymbolRef(idToUse);
                refs[index++] = obRef;
            }
            cad.setObjectRef(refs);

            CumulativeStatisticsBundle[] bundles = null;
            if (cad.getObjectRef().length > 0) {
                bundles = getCumulativeStatisticsBundles(cad);
            }

            // Keyed by each bundle's own ref, so a ref requested twice yields one result.
            Map<String, CumulativeStatisticsBundle> mapCumulativeStats = new HashMap<>();
            if (bundles != null) {
                for (CumulativeStatisticsBundle stats : bundles) {
                    mapCumulativeStats.put(stats.getObjectRef().getSymbolRef(), stats);
                }
            }

            final Map<String, InterfaceStats> interfaceStatsMap = StatsUtil.convertRawInterfaceStatsToModel(device, mapCumulativeStats);
            for (InterfaceStats stats : interfaceStatsMap.values()) {
                stats.setSourceController(getManagingController());
            }
            ret.addAll(interfaceStatsMap.values());
            return ret;
        }

        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.callNotSupportedOnStorageDevice, null);
    }

    /**
     * Index of controllers by ref, used to validate the chosen id and to resolve each counter
     * group's controller.
     */
    private Map<String, Controller> getMapOfControllers() {
        Map<String, Controller> ret = new HashMap<>();
        Controller[] controllers = this.device.getGraph().getController();
        for (Controller c : controllers) {
            String id = c.getControllerRef();
            ret.put(id, c);
        }
        return ret;
    }

    /**
     * Scans this device's records, selected through the arrayId secondary index, from the key with
     * time Long.MAX_VALUE toward the one with Long.MIN_VALUE, and returns the first record of the
     * requested type, or null when there is none. The type is filtered on the records because the
     * index lookup matches only the array id.
     */
    @Nullable
    public HxStatsRecord getLastHxStats(@Nonnull HxStatsRecord.StatsType type) throws DatabaseException, EntitySerializationException {
        try (DataManagerV2<StatisticsKey, StatisticsRecord> dataManager = getDataManager()) {
            StatisticsKey start = new StatisticsKey(this.device.getId(), type, Long.MAX_VALUE);
            StatisticsKey end = new StatisticsKey(this.device.getId(), type, Long.MIN_VALUE);
            SecondaryLookup<String> lookup = new SecondaryLookup<>(String.class, "arrayId", device.getId());
            return dataManager.streamRecords(lookup, start, end, true,
                    stream -> stream
                            .filter(r -> r.getType() == type)
                            .findFirst()
                            .map(CompressedEntity::getValue)
                            .orElse(null)
            );
        }
    }
    
    @MustBeClosed
    private DataManagerV2<StatisticsKey, StatisticsRecord> getDataManager() {
        ReadOptions readOptions = new ReadOptions().setLockMode(LockMode.READ_UNCOMMITTED);
        return DataManagerV2Factory.getInstance(StatisticsKey.class, StatisticsRecord.class)
                .withDefaultReadOptions(readOptions)
                .build();
    }

    /**
     * Exact-key read that returns an empty Optional when no record has that key.
     */
    public java.util.Optional<HxStatsRecord> getHxStat(StatisticsKey key) throws DatabaseException, EntitySerializationException {
        try (DataManagerV2<StatisticsKey, StatisticsRecord> dataManager = getDataManager()) {
            java.util.Optional<StatisticsRecord> recordOptional = dataManager.getRecord(key);
            return recordOptional.map(CompressedEntity::getValue);
        }
    }

    /**
     * Walks this device's records from key onward through the arrayId index, in the same direction
     * getLastHxStats uses. It drops the first streamed record with skip(1) and returns the next
     * one of the same type, or null. skip(1) drops whatever record comes first, which is the key's
     * own record only when that record exists.
     */
    public HxStatsRecord getPreviousHxStats(StatisticsKey key) {
        try (DataManagerV2<StatisticsKey, StatisticsRecord> dataManager = getDataManager()) {
            SecondaryLookup<String> lookup = new SecondaryLookup<>(String.class, "arrayId", device.getId());
            return dataManager.streamRecords(lookup, key, null, true,
                    stream -> stream
                            .skip(1)
                            .filter(record -> key.getType() == record.getType())
                            .findFirst()
                            .map(CompressedEntity::getValue)
                            .orElse(null)
            );
        }
    }
    
    /**
     * Returns the stored map itself, not a copy. The lock covers only the lookup, so iterating the
     * map later runs outside it, and clearLiveStats may empty the map meanwhile; the result is
     * null when no live run has been saved for the device.
     */
    public Map<String, CumulativeStatisticsBundle> getLiveDiskStats(String deviceId) {
        synchronized (liveStatsLock) {
            return liveDiskStats.get(deviceId);
        }
    }
    
    /**
     * Same contract as getLiveDiskStats: the stored map itself, or null when nothing was saved for
     * the device.
     */
    public Map<String, CumulativeStatisticsBundle> getLiveVolumeStats(String deviceId) {
        synchronized (liveStatsLock) {
            return liveVolumeStats.get(deviceId);
        }
    }
    
    /**
     * Same contract as getLiveDiskStats: the stored map itself, or null when nothing was saved for
     * the device.
     */
    public Map<String, CumulativeStatisticsBundle> getLiveInterfaceStats(String deviceId) {
        synchronized (liveStatsLock) {
            return liveInterfaceStats.get(deviceId);
        }
    }
    
    /**
     * Same contract as getLiveDiskStats: the stored map itself, or null when nothing was saved for
     * the device.
     */
    public Map<String, CumulativeStatisticsBundle> getLiveControllerStats(String deviceId) {
        synchronized (liveStatsLock) {
            return liveControllerStats.get(deviceId);
        }
    }
}
