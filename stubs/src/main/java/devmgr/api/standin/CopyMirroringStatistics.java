// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its statistics, volume copy and remote mirroring procedures, its link to a mirroring peer array and its asynchronous mirroring feature states; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.model.VolumeCopyPair;
import devmgr.api.rpc.TCPChannel;
import devmgr.api.rpc.protocol.RPCAcceptedStatus;
import devmgr.api.rpc.protocol.RPCAuthType;
import devmgr.api.rpc.protocol.RPCCallMsg;
import devmgr.api.rpc.protocol.RPCMsg;
import devmgr.api.rpc.protocol.RPCMsgBody;
import devmgr.api.rpc.protocol.RPCMsgType;
import devmgr.api.rpc.protocol.RPCOpaqueAuth;
import devmgr.api.rpc.protocol.RPCProtocol;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.XdrDecoder;
import devmgr.api.runtime.XdrEncoder;
import devmgr.api.symbol.*;
import devmgr.api.symbolutils.ByteUtils;
import devmgr.api.symbolutils.SYMbolRVMAuthGen;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volume copies and mirror synchronizations run in the background at a rate their priority sets
 * (8 MiB/s per step, priority0 the slowest), counted once a second. A remote mirror joins a volume
 * of this array to one of a peer array: the node name the code hands over (the peer's
 * remoteAccessID) holds the peer's loopback address and port, and this array reads the peer's
 * graph and hands it each change of the pair (updateMirrorPeer) over a connection of its own.
 */
final class CopyMirroringStatistics {
    private static final long RATE_STEP = 8L << 20;
    private final StandInArray a;
    /** Copies and mirror synchronizations under way, by copy or mirror proxy ref: bytes done. */
    private final Map<String, Long> running = new HashMap<>();
    /** The node name of the peer array of each mirror, by mirror proxy ref. */
    private final Map<String, String> peers = new HashMap<>();

    /** What one array hands its mirroring peer: its own volume of the pair, and the change. */
    private static final class MirrorPeer extends RemoteVolume {
        private static final long serialVersionUID = 1L;
        String action;
        String nodeName;
        String peerVolumeWwn;
        MirrorProxyVolume proxy;
        RemoteMirrorAuthenticator authenticator;
    }

    CopyMirroringStatistics(StandInArray array) {
        this.a = array;
    }

    void register() {
        a.on("getCumulativeStatisticsBundle", (arg, s) -> {
            CumulativeStatisticsDescriptor d = (CumulativeStatisticsDescriptor) arg;
            CumulativeStatisticsBundleReturned r = new CumulativeStatisticsBundleReturned();
            r.setStatBundle(statistics(d.getGroupType(), d.getObjectRef()));
            r.setReturnCode(ReturnCode.ok);
            return r;
        });
        a.on("getCumulativeStatisticsBundles", (arg, s) -> {
            CumulativeStatisticsListDescriptor d = (CumulativeStatisticsListDescriptor) arg;
            List<CumulativeStatisticsBundle> bundles = new ArrayList<>();
            if (d.getObjectRef() != null && d.getObjectRef().length > 0) {
                for (ObjectReference ref : d.getObjectRef()) {
                    bundles.add(statistics(d.getGroupType(), ref));
                }
            } else {
                for (String ref : statisticsObjects(d.getGroupType())) {
                    ObjectReference r = new ObjectReference();
                    r.setRefType(ObjectReferenceType.generic);
                    r.setSymbolRef(ref);
                    bundles.add(statistics(d.getGroupType(), r));
                }
            }
            CumulativeStatisticsBundleListReturned r = new CumulativeStatisticsBundleListReturned();
            r.setStatBundle(bundles.toArray(new CumulativeStatisticsBundle[0]));
            r.setReturnCode(ReturnCode.ok);
            return r;
        });
        a.on("resetCumulativeStatistics", (arg, s) -> {
            a.statisticsBaseSeconds = a.now();
            return ReturnCode.ok;
        });
        // Premium features and their trials need a key signed for this array; the stand-in has none
        List<FeatureState> states = new ArrayList<>(Arrays.asList(a.graph.getSa().getFeatureState()));
        for (FeatureId id : new FeatureId[] {FeatureId.totalNumberOfArvmMirrorsPerArray,
                FeatureId.totalNumberOfAsyncMirrorGroups, FeatureId.totalNumberOfAsyncMirrorsPerGroup}) {
            FeatureState state = new FeatureState();
            state.setFeatureRef(a.newRef(0x5A));
            state.setFeatureId(id);
            state.setIsCompliant(true);
            states.add(fill(state));
        }
        a.graph.getSa().setFeatureState(states.toArray(new FeatureState[0]));
        a.graph.getHighLevelVolBundle().setVolumeCopy(new VolumeCopyPair[0]);
        registerCopies();
        registerMirrors();
        Thread ticker = new Thread(this::tick, "stand-in array copies");
        ticker.setDaemon(true);
        ticker.start();
    }

    // ---------------------------------------------------------------- volume copy

    private void registerCopies() {
        a.on("establishVolumeCopy", (arg, s) -> {
            VolumeCopyCreationDescriptor d = (VolumeCopyCreationDescriptor) arg;
            Object source = a.find(d.getSourceVolume());
            Volume target = a.find(d.getTargetVolume(), Volume.class);
            Object capacity = capacity(source);
            boolean targetTaken = Arrays.stream(copies()).anyMatch(c -> target.getVolumeRef().equals(c.getTargetVolume())
                    || target.getVolumeRef().equals(c.getSourceVolume()));
            if (!(capacity instanceof Long) || source == target || target.getCapacity() < (Long) capacity
                    || targetTaken || d.getCopyPriority() == null) {
                throw new Refused(ReturnCode.illegalParam);
            }
            VolumeCopyPair copy = new VolumeCopyPair();
            copy.setVolcopyRef(a.newRef(0x1A));
            copy.setWorldWideName(newWwn());
            copy.setSourceVolume(d.getSourceVolume());
            copy.setTargetVolume(d.getTargetVolume());
            copy.setPgRef(d.getPgRef() == null ? NULL_REF : d.getPgRef());
            copy.setCurrentManager(source instanceof Volume ? ((Volume) source).getCurrentManager() : target.getCurrentManager());
            copy.setStatus(VolumeCopyStatus.pending);
            copy.setCopyPriority(d.getCopyPriority());
            copy.setIdleTargetWriteProt(d.isIdleTargetWriteProt());
            copy.setOnlineCopy(d.isDisableSnapshot());
            copy.setCloneCopy(d.isDisableSnapshot());
            HighLevelVolBundle bundle = a.graph.getHighLevelVolBundle();
            bundle.setVolumeCopy(append(bundle.getVolumeCopy(), fill(copy)));
            return withRef(copy.getVolcopyRef());
        });
        a.on("startVolumeCopy", (arg, s) -> {
            VolumeCopy copy = copy((String) arg);
            if (copy.getStatus() == VolumeCopyStatus.inProgress) {
                throw new Refused(ReturnCode.copyActive);
            }
            copy.setStatus(VolumeCopyStatus.inProgress);
            running.put(copy.getVolcopyRef(), 0L);
            return ReturnCode.ok;
        });
        a.on("stopVolumeCopy", (arg, s) -> {
            VolumeCopy copy = copy((String) arg);
            if (copy.getStatus() != VolumeCopyStatus.inProgress && copy.getStatus() != VolumeCopyStatus.pending) {
                throw new Refused(ReturnCode.copyInactive);
            }
            copy.setStatus(VolumeCopyStatus.halted);
            running.remove(copy.getVolcopyRef());
            return ReturnCode.ok;
        });
        a.on("setVolumeCopyParams", (arg, s) -> {
            VolumeCopyParamsUpdateDescriptor d = (VolumeCopyParamsUpdateDescriptor) arg;
            VolumeCopy copy = copy(d.getVolCopyRef());
            if (d.getCopyPriority() == null) {
                throw new Refused(ReturnCode.illegalParam);
            }
            copy.setCopyPriority(d.getCopyPriority());
            copy.setIdleTargetWriteProt(d.isIdleTargetWriteProt());
            return ReturnCode.ok;
        });
        a.on("removeVolumeCopy", (arg, s) -> {
            VolumeCopy copy = copy((String) arg);
            if (copy.getStatus() == VolumeCopyStatus.inProgress) {
                throw new Refused(ReturnCode.copyActive);
            }
            // A clone copy takes its snapshot group with it: its images, its source view and their
            // repositories; the repositories' member volumes stay as plain volumes
            if (copy.isCloneCopy() && a.find(copy.getPgRef()) != null) {
                PITGroupDeletionDescriptor group = new PITGroupDeletionDescriptor();
                group.setPitGroupRef(copy.getPgRef());
                group.setRetainRepositoryMembers(true);
                a.handlers.get("deletePITGroup").handle(group, s);
            }
            HighLevelVolBundle bundle = a.graph.getHighLevelVolBundle();
            bundle.setVolumeCopy(keep(bundle.getVolumeCopy(), c -> c != copy));
            return ReturnCode.ok;
        });
        Handler otherProgress = a.handlers.getOrDefault("getVolumeActionProgress", a.generic(API.getProcByName("getVolumeActionProgress")));
        a.on("getVolumeActionProgress", (arg, s) -> {
            String ref = (String) arg;
            for (VolumeCopy copy : copies()) {
                if (copy.getVolcopyRef().equals(ref)) {
                    return progress(ref, (Long) capacity(a.find(copy.getSourceVolume())), rate(copy.getCopyPriority().ordinal()),
                            copy.getStatus() == VolumeCopyStatus.complete);
                }
            }
            for (MirrorProxyVolume proxy : mirrors()) {
                if (proxy.getBaseVolume().equals(ref)) {
                    return progress(proxy.getMirrorProxyRef(), a.find(ref, Volume.class).getCapacity(),
                            rate(proxy.getLocalPriority().value), proxy.getLocalMirrorStatus() == MirrorProxyStatus.optimal);
                }
            }
            return otherProgress.handle(arg, s);
        });
    }

    private VolumeCopy[] copies() {
        return a.graph.getHighLevelVolBundle().getVolumeCopy();
    }

    private VolumeCopy copy(String ref) throws Refused {
        return byRef(copies(), VolumeCopy::getVolcopyRef, ref);
    }

    /** A volume's capacity; a snapshot view's is its base volume's. */
    private Object capacity(Object volume) {
        return volume instanceof PITView ? capacity(a.find(((PITView) volume).getBaseVol())) : volume == null ? null : read(volume, "capacity");
    }

    private String newWwn() {
        return String.format("600A0980%08X%016X", a.wwn().hashCode(), a.nextRef * 15485863L);
    }

    /** Bytes a second at a priority from 0 up. */
    private static long rate(int priority) {
        // Throughput here depends only on priority: 8, 16, 24, 32 or 40 MiB/s for priorities 0 to
        // 4, with other values clamped into that range. On a real array the drives and the host
        // load also affect how fast a copy goes.
        return (Math.max(0, Math.min(4, priority)) + 1) * RATE_STEP;
    }

    private VolumeActionProgress progress(String ref, long total, long rate, boolean complete) {
        long done = complete ? total : running.getOrDefault(ref, 0L);
        VolumeActionProgress progress = new VolumeActionProgress();
        progress.setPercentComplete((int) (done * 100 / Math.max(1, total)));
        progress.setTimeToCompletion(running.containsKey(ref) ? (int) ((total - done) / rate) : 0);
        return progress;
    }

    /** Once a second: counts the work of running copies and synchronizations, and ends those done. */
    private void tick() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (a) {
                String ended = null;
                for (VolumeCopy copy : copies()) {
                    Object source = a.find(copy.getSourceVolume());
                    if (running.containsKey(copy.getVolcopyRef()) && source != null
                            && advance(copy.getVolcopyRef(), (Long) capacity(source), rate(copy.getCopyPriority().ordinal()))) {
                        copy.setStatus(VolumeCopyStatus.complete);
                        ended = "startVolumeCopy";
                    }
                }
                for (MirrorProxyVolume proxy : mirrors()) {
                    Object base = a.find(proxy.getBaseVolume());
                    if (running.containsKey(proxy.getMirrorProxyRef()) && base instanceof Volume
                            && advance(proxy.getMirrorProxyRef(), ((Volume) base).getCapacity(), rate(proxy.getLocalPriority().value))) {
                        status(proxy, MirrorProxyStatus.optimal);
                        ended = "startSyncMirror";
                    }
                }
                if (ended != null) {
                    a.changed(API.getProcByName(ended));
                }
            }
        }
    }

    /** One second of work: whether it is done. */
    private boolean advance(String ref, long total, long rate) {
        long done = running.get(ref) + rate;
        if (done < total) {
            running.put(ref, done);
            return false;
        }
        running.remove(ref);
        return true;
    }

    // ---------------------------------------------------------------- remote mirroring

    private void registerMirrors() {
        a.on("activateMirroring", (arg, s) -> {
            if (a.graph.getSa().isRemoteMirroringActive()) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            a.graph.getSa().setRemoteMirroringActive(true);
            return ReturnCode.ok;
        });
        a.on("deactivateMirroring", (arg, s) -> {
            if (!a.graph.getSa().isRemoteMirroringActive() || mirrors().length > 0) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            a.graph.getSa().setRemoteMirroringActive(false);
            return ReturnCode.ok;
        });
        a.on("getVolumeListForMirroring", (arg, s) -> {
            MirrorCandidateDescriptor d = (MirrorCandidateDescriptor) arg;
            Volume base = a.find(d.getBaseVolume(), Volume.class);
            ObjectBundle peer = activePeer(d.getRemoteNodeWWN());
            List<MirrorVolumeCandidate> candidates = new ArrayList<>();
            for (Volume v : peer.getVolume()) {
                if (v.getCapacity() >= base.getCapacity() && Arrays.stream(peer.getHighLevelVolBundle().getMirrorVol())
                        .noneMatch(m -> m.getBaseVolume().equals(v.getVolumeRef()))) {
                    MirrorVolumeCandidate c = new MirrorVolumeCandidate();
                    c.setRemoteVolWWN(v.getWorldWideName());
                    candidates.add(fill(c));
                }
            }
            MirrorVolumeCandidateList list = new MirrorVolumeCandidateList();
            list.setReturnCode(ReturnCode.ok);
            list.setMirrorVolumeCandidate(candidates.toArray(new MirrorVolumeCandidate[0]));
            return list;
        });
        a.on("createMirror", (arg, s) -> {
            MirrorCreationDescriptor d = (MirrorCreationDescriptor) arg;
            Volume base = a.find(d.getBaseVolume(), Volume.class);
            ObjectBundle peer = activePeer(d.getRemoteNodeWWN());
            Volume target = null;
            for (Volume v : peer.getVolume()) {
                target = v.getWorldWideName().equals(d.getRemoteVolWWN()) ? v : target;
            }
            if (target == null || mirrorOf(base.getVolumeRef()) != null || d.getWriteMode() == null
                    || d.getWriteMode() == MirrorProxyWriteMode.__UNDEFINED || rate(d.getSyncPriority()) < 0) {
                throw new Refused(ReturnCode.illegalParam);
            }
            MirrorProxyVolume proxy = new MirrorProxyVolume();
            proxy.setMirrorProxyRef(a.newRef(0x1B));
            proxy.setBaseVolume(base.getVolumeRef());
            proxy.setLocalRole(MirrorProxyRole.primary);
            proxy.setRemoteRole(MirrorProxyRole.secondary);
            proxy.setLocalPriority(d.getSyncPriority());
            proxy.setLocalWriteMode(d.getWriteMode());
            proxy.setAutoResync(d.isAutoResyncFlag());
            proxy.setLocalMirrorStatus(MirrorProxyStatus.synchronizing);
            proxy.setRemoteMirrorStatus(MirrorProxyStatus.synchronizing);
            MirrorPeer change = describe(base, "create", d.getRemoteVolWWN(), proxy);
            change.authenticator = d.getRemotePassword();
            tell(d.getRemoteNodeWWN(), change);
            RemoteVolume record = new RemoteVolume();
            record.setRemoteVolRef(a.newRef(0x1C));
            record.setRemoteVolWWN(target.getWorldWideName());
            record.setWorldWideName(newWwn());
            record.setRemoteArrayId(peer.getSa().getSaData().getSaId());
            record.setRemoteVolCapacity(target.getCapacity());
            record.setRemoteVolUserLabel(target.getLabel());
            record.setManager(target.getCurrentManager());
            record.setVolumeHandle(target.getVolumeHandle());
            add(record, proxy, d.getRemoteNodeWWN());
            running.put(proxy.getMirrorProxyRef(), 0L);
            return ReturnCode.ok;
        });
        a.on("removeMirror", (arg, s) -> {
            MirrorProxyVolume proxy = mirror((String) arg);
            try {
                tell(peers.get(proxy.getMirrorProxyRef()), describe(null, "remove", record(proxy).getRemoteVolWWN(), proxy));
            } catch (Refused unreachable) {
                // the pair ends here all the same; the peer keeps its half until it is removed there
            }
            remove(proxy);
            return ReturnCode.ok;
        });
        a.on("suspendMirror", (arg, s) -> change(mirror((String) arg), p -> {
            if (p.getLocalMirrorStatus() == MirrorProxyStatus.suspended) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            status(p, MirrorProxyStatus.suspended);
        }));
        a.on("resumeMirror", (arg, s) -> change(mirror((String) arg), p -> {
            if (p.getLocalMirrorStatus() != MirrorProxyStatus.suspended) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            status(p, MirrorProxyStatus.synchronizing);
        }));
        a.on("roleChange", (arg, s) -> {
            MirrorRoleChangeDescriptor d = (MirrorRoleChangeDescriptor) arg;
            MirrorProxyVolume proxy = mirror(d.getMirrorProxy());
            if (d.getToRole() != MirrorProxyRole.primary && d.getToRole() != MirrorProxyRole.secondary
                    || d.getToRole() == proxy.getLocalRole()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            try {
                return change(proxy, p -> {
                    p.setRemoteRole(p.getLocalRole());
                    p.setLocalRole(d.getToRole());
                });
            } catch (Refused unreachable) {
                if (!d.isForced() || unreachable.code != ReturnCode.rvmCommunicationError) {
                    throw unreachable;
                }
                proxy.setRemoteRole(proxy.getLocalRole());
                proxy.setLocalRole(d.getToRole());
                return ReturnCode.ok;
            }
        });
        a.on("changeMirrorWriteMode", (arg, s) -> {
            MirrorWriteModeDescriptor d = (MirrorWriteModeDescriptor) arg;
            if (d.getWriteMode() == null || d.getWriteMode() == MirrorProxyWriteMode.__UNDEFINED) {
                throw new Refused(ReturnCode.illegalParam);
            }
            return change(mirror(d.getMirrorProxy()), p -> p.setLocalWriteMode(d.getWriteMode()));
        });
        a.on("changeSynchronizationPriority", (arg, s) -> {
            MirrorSyncPriorityDescriptor d = (MirrorSyncPriorityDescriptor) arg;
            if (rate(d.getSyncPriority()) < 0) {
                throw new Refused(ReturnCode.illegalParam);
            }
            return change(mirror(d.getMirrorProxy()), p -> p.setLocalPriority(d.getSyncPriority()));
        });
        a.on("setAutoResync", (arg, s) -> {
            MirrorAutoResyncDescriptor d = (MirrorAutoResyncDescriptor) arg;
            return change(mirror(d.getMirrorProxy()), p -> p.setAutoResync(d.isAllowFlag()));
        });
        a.on("communicationCheck", (arg, s) -> {
            RemoteCommunicationCheckDescriptor d = (RemoteCommunicationCheckDescriptor) arg;
            MirrorProxyVolume proxy = null;
            for (MirrorProxyVolume p : mirrors()) {
                proxy = p.getRemoteVolRef().equals(d.getRemoteVolume()) ? p : proxy;
            }
            if (proxy == null || d.getNumSamples() < 1) {
                throw new Refused(ReturnCode.illegalParam);
            }
            RemoteCommunicationCheckStatus status = RemoteCommunicationCheckStatus.passed;
            List<RemoteCommunicationCheckSample> samples = new ArrayList<>();
            for (int i = 0; i < d.getNumSamples(); i++) {
                // Each sample times a whole getObjectGraph call on a new loopback connection, so
                // the round trip includes connecting and transferring the peer's full graph, not a
                // test message on a mirror link as on a real array.
                long start = System.nanoTime();
                try {
                    call(peers.get(proxy.getMirrorProxyRef()), "getObjectGraph", null);
                    RemoteCommunicationCheckSample sample = new RemoteCommunicationCheckSample();
                    sample.setRoundTripTime(Math.max(1, (System.nanoTime() - start) / 1000));
                    samples.add(sample);
                } catch (Refused unreachable) {
                    status = RemoteCommunicationCheckStatus.failed;
                }
            }
            RemoteCommunicationCheckSampleList list = new RemoteCommunicationCheckSampleList();
            list.setReturnCode(ReturnCode.ok);
            list.setRemoteCommunicationCheckSamples(samples.toArray(new RemoteCommunicationCheckSample[0]));
            list.setTestStatus(status);
            list.setTimeout(PEER_TIMEOUT_SECONDS);
            return list;
        });
        a.on("updateMirrorPeer", (arg, s) -> {
            MirrorPeer m = (MirrorPeer) arg;
            Volume own = null;
            for (Volume v : a.graph.getVolume()) {
                own = v.getWorldWideName().equals(m.peerVolumeWwn) ? v : own;
            }
            MirrorProxyVolume proxy = own == null ? null : mirrorOf(own.getVolumeRef());
            if (own == null || proxy == null && !m.action.equals("create")) {
                throw new Refused(ReturnCode.illegalParam);
            }
            if (m.action.equals("remove")) {
                remove(proxy);
                return ReturnCode.ok;
            } else if (m.action.equals("create")) {
                RemoteMirrorAuthenticator auth = m.authenticator;
                if (auth == null) {
                    throw new Refused(ReturnCode.authFailParam);
                } else if (auth.getCfgGen() != a.graph.getConfigGeneration()) {
                    throw new Refused(ReturnCode.remoteInvalidCfgGen);
                } else if (!a.password.isEmpty() && !digest(auth.getCfgGen(), m.peerVolumeWwn).equals(auth.getDigest())) {
                    throw new Refused(ReturnCode.authFailPassword);
                } else if (!a.graph.getSa().isRemoteMirroringActive()) {
                    throw new Refused(ReturnCode.invalidRequest);
                } else if (proxy != null || own.getCapacity() < m.getRemoteVolCapacity()) {
                    throw new Refused(ReturnCode.illegalParam);
                }
                proxy = new MirrorProxyVolume();
                proxy.setMirrorProxyRef(a.newRef(0x1B));
                proxy.setBaseVolume(own.getVolumeRef());
                RemoteVolume record = new RemoteVolume();
                record.setRemoteVolRef(a.newRef(0x1C));
                record.setRemoteVolWWN(m.getRemoteVolWWN());
                record.setWorldWideName(newWwn());
                record.setRemoteArrayId(m.getRemoteArrayId());
                record.setRemoteVolCapacity(m.getRemoteVolCapacity());
                record.setRemoteVolUserLabel(m.getRemoteVolUserLabel());
                record.setManager(m.getManager());
                record.setVolumeHandle(m.getVolumeHandle());
                add(record, proxy, m.nodeName);
            }
            proxy.setLocalRole(m.proxy.getRemoteRole());
            proxy.setRemoteRole(m.proxy.getLocalRole());
            proxy.setLocalPriority(m.proxy.getLocalPriority());
            proxy.setLocalWriteMode(m.proxy.getLocalWriteMode());
            proxy.setAutoResync(m.proxy.isAutoResync());
            status(proxy, m.proxy.getLocalMirrorStatus());
            return ReturnCode.ok;
        });
    }

    private interface Change {
        void apply(MirrorProxyVolume proxy) throws Refused;
    }

    /** Changes a mirror here and hands the change to the peer; a change the peer can't take is undone. */
    private ReturnCode change(MirrorProxyVolume proxy, Change change) throws Refused {
        MirrorProxyVolume before = new MirrorProxyVolume();
        copyMatchingFields(proxy, before);
        Long done = running.get(proxy.getMirrorProxyRef());
        change.apply(proxy);
        try {
            tell(peers.get(proxy.getMirrorProxyRef()), describe(null, "update", record(proxy).getRemoteVolWWN(), proxy));
        } catch (Refused e) {
            copyMatchingFields(before, proxy);
            running.remove(proxy.getMirrorProxyRef());
            if (done != null) {
                running.put(proxy.getMirrorProxyRef(), done);
            }
            throw e;
        }
        return ReturnCode.ok;
    }

    /** Sets both halves' status; a synchronization starts over, any other status ends it. */
    private void status(MirrorProxyVolume proxy, MirrorProxyStatus status) {
        if (status == MirrorProxyStatus.synchronizing && proxy.getLocalMirrorStatus() != status) {
            running.put(proxy.getMirrorProxyRef(), 0L);
        } else if (status != MirrorProxyStatus.synchronizing) {
            running.remove(proxy.getMirrorProxyRef());
        }
        proxy.setLocalMirrorStatus(status);
        proxy.setRemoteMirrorStatus(status);
    }

    private static long rate(MirrorSyncPriority priority) {
        return priority == null || priority.value < 0 || priority.value > 4 ? -1 : rate(priority.value);
    }

    private MirrorProxyVolume[] mirrors() {
        return a.graph.getHighLevelVolBundle().getMirrorVol();
    }

    private MirrorProxyVolume mirror(String ref) throws Refused {
        return byRef(mirrors(), MirrorProxyVolume::getMirrorProxyRef, ref);
    }

    private MirrorProxyVolume mirrorOf(String volumeRef) {
        for (MirrorProxyVolume proxy : mirrors()) {
            if (proxy.getBaseVolume().equals(volumeRef)) {
                return proxy;
            }
        }
        return null;
    }

    private RemoteVolume record(MirrorProxyVolume proxy) {
        for (RemoteVolume record : a.graph.getHighLevelVolBundle().getRemoteVol()) {
            if (record.getRemoteVolRef().equals(proxy.getRemoteVolRef())) {
                return record;
            }
        }
        throw new IllegalStateException("No remote volume for " + proxy.getMirrorProxyRef());
    }

    private void add(RemoteVolume record, MirrorProxyVolume proxy, String peerNodeName) {
        proxy.setRemoteVolRef(record.getRemoteVolRef());
        HighLevelVolBundle bundle = a.graph.getHighLevelVolBundle();
        bundle.setRemoteVol(append(bundle.getRemoteVol(), fill(record)));
        bundle.setMirrorVol(append(bundle.getMirrorVol(), fill(proxy)));
        peers.put(proxy.getMirrorProxyRef(), peerNodeName);
    }

    private void remove(MirrorProxyVolume proxy) {
        HighLevelVolBundle bundle = a.graph.getHighLevelVolBundle();
        bundle.setMirrorVol(keep(bundle.getMirrorVol(), p -> p != proxy));
        bundle.setRemoteVol(keep(bundle.getRemoteVol(), r -> !r.getRemoteVolRef().equals(proxy.getRemoteVolRef())));
        running.remove(proxy.getMirrorProxyRef());
        peers.remove(proxy.getMirrorProxyRef());
    }

    private MirrorPeer describe(Volume own, String action, String peerVolumeWwn, MirrorProxyVolume proxy) {
        MirrorPeer m = new MirrorPeer();
        m.action = action;
        m.nodeName = a.graph.getSa().getRemoteAccessID();
        m.peerVolumeWwn = peerVolumeWwn;
        m.proxy = proxy;
        if (own != null) {
            m.setRemoteVolRef(own.getVolumeRef());
            m.setRemoteVolWWN(own.getWorldWideName());
            m.setRemoteArrayId(a.graph.getSa().getSaData().getSaId());
            m.setRemoteVolCapacity(own.getCapacity());
            m.setRemoteVolUserLabel(own.getLabel());
            m.setManager(own.getCurrentManager());
            m.setVolumeHandle(own.getVolumeHandle());
        }
        return m;
    }

    private String digest(long configGeneration, String volumeWwn) throws Refused {
        try {
            return ByteUtils.getHexString(SYMbolRVMAuthGen.encodeRemoteAuthenticator(API, a.graph.getSa().getSaData().getSaId(),
                    a.password, configGeneration, volumeWwn));
        } catch (devmgr.api.rpc.RPCError e) {
            throw new Refused(ReturnCode.internalError);
        }
    }

    // ---------------------------------------------------------------- the peer array

    static final int PEER_TIMEOUT_SECONDS = 10;

    /** The node name peers reach an array by: its loopback address and port in the form of a WWN. */
    static String nodeName(InetAddress address, int port) {
        byte[] ip = address.getAddress();
        return String.format("2000%08X%04X", ByteBuffer.wrap(ip, ip.length - 4, 4).getInt(), port);
    }

    /** The graph of the peer array the node name names, which must have mirroring active. */
    private ObjectBundle activePeer(String nodeName) throws Refused {
        if (!a.graph.getSa().isRemoteMirroringActive()) {
            throw new Refused(ReturnCode.invalidRequest);
        }
        ObjectBundle peer = (ObjectBundle) call(nodeName, "getObjectGraph", null);
        if (!peer.getSa().isRemoteMirroringActive()) {
            throw new Refused(ReturnCode.invalidRequest);
        }
        return peer;
    }

    private void tell(String nodeName, MirrorPeer change) throws Refused {
        ReturnCode code = (ReturnCode) call(nodeName, "updateMirrorPeer", change);
        if (code != ReturnCode.ok) {
            throw new Refused(code);
        }
    }

    /** Calls a procedure of the peer array over a connection of its own (an array's internal credential). */
    private Object call(String nodeName, String procedure, Object arg) throws Refused {
        if (nodeName == null || !nodeName.matches("2000[0-9A-F]{12}") || nodeName.equals(a.graph.getSa().getRemoteAccessID())) {
            throw new Refused(ReturnCode.illegalParam);
        }
        ApiDefinition.ProcTableEntry proc = API.getProcByName(procedure);
        try (Socket socket = new Socket()) {
            InetAddress address = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt((int) Long.parseLong(nodeName.substring(4, 12), 16)).array());
            // Only peers on this host's loopback address can be reached, whereas a real array
            // reaches its mirroring peer through its own network or fabric ports.
            if (!address.isLoopbackAddress()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            socket.connect(new InetSocketAddress(address, Integer.parseInt(nodeName.substring(12), 16)), PEER_TIMEOUT_SECONDS * 1000);
            TCPChannel channel = new TCPChannel(socket);
            channel.setTimeout(PEER_TIMEOUT_SECONDS);
            RPCOpaqueAuth credential = new RPCOpaqueAuth();
            credential.setType(RPCAuthType.AUTH_SYMBOL_INTERNAL);
            RPCCallMsg callMsg = new RPCCallMsg();
            callMsg.setRpcVersion(RPCProtocol.RPC_VERSION);
            callMsg.setProgramNo(API.getProgramNumber());
            callMsg.setVersionNo(API.getProgramVersion());
            callMsg.setProcedure(proc.procNumber);
            callMsg.setCredential(credential);
            callMsg.setVerifier(new RPCOpaqueAuth());
            RPCMsg msg = new RPCMsg();
            msg.setXid(RANDOM.nextInt() & 0x7fffffff);
            msg.setBody(new RPCMsgBody());
            msg.getBody().setMsgType(RPCMsgType.CALL);
            msg.getBody().setCallMsg(callMsg);
            XdrEncoder encoder = new XdrEncoder();
            encoder.encode(msg, RPC_MSG);
            encoder.encode(arg, proc.argType);
            channel.sendMsg(encoder.getMessage());
            XdrDecoder decoder = new XdrDecoder(channel.receiveMsg());
            RPCMsg reply = (RPCMsg) decoder.decode(RPC_MSG);
            if (reply.getBody().getReplyMsg().getAcceptedReply().getBody().getStatus() != RPCAcceptedStatus.SUCCESS) {
                throw new Refused(ReturnCode.rvmCommunicationError);
            }
            return decoder.decode(proc.resultType);
        } catch (IOException | devmgr.api.rpc.RPCError | devmgr.api.runtime.EncodeException | devmgr.api.runtime.DecodeException e) {
            throw new Refused(ReturnCode.rvmCommunicationError);
        }
    }

    // ---------------------------------------------------------------- statistics

    private List<String> statisticsObjects(CounterGroupType type) {
        List<String> refs = new ArrayList<>();
        if (type == CounterGroupType.volume) {
            Arrays.stream(a.graph.getVolume()).forEach(v -> refs.add(v.getVolumeRef()));
        } else if (type == CounterGroupType.drive) {
            Arrays.stream(a.graph.getDrive()).forEach(d -> refs.add(d.getDriveRef()));
        } else if (type == CounterGroupType.controller) {
            Arrays.stream(a.graph.getController()).forEach(c -> refs.add(c.getControllerRef()));
        } else {
            Arrays.stream(a.graph.getIoInterface()).forEach(i -> refs.add(i.getInterfaceRef()));
        }
        return refs;
    }

    /** The 4 KiB reads the simulated workload makes of the object in these seconds, at the object's own rate. */
    private static long reads(String ref, long seconds) {
        // Each object gets a fixed rate of 20 to 99 reads a second, taken from its ref's hash
        // (floorMod gives 0 to 79, plus 20). The same ref therefore always shows the same load,
        // while a real array's counters follow the I/O it actually serves.
        return seconds * (20 + Math.floorMod(ref.hashCode(), 80));
    }

    /** The 4 KiB writes the simulated workload makes to the object in these seconds: half its reads. */
    static long writes(String ref, long seconds) {
        return reads(ref, seconds) / 2;
    }

    /**
     * Counters of a steady simulated workload: each object serves its own rate of 4 KiB reads and
     * writes, so counts grow with the seconds since the last reset. Volumes, thin volumes and
     * snapshot views count as volumes; a controller's bundle holds a group for each controller.
     */
    private CumulativeStatisticsBundle statistics(CounterGroupType type, ObjectReference ref) throws Refused {
        String symbolRef = ref == null ? null : ref.getSymbolRef() != null ? ref.getSymbolRef() : ref.getControllerRef();
        Object target = a.find(symbolRef);
        if (target == null) {
            throw new Refused(ReturnCode.illegalParam);
        }
        List<CounterGroup> groups = new ArrayList<>();
        if (type == CounterGroupType.controller && target instanceof Controller) {
            for (Controller c : a.graph.getController()) {
                groups.add(fill(counters(type, c, c.getControllerRef())));
            }
        } else {
            groups.add(fill(counters(type, target, symbolRef)));
        }
        CumulativeStatisticsBundle bundle = new CumulativeStatisticsBundle();
        bundle.setObjectRef(ref);
        bundle.setObservationTime(a.now());
        bundle.setCounterGroup(groups.toArray(new CounterGroup[0]));
        return bundle;
    }

    private CounterGroup counters(CounterGroupType type, Object target, String symbolRef) throws Refused {
        boolean volume = target instanceof Volume || target instanceof ThinVolume || target instanceof PITView;
        long seconds = Math.max(1, a.now() - a.statisticsBaseSeconds);
        long reads = reads(symbolRef, seconds);
        long writes = writes(symbolRef, seconds);
        String controller = volume ? (String) read(target, "currentManager") : a.graph.getController()[0].getControllerRef();
        CounterGroup group = new CounterGroup();
        group.setGroupType(type);
        if (type == CounterGroupType.volume && volume) {
            VolumeCounterGroup v = new VolumeCounterGroup();
            v.setControllerRef(controller);
            v.setBaseTime(a.statisticsBaseSeconds);
            v.setReadOps(reads);
            v.setReadBytes(reads * 4096);
            // Cache hits are fixed shares here, half of the reads and every write, where a real
            // array counts the hits it actually sees.
            v.setReadHitOps(reads / 2);
            v.setReadHitBytes(reads / 2 * 4096);
            v.setReadTimeTotal(reads * 500);
            v.setWriteOps(writes);
            v.setWriteBytes(writes * 4096);
            v.setWriteHitOps(writes);
            v.setWriteHitBytes(writes * 4096);
            v.setWriteTimeTotal(writes * 300);
            // Idle time is always half of the elapsed seconds times 1000000, whatever the load,
            // unlike the measured idle time of a real array.
            v.setIdleTime(seconds * 1000000 / 2);
            group.setVolCounterGroup(fill(v));
        } else if (type == CounterGroupType.drive && target instanceof Drive) {
            DriveCounterGroup d = new DriveCounterGroup();
            d.setBaseTime(a.statisticsBaseSeconds);
            d.setReadOps(reads);
            d.setReadBytes(reads * 4096);
            d.setReadTimeTotal(reads * 4000);
            d.setWriteOps(writes);
            d.setWriteBytes(writes * 4096);
            d.setWriteTimeTotal(writes * 3000);
            d.setIdleTime(seconds * 1000000 / 2);
            group.setDrvCounterGroup(fill(d));
        } else if (type == CounterGroupType.controller && target instanceof Controller) {
            ControllerCounterGroup c = new ControllerCounterGroup();
            c.setControllerRef(symbolRef);
            c.setBaseTime(a.statisticsBaseSeconds);
            c.setReadIopsTotal(reads);
            c.setReadBytesTotal(reads * 4096);
            c.setWriteIopsTotal(writes);
            c.setWriteBytesTotal(writes * 4096);
            c.setTotalIopsServiced(reads + writes);
            c.setTotalBytesServiced((reads + writes) * 4096);
            c.setCacheHitsIopsTotal(reads / 2);
            c.setCacheHitsBytesTotal(reads / 2 * 4096);
            group.setControllerCounterGroup(fill(c));
        } else if ((type == CounterGroupType.iointerface || type == CounterGroupType.io) && target instanceof IoInterface) {
            InterfaceCounterGroup i = new InterfaceCounterGroup();
            i.setBaseTime(a.statisticsBaseSeconds);
            i.setChannelType(((IoInterface) target).getChannelType());
            i.setChannelNumber(1);
            i.setReadOps(reads);
            i.setReadBytes(reads * 4096);
            i.setWriteOps(writes);
            i.setWriteBytes(writes * 4096);
            group.setInterfaceCounterGroup(fill(i));
        } else {
            throw new Refused(ReturnCode.illegalParam);
        }
        return group;
    }

}
