// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its provisioning procedures: system defaults, volume candidates, volume groups, disk pools, volumes, thin volumes, flash cache, hot spares, host types and unassociated host ports; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.model.AccessVolumeEx;
import devmgr.api.model.ConcatRepositoryVolume;
import devmgr.api.model.DriveEx;
import devmgr.api.model.FlashCacheEx;
import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simulates an array's provisioning calls by changing the shared object graph held in
 * StandInArray: register() first seeds drives, defaults, the access volume, pool data and
 * logged-in ports, and then binds each procedure name to a handler through a.on. Each handler
 * casts its argument to the descriptor it expects and checks it. It then either edits graph
 * entries in place or replaces bundle arrays through append and keep, and returns ReturnCode.ok or
 * a result object; a rejected request throws Refused carrying the return code. Drive lists for new
 * groups, expansions, flash cache and hot spares are checked by sameMedia, and pool thresholds by
 * thresholdsValid. Besides the graph, this object holds the system defaults and the list of
 * logged-in host ports, which getUnlabeledHostPorts filters against the graph's host ports.
 */
final class Provisioning {
    /**
     * The product capabilities this stand-in array implements: none yet, since none of the procedures
     * they switch on (workloads and tags, integrated health check, auto load balancing, cache
     * mirroring protection) has a handler.
     */
    static final ProductCapability[] PRODUCT_CAPABILITIES = {};
    static final int THIN_VOLUME_LIMIT = 512;
    static final int SSD_DRIVES = 8;

    private final StandInArray a;
    private final SystemAttributeDefaults defaults = new SystemAttributeDefaults();
    /** Host ports logged in to the array that no host has claimed yet (by their port id). */
    private final List<HostPort> loggedInPorts = new ArrayList<>();

    Provisioning(StandInArray array) {
        this.a = array;
    }

    void register() {
        seed();
        a.on("getSystemAttributeDefaults", (arg, s) -> {
            SystemAttributeDefaultsReturned r = new SystemAttributeDefaultsReturned();
            r.setReturnCode(ReturnCode.ok);
            r.setDefaults(defaults);
            return r;
        });
        a.on("getProductCapabilities", (arg, s) -> {
            ProductCapabilityList list = new ProductCapabilityList();
            list.setProductCapabilities(PRODUCT_CAPABILITIES.clone());
            return list;
        });
        a.on("getVolumeCandidates", (arg, s) -> candidates((VolumeCandidateRequest) arg));
        a.on("createVolumeGroup", (arg, s) -> {
            VolumeGroupCreationDescriptor d = (VolumeGroupCreationDescriptor) arg;
            VolumeCandidate c = d.getCandidate();
            RAIDLevel level = c == null ? null : c.getRaidLevel();
            if (level == RAIDLevel.raidDiskPool) {
                throw new Refused(ReturnCode.illegalParam);
            }
            a.createGroup(d.getLabel(), level, sameMedia(driveRefs(c)));
            return ReturnCode.ok;
        });
        a.on("createDiskPool", (arg, s) -> {
            DiskPoolCreationDescriptor d = (DiskPoolCreationDescriptor) arg;
            int warning = d.getPoolUtilizationWarningThreshold();
            int critical = d.getPoolUtilizationCriticalThreshold();
            if (!thresholdsValid(warning, critical)) {
                throw new Refused(ReturnCode.illegalParam);
            }
            VolumeGroupEx pool = a.createGroup(d.getLabel(), RAIDLevel.raidDiskPool, sameMedia(driveRefs(d.getCandidate())));
            VolumeGroupDiskPoolData data = poolData(pool);
            data.setPoolUtilizationWarningThreshold(warning);
            data.setPoolUtilizationCriticalThreshold(critical);
            data.setBackgroundOperationPriority(priority(d.getBackgroundOperationPriority(), DiskPoolOperationPriority.medium));
            data.setDegradedReconstructPriority(priority(d.getDegradedReconstructPriority(), DiskPoolOperationPriority.high));
            data.setCriticalReconstructPriority(priority(d.getCriticalReconstructPriority(), DiskPoolOperationPriority.highest));
            return ReturnCode.ok;
        });
        a.on("deleteDiskPool", (arg, s) -> deleteGroup((String) arg, true));
        a.on("deleteVolumeGroup", (arg, s) -> deleteGroup((String) arg, false));
        a.on("createVolume", (arg, s) -> {
            VolumeCreationDescriptor d = (VolumeCreationDescriptor) arg;
            VolumeGroup group = null;
            if (d.getCandidate() != null && d.getCandidate().getFreeExtentRef() != null) {
                Object extent = a.find(d.getCandidate().getFreeExtentRef());
                if (extent instanceof FreeExtent) {
                    group = a.find(((FreeExtent) extent).getVolumeGroupRef(), VolumeGroup.class);
                }
            }
            for (VolumeGroupEx g : a.graph.getVolumeGroup()) {
                if (group == null && g.getLabel().equals(d.getVolumeGroupLabel())) {
                    group = g;
                }
            }
            if (group == null) {
                throw new Refused(ReturnCode.illegalParam);
            }
            long capacity = d.getCapacity() > 0 ? d.getCapacity() : d.getCandidate().getUsableSize();
            String manager = d.getManager() == null || d.getManager().isEmpty() ? s.controllerRef : d.getManager();
            VolumeEx volume = a.createVolume(d.getLabel(), group, capacity, manager);
            if (d.getProtectionType() != null && d.getProtectionType() != ProtectionType.__UNDEFINED) {
                volume.setProtectionType(d.getProtectionType());
            }
            if (d.getSegmentSize() > 0 && d.getSegmentSize() != 65535) {
                volume.setSegmentSize(d.getSegmentSize());
            }
            return ReturnCode.ok;
        });
        registerPoolChanges();
        registerVolumeChanges();
        registerThinVolumes();
        registerFlashCache();
        registerDrivesAndHosts();
    }

    /** Seeds what the provisioning jobs need next to StandInArray.build(): SSD drives, the access volume, host port types, pool data, feature states. */
    private void seed() {
        SystemDiskPoolDefaults pool = new SystemDiskPoolDefaults();
        pool.setReposGranularity(4 * GIB);
        pool.setMinimumDriveCount(8);
        pool.setPoolUtilizationWarningThreshold(50);
        pool.setMaxVolumeSynchronousCreationInMegabytes(64L << 20);
        defaults.setDiskPoolDefaultAttributes(pool);
        SystemArvmDefaults arvm = new SystemArvmDefaults();
        arvm.setMinimumRepositoryCapacityInBytes(GIB);
        arvm.setDefaultRepositoryCapacityAsPercentOfMirroredCapacity(20);
        arvm.setDefaultLinkBandwidthTestIterations(3);
        arvm.setDefaultLinkLatencyTestIterations(10);
        arvm.setMaximumConnectivityTestTimeout(60);
        defaults.setArvmDefaultAttributes(arvm);
        SystemConcatDefaults concat = new SystemConcatDefaults();
        concat.setConcatVolumeMemberCapacityAlignmentSizeInBytes(GIB);
        defaults.setConcatDefaultAttributes(concat);
        SystemPitGroupsDefaults pit = new SystemPitGroupsDefaults();
        pit.setDefaultRepositoryCapacityAsPercentOfBaseCapacity(20);
        pit.setDefaultRepositoryUtilizationWarningThreshold(75);
        pit.setMinimumRepositoryCapacityInBytes(GIB);
        defaults.setPitGroupsDefaultAttributes(pit);
        ThinVolDefaultAttributes thinDefaults = new ThinVolDefaultAttributes();
        thinDefaults.setMinProvisionedCapacity(4 * GIB);
        defaults.setThinVolDefaultAttributes(thinDefaults);
        TunnelingDefaultAttributes tunneling = new TunnelingDefaultAttributes();
        tunneling.setMaxAPIBufferBytes(64 * 1024);
        defaults.setTunnelingDefaultAttributes(tunneling);
        CumulativeStatisticsDefaultAttributes statistics = new CumulativeStatisticsDefaultAttributes();
        statistics.setLowHighSamplingSupported(true);
        defaults.setStatisticsDefaultAttributes(statistics);
        DriveEx[] drives = a.graph.getDrive();
        for (int i = 0; i < SSD_DRIVES; i++) {
            drives = append(drives, fill(a.drive(i + 1, DRIVES + i + 1, true)));
        }
        a.graph.setDrive(drives);

        StorageArray sa = a.graph.getSa();
        AccessVolumeEx access = new AccessVolumeEx();
        access.setAccessVolumeRef(a.newRef(0x02));
        access.setLabel("Access");
        access.setWorldWideName(String.format("600A0980%024X", a.wwn().hashCode() & 0xffffffffL));
        access.setCurrentManager(a.graph.getController()[0].getControllerRef());
        sa.setAccessVolume(access);
        LUNMapping accessLun = new LUNMapping();
        accessLun.setLunMappingRef(a.newRef(0x88));
        accessLun.setLun(7);
        accessLun.setVolumeRef(access.getAccessVolumeRef());
        accessLun.setMapRef(NULL_REF);
        StoragePoolBundle pools = a.graph.getStoragePoolBundle();
        pools.setLunMapping(append(pools.getLunMapping(), fill(accessLun)));

        a.graph.getHighLevelVolBundle().setThinVolume(new ThinVolumeEx[0]);
        a.graph.getFlashCacheBundle().setFlashCache(new FlashCacheEx[0]);
        sa.setHostPortType(sa.getHostType().clone());
        sa.setDefaultHostPortTypeIndex(sa.getDefaultHostTypeIndex());
        for (VolumeGroupEx group : a.graph.getVolumeGroup()) {
            if (group.getRaidLevel() == RAIDLevel.raidDiskPool) {
                VolumeGroupDiskPoolData data = poolData(group);
                data.setPoolUtilizationWarningThreshold(50);
                data.setPoolUtilizationCriticalThreshold(85);
                data.setBackgroundOperationPriority(DiskPoolOperationPriority.medium);
                data.setDegradedReconstructPriority(DiskPoolOperationPriority.high);
                data.setCriticalReconstructPriority(DiskPoolOperationPriority.highest);
            }
        }
        FeatureState thin = new FeatureState();
        thin.setFeatureRef(a.newRef(0x70));
        thin.setFeatureId(FeatureId.totalNumberOfThinVolumesPerArray);
        thin.setIsEnabled(true);
        thin.setIsCompliant(true);
        thin.setLimit(THIN_VOLUME_LIMIT);
        sa.setFeatureState(append(sa.getFeatureState(), fill(thin)));

        String[] ports = {"21000024FF5A0001", "21000024FF5A0002"};
        for (String wwpn : ports) {
            SCSIInitiatorPortId id = new SCSIInitiatorPortId();
            id.setIoInterfaceType(IOInterfaceType.fc);
            id.setPortName(wwpn);
            loggedInPorts.add(port(wwpn, id));
        }
        SCSIInitiatorPortId sas = new SCSIInitiatorPortId();
        sas.setIoInterfaceType(IOInterfaceType.sas);
        sas.setSasPortName("500605B00A5B0001");
        loggedInPorts.add(port("500605B00A5B0001", sas));

        a.settle();
    }

    private HostPort port(String name, SCSIInitiatorPortId id) {
        HostPort port = new HostPort();
        port.setHostPortRef(a.newRef(0x38));
        port.setHostPortName(name);
        port.setHostRef(NULL_REF);
        port.setPortId(id);
        return fill(port);
    }

    /** The pool's disk pool data, with the repository granularity and reserved drive count it starts with. */
    private VolumeGroupDiskPoolData poolData(VolumeGroupEx pool) {
        VolumeGroupDiskPoolData data = new VolumeGroupDiskPoolData();
        data.setAllocGranularity(defaults.getDiskPoolDefaultAttributes().getReposGranularity());
        data.setReconstructionReservedDriveCount(2);
        pool.getVolumeGroupData().setDiskPoolData(fill(data));
        return data;
    }

    private static DiskPoolOperationPriority priority(DiskPoolOperationPriority requested, DiskPoolOperationPriority otherwise) {
        return requested == null || requested == DiskPoolOperationPriority.__UNDEFINED
                || requested == DiskPoolOperationPriority.useDefault ? otherwise : requested;
    }

    /** Percentages; 0 turns a threshold off, and a warning above the critical threshold is refused. */
    private static boolean thresholdsValid(int warning, int critical) {
        return warning >= 0 && warning <= 100 && critical >= 0 && critical <= 100
                && (warning == 0 || critical == 0 || warning <= critical);
    }

    // ---------------------------------------------------------------- candidates and groups

    private VolumeCandidateList candidates(VolumeCandidateRequest request) throws Refused {
        List<VolumeCandidate> candidates = new ArrayList<>();
        CandidateSelectionTypeData selection = request == null ? null : request.getCandidateSelectionType();
        RAIDLevel level = request == null || request.getRaidLevel() == null || request.getRaidLevel() == RAIDLevel.raidAll
                || request.getRaidLevel() == RAIDLevel.__UNDEFINED ? null : request.getRaidLevel();
        VolumeGroupType type = request == null || request.getVolumeCandidateRequestData() == null
                ? null : request.getVolumeCandidateRequestData().getType();
        SecurityType security = request == null ? null : request.getSecurityType();
        DriveMediaType media = request == null || request.getDriveMediaType() == DriveMediaType.all ? null : request.getDriveMediaType();
        if (selection == null || selection.getCandidateSelectionType() == CandidateSelectionType.freeExtent) {
            for (FreeExtent extent : a.graph.getFreeExtent()) {
                VolumeGroup group = a.find(extent.getVolumeGroupRef(), VolumeGroup.class);
                boolean pool = group.getRaidLevel() == RAIDLevel.raidDiskPool;
                if ((level != null && level != group.getRaidLevel()) || (type != null
                        && pool != (type == VolumeGroupType.diskPool))
                        || (security != null && security != SecurityType.__UNDEFINED && security != group.getSecurityType())) {
                    continue;
                }
                VolumeCandidate c = new VolumeCandidate();
                c.setFreeExtentRef(extent.getFreeExtentRef());
                c.setRawSize(extent.getRawCapacity());
                c.setUsableSize(extent.getRawCapacity());
                c.setRaidLevel(extent.getRaidLevel());
                c.setSecurityType(group.getSecurityType());
                c.setDriveCount(a.drivesOf(extent.getVolumeGroupRef()).size());
                candidates.add(fill(c));
            }
        } else {
            RAIDLevel raid = level != null ? level : type == VolumeGroupType.traditional ? RAIDLevel.raid0 : RAIDLevel.raidDiskPool;
            String[] chosen = selection.getDriveRefList() == null ? null : selection.getDriveRefList().getDriveRef();
            List<List<String>> sets = new ArrayList<>();
            if (chosen != null && chosen.length > 0) {
                try {
                    sets.add(Arrays.asList(sameMedia(chosen)));
                } catch (Refused e) {
                    // drives that cannot form one group give no candidate
                }
            } else {
                for (DriveMediaType m : new DriveMediaType[] {DriveMediaType.hdd, DriveMediaType.ssd}) {
                    List<String> free = new ArrayList<>();
                    for (DriveEx d : a.graph.getDrive()) {
                        if (d.isAvailable() && !d.isHotSpare() && d.getDriveMediaType() == m) {
                            free.add(d.getDriveRef());
                        }
                    }
                    sets.add(free);
                }
            }
            for (List<String> drives : sets) {
                DriveMediaType drivesMedia = drives.isEmpty() ? null : a.find(drives.get(0), Drive.class).getDriveMediaType();
                if (dataDrives(raid, drives.size()) > 0 && (media == null || media == drivesMedia)) {
                    VolumeCandidate c = new VolumeCandidate();
                    DriveRefList refs = new DriveRefList();
                    refs.setDriveRef(drives.toArray(new String[0]));
                    c.setDriveRefList(refs);
                    c.setDriveCount(drives.size());
                    c.setRaidLevel(raid);
                    c.setRawSize(drives.size() * DRIVE_CAPACITY);
                    c.setUsableSize(dataDrives(raid, drives.size()) * DRIVE_CAPACITY);
                    c.setFreeExtentRef(NULL_REF);
                    c.setSecurityType(SecurityType.none);
                    candidates.add(fill(c));
                }
            }
        }
        VolumeCandidateList list = new VolumeCandidateList();
        list.setReturnCode(ReturnCode.ok);
        list.setVolumeCandidate(candidates.toArray(new VolumeCandidate[0]));
        return list;
    }

    private static String[] driveRefs(VolumeCandidate candidate) {
        return candidate == null || candidate.getDriveRefList() == null ? null : candidate.getDriveRefList().getDriveRef();
    }

    /** The drives, if each is an available drive, none named twice, all of one media type; else refused. */
    private String[] sameMedia(String[] refs) throws Refused {
        if (refs == null || refs.length == 0 || Arrays.stream(refs).distinct().count() != refs.length) {
            throw new Refused(ReturnCode.illegalParam);
        }
        DriveMediaType media = null;
        for (String ref : refs) {
            DriveEx d = a.find(ref, DriveEx.class);
            if (!d.isAvailable() || d.isHotSpare() || (media != null && media != d.getDriveMediaType())) {
                throw new Refused(ReturnCode.illegalParam);
            }
            media = d.getDriveMediaType();
        }
        return refs;
    }

    /** Deletes an empty pool or volume group; one that still holds volumes is refused. */
    private ReturnCode deleteGroup(String ref, boolean diskPool) throws Refused {
        VolumeGroup group = a.find(ref, VolumeGroup.class);
        if ((group.getRaidLevel() == RAIDLevel.raidDiskPool) != diskPool) {
            throw new Refused(ReturnCode.illegalParam);
        }
        if (Arrays.stream(a.graph.getVolume()).anyMatch(v -> v.getVolumeGroupRef().equals(ref))) {
            throw new Refused(diskPool ? ReturnCode.diskPoolNotEmpty : ReturnCode.invalidRequest);
        }
        a.remove(ref);
        return ReturnCode.ok;
    }

    private VolumeGroupEx pool(String ref) throws Refused {
        VolumeGroupEx group = a.find(ref, VolumeGroupEx.class);
        if (group.getRaidLevel() != RAIDLevel.raidDiskPool) {
            throw new Refused(ReturnCode.illegalParam);
        }
        return group;
    }

    private long used(String groupRef) {
        return Arrays.stream(a.graph.getVolume()).filter(v -> v.getVolumeGroupRef().equals(groupRef)).mapToLong(Volume::getCapacity).sum();
    }

    private void registerPoolChanges() {
        Handler candidates = (arg, s) -> {
            VolumeGroupEx group = a.find((String) arg, VolumeGroupEx.class);
            DriveMediaType media = a.drivesOf(group.getVolumeGroupRef()).get(0).getDriveMediaType();
            int step = group.getRaidLevel() == RAIDLevel.raid1 ? 2 : 1;
            List<String> free = new ArrayList<>();
            List<VolumeGroupExpansionCandidate> list = new ArrayList<>();
            for (DriveEx d : a.graph.getDrive()) {
                if (d.isAvailable() && !d.isHotSpare() && d.getDriveMediaType() == media) {
                    free.add(d.getDriveRef());
                }
                if (free.size() == step) {
                    VolumeGroupExpansionCandidate c = new VolumeGroupExpansionCandidate();
                    c.setDriveRef(free.toArray(new String[0]));
                    list.add(c);
                    free.clear();
                }
            }
            ExpansionCandidatesReturned r = new ExpansionCandidatesReturned();
            r.setReturnCode(ReturnCode.ok);
            r.setCandidates(list.toArray(new VolumeGroupExpansionCandidate[0]));
            return r;
        };
        a.on("getVolumeGroupExpansionCandidates", candidates);
        a.on("getDiskPoolExpansionCandidates", candidates);
        a.on("startVolumeGroupExpansion", (arg, s) -> {
            VolumeGroupExpansionDescriptor d = (VolumeGroupExpansionDescriptor) arg;
            return expand(a.find(d.getVolumeGroupRef(), VolumeGroupEx.class), d.getDriveRef());
        });
        a.on("startDiskPoolExpansion", (arg, s) -> {
            DiskPoolExpansionDescriptor d = (DiskPoolExpansionDescriptor) arg;
            return expand(pool(d.getVolumeGroupRef()), d.getDriveRef());
        });
        a.on("startVolumeRAIDMigration", (arg, s) -> {
            VolumeRAIDMigrationDescriptor d = (VolumeRAIDMigrationDescriptor) arg;
            VolumeGroupEx group = a.find(d.getVolumeGroupRef(), VolumeGroupEx.class);
            RAIDLevel level = d.getNewRaidLevel();
            int members = a.drivesOf(group.getVolumeGroupRef()).size();
            if (group.getRaidLevel() == RAIDLevel.raidDiskPool || level == null || level == RAIDLevel.raidDiskPool
                    || dataDrives(level, members) == 0 || dataDrives(level, members) * DRIVE_CAPACITY < used(group.getVolumeGroupRef())) {
                throw new Refused(ReturnCode.illegalParam);
            }
            group.setRaidLevel(level);
            return ReturnCode.ok;
        });
        a.on("setDiskPoolReservedDriveCount", (arg, s) -> {
            DiskPoolReservedDriveCountUpdateDescriptor d = (DiskPoolReservedDriveCountUpdateDescriptor) arg;
            VolumeGroupEx pool = pool(d.getVolumeGroupRef());
            if (d.getNewDriveCount() < 0 || d.getNewDriveCount() > a.drivesOf(pool.getVolumeGroupRef()).size() / 2) {
                throw new Refused(ReturnCode.illegalParam);
            }
            pool.getVolumeGroupData().getDiskPoolData().setReconstructionReservedDriveCount(d.getNewDriveCount());
            return ReturnCode.ok;
        });
        a.on("setDiskPoolThreshold", (arg, s) -> {
            DiskPoolThresholdUpdateDescriptor d = (DiskPoolThresholdUpdateDescriptor) arg;
            VolumeGroupDiskPoolData data = pool(d.getVolumeGroupRef()).getVolumeGroupData().getDiskPoolData();
            boolean warning = d.getThresholdType() == DiskPoolThresholdType.warning;
            if (d.getThresholdType() != DiskPoolThresholdType.critical && !warning) {
                throw new Refused(ReturnCode.illegalParam);
            }
            int newWarning = warning ? d.getNewThresholdValue() : data.getPoolUtilizationWarningThreshold();
            int newCritical = warning ? data.getPoolUtilizationCriticalThreshold() : d.getNewThresholdValue();
            if (!thresholdsValid(newWarning, newCritical)) {
                throw new Refused(ReturnCode.illegalParam);
            }
            data.setPoolUtilizationWarningThreshold(newWarning);
            data.setPoolUtilizationCriticalThreshold(newCritical);
            return ReturnCode.ok;
        });
        a.on("setDiskPoolPriority", (arg, s) -> {
            DiskPoolPriorityUpdateDescriptor d = (DiskPoolPriorityUpdateDescriptor) arg;
            VolumeGroupDiskPoolData data = pool(d.getVolumeGroupRef()).getVolumeGroupData().getDiskPoolData();
            DiskPoolOperationPriority value = d.getNewPriorityValue();
            if (value == null || value == DiskPoolOperationPriority.__UNDEFINED || value == DiskPoolOperationPriority.useDefault) {
                throw new Refused(ReturnCode.illegalParam);
            } else if (d.getPriorityType() == DiskPoolPriorityType.background) {
                data.setBackgroundOperationPriority(value);
            } else if (d.getPriorityType() == DiskPoolPriorityType.degradedReconstruct) {
                data.setDegradedReconstructPriority(value);
            } else if (d.getPriorityType() == DiskPoolPriorityType.criticalReconstruct) {
                data.setCriticalReconstructPriority(value);
            } else {
                throw new Refused(ReturnCode.illegalParam);
            }
            return ReturnCode.ok;
        });
    }

    /** Adds the drives to the group at once; a RAID 1 group takes them in pairs. */
    private ReturnCode expand(VolumeGroupEx group, String[] driveRefs) throws Refused {
        sameMedia(driveRefs);
        DriveMediaType media = a.drivesOf(group.getVolumeGroupRef()).get(0).getDriveMediaType();
        if (a.find(driveRefs[0], DriveEx.class).getDriveMediaType() != media
                || (group.getRaidLevel() == RAIDLevel.raid1 && driveRefs.length % 2 != 0)) {
            throw new Refused(ReturnCode.illegalParam);
        }
        for (String ref : driveRefs) {
            DriveEx drive = a.find(ref, DriveEx.class);
            drive.setAvailable(false);
            drive.setCurrentVolumeGroupRef(group.getVolumeGroupRef());
        }
        return ReturnCode.ok;
    }

    // ---------------------------------------------------------------- volumes

    private void registerVolumeChanges() {
        a.on("setVolumeCacheParams", (arg, s) -> {
            VolumeCacheParamsUpdateDescriptor d = (VolumeCacheParamsUpdateDescriptor) arg;
            Object volume = a.find(d.getVolumeRef());
            VolumeCache cache = volume instanceof Volume ? ((Volume) volume).getCache()
                    : a.find(d.getVolumeRef(), ThinVolume.class).getCacheSettings();
            if (d.getReadAheadMultiplier() < 0) {
                throw new Refused(ReturnCode.illegalParam);
            }
            cache.setReadCacheEnable(d.isReadCacheEnable());
            cache.setWriteCacheEnable(d.isWriteCacheEnable());
            cache.setMirrorEnable(d.isMirrorEnable());
            cache.setCwob(d.isCwob());
            cache.setReadAheadMultiplier(d.getReadAheadMultiplier());
            if (d.getCacheFlushModifier() != null && d.getCacheFlushModifier() != CacheFlushModifier.__UNDEFINED) {
                cache.setCacheFlushModifier(d.getCacheFlushModifier());
            }
            return ReturnCode.ok;
        });
        a.on("assignVolumeOwnership", (arg, s) -> {
            VolumeOwnershipUpdateDescriptor d = (VolumeOwnershipUpdateDescriptor) arg;
            String manager = a.find(d.getManager(), Controller.class).getControllerRef();
            Object volume = a.find(d.getVolumeRef());
            if (volume instanceof Volume) {
                ((Volume) volume).setCurrentManager(manager);
                ((Volume) volume).setPreferredManager(manager);
            } else {
                ThinVolume thin = a.find(d.getVolumeRef(), ThinVolume.class);
                thin.setCurrentManager(manager);
                thin.setPreferredManager(manager);
            }
            return ReturnCode.ok;
        });
        a.on("startVolumeExpansion", (arg, s) -> {
            VolumeExpansionDescriptor d = (VolumeExpansionDescriptor) arg;
            Volume volume = a.find(d.getVolumeRef(), Volume.class);
            FreeExtent extent = a.extentOf(volume.getVolumeGroupRef());
            long increase = d.getNewCapacity() - volume.getCapacity();
            if (increase <= 0 || extent == null || increase > extent.getRawCapacity()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            volume.setCapacity(d.getNewCapacity());
            return ReturnCode.ok;
        });
        a.on("setVolumeProperties", (arg, s) -> {
            VolumePropertiesUpdateDescriptor d = (VolumePropertiesUpdateDescriptor) arg;
            Volume volume = a.find(d.getVolumeRef(), Volume.class);
            VolumeChangeableProperties p = fill(d.getSettings());
            if (p.getPreReadRedundancyCheckEnabled().length + p.getReconPriority().length == 0) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            if (p.getPreReadRedundancyCheckEnabled().length > 0) {
                volume.setPreReadRedundancyCheckEnabled(p.getPreReadRedundancyCheckEnabled()[0]);
            }
            if (p.getReconPriority().length > 0) {
                volume.setReconPriority(p.getReconPriority()[0]);
            }
            return ReturnCode.ok;
        });
        a.on("setVolumeMediaScanParams", (arg, s) -> {
            // A thin volume's media scan is its repository's (a concat volume)
            VolumeMediaScanParamsUpdateDescriptor d = (VolumeMediaScanParamsUpdateDescriptor) arg;
            Object volume = a.find(d.getVolumeRef());
            if (volume instanceof Volume) {
                ((Volume) volume).setMediaScan(d.getNewParams());
            } else {
                a.find(d.getVolumeRef(), ConcatVolume.class).setMediaScanParams(d.getNewParams());
            }
            return ReturnCode.ok;
        });
        a.on("startVolumeFormat", (arg, s) -> {
            Volume volume = a.find((String) arg, Volume.class);
            if (volume.getAction() == VolumeAction.initializing) {
                throw new Refused(ReturnCode.volumeInitializing);
            }
            a.startAction(volume, VolumeAction.initializing, "startVolumeFormat");
            return ReturnCode.ok;
        });
        a.on("getVolumeActionProgress", (arg, s) -> {
            Volume volume = a.find((String) arg, Volume.class);
            Long started = a.actionStarted.get(volume.getVolumeRef());
            long elapsed = started == null ? ACTION_MILLIS : Math.min(ACTION_MILLIS, System.currentTimeMillis() - started);
            VolumeActionProgress progress = new VolumeActionProgress();
            progress.setPercentComplete((int) (100 * elapsed / ACTION_MILLIS));
            progress.setTimeToCompletion((int) ((ACTION_MILLIS - elapsed + 999) / 1000));
            return progress;
        });
    }

    // ---------------------------------------------------------------- thin volumes

    private void registerThinVolumes() {
        a.on("createThinVolume", (arg, s) -> {
            ThinVolumeCreationDescriptor d = (ThinVolumeCreationDescriptor) arg;
            HighLevelVolBundle high = a.graph.getHighLevelVolBundle();
            a.requireLabel(d.getVolumeLabel(), high.getThinVolume());
            a.requireLabel(d.getVolumeLabel(), a.graph.getVolume());
            ConcatVolumeCandidate candidate = d.getRepositoryCreationDescriptor() == null ? null
                    : d.getRepositoryCreationDescriptor().getCandidate();
            if (candidate == null || candidate.getCandType() != ConcatVolumeCandidateType.newVol) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            ConcatVolumeNewVolumeCandidate member = candidate.getNewVolCandidate();
            VolumeGroupEx pool = null;
            for (VolumeGroupEx g : a.graph.getVolumeGroup()) {
                if (g.getLabel().equals(member.getMemberVolumeGroupLabel())) {
                    pool = g;
                }
            }
            long repository = member.getMemberCapacity();
            if (pool == null || pool.getRaidLevel() != RAIDLevel.raidDiskPool || high.getThinVolume().length >= THIN_VOLUME_LIMIT
                    || d.getVirtualCapacity() < defaults.getThinVolDefaultAttributes().getMinProvisionedCapacity()
                    || repository > d.getVirtualCapacity()) {
                throw new Refused(ReturnCode.illegalParam);
            } else if (repository % pool.getVolumeGroupData().getDiskPoolData().getAllocGranularity() != 0
                    || (d.getProvisionedCapacityQuota() > 0 && d.getProvisionedCapacityQuota() < repository)) {
                throw new Refused(ReturnCode.invalidRepositoryCapacity);
            }
            String manager = a.find(d.getManager()) instanceof Controller ? d.getManager() : s.controllerRef;
            VolumeEx storage = a.createVolume(member.getMemberVolumeLabel(), pool, repository, manager);
            storage.setMediaScan(d.getRepositoryCreationDescriptor().getMediaScanParams());
            ConcatRepositoryVolume concat = new ConcatRepositoryVolume();
            concat.setConcatVolRef(a.newRef(0x3B));
            concat.setAggregateCapacity(repository);
            concat.setMediaScanParams(d.getRepositoryCreationDescriptor().getMediaScanParams());
            ConcatVolumeMember link = new ConcatVolumeMember();
            link.setConcatVolRef(concat.getConcatVolRef());
            link.setStorageVolumeRef(storage.getVolumeRef());
            ThinVolumeEx thin = new ThinVolumeEx();
            thin.setVolumeRef(a.newRef(0x3A));
            thin.setLabel(d.getVolumeLabel());
            thin.setWorldWideName(String.format("600A0980%024X", a.nextRef * 104729L));
            thin.setCapacity(d.getVirtualCapacity());
            thin.setCurrentManager(storage.getCurrentManager());
            thin.setPreferredManager(storage.getCurrentManager());
            thin.setRepositoryRef(concat.getConcatVolRef());
            thin.setProtectionType(d.getProtectionType() == null ? ProtectionType.type0Protection : d.getProtectionType());
            thin.setStatus(ThinVolumeStatus.optimal);
            thin.setExpansionPolicy(d.getRepositoryExpansionPolicy());
            thin.setCurrentProvisionedCapacity(repository);
            thin.setProvisionedCapacityQuota(d.getProvisionedCapacityQuota() > 0 ? d.getProvisionedCapacityQuota() : repository);
            VolumeCache cache = new VolumeCache();
            cache.setReadCacheEnable(true);
            cache.setWriteCacheEnable(true);
            cache.setMirrorEnable(true);
            cache.setReadAheadMultiplier(d.getReadAhead());
            thin.setCacheSettings(cache);
            thin.setSegmentSize(storage.getSegmentSize());
            high.setConcatVolume(append(high.getConcatVolume(), fill(concat)));
            high.setConcatVolMember(append(high.getConcatVolMember(), fill(link)));
            high.setThinVolume(append(high.getThinVolume(), fill(thin)));
            return ReturnCode.ok;
        });
        Handler genericDelete = a.generic(API.getProcByName("deleteVolume"));
        a.on("deleteVolume", (arg, s) -> {
            Object target = a.find((String) arg);
            if (!(target instanceof ThinVolume)) {
                return genericDelete.handle(arg, s);
            }
            HighLevelVolBundle high = a.graph.getHighLevelVolBundle();
            // its repository's member volumes stay, as free repository volumes
            String repository = ((ThinVolume) target).getRepositoryRef();
            high.setConcatVolMember(keep(high.getConcatVolMember(), m -> !m.getConcatVolRef().equals(repository)));
            high.setConcatVolume(keep(high.getConcatVolume(), c -> !c.getConcatVolRef().equals(repository)));
            high.setThinVolume(keep(high.getThinVolume(), t -> t != target));
            FlashCacheBundle caches = a.graph.getFlashCacheBundle();
            caches.setFlashCacheMap(keep(caches.getFlashCacheMap(), m -> !m.getCachedVolume().equals(arg)));
            return ReturnCode.ok;
        });
        a.on("expandThinVolumeVirtualCapacity", (arg, s) -> {
            ThinVolumeExpansionDescriptor d = (ThinVolumeExpansionDescriptor) arg;
            ThinVolume thin = a.find(d.getVolumeRef(), ThinVolume.class);
            if (d.getCapacity() <= thin.getCapacity()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            thin.setCapacity(d.getCapacity());
            return ReturnCode.ok;
        });
        a.on("setThinVolumeProvisionedCapacityQuota", (arg, s) -> {
            ThinVolumeCapacityQuotaUpdateDescriptor d = (ThinVolumeCapacityQuotaUpdateDescriptor) arg;
            ThinVolume thin = a.find(d.getVolumeRef(), ThinVolume.class);
            if (d.getQuota() < thin.getCurrentProvisionedCapacity()) {
                throw new Refused(ReturnCode.invalidRepositoryCapacity);
            }
            thin.setProvisionedCapacityQuota(d.getQuota());
            return ReturnCode.ok;
        });
        a.on("setThinVolumeExpansionPolicy", (arg, s) -> {
            ThinVolumeExpansionPolicyUpdateDescriptor d = (ThinVolumeExpansionPolicyUpdateDescriptor) arg;
            ThinVolume thin = a.find(d.getVolumeRef(), ThinVolume.class);
            if (d.getPolicy() == null || d.getPolicy() == ThinVolumeRepositoryExpansionPolicy.unknown) {
                throw new Refused(ReturnCode.illegalParam);
            }
            thin.setExpansionPolicy(d.getPolicy());
            return ReturnCode.ok;
        });
    }

    // ---------------------------------------------------------------- flash cache

    private void registerFlashCache() {
        a.on("createFlashCache", (arg, s) -> {
            FlashCacheCreationDescriptor d = (FlashCacheCreationDescriptor) arg;
            FlashCacheBundle caches = a.graph.getFlashCacheBundle();
            String[] drives = sameMedia(driveRefs(d.getCandidate()));
            if (caches.getFlashCache().length > 0 || a.find(drives[0], Drive.class).getDriveMediaType() != DriveMediaType.ssd) {
                throw new Refused(ReturnCode.illegalParam);
            }
            a.requireLabel(d.getFlashCacheLabel(), new Object[0]);
            FlashCacheEx cache = new FlashCacheEx();
            cache.setFlashCacheRef(a.newRef(0x35));
            FlashCacheBase base = new FlashCacheBase();
            base.setLabel(d.getFlashCacheLabel());
            base.setStatus(FlashCacheStatus.optimal);
            cache.setFlashCacheBase(base);
            FlashCacheWithDrives withDrives = new FlashCacheWithDrives();
            withDrives.setSecurityType(SecurityType.none);
            FlashCacheDriveInfo info = new FlashCacheDriveInfo();
            info.setFcWithDrives(withDrives);
            cache.setFcDriveInfo(info);
            caches.setFlashCache(append(caches.getFlashCache(), fill(cache)));
            setCacheDrives(cache, drives, true);
            if (Boolean.TRUE.equals(d.getEnableExisting())) {
                for (VolumeEx v : a.graph.getVolume()) {
                    cacheVolume(cache, v.getVolumeRef());
                }
                for (ThinVolume v : a.graph.getHighLevelVolBundle().getThinVolume()) {
                    cacheVolume(cache, v.getVolumeRef());
                }
            }
            return ReturnCode.ok;
        });
        a.on("deleteFlashCache", (arg, s) -> {
            FlashCache cache = a.find((String) arg, FlashCache.class);
            FlashCacheBundle caches = a.graph.getFlashCacheBundle();
            caches.setFlashCacheMap(keep(caches.getFlashCacheMap(), m -> !m.getFlashCache().equals(arg)));
            caches.setFlashCache(keep(caches.getFlashCache(), c -> c != cache));
            return ReturnCode.ok;
        });
        a.on("suspendFlashCache", (arg, s) -> cacheStatus((String) arg, FlashCacheStatus.optimal, FlashCacheStatus.suspended));
        a.on("resumeFlashCache", (arg, s) -> cacheStatus((String) arg, FlashCacheStatus.suspended, FlashCacheStatus.optimal));
        a.on("addDrivesToFlashCache", (arg, s) -> {
            FlashCacheReconfigureDrivesDescriptor d = (FlashCacheReconfigureDrivesDescriptor) arg;
            FlashCache cache = a.find(d.getFlashCacheRef(), FlashCache.class);
            String[] drives = sameMedia(d.getDriveRef());
            if (a.find(drives[0], Drive.class).getDriveMediaType() != DriveMediaType.ssd) {
                throw new Refused(ReturnCode.illegalParam);
            }
            setCacheDrives(cache, drives, true);
            return ReturnCode.ok;
        });
        a.on("removeDrivesFromFlashCache", (arg, s) -> {
            FlashCacheReconfigureDrivesDescriptor d = (FlashCacheReconfigureDrivesDescriptor) arg;
            FlashCache cache = a.find(d.getFlashCacheRef(), FlashCache.class);
            List<DriveEx> members = a.drivesOf(cache.getFlashCacheRef());
            if (d.getDriveRef() == null || d.getDriveRef().length == 0 || d.getDriveRef().length >= members.size()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            for (String ref : d.getDriveRef()) {
                if (!members.contains(a.find(ref, DriveEx.class))) {
                    throw new Refused(ReturnCode.illegalParam);
                }
            }
            setCacheDrives(cache, d.getDriveRef(), false);
            return ReturnCode.ok;
        });
        a.on("setFlashCacheParams", (arg, s) -> {
            FlashCacheParamsUpdateDescriptor d = (FlashCacheParamsUpdateDescriptor) arg;
            FlashCacheBase base = a.find(d.getFlashCacheRef(), FlashCache.class).getFlashCacheBase();
            a.requireLabel(d.getUserLabel(), new Object[0]);
            base.setLabel(d.getUserLabel());
            if (d.getConfigType() != null) {
                base.setConfigType(d.getConfigType());
            }
            return ReturnCode.ok;
        });
        a.on("enableFlashCacheVolume", (arg, s) -> {
            VolumeFlashCacheDescriptor d = (VolumeFlashCacheDescriptor) arg;
            FlashCache cache = a.find(d.getFlashCacheRef(), FlashCache.class);
            Object volume = a.find(d.getVolumeRef());
            if (!(volume instanceof Volume || volume instanceof ThinVolume) || !cacheVolume(cache, d.getVolumeRef())) {
                throw new Refused(ReturnCode.illegalParam);
            }
            return ReturnCode.ok;
        });
        a.on("disableFlashCacheVolume", (arg, s) -> {
            FlashCacheBundle caches = a.graph.getFlashCacheBundle();
            FlashCacheMap[] maps = caches.getFlashCacheMap();
            caches.setFlashCacheMap(keep(maps, m -> !m.getCachedVolume().equals(arg)));
            if (caches.getFlashCacheMap().length == maps.length) {
                throw new Refused(ReturnCode.illegalParam);
            }
            return ReturnCode.ok;
        });
    }

    private void setCacheDrives(FlashCache cache, String[] refs, boolean add) throws Refused {
        for (String ref : refs) {
            DriveEx drive = a.find(ref, DriveEx.class);
            drive.setAvailable(!add);
            drive.setCurrentVolumeGroupRef(add ? cache.getFlashCacheRef() : NULL_REF);
        }
    }

    /** Caches the volume if it is not cached yet and its pool is not made of SSDs: whether it did. */
    private boolean cacheVolume(FlashCache cache, String volumeRef) {
        FlashCacheBundle caches = a.graph.getFlashCacheBundle();
        Object volume = a.find(volumeRef);
        String groupRef = volume instanceof Volume ? ((Volume) volume).getVolumeGroupRef() : null;
        if (volume instanceof ThinVolume) {
            for (ConcatVolumeMember m : a.graph.getHighLevelVolBundle().getConcatVolMember()) {
                if (m.getConcatVolRef().equals(((ThinVolume) volume).getRepositoryRef())) {
                    groupRef = ((Volume) a.find(m.getStorageVolumeRef())).getVolumeGroupRef();
                }
            }
        }
        List<DriveEx> drives = groupRef == null ? new ArrayList<>() : a.drivesOf(groupRef);
        if (drives.isEmpty() || drives.get(0).getDriveMediaType() == DriveMediaType.ssd
                || Arrays.stream(caches.getFlashCacheMap()).anyMatch(m -> m.getCachedVolume().equals(volumeRef))) {
            return false;
        }
        FlashCacheMap map = new FlashCacheMap();
        map.setFlashCache(cache.getFlashCacheRef());
        map.setCachedVolume(volumeRef);
        caches.setFlashCacheMap(append(caches.getFlashCacheMap(), map));
        return true;
    }

    private ReturnCode cacheStatus(String ref, FlashCacheStatus from, FlashCacheStatus to) throws Refused {
        FlashCacheBase base = a.find(ref, FlashCache.class).getFlashCacheBase();
        if (base.getStatus() != from) {
            throw new Refused(ReturnCode.invalidRequest);
        }
        base.setStatus(to);
        return ReturnCode.ok;
    }

    // ---------------------------------------------------------------- hot spares, host types, host ports

    private void registerDrivesAndHosts() {
        a.on("assignSpecificDrivesAsHotSpares", (arg, s) -> {
            String[] refs = sameMedia(((DriveRefList) arg).getDriveRef());
            for (String ref : refs) {
                DriveEx drive = a.find(ref, DriveEx.class);
                drive.setHotSpare(true);
                drive.setAvailable(false);
            }
            return ReturnCode.ok;
        });
        a.on("deassignDrivesAsHotSpares", (arg, s) -> {
            String[] refs = ((DriveRefList) arg).getDriveRef();
            for (String ref : refs) {
                if (!a.find(ref, DriveEx.class).isHotSpare()) {
                    throw new Refused(ReturnCode.illegalParam);
                }
            }
            for (String ref : refs) {
                DriveEx drive = a.find(ref, DriveEx.class);
                drive.setHotSpare(false);
                drive.setAvailable(true);
            }
            return ReturnCode.ok;
        });
        a.on("getHotSpareCoverage", (arg, s) -> {
            List<HotSpareCoverage> spares = new ArrayList<>();
            for (DriveEx d : a.graph.getDrive()) {
                if (d.isHotSpare()) {
                    HotSpareCoverage coverage = new HotSpareCoverage();
                    coverage.setDriveRef(d.getDriveRef());
                    spares.add(coverage);
                }
            }
            HotSpareCoverageList list = new HotSpareCoverageList();
            list.setHotSpareCoverage(spares.toArray(new HotSpareCoverage[0]));
            return list;
        });
        a.on("setHostPortType", (arg, s) -> {
            HostPortTypeUpdateDescriptor d = (HostPortTypeUpdateDescriptor) arg;
            StorageArray sa = a.graph.getSa();
            int index = d.getHostPortTypeIndex();
            if (!NULL_REF.equals(d.getHostPortRef()) || index < 0 || index >= sa.getHostPortType().length
                    || sa.getHostPortType()[index].isEmpty()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            sa.setDefaultHostPortTypeIndex(index);
            sa.setDefaultHostTypeIndex(index);
            return ReturnCode.ok;
        });
        a.on("getUnlabeledHostPorts", (arg, s) -> {
            List<HostPort> unassigned = new ArrayList<>();
            for (HostPort port : loggedInPorts) {
                if (Arrays.stream(a.graph.getStoragePoolBundle().getHostPort()).noneMatch(p -> portName(p).equals(portName(port)))) {
                    unassigned.add(port);
                }
            }
            UnlabeledHostPorts ports = new UnlabeledHostPorts();
            ports.value = unassigned.toArray(new HostPort[0]);
            return ports;
        });
    }

    private static String portName(HostPort port) {
        SCSIInitiatorPortId id = port.getPortId();
        IOInterfaceType type = id.getIoInterfaceType();
        return type + ":" + (type == IOInterfaceType.sas ? id.getSasPortName() : type == IOInterfaceType.ib ? id.getIbPortName() : id.getPortName());
    }
}
