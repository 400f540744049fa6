// Stand-in storage array (a simulated device for development and tests, not the vendor's code): answers the SYMbol procedures of devmgr.api.runtime.ApiDefinition over loopback TCP from an in-memory array.
package devmgr.api.standin;

import devmgr.api.model.DriveEx;
import devmgr.api.model.HostEx;
import devmgr.api.model.HostGroup;
import devmgr.api.model.HostTypeValues;
import devmgr.api.model.TrayEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.rpc.RpcUtils;
import devmgr.api.rpc.TCPChannel;
import devmgr.api.rpc.protocol.RPCAcceptedReply;
import devmgr.api.rpc.protocol.RPCAcceptedReplyBody;
import devmgr.api.rpc.protocol.RPCAcceptedStatus;
import devmgr.api.rpc.protocol.RPCAuthType;
import devmgr.api.rpc.protocol.RPCCallMsg;
import devmgr.api.rpc.protocol.RPCMsg;
import devmgr.api.rpc.protocol.RPCMsgBody;
import devmgr.api.rpc.protocol.RPCMsgType;
import devmgr.api.rpc.protocol.RPCOpaqueAuth;
import devmgr.api.rpc.protocol.RPCProtocol;
import devmgr.api.rpc.protocol.RPCReplyMsg;
import devmgr.api.rpc.protocol.RPCReplyStatus;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.ApiUtil;
import devmgr.api.runtime.DecodeException;
import devmgr.api.runtime.EncodeException;
import devmgr.api.runtime.StructSpec;
import devmgr.api.runtime.TypeSpec;
import devmgr.api.runtime.XdrDecoder;
import devmgr.api.runtime.XdrEncoder;
import devmgr.api.runtime.XdrMessage;
import devmgr.api.symbol.*;
import devmgr.api.symbolutils.SYMbolAuthGenerator;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A storage array with two controllers, a tray of twelve drives, a disk pool with a volume, a host
 * with an iSCSI port and a LUN mapping. It keeps its state as an object graph and answers every
 * procedure of the SYMbol table: getters read that state; mutating procedures change it, raise the
 * configuration generation and log an event; unknown references are refused with illegalParam.
 * Procedures without a handler of their own get the generic one of their kind: a read returns the
 * matching state, a delete removes the referenced object (refused when it names none), a set copies the descriptor's fields onto
 * the referenced object (a new label under the unique-name rule of creation); anything else, and a set with no field the object holds, is refused with
 * invalidRequest, since the stand-in cannot perform it. The handlers live in one class per area
 * (Provisioning, HostsAndSnapshots, CopyMirroringStatistics, FirmwareDiagnostics, SecuritySettings).
 *
 * <p>Usage: {@code java devmgr.api.standin.StandInArray PORT [PASSWORD] [ADDRESS]}. It listens on a
 * loopback address only (127.0.0.1 unless ADDRESS names another, such as 127.0.0.2 for a second
 * array on the same port), which its controllers report as theirs; a connection speaks RPC record
 * marking, each message an RPCMsg and a value
 * (see devmgr.api.runtime.XdrEncoder). Procedures that change the array need the password's
 * credential (SYMbolAuthGenerator) unless the password is empty.
 */
public final class StandInArray {
    static final ApiDefinition API = new ApiDefinition();
    static final TypeSpec RPC_MSG = new RPCProtocol().getTypeSpec(RPCMsg.class);
    static final String NULL_REF = "0000000000000000000000000000000000000000";
    static final long GIB = 1L << 30;
    /**
     * Every drive in this stub reports this one fixed capacity, raw and usable alike, and each
     * group's capacity is derived from it as data drives times this value; a real array reports
     * each drive's own figures.
     */
    static final long DRIVE_CAPACITY = 1800 * GIB;
    static final int DRIVES = 12;
    /** How long a volume's timed action (a format, a rollback) runs. */
    static final long ACTION_MILLIS = 3000;
    static final SecureRandom RANDOM = new SecureRandom();

    final ObjectBundle graph = new ObjectBundle();
    final Map<String, Handler> handlers = new HashMap<>();
    final List<MelEntry> events = new ArrayList<>();
    final long startSeconds = System.currentTimeMillis() / 1000;
    long statisticsBaseSeconds = startSeconds;
    long clockOffsetSeconds;
    long nextMelSequence = 1;
    int nextRef = 1;
    String password;
    SAViewPasswordDigest viewPassword = new SAViewPasswordDigest();
    final Map<String, MgmtClientRecord> clientRecords = new HashMap<>();
    /** Volumes under a timed action: when each action started. */
    final Map<String, Long> actionStarted = new HashMap<>();
    /** The array's timed work: the ends of volume actions, drive firmware progress. */
    final Timer timer = new Timer("stand-in array timer", true);

    /** Thrown by a handler to answer with a failing return code. */
    static final class Refused extends Exception {
        final ReturnCode code;

        Refused(ReturnCode code) {
            super(code.name(), null, false, false);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Object arg, Session session) throws Refused, InterruptedException;
    }

    /** Per-connection state: the controller the connection is bound to. */
    static final class Session {
        String controllerRef;
    }

    public static void main(String[] args) throws IOException {
        InetAddress address = args.length > 2 ? InetAddress.getByName(args[2]) : InetAddress.getLoopbackAddress();
        if (args.length < 1 || !args[0].matches("\\d+") || !address.isLoopbackAddress()) {
            System.err.println("Usage: java devmgr.api.standin.StandInArray PORT [PASSWORD] [LOOPBACK ADDRESS]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        byte[] ip = address.getAddress();
        StandInArray array = new StandInArray(args.length > 1 && args[1] != null ? args[1] : "", port | (ip[ip.length - 1] & 0xff) << 16);
        for (Controller c : array.graph.getController()) {
            c.getNetInterfaces()[0].getEthernet().setIpv4Address(address.getHostAddress());
            c.getNetInterfaces()[0].getEthernet().setIp(java.nio.ByteBuffer.wrap(ip, ip.length - 4, 4).getInt());
        }
        array.graph.getSa().setRemoteAccessID(CopyMirroringStatistics.nodeName(address, port));
        try (ServerSocket server = new ServerSocket(port, 50, address)) {
            System.out.println("Stand-in array " + array.wwn() + " listening on "
                    + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
            while (true) {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> array.serve(socket), "stand-in-array " + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    StandInArray(String password, int seed) {
        this.password = password;
        // The world wide name is built from the seed (port and last address byte) and the start
        // time, so each run of this stub presents a new array identity, whereas a real array keeps
        // the same name across restarts.
        build(String.format("600A098000%06X%016X", seed & 0xffffff, System.currentTimeMillis()));
        registerHandlers();
    }

    String wwn() {
        return graph.getSa().getSaData().getSaId().getWorldWideName();
    }

    // ---------------------------------------------------------------- the array

    void build(String wwn) {
        SAIdentifier saId = new SAIdentifier();
        saId.setWorldWideName(wwn);
        SAData saData = new SAData();
        saData.setSaId(saId);
        saData.setStorageArrayLabel("StandIn_" + wwn.substring(wwn.length() - 6));
        saData.setFwVersion("08.80.00.00");
        saData.setAppVersion("08.80.00.00");
        saData.setBootVersion("08.80.00.00");
        saData.setNvsramVersion("N2800-880000-001");
        saData.setChassisSerialNumber("SI" + wwn.substring(wwn.length() - 10));
        saData.setBootTime(startSeconds);
        saData.setConfigGeneration(1);
        saData.setArrayAttributes(new int[] {SAAttributeID.symbolAuthHmac256Support.value, 1});
        StorageArray sa = new StorageArray();
        sa.setSaData(saData);
        sa.setSafeId(saId);
        sa.setHostType(new String[] {"FactoryDefault", "Linux DM-MP", "Windows", "VMware"});
        HostTypeValues[] hostTypes = new HostTypeValues[4];
        for (int i = 0; i < hostTypes.length; i++) {
            hostTypes[i] = new HostTypeValues();
            hostTypes[i].setMaxRestrictedLUNs(256);
        }
        sa.setHostSpecificVals(hostTypes);
        sa.setMediaScanPeriod(30);
        FeatureParams limits = new FeatureParams();
        limits.setMaxVolumes(512);
        limits.setMaxVolumesPerGroup(256);
        limits.setMappableLUNCount(256);
        limits.setRedundancyMode(ControllerRedundancyMode.duplex);
        sa.setFeatureParameters(limits);
        graph.setSa(sa);
        graph.setConfigGeneration(1);

        TrayEx tray = new TrayEx();
        tray.setTrayRef(newRef(0x0E));
        tray.setTrayId(99);
        tray.setSerialNumber("SIT" + wwn.substring(wwn.length() - 8));
        graph.setTray(new TrayEx[] {tray});

        Controller[] controllers = new Controller[2];
        List<IoInterface> interfaces = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Controller c = new Controller();
            c.setControllerRef(newRef(0x07));
            c.setActive(true);
            c.setStatus(ControllerStatus.optimal);
            c.setControllerErrorMode(ControllerErrorModeType.notInErrorMode);
            c.setModelName("StandIn-" + (char) ('A' + i));
            c.setBoardID("SIB1");
            c.setBoardSubmodelID("SI1");
            c.setSerialNumber("SIC" + i + wwn.substring(wwn.length() - 7));
            c.setPhysicalLocation(location(tray.getTrayRef(), i + 1, null));
            EthernetInterface ethernet = new EthernetInterface();
            ethernet.setInterfaceRef(newRef(0x28));
            ethernet.setChannel(1);
            ethernet.setLinkStatus(LinkStatus.up);
            ethernet.setIpv4Enabled(true);
            ethernet.setIpv4Address("127.0.0.1");
            ethernet.setIp(0x7f000001);
            ethernet.setIpv4AddressConfigMethod(IpV4ConfigMethod.configStatic);
            NetInterfaceTypeData net = new NetInterfaceTypeData();
            net.setInterfaceType(NetInterfaceType.ethernet);
            net.setEthernet(ethernet);
            c.setNetInterfaces(new NetInterfaceTypeData[] {net});
            controllers[i] = c;
            IscsiInterface iscsi = new IscsiInterface();
            iscsi.setInterfaceRef(newRef(0x22));
            iscsi.setChannel(1);
            iscsi.setPhysicalLocation(location(tray.getTrayRef(), i + 1, c.getControllerRef()));
            IOInterfaceTypeData data = new IOInterfaceTypeData();
            data.setInterfaceType(IOInterfaceType.iscsi);
            data.setIscsi(iscsi);
            IoInterface io = new IoInterface();
            io.setInterfaceRef(iscsi.getInterfaceRef());
            io.setChannelType(ChannelType.hostside);
            io.setIoInterfaceTypeData(data);
            interfaces.add(io);
        }
        graph.setController(controllers);
        graph.setIoInterface(interfaces.toArray(new IoInterface[0]));

        DriveEx[] drives = new DriveEx[DRIVES];
        for (int i = 0; i < DRIVES; i++) {
            drives[i] = drive(i + 1, i + 1, false);
        }
        graph.setDrive(drives);
        graph.setVolumeGroup(new VolumeGroupEx[0]);
        graph.setVolume(new VolumeEx[0]);
        graph.setFreeExtent(new FreeExtent[0]);
        StoragePoolBundle pools = new StoragePoolBundle();
        pools.setHost(new HostEx[0]);
        pools.setCluster(new HostGroup[0]);
        pools.setHostPort(new HostPort[0]);
        pools.setLunMapping(new LUNMapping[0]);
        ScsiNodeName iqn = new ScsiNodeName();
        iqn.setIoInterfaceType(IOInterfaceType.iscsi);
        iqn.setIscsiNodeName("iqn.2002-09.com.standin:array." + wwn.toLowerCase());
        Target target = new Target();
        target.setTargetRef(newRef(0x90));
        target.setNodeName(iqn);
        pools.setTarget(new Target[] {target});
        graph.setStoragePoolBundle(pools);
        fill(graph);

        try {
            VolumeGroupEx pool = createGroup("Disk_Pool_1", RAIDLevel.raidDiskPool,
                    Arrays.stream(drives).limit(8).map(Drive::getDriveRef).toArray(String[]::new));
            VolumeEx volume = createVolume("Volume_1", pool, 100 * GIB, controllers[0].getControllerRef());
            HostEx host = addHost("Host_1", NULL_REF, 1);
            HostPort port = new HostPort();
            port.setHostPortRef(newRef(0x38));
            port.setHostPortName("Host_1_port");
            port.setHostRef(host.getHostRef());
            pools.setHostPort(append(pools.getHostPort(), fill(port)));
            map(1, volume.getVolumeRef(), host.getHostRef());
        } catch (Refused e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Available drive number n of its media type (SAS hard disk or SSD) at MS01, in a slot of the tray. */
    DriveEx drive(int n, int slot, boolean ssd) {
        String wwn = wwn();
        DriveEx d = new DriveEx();
        d.setDriveRef(newRef(0x01));
        d.setWorldWideName(String.format(ssd ? "5000CCA0%08X%016X" : "5000C500%08X%016X", n, wwn.hashCode() & 0xffffffffL));
        d.setSerialNumber(String.format(ssd ? "SIS%02d%s" : "SID%02d%s", n, wwn.substring(wwn.length() - 6)));
        d.setManufacturer("STANDIN");
        d.setProductID(ssd ? "SI1800SSD" : "SI1800SAS");
        d.setSoftwareVersion("MS01");
        d.setFirmwareVersion("MS01");
        d.setStatus(DriveStatus.optimal);
        d.setAvailable(true);
        d.setBlkSize(512);
        d.setRawCapacity(DRIVE_CAPACITY);
        d.setUsableCapacity(DRIVE_CAPACITY);
        d.setSpindleSpeed(ssd ? 0 : 10000);
        d.setDriveMediaType(ssd ? DriveMediaType.ssd : DriveMediaType.hdd);
        DriveTypeData interfaceType = new DriveTypeData();
        interfaceType.setDriveType(DriveType.sas);
        d.setInterfaceType(interfaceType);
        d.setPhyDriveType(PhysicalDriveType.sas);
        d.setCurrentVolumeGroupRef(NULL_REF);
        d.setSparedForDriveRef(NULL_REF);
        d.setPhysicalLocation(location(graph.getTray()[0].getTrayRef(), slot, null));
        return d;
    }

    Location location(String trayRef, int slot, String controllerRef) {
        Location location = new Location();
        location.setTrayRef(trayRef);
        location.setSlot(slot);
        location.setLocationPosition(slot);
        if (controllerRef != null) {
            ObjectReference parent = new ObjectReference();
            parent.setRefType(ObjectReferenceType.controller);
            parent.setControllerRef(controllerRef);
            parent.setSymbolRef(controllerRef);
            location.setLocationParent(parent);
        }
        return location;
    }

    String newRef(int type) {
        return String.format("%02X%038X", type, nextRef++);
    }

    VolumeGroupEx createGroup(String label, RAIDLevel raidLevel, String[] driveRefs) throws Refused {
        requireLabel(label, graph.getVolumeGroup());
        if (driveRefs == null || driveRefs.length == 0) {
            throw new Refused(ReturnCode.illegalParam);
        }
        List<DriveEx> members = new ArrayList<>();
        for (String ref : driveRefs) {
            DriveEx drive = find(ref, DriveEx.class);
            if (!drive.isAvailable() || members.contains(drive)) {
                throw new Refused(ReturnCode.illegalParam);
            }
            members.add(drive);
        }
        RAIDLevel level = raidLevel == null || raidLevel == RAIDLevel.__UNDEFINED || raidLevel == RAIDLevel.raidAll
                ? RAIDLevel.raidDiskPool : raidLevel;
        if (dataDrives(level, members.size()) < 1) {
            throw new Refused(ReturnCode.illegalParam);
        }
        VolumeGroupEx group = new VolumeGroupEx();
        group.setVolumeGroupRef(newRef(0x04));
        group.setLabel(label);
        group.setWorldWideName(String.format("%032X", nextRef * 7919L));
        group.setRaidLevel(level);
        group.setRaidStatus(VolumeStatus.optimal);
        group.setState(VolumeGroupState.complete);
        group.setSecurityType(SecurityType.none);
        group.setSpindleSpeed(10000);
        VolumeGroupTypeData type = new VolumeGroupTypeData();
        type.setType(level == RAIDLevel.raidDiskPool ? VolumeGroupType.diskPool : VolumeGroupType.traditional);
        group.setVolumeGroupData(type);
        for (DriveEx drive : members) {
            drive.setAvailable(false);
            drive.setCurrentVolumeGroupRef(group.getVolumeGroupRef());
        }
        graph.setVolumeGroup(append(graph.getVolumeGroup(), fill(group)));
        settle();
        return group;
    }

    /** Drives whose capacity holds data: the rest hold parity, mirrors or (pools) reserved space. */
    static int dataDrives(RAIDLevel level, int drives) {
        switch (level) {
            case raid0:
                return drives;
            case raid1:
                return drives % 2 == 0 ? drives / 2 : 0;
            case raid3:
            case raid5:
                return drives >= 3 ? drives - 1 : 0;
            case raid6:
                return drives >= 5 ? drives - 2 : 0;
            case raidDiskPool:
                return drives >= 8 ? drives - 2 : 0;
            default:
                return 0;
        }
    }

    long capacityOf(VolumeGroup group) {
        List<DriveEx> members = drivesOf(group.getVolumeGroupRef());
        return dataDrives(group.getRaidLevel(), members.size()) * DRIVE_CAPACITY;
    }

    List<DriveEx> drivesOf(String groupRef) {
        List<DriveEx> members = new ArrayList<>();
        for (DriveEx drive : graph.getDrive()) {
            if (groupRef.equals(drive.getCurrentVolumeGroupRef())) {
                members.add(drive);
            }
        }
        return members;
    }

    VolumeEx createVolume(String label, VolumeGroup group, long capacity, String manager) throws Refused {
        requireLabel(label, graph.getVolume());
        FreeExtent extent = extentOf(group.getVolumeGroupRef());
        FeatureParams limits = graph.getSa().getFeatureParameters();
        long inGroup = Arrays.stream(graph.getVolume()).filter(v -> v.getVolumeGroupRef().equals(group.getVolumeGroupRef())).count();
        if (capacity <= 0 || extent == null || capacity > extent.getRawCapacity()
                || graph.getVolume().length >= limits.getMaxVolumes() || inGroup >= limits.getMaxVolumesPerGroup()) {
            throw new Refused(ReturnCode.illegalParam);
        }
        String owner = manager != null && find(manager) instanceof Controller ? manager
                : graph.getController()[0].getControllerRef();
        VolumeEx volume = new VolumeEx();
        volume.setVolumeRef(newRef(0x02));
        volume.setLabel(label);
        volume.setWorldWideName(String.format("600A0980%08X%016X", wwn().hashCode(), nextRef * 104729L));
        volume.setVolumeGroupRef(group.getVolumeGroupRef());
        volume.setCapacity(capacity);
        volume.setBlkSize(512);
        volume.setSegmentSize(128 * 1024);
        volume.setProtectionType(ProtectionType.type0Protection);
        volume.setStatus(VolumeStatus.optimal);
        volume.setAction(VolumeAction.none);
        volume.setCurrentManager(owner);
        volume.setPreferredManager(owner);
        volume.setVolumeHandle(graph.getVolume().length + 1);
        VolumeCache cache = new VolumeCache();
        cache.setReadCacheEnable(true);
        cache.setWriteCacheEnable(true);
        cache.setMirrorEnable(true);
        volume.setCache(cache);
        graph.setVolume(append(graph.getVolume(), fill(volume)));
        settle();
        return volume;
    }

    HostEx addHost(String label, String clusterRef, int hostTypeIndex) throws Refused {
        requireLabel(label, graph.getStoragePoolBundle().getHost());
        String cluster = clusterRef == null || clusterRef.isEmpty() ? NULL_REF : clusterRef;
        if (!NULL_REF.equals(cluster)) {
            find(cluster, Cluster.class);
        }
        if (hostTypeIndex < 0 || hostTypeIndex >= graph.getSa().getHostType().length) {
            throw new Refused(ReturnCode.illegalParam);
        }
        HostEx host = new HostEx();
        host.setHostRef(newRef(0x84));
        host.setLabel(label);
        host.setClusterRef(cluster);
        host.setHostTypeIndex(hostTypeIndex);
        StoragePoolBundle pools = graph.getStoragePoolBundle();
        pools.setHost(append(pools.getHost(), fill(host)));
        return host;
    }

    LUNMapping map(int lun, String volumeRef, String mapRef) throws Refused {
        Object target = find(mapRef);
        if (find(volumeRef) == null || !(target instanceof Host || target instanceof Cluster) || lun < 0
                || lun >= graph.getSa().getFeatureParameters().getMappableLUNCount()) {
            throw new Refused(ReturnCode.illegalParam);
        }
        for (LUNMapping m : graph.getStoragePoolBundle().getLunMapping()) {
            if (m.getMapRef().equals(mapRef) && (m.getLun() == lun || m.getVolumeRef().equals(volumeRef))) {
                throw new Refused(ReturnCode.illegalParam);
            }
        }
        LUNMapping mapping = new LUNMapping();
        mapping.setLunMappingRef(newRef(0x88));
        mapping.setLun(lun);
        mapping.setVolumeRef(volumeRef);
        mapping.setMapRef(mapRef);
        StoragePoolBundle pools = graph.getStoragePoolBundle();
        pools.setLunMapping(append(pools.getLunMapping(), fill(mapping)));
        return mapping;
    }

    void requireLabel(String label, Object[] existing) throws Refused {
        if (label == null || label.trim().isEmpty() || label.length() > 30) {
            throw new Refused(ReturnCode.illegalParam);
        }
        for (Object o : existing) {
            if (label.equals(read(o, "label"))) {
                throw new Refused(ReturnCode.illegalParam);
            }
        }
    }

    FreeExtent extentOf(String groupRef) {
        for (FreeExtent extent : graph.getFreeExtent()) {
            if (extent.getVolumeGroupRef().equals(groupRef)) {
                return extent;
            }
        }
        return null;
    }

    /**
     * Brings derived state in line after a change: drop mappings, host ports and initiators whose
     * volume, host or host group is gone, give each host its ports and initiators, free drives whose
     * group is gone, recompute each group's free extent.
     */
    void settle() {
        graph.setVolume(keep(graph.getVolume(), v -> find(v.getVolumeGroupRef()) != null));
        StoragePoolBundle pools = graph.getStoragePoolBundle();
        pools.setLunMapping(keep(pools.getLunMapping(), m -> find(m.getVolumeRef()) != null
                && (NULL_REF.equals(m.getMapRef()) || find(m.getMapRef()) != null)));
        pools.setHostPort(keep(pools.getHostPort(), p -> find(p.getHostRef()) instanceof Host));
        pools.setInitiator(keep(pools.getInitiator(), i -> find(i.getHostRef()) instanceof Host));
        for (HostEx host : pools.getHost()) {
            if (!NULL_REF.equals(host.getClusterRef()) && find(host.getClusterRef()) == null) {
                host.setClusterRef(NULL_REF);
            }
            host.setPorts(keep(pools.getHostPort(), p -> p.getHostRef().equals(host.getHostRef())));
            host.setInitiators(keep(pools.getInitiator(), i -> i.getHostRef().equals(host.getHostRef())));
        }
        for (DriveEx drive : graph.getDrive()) {
            if (!NULL_REF.equals(drive.getCurrentVolumeGroupRef()) && find(drive.getCurrentVolumeGroupRef()) == null) {
                drive.setCurrentVolumeGroupRef(NULL_REF);
                drive.setAvailable(true);
            }
        }
        List<FreeExtent> extents = new ArrayList<>();
        for (VolumeGroupEx group : graph.getVolumeGroup()) {
            long used = 0;
            for (VolumeEx v : graph.getVolume()) {
                if (v.getVolumeGroupRef().equals(group.getVolumeGroupRef())) {
                    used += v.getCapacity();
                }
            }
            FreeExtent old = extentOf(group.getVolumeGroupRef());
            FreeExtent extent = new FreeExtent();
            extent.setFreeExtentRef(old != null ? old.getFreeExtentRef() : newRef(0x03));
            extent.setVolumeGroupRef(group.getVolumeGroupRef());
            extent.setRaidLevel(group.getRaidLevel());
            extent.setRawCapacity(Math.max(0, capacityOf(group) - used));
            extents.add(extent);
        }
        graph.setFreeExtent(extents.toArray(new FreeExtent[0]));
    }

    /** After a successful change: new configuration generation, an event, waiting pollers woken. */
    void changed(ApiDefinition.ProcTableEntry proc) {
        settle();
        graph.setConfigGeneration(graph.getConfigGeneration() + 1);
        graph.getSa().getSaData().setConfigGeneration(graph.getConfigGeneration());
        MelEntry event = new MelEntry();
        event.setSequenceNumber(nextMelSequence++);
        event.setTimeStamp(now());
        event.setEventType(proc.procNumber);
        event.setPriority(EventPriority.priorityInformational);
        events.add(event);
        notifyAll();
    }

    /** Puts the volume under the action, which ends by itself after ACTION_MILLIS as a change of the procedure. */
    void startAction(Volume volume, VolumeAction action, String procName) {
        // Here a format or rollback always ends after the fixed ACTION_MILLIS whatever the
        // volume's capacity, and no data is touched; on a real array such an action lasts as long
        // as the work takes.
        volume.setAction(action);
        actionStarted.put(volume.getVolumeRef(), System.currentTimeMillis());
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (StandInArray.this) {
                    actionStarted.remove(volume.getVolumeRef());
                    volume.setAction(VolumeAction.none);
                    changed(API.getProcByName(procName));
                }
            }
        }, ACTION_MILLIS);
    }

    long now() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    // ---------------------------------------------------------------- procedures

    void on(String name, Handler handler) {
        if (API.getProcByName(name) == null) {
            throw new IllegalArgumentException("No procedure " + name);
        }
        handlers.put(name, handler);
    }

    void registerHandlers() {
        on("discoverControllers", (arg, s) -> {
            List<AccessibleController> list = new ArrayList<>();
            for (Controller c : graph.getController()) {
                AccessibleController ac = new AccessibleController();
                ac.setSaId(graph.getSa().getSaData().getSaId());
                ac.setThisController(c.getControllerRef());
                list.add(ac);
            }
            DiscoveryResponse response = new DiscoveryResponse();
            response.setControllers(list.toArray(new AccessibleController[0]));
            return response;
        });
        on("bindToController", (arg, s) -> {
            ControllerDescriptor d = (ControllerDescriptor) arg;
            find(d.getControllerRef(), Controller.class);
            if (d.getSaId() != null && !wwn().equals(d.getSaId().getWorldWideName())) {
                throw new Refused(ReturnCode.illegalParam);
            }
            s.controllerRef = d.getControllerRef();
            return ReturnCode.ok;
        });
        on("getObjectGraph", (arg, s) -> graph);
        new Provisioning(this).register();
        new HostsAndSnapshots(this).register();
        new CopyMirroringStatistics(this).register();
        new FirmwareDiagnostics(this).register();
        new SecuritySettings(this).register();
        on("getChangeState", (arg, s) -> {
            ChangeQueryDescriptor query = (ChangeQueryDescriptor) arg;
            long deadline = System.currentTimeMillis() + 1000L * Math.max(0, query == null ? 0 : query.getMaxWait());
            while (query != null && query.getLastKnown() != null
                    && query.getLastKnown().getConfigGeneration() == graph.getConfigGeneration()
                    && query.getLastKnown().getLastCriticalMelSeqNumber() == lastCriticalMel()
                    && System.currentTimeMillis() < deadline) {
                wait(Math.max(1, deadline - System.currentTimeMillis()));
            }
            ChangeState state = new ChangeState();
            state.setConfigGeneration(graph.getConfigGeneration());
            state.setLastCriticalMelSeqNumber(lastCriticalMel());
            return state;
        });
    }

    static String first(String[] values, String otherwise) {
        return values != null && values.length > 0 && values[0] != null ? values[0] : otherwise;
    }

    static ReturnCodeWithRef withRef(String ref) {
        ReturnCodeWithRef r = new ReturnCodeWithRef();
        r.setReturnCode(ReturnCode.ok);
        r.setRef(ref);
        return r;
    }

    long lastCriticalMel() {
        long last = 0;
        for (MelEntry e : events) {
            if (e.getPriority() == EventPriority.priorityCritical) {
                last = e.getSequenceNumber();
            }
        }
        return last;
    }

    // ---------------------------------------------------------------- generic procedures

    static final Set<String> READ_PREFIXES = new HashSet<>(Arrays.asList(
            "get", "read", "retrieve", "calculate", "estimate", "test", "analyze", "verify"));
    static final Set<String> NOT_CONFIGURATION = new HashSet<>(Arrays.asList(
            "validatePassword", "writeMgmtClientRecords", "deleteMgmtClientRecords", "communicationCheck"));

    /** The generic handler a procedure without one of its own gets, chosen by its name. */
    Handler generic(ApiDefinition.ProcTableEntry proc) {
        String verb = proc.procName.replaceAll("[A-Z].*", "");
        if (READ_PREFIXES.contains(verb)) {
            return (arg, s) -> {
                checkRefs(arg);
                return current(proc);
            };
        }
        if (verb.equals("delete") || verb.equals("remove")) {
            return (arg, s) -> {
                String ref = arg instanceof String ? (String) arg : firstRef(arg);
                if (ref == null) {
                    throw new Refused(ReturnCode.invalidRequest);
                } else if (!remove(ref)) {
                    throw new Refused(ReturnCode.illegalParam);
                }
                return done(proc);
            };
        }
        if (verb.equals("set") || verb.equals("update") || verb.equals("rename") || verb.equals("change")) {
            return (arg, s) -> {
                checkRefs(arg);
                String ref = firstRef(arg);
                if (ref != null) {
                    requireNewLabel(arg, find(ref, Object.class));
                }
                if (ref == null || !copyMatchingFields(arg, find(ref, Object.class))) {
                    throw new Refused(ReturnCode.invalidRequest);
                }
                return done(proc);
            };
        }
        return (arg, s) -> {
            throw new Refused(ReturnCode.invalidRequest);
        };
    }

    /** Registers actions that leave no state the array reports (lights, tests): references checked, then ok. */
    void noState(String... names) {
        for (String name : names) {
            ApiDefinition.ProcTableEntry proc = API.getProcByName(name);
            on(name, (arg, s) -> {
                checkRefs(arg);
                return done(proc);
            });
        }
    }

    /** The result of a successful procedure without data of its own. */
    static Object done(ApiDefinition.ProcTableEntry proc) {
        return result(ReturnCode.ok, proc);
    }

    /** A result of the procedure's type carrying code, its other fields empty. */
    static Object result(ReturnCode code, ApiDefinition.ProcTableEntry proc) {
        switch (proc.resultType.typeCode) {
            case INT:
                return 0;
            case LONG:
                return 0L;
            case STRING:
                return "";
            case ENUM:
                return proc.resultType.javaType() == ReturnCode.class ? code : emptyValue(proc.resultType.javaType(), new HashSet<>());
            default:
                Object result = RpcUtils.makeReturnCode(code, proc);
                return proc.resultType.javaType().isInstance(result) ? fill(result)
                        : emptyValue(proc.resultType.javaType(), new HashSet<>());
        }
    }

    /**
     * What a read returns: the graph's object of the result type if there is one; otherwise a new
     * result whose arrays hold the graph's objects of their element type.
     */
    Object current(ApiDefinition.ProcTableEntry proc) throws Refused {
        if (!(proc.resultType instanceof StructSpec)) {
            return done(proc);
        }
        Class<?> cls = ((StructSpec) proc.resultType).cls;
        List<Object> all = all();
        for (Object o : all) {
            if (cls.isInstance(o)) {
                return o;
            }
        }
        Object result = done(proc);
        for (Field f : fields(cls)) {
            if (f.getType().isArray() && !f.getType().getComponentType().isPrimitive()) {
                List<Object> matching = new ArrayList<>();
                for (Object o : all) {
                    if (f.getType().getComponentType().isInstance(o)) {
                        matching.add(o);
                    }
                }
                set(result, f, matching.toArray((Object[]) Array.newInstance(f.getType().getComponentType(), 0)));
            }
        }
        return result;
    }

    /** Copies the descriptor's non-reference fields onto the object: whether it holds any of them (a value kept counts). */
    static boolean copyMatchingFields(Object from, Object to) {
        boolean matched = false;
        for (Field source : fields(from.getClass())) {
            Object value = read(from, source);
            if (value == null || source.getName().toLowerCase().endsWith("ref")) {
                continue;
            }
            for (Field target : fields(to.getClass())) {
                if (target.getName().equals(source.getName()) && target.getType().isAssignableFrom(source.getType())) {
                    matched = true;
                    set(to, target, value);
                }
            }
        }
        return matched;
    }

    /** A new label that a descriptor gives the object keeps the rule of creation among the objects held with it. */
    void requireNewLabel(Object arg, Object target) throws Refused {
        Object label = read(arg, "label");
        if (!(label instanceof String) || !(read(target, "label") instanceof String) || label.equals(read(target, "label"))) {
            return;
        }
        for (Object owner : all()) {
            for (Field f : fields(owner.getClass())) {
                Object value = read(owner, f);
                if (value instanceof Object[] && Arrays.asList((Object[]) value).contains(target)) {
                    requireLabel((String) label, (Object[]) value);
                }
            }
        }
    }

    /** The first reference in a descriptor: a string field named ref or ending in Ref. */
    static String firstRef(Object arg) {
        if (arg == null || arg instanceof String || arg instanceof Enum || !arg.getClass().getName().startsWith("devmgr.api.")) {
            return null;
        }
        for (Field f : fields(arg.getClass())) {
            Object value = read(arg, f);
            if (value instanceof String && isRefName(f.getName()) && !((String) value).isEmpty() && !NULL_REF.equals(value)) {
                return (String) value;
            }
        }
        return null;
    }

    /**
     * Refuses an argument that is, or names in a field called ref or ending in Ref (at any depth),
     * the reference of an unknown object.
     */
    void checkRefs(Object arg) throws Refused {
        if (arg instanceof String && ((String) arg).matches("[0-9A-F]{40}") && !NULL_REF.equals(arg) && find((String) arg) == null) {
            throw new Refused(ReturnCode.illegalParam);
        }
        if (arg == null || !arg.getClass().getName().startsWith("devmgr.api.") || arg instanceof Enum) {
            return;
        }
        for (Field f : fields(arg.getClass())) {
            Object value = read(arg, f);
            if (value instanceof String) {
                if (isRefName(f.getName()) && !((String) value).isEmpty() && !NULL_REF.equals(value) && find((String) value) == null) {
                    throw new Refused(ReturnCode.illegalParam);
                }
            } else if (value instanceof Object[]) {
                for (Object element : (Object[]) value) {
                    if (element instanceof String && isRefName(f.getName()) && find((String) element) == null) {
                        throw new Refused(ReturnCode.illegalParam);
                    }
                    checkRefs(element);
                }
            } else {
                checkRefs(value);
            }
        }
    }

    static boolean isRefName(String name) {
        return name.equals("ref") || name.endsWith("Ref");
    }

    // ---------------------------------------------------------------- the graph as objects

    /** Every object of the graph, depth first. */
    List<Object> all() {
        List<Object> result = new ArrayList<>();
        collect(graph, result, Collections.newSetFromMap(new IdentityHashMap<>()));
        return result;
    }

    static void collect(Object o, List<Object> result, Set<Object> seen) {
        if (o == null || !seen.add(o)) {
            return;
        }
        if (o instanceof Object[]) {
            for (Object element : (Object[]) o) {
                collect(element, result, seen);
            }
            return;
        }
        if (!o.getClass().getName().startsWith("devmgr.api.") || o instanceof Enum) {
            return;
        }
        result.add(o);
        for (Field f : fields(o.getClass())) {
            if (!f.getType().isPrimitive()) {
                collect(read(o, f), result, seen);
            }
        }
    }

    /**
     * The object's own reference: its field named after its class, or after the longest tail of its
     * class name, plus Ref (Volume: volumeRef, IoInterface: interfaceRef), a Volume class's also
     * without Volume (SnapshotVolume: snapshotRef), looking at superclasses too.
     */
    static String ownRef(Object o) {
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getSimpleName();
            for (int i = 0; i < name.length(); i++) {
                if (i > 0 && !Character.isUpperCase(name.charAt(i))) {
                    continue;
                }
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == String.class && (f.getName().equalsIgnoreCase(name.substring(i) + "Ref")
                            || f.getName().equalsIgnoreCase(name.substring(i).replaceFirst("(.)Volume$", "$1") + "Ref"))) {
                        f.setAccessible(true);
                        return (String) read(o, f);
                    }
                }
            }
        }
        return null;
    }

    Object find(String ref) {
        if (ref == null || ref.isEmpty() || NULL_REF.equals(ref)) {
            return null;
        }
        for (Object o : all()) {
            if (ref.equals(ownRef(o))) {
                return o;
            }
        }
        return null;
    }

    <T> T find(String ref, Class<T> type) throws Refused {
        Object o = find(ref);
        if (!type.isInstance(o)) {
            throw new Refused(ReturnCode.illegalParam);
        }
        return type.cast(o);
    }

    /** Removes the object with this reference from the array holding it. */
    boolean remove(String ref) {
        Object target = find(ref);
        if (target == null) {
            return false;
        }
        for (Object owner : all()) {
            for (Field f : fields(owner.getClass())) {
                Object value = read(owner, f);
                if (value instanceof Object[] && Arrays.asList((Object[]) value).contains(target)) {
                    set(owner, f, keep((Object[]) value, o -> o != target));
                }
            }
        }
        return true;
    }

    /** The element of the array whose reference is ref; refused when there is none. */
    static <T> T byRef(T[] array, Function<T, String> refOf, String ref) throws Refused {
        for (T o : array) {
            if (refOf.apply(o).equals(ref)) {
                return o;
            }
        }
        throw new Refused(ReturnCode.illegalParam);
    }

    static <T> T[] append(T[] array, T element) {
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }

    @SuppressWarnings("unchecked")
    static <T> T[] keep(T[] array, Predicate<T> test) {
        return Arrays.stream(array).filter(test).toArray(n -> (T[]) Array.newInstance(array.getClass().getComponentType(), n));
    }

    /**
     * Gives every empty field, at any depth, an empty value: "" for strings, empty arrays and lists,
     * __UNDEFINED for enums that have it, and new filled objects for API types. Returns o.
     */
    static <T> T fill(T o) {
        fill(o, new HashSet<>());
        return o;
    }

    static void fill(Object o, Set<Class<?>> path) {
        if (o instanceof Object[]) {
            for (Object element : (Object[]) o) {
                fill(element, path);
            }
            return;
        }
        if (o == null || o instanceof Enum || !o.getClass().getName().startsWith("devmgr.api.") || !path.add(o.getClass())) {
            return;
        }
        for (Field f : fields(o.getClass())) {
            Class<?> t = f.getType();
            Object value = read(o, f);
            if (value == null) {
                value = emptyValue(t, path);
                if (value != null) {
                    set(o, f, value);
                }
            } else if (!t.isPrimitive()) {
                fill(value, path);
            }
        }
        path.remove(o.getClass());
    }

    static Object emptyValue(Class<?> t, Set<Class<?>> path) {
        if (t == String.class) {
            return "";
        } else if (t.isArray()) {
            return Array.newInstance(t.getComponentType(), 0);
        } else if (t == List.class) {
            return new ArrayList<>();
        } else if (t.isEnum()) {
            return Arrays.stream(t.getEnumConstants()).filter(c -> ((Enum<?>) c).name().equals("__UNDEFINED")).findFirst().orElse(null);
        } else if (t.getName().startsWith("devmgr.api.") && !path.contains(t) && !t.isInterface()
                && !Modifier.isAbstract(t.getModifiers())) {
            try {
                Object value = t.getDeclaredConstructor().newInstance();
                fill(value, path);
                return value;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }

    static List<Field> fields(Class<?> cls) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    static Object read(Object o, String fieldName) {
        for (Field f : fields(o.getClass())) {
            if (f.getName().equals(fieldName)) {
                return read(o, f);
            }
        }
        return null;
    }

    static Object read(Object o, Field f) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, Field f, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the RPC side

    void serve(Socket socket) {
        Session session = new Session();
        try (Socket s = socket) {
            TCPChannel channel = new TCPChannel(s);
            XdrMessage request;
            while ((request = channel.receiveMsg()) != null) {
                channel.sendMsg(answer(request, session, s.getInetAddress()));
            }
        } catch (Exception e) {
            System.err.println("Stand-in array: dropping connection from " + socket.getRemoteSocketAddress() + ": " + e);
        }
    }

    XdrMessage answer(XdrMessage request, Session session, InetAddress client)
            throws DecodeException, EncodeException, InterruptedException {
        XdrDecoder decoder = new XdrDecoder(request);
        RPCMsg call = (RPCMsg) decoder.decode(RPC_MSG);
        RPCCallMsg callMsg = call.getBody().getCallMsg();
        ApiDefinition.ProcTableEntry proc = API.getProcByNumber(callMsg.getProcedure());
        if (callMsg.getProgramNo() != API.getProgramNumber()) {
            return reply(call, RPCAcceptedStatus.PROG_UNAVAIL, null, null);
        } else if (proc == null) {
            return reply(call, RPCAcceptedStatus.PROC_UNAVAIL, null, null);
        }
        Object arg;
        try {
            arg = proc.argType == null ? null : decoder.decode(proc.argType);
        } catch (DecodeException e) {
            return reply(call, RPCAcceptedStatus.GARBAGE_ARGS, null, null);
        }
        synchronized (this) {
            Object result;
            ReturnCode auth = proc.requiresAuthentication ? authenticate(call, request, proc, client) : ReturnCode.ok;
            if (auth != ReturnCode.ok) {
                result = result(auth, proc);
            } else {
                try {
                    Handler handler = handlers.getOrDefault(proc.procName, generic(proc));
                    result = handler.handle(arg, session);
                    if (mutates(proc)) {
                        changed(proc);
                    }
                } catch (Refused e) {
                    result = result(e.code, proc);
                } catch (ClassCastException | NullPointerException e) {
                    result = result(ReturnCode.illegalParam, proc);
                }
            }
            return reply(call, RPCAcceptedStatus.SUCCESS, result, proc.resultType);
        }
    }

    /**
     * Procedures that change the configuration: those needing authentication, but for reads, checks,
     * client data and the diagnostic reads (shell state capture, raw data retrieval, HTTP tunnel).
     */
    static boolean mutates(ApiDefinition.ProcTableEntry proc) {
        return proc.requiresAuthentication && !NOT_CONFIGURATION.contains(proc.procName)
                && !READ_PREFIXES.contains(proc.procName.replaceAll("[A-Z].*", ""))
                && !proc.procName.matches("stateCapture|\\w+RawDataRetrieve|tunnelHttpCall");
    }

    /**
     * Checks a call's credential as SYMbolAuthGenerator made it: same configuration generation and
     * array, and the digest the password gives. With no password set every call is accepted.
     */
    ReturnCode authenticate(RPCMsg call, XdrMessage request, ApiDefinition.ProcTableEntry proc, InetAddress client) {
        RPCOpaqueAuth credential = call.getBody().getCallMsg().getCredential();
        if (password.isEmpty() || credential.getType() == RPCAuthType.AUTH_SYMBOL_INTERNAL) {
            return ReturnCode.ok;
        } else if (credential.getType() == RPCAuthType.AUTH_NONE) {
            return ReturnCode.authFailParam;
        }
        try {
            XdrDecoder decoder = new XdrDecoder(new XdrMessage(ApiUtil.stringToOpaque(credential.getInfo())));
            boolean hmac = credential.getType() == RPCAuthType.AUTH_DIGEST_HMAC256;
            Object authentication = decoder.decode(API.getTypeSpec(hmac ? SYMbolAuthenticationHMAC256.class : SYMbolAuthentication.class));
            long generation;
            SAIdentifier arrayId;
            InetAddress clientAddress;
            if (hmac) {
                SYMbolAuthenticationHMAC256 a = (SYMbolAuthenticationHMAC256) authentication;
                generation = a.getConfigGeneration();
                arrayId = a.getArrayId();
                clientAddress = a.getClientIp().getAddressType() == IpAddressType.ipv4
                        ? InetAddress.getByName(a.getClientIp().getIpv4Address())
                        : InetAddress.getByAddress(ApiUtil.stringToOpaque(a.getClientIp().getIpv6Address()));
            } else {
                SYMbolAuthentication a = (SYMbolAuthentication) authentication;
                generation = a.getConfigGeneration();
                arrayId = a.getArrayId();
                clientAddress = InetAddress.getByAddress(java.nio.ByteBuffer.allocate(4).putInt(a.getClientIp()).array());
            }
            if (generation != graph.getConfigGeneration() || arrayId == null || !wwn().equals(arrayId.getWorldWideName())) {
                return ReturnCode.authFailParam;
            }
            SAData saData = new SAData();
            saData.setSaId(graph.getSa().getSaData().getSaId());
            saData.setArrayAttributes(hmac ? new int[] {SAAttributeID.symbolAuthHmac256Support.value, 1} : new int[0]);
            SYMbolAuthGenerator generator = new SYMbolAuthGenerator(API, clientAddress, saData);
            generator.setPassword(password);
            generator.setConfigGeneration(generation);
            RPCOpaqueAuth initial = generator.getInitialAuthData();
            RPCMsg rebuilt = new RPCMsg();
            rebuilt.setXid(call.getXid());
            rebuilt.setBody(new RPCMsgBody());
            rebuilt.getBody().setMsgType(RPCMsgType.CALL);
            RPCCallMsg original = call.getBody().getCallMsg();
            RPCCallMsg callMsg = new RPCCallMsg();
            callMsg.setRpcVersion(original.getRpcVersion());
            callMsg.setProgramNo(original.getProgramNo());
            callMsg.setVersionNo(original.getVersionNo());
            callMsg.setProcedure(original.getProcedure());
            callMsg.setVerifier(original.getVerifier());
            callMsg.setCredential(initial);
            rebuilt.getBody().setCallMsg(callMsg);
            XdrEncoder encoder = new XdrEncoder();
            encoder.encode(rebuilt, RPC_MSG);
            // The argument as the client encoded it: decoded and encoded again it can differ (one "" for two).
            XdrMessage signed = encoder.getMessage();
            byte[] raw = request.toByteArray();
            signed.addBuffer(Arrays.copyOfRange(raw, 4 + java.nio.ByteBuffer.wrap(raw).getInt(), raw.length));
            String expected = generator.getFinalAuthData(initial, signed).getInfo();
            return expected.equals(credential.getInfo()) ? ReturnCode.ok : ReturnCode.authFailPassword;
        } catch (Exception e) {
            return ReturnCode.authFailParam;
        }
    }

    static XdrMessage reply(RPCMsg call, RPCAcceptedStatus status, Object result, TypeSpec resultType)
            throws EncodeException {
        RPCAcceptedReplyBody body = new RPCAcceptedReplyBody();
        body.setStatus(status);
        RPCAcceptedReply accepted = new RPCAcceptedReply();
        accepted.setVerifier(call.getBody().getCallMsg().getVerifier());
        accepted.setBody(body);
        RPCReplyMsg replyMsg = new RPCReplyMsg();
        replyMsg.setStatus(RPCReplyStatus.MSG_ACCEPTED);
        replyMsg.setAcceptedReply(accepted);
        RPCMsg reply = new RPCMsg();
        reply.setXid(call.getXid());
        reply.setBody(new RPCMsgBody());
        reply.getBody().setMsgType(RPCMsgType.REPLY);
        reply.getBody().setReplyMsg(replyMsg);
        XdrEncoder encoder = new XdrEncoder();
        encoder.encode(reply, RPC_MSG);
        if (status == RPCAcceptedStatus.SUCCESS) {
            encoder.encode(Objects.requireNonNull(result), resultType);
        }
        return encoder.getMessage();
    }
}
