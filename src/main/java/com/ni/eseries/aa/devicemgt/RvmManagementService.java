/*
 * Manages remote volume mirrors for one storage device by building descriptor objects and sending
 * them as named calls ("createMirror", "roleChange", "communicationCheck" and others) over pooled
 * FTClient connections. Each changing operation checks the returned ReturnCode, then calls
 * device.requestAndWaitForUpdate() so the cached object graph reflects the change before the
 * method returns. Reads walk that cached graph (mirror proxies, remote volumes, consistency
 * groups) and join it with the graphs of other managed devices, found through the DeviceManager
 * singleton, to build RemoteMirrorPair and RemoteMirrorCandidate views. Numeric codes from request
 * beans are mapped to mirror enums by switch statements.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.JobProgress;
import com.ni.eseries.aa.devicemgt.model.RemoteArrayData;
import com.ni.eseries.aa.devicemgt.model.RemoteCommunicationData;
import com.ni.eseries.aa.devicemgt.model.RemoteMirrorCandidate;
import com.ni.eseries.aa.devicemgt.model.RemoteMirrorPair;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.RemoteVolumeMirrorCreateRequest;
import com.ni.eseries.aa.restapi.beans.RemoteVolumeMirrorUpdateRequest;

import devmgr.api.model.UserVolume;
import devmgr.api.model.VolumeEx;
import devmgr.api.symbol.ConsistencyGroup;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.MirrorAutoResyncDescriptor;
import devmgr.api.symbol.MirrorCandidateDescriptor;
import devmgr.api.symbol.MirrorCreationDescriptor;
import devmgr.api.symbol.MirrorProxyRole;
import devmgr.api.symbol.MirrorProxyVolume;
import devmgr.api.symbol.MirrorProxyWriteMode;
import devmgr.api.symbol.MirrorRoleChangeDescriptor;
import devmgr.api.symbol.MirrorSyncPriority;
import devmgr.api.symbol.MirrorSyncPriorityDescriptor;
import devmgr.api.symbol.MirrorVolumeCandidate;
import devmgr.api.symbol.MirrorVolumeCandidateList;
import devmgr.api.symbol.MirrorWriteModeDescriptor;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.RemoteCommunicationCheckDescriptor;
import devmgr.api.symbol.RemoteCommunicationCheckSampleList;
import devmgr.api.symbol.RemoteVolume;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SAIdentifier;
import devmgr.api.symbol.ScsiNodeName;
import devmgr.api.symbol.VolumeActionProgress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Manage remote volume mirrors on the storage array.
 */
public class RvmManagementService extends AbstractSymbolService {

    /**
     * Keeps the given device in the inherited field; its graph, volume service, copy service and
     * connection pool back the methods below.
     */
    public RvmManagementService(StorageDevice device) {
        super(device);
    }

    /**
     * Maps the numeric role to a MirrorProxyRole and sends "roleChange" only when it differs from
     * the proxy's current local role, so asking for the current role does no work on the array.
     */
    public void changeRemoteVolumeMirrorRole(MirrorProxyVolume arrayMirrorVolume, int role, boolean force) throws Exception {
        MirrorRoleChangeDescriptor desc = new MirrorRoleChangeDescriptor();
        desc.setMirrorProxy(arrayMirrorVolume.getMirrorProxyRef());

        // Mapping: 0 is primary, 1 is secondary, 2 is invalid, and any other value becomes
        // __UNDEFINED. For example, role 1 on a proxy whose local role is primary sends a change
        // to secondary.
        switch (role) {
            case 0:
                desc.setToRole(MirrorProxyRole.primary);
                break;
            case 1:
                desc.setToRole(MirrorProxyRole.secondary);
                break;
            case 2:
                desc.setToRole(MirrorProxyRole.invalid);
                break;
            default:
                desc.setToRole(MirrorProxyRole.__UNDEFINED);
        }
        desc.setForced(force);
        // The enum values are compared by identity. An unmapped role gives __UNDEFINED, which
        // differs from any real local role, so the call is still sent.
        if (desc.getToRole() != arrayMirrorVolume.getLocalRole()) {
            // The mirror's base volume is looked up so getClient can pick the connection for that
            // volume.
            VolumeEx volume = device.getVolumeService().getVolume(arrayMirrorVolume.getBaseVolume());
            try (FTClient client = getClient(volume)) {
                ReturnCode ret = client.call("roleChange", desc);
                // The result is checked before the refresh, so a failed call skips the wait for
                // update.
                checkResult(ret);
                device.requestAndWaitForUpdate();
            }
        }
    }

    /**
     * Look up the MirrorProxyVolume whose ref matches the given RVM ref.
     *
     * @param rvmRef the ref of the MirrorProxyVolume
     * @return the matching MirrorProxyVolume, if any
     * @throws SanModelException
     */
    private Optional<MirrorProxyVolume> getMirrorProxyVolume(String rvmRef) throws SanModelException {
        // Private lookup by proxy ref. It scans the mirror volumes of the cached graph in order,
        // stops at the first match, and returns an absent Optional when none matches.
        ObjectBundle graph = device.getGraph();
        MirrorProxyVolume arrayMirrorVolume = null;
        for (MirrorProxyVolume mv : graph.getHighLevelVolBundle().getMirrorVol()) {
            if (mv.getMirrorProxyRef().equals(rvmRef)) {
                arrayMirrorVolume = mv;
                break;
            }
        }
        return Optional.fromNullable(arrayMirrorVolume);
    }

    /**
     * Returns the first mirror proxy whose base volume equals either id and throws objectNotFound
     * when none does. Either side of a pair can be given: on the array holding the target, the
     * target is that array's local base.
     */
    public MirrorProxyVolume getMirrorProxyVolume(String baseVolumeId, String targetVolumeId) throws SanModelException {
        ObjectBundle graph = device.getGraph();
        MirrorProxyVolume arrayMirrorVolume = null;
        for (MirrorProxyVolume mv : graph.getHighLevelVolBundle().getMirrorVol()) {
            String baseId = mv.getBaseVolume();
            // Example: if baseVolumeId is absent from the local graph but targetVolumeId is some
            // proxy's base volume, that proxy is returned.
            if (baseId.equals(baseVolumeId) || baseId.equals(targetVolumeId)) {
                arrayMirrorVolume = mv;
                break;
            }
        }
        if (arrayMirrorVolume == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null,
                    MirrorProxyVolume.class.getSimpleName(), "N/A");
        }
        return arrayMirrorVolume;
    }

    /**
     * Finds the world wide name of the remote volume that backs the given volume. If no remote
     * volume matches, the fixed default value set first is returned.
     */
    private String getRemoteVolumeId(VolumeEx volume, ObjectBundle graph) {
        String ret = "00000000000000000000000000000000";
        String targetVolId = volume.getVolumeRef();
        for (RemoteVolume rv : graph.getHighLevelVolBundle().getRemoteVol()) {
            String rvWwn = rv.getRemoteVolWWN();
            // This is a substring test, not equality. It matches when the remote volume's WWN
            // appears anywhere inside the volume ref, and the first such remote volume wins.
            if (targetVolId.contains(rvWwn)) {
                ret = rv.getWorldWideName();
                break;
            }
        }
        return ret;
    }

    /**
     * Turns on mirroring for the whole array with a parameterless call on a default pooled
     * connection, then waits for the graph to refresh. A non-ok code is thrown as a symbol
     * exception before the refresh.
     */
    public void activateRemoteVolumeMirror() throws Exception {
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode ret = client.call("activateMirroring", null);
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
            device.requestAndWaitForUpdate();
        }
    }

    /**
     * Counterpart of activateRemoteVolumeMirror. It sends "deactivateMirroring" and refreshes only
     * after an ok return.
     */
    public void deActivateRemoteVolumeMirror() throws Exception {
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode ret = client.call("deactivateMirroring", null);
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
            device.requestAndWaitForUpdate();
        }
    }

    /**
     * Chooses a consistency group ref and passes the request's fields to createMirror. The fixed
     * ref set here is used unless the request is for consistent async mode and the graph has at
     * least one group.
     */
    public void createRemoteVolumeMirror(RemoteVolumeMirrorCreateRequest req) throws Exception {
        String groupRef = "0000000000000000000000000000000000000000";
        if (req.copyType == MirrorProxyWriteMode.consistentAsyncMode.value) {
            ConsistencyGroup[] groups = device.getGraph().getConsistencyGroupBundle().getConsistencyGroup();
            // use the first consistency group, if there is one
            for (ConsistencyGroup g : groups) {
                groupRef = g.getGroupRef();
                break;
            }
        }
        createMirror(req.srcVolID, req.tgtVolWWN, req.remoteArrayId, req.copyType, req.priority, req.autoResync, groupRef);
    }

    /**
     * Create a remote volume mirror. This requires that all settings, including group ref have
     * already been set
     *
     * @throws Exception
     */
    private void createMirror(String sourceVolId, String targetWwn, String remId, int mode, int priority, boolean autoResync, String groupRef) throws Exception {
        // Creation needs both arrays. This array receives the call, and the remote device supplies
        // its node WWN, array WWN, password and config generation for the authenticator.
        VolumeManagementService volumeService = device.getVolumeService();

        // Embedded device managers are refused before any remote lookup or call is made.
        if (getDeviceManager().isEmbedded()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedInSAM, null);
        }
        // remId is resolved through the device manager; an unknown id fails with
        // remoteStorageDeviceNotFound.
        final StorageDevice remoteDevice = getDeviceManager().getDevice(remId);
        if (remoteDevice == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.remoteStorageDeviceNotFound, null);
        }
        // The remote array's identity data comes from the remote device's own copy service, not
        // from this one.
        RemoteArrayData remData = remoteDevice.getCopyService().getRemoteArrayData();
        final MirrorCreationDescriptor desc = new MirrorCreationDescriptor();
        desc.setBaseVolume(sourceVolId);
        desc.setAutoResyncFlag(autoResync);
        MirrorProxyWriteMode mpWriteMode;

        // Write mode mapping: 0 synchronous, 1 asynchronous, 2 consistent async. Any other code
        // falls back to asynchronous, so mode 7 creates an asynchronous mirror.
        switch (mode) {
            case 0:
                mpWriteMode = MirrorProxyWriteMode.synchronousMode;
                break;
            case 1:
                mpWriteMode = MirrorProxyWriteMode.asynchronousMode;
                break;
            case 2:
                mpWriteMode = MirrorProxyWriteMode.consistentAsyncMode;
                break;
            default:
                mpWriteMode = MirrorProxyWriteMode.asynchronousMode;
        }

        MirrorSyncPriority syncPriority = null;

        // Priority codes 0 to 4 map to priority0 through priority4, and anything else becomes
        // unknown. For example, 9 gives MirrorSyncPriority.unknown.
        switch (priority) {
            case 0:
                syncPriority = MirrorSyncPriority.priority0;
                break;
            case 1:
                syncPriority = MirrorSyncPriority.priority1;
                break;
            case 2:
                syncPriority = MirrorSyncPriority.priority2;
                break;
            case 3:
                syncPriority = MirrorSyncPriority.priority3;
                break;
            case 4:
                syncPriority = MirrorSyncPriority.priority4;
                break;
            default:
                syncPriority = MirrorSyncPriority.unknown;
                break;
        }
        desc.setWriteMode(mpWriteMode);
        desc.setSyncPriority(syncPriority);
        desc.setRemoteVolWWN(targetWwn);
        desc.setConsistencyGroupRef(groupRef);
        desc.setRemoteNodeWWN(remData.getRemoteNodeWwn());

        // The remote node is described as a Fibre Channel SCSI node name that carries the same
        // remote node WWN also set directly on the descriptor.
        ScsiNodeName scsiNodeName = new ScsiNodeName();
        scsiNodeName.setIoInterfaceType(IOInterfaceType.fc);
        scsiNodeName.setRemoteNodeWWN(remData.getRemoteNodeWwn());
        desc.setRemoteNodeName(scsiNodeName);

        // Identifies the remote array by its WWN; it is passed into the authenticator computed for
        // each attempt.
        final SAIdentifier saId = new SAIdentifier();
        saId.setWorldWideName(remData.getWwn());

        UserVolume volume = volumeService.getUserVolume(sourceVolId);
        try (FTClient client = getClient(volume)) {
            // Retryable attempt wrapped by the inherited call helper with an argument of 5.
            // Whether another attempt runs is decided by returnCodeSuggestsRetry on each result.
            ReturnCode ret = call(5, new Retryable<ReturnCode>() {
                @Override
                public ReturnCode call(int retry) throws Exception {
                    // Before any attempt numbered above zero, the remote array's cache is
                    // refreshed and the wait blocks. This gives the next authenticator a current
                    // config generation.
                    if (retry > 0) {
                        /* Before retrying, ask the remote array to refresh its cache and wait for the
                         * refresh to complete.
                         */
                        RefreshRequestToken secondary = new RefreshRequestToken();
                        remoteDevice.requestCacheRefresh(secondary);
                        secondary.waitFor();
                    }

                    // The authenticator is rebuilt on every attempt because it depends on the
                    // remote graph's config generation, which the refresh above may have changed.
                    desc.setRemotePassword(getDeviceManager().getRemoteMirrorAuthenticator(saId,
                            remoteDevice.getPassword(),
                            remoteDevice.getGraph().getConfigGeneration(),
                            targetWwn));
                    return client.call("createMirror", desc);
                }

                @Override
                public boolean tryAgain(ReturnCode result) {
                    return returnCodeSuggestsRetry(result);
                }

            });

            // Only the final attempt's code is checked here, so a failure that is still retried
            // after the last attempt surfaces as a symbol exception.
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }

            // schedule remote devices for refresh
            RefreshRequestToken secondary = new RefreshRequestToken();
            remoteDevice.requestCacheRefresh(secondary);

            // do a post-op refresh
            device.requestAndWaitForUpdate();
            secondary.waitFor();
        }
    }

    /**
     * Reads the flag from this device's cached graph.
     */
    public boolean isRemoteVolumeMirrorActive() throws SanModelException {
        return device.getGraph().getSa().isRemoteMirroringActive();
    }

    /**
     * The parameter hides the field, so this checks the given device. It returns false while that
     * device has no graph yet.
     */
    public boolean isRemoteVolumeMirrorActive(StorageDevice device) throws SanModelException {
        if (device.getGraph() != null) {
            return device.getGraph().getSa().isRemoteMirroringActive();
        }
        return false;
    }

    /**
     * Obtain a list of the defined mirrors on the array.
     *
     * @throws Exception
     */
    public List<RemoteMirrorPair> getRemoteMirrors() throws Exception {
        // Builds one RemoteMirrorPair for each local mirror proxy whose remote volume is found in
        // the local graph. Proxies without a matching remote volume are left out of the list.
        ObjectBundle graph = device.getGraph();
        List<RemoteMirrorPair> ret;
        // A device with no graph yet yields an immutable empty list rather than an error.
        if (graph == null) {
            ret = Collections.emptyList();
        } else {
            MirrorProxyVolume[] symProxyPairs = graph.getHighLevelVolBundle().getMirrorVol();
            ret = Lists.newArrayListWithExpectedSize(symProxyPairs.length);
            for (MirrorProxyVolume mirrorProxy : symProxyPairs) {
                Optional<RemoteVolume> remoteVolumeResponse = getRemoteVolume(mirrorProxy.getRemoteVolRef());
                if (remoteVolumeResponse.isPresent()) {
                    RemoteVolume remoteVolume = remoteVolumeResponse.get();
                    String remoteWwn = remoteVolumeResponse.get().getRemoteArrayId().getWorldWideName();
                    // The remote array is found by the WWN in the remote volume's array id. When
                    // it is managed here, its real volume and array name are used.
                    StorageDevice remoteDevice = getDeviceManager().getDeviceByWwn(remoteWwn);
                    RemoteMirrorPair rvmPair;
                    if (remoteDevice != null) {
                        // The remote volume may be absent from the remote graph, and then orNull
                        // passes null and the pair keeps only the local side.
                        Optional<VolumeEx> remoteBase = getRemoteMirrorBaseVolume(remoteDevice.getGraph(), remoteVolume);
                        rvmPair = makeMirrorPairFromSymMirror(mirrorProxy, remoteBase.orNull(), graph);
                        // makeMirrorPairFromSymMirror leaves the remote side's array name empty;
                        // this fills it with the remote device's name on whichever side is not
                        // local.
                        if (MirrorProxyRole.primary.equals(mirrorProxy.getLocalRole())) {
                            rvmPair.setTargetArray(remoteDevice.getMetaData().getArrayName());
                        } else {
                            rvmPair.setBaseArray(remoteDevice.getMetaData().getArrayName());
                        }
                    } else {
                        // When the remote array is not managed here, a VolumeEx is built from the
                        // data the local array holds about the remote volume, and its array name
                        // stays empty.
                        VolumeEx remoteVol = makeVolumeFromRemoteVolume(remoteVolumeResponse.get(), mirrorProxy.getRemoteRole());
                        rvmPair = makeMirrorPairFromSymMirror(mirrorProxy, remoteVol, graph);
                    }
                    ret.add(rvmPair);
                }
            }
        }
        return ret;
    }

    /**
     * Copies the remote volume's ref, WWN, capacity, label, permissions, manager and handle into a
     * new VolumeEx. It returns null for null input.
     */
    private VolumeEx makeVolumeFromRemoteVolume(RemoteVolume symRemoteVolume, MirrorProxyRole role) {
        if (symRemoteVolume == null) {
            return null;
        }
        VolumeEx remoteVol = new VolumeEx();
        remoteVol.setVolumeRef(symRemoteVolume.getRemoteVolRef());
        remoteVol.setWorldWideName(symRemoteVolume.getRemoteVolWWN());
        remoteVol.setCapacity(symRemoteVolume.getRemoteVolCapacity());
        remoteVol.setLabel(symRemoteVolume.getRemoteVolUserLabel());
        remoteVol.setPerms(symRemoteVolume.getPerms());
        remoteVol.setCurrentManager(symRemoteVolume.getManager());
        remoteVol.setVolumeHandle(symRemoteVolume.getVolumeHandle());
        if (role != null) {
            // A secondary role marks the volume as mirror target; any other role marks it as
            // source. With a null role, neither flag is set.
            boolean target = role.equals(MirrorProxyRole.secondary);
            remoteVol.setRemoteMirrorSource(!target);
            remoteVol.setRemoteMirrorTarget(target);
        }
        return remoteVol;
    }

    /**
     * Linear scan of the local graph's remote volumes by ref. The first match is returned, or
     * absent when none matches.
     */
    private Optional<RemoteVolume> getRemoteVolume(String remoteVolumeRef) {
        RemoteVolume result = null;
        RemoteVolume[] remotes = device.getGraph().getHighLevelVolBundle().getRemoteVol();
        for (RemoteVolume remoteVolume : remotes) {
            if (remoteVolume.getRemoteVolRef().equals(remoteVolumeRef)) {
                result = remoteVolume;
                break;
            }
        }
        return Optional.fromNullable(result);
    }


    /**
     * We have the source side base volume from the remote volume mirror proxy, now get the target
     * side volume object from the remote array device (perhaps ourselves)
     *
     * @param remoteDeviceGraph The remote, possibly ourselves, sa topology
     * @param remoteVolume represents the source side half of this remote volume mirror
     */
    public Optional<VolumeEx> getRemoteMirrorBaseVolume(ObjectBundle remoteDeviceGraph, RemoteVolume remoteVolume) {
        // Matches on WWN because volume refs differ between arrays. The first volume in the given
        // graph with the remote volume's WWN is returned, or absent.
        VolumeEx remoteBase = null;
        VolumeEx[] volumes = (VolumeEx[]) remoteDeviceGraph.getVolume();
        for (VolumeEx v : volumes) {
            if (v.getWwn().equals(remoteVolume.getRemoteVolWWN())) {
                remoteBase = v;
                break;
            }
        }
        return Optional.fromNullable(remoteBase);
    }


    /**
     * Fills status, priority, write mode and auto-resync from the proxy, then assigns base and
     * target by the local role. The caller must fill the empty remote array name if it knows it.
     */
    public RemoteMirrorPair makeMirrorPairFromSymMirror(MirrorProxyVolume mirrorProxy, VolumeEx remoteVolume, ObjectBundle graph) throws SanModelException {
        RemoteMirrorPair rvmPair = new RemoteMirrorPair();
        rvmPair.setId(mirrorProxy.getMirrorProxyRef());
        rvmPair.setPriority(mirrorProxy.getLocalPriority().value);
        // State is the numeric value of the remote mirror status, while status keeps the enum
        // itself.
        rvmPair.setState(mirrorProxy.getRemoteMirrorStatus().value);
        rvmPair.setStatus(mirrorProxy.getRemoteMirrorStatus());
        rvmPair.setBaseStatus(mirrorProxy.getLocalMirrorStatus());
        rvmPair.setAutoResync(mirrorProxy.isAutoResync());
        rvmPair.setWriteMode(mirrorProxy.getLocalWriteMode().value);
        VolumeManagementService volServ = device.getVolumeService();
        String baseVolumeRef = mirrorProxy.getBaseVolume();
        VolumeEx localSymVol = volServ.getVolume(baseVolumeRef);

        // The proxy's base volume must exist locally; otherwise invalidReference is thrown naming
        // that ref.
        if (localSymVol == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null,
                    VolumeEx.class.getSimpleName(), baseVolumeRef);
        }

        MirrorProxyRole localRole = mirrorProxy.getLocalRole();
        String localArrayName = graph.getSa().getSaData().getStorageArrayLabel();
        // Primary means the local volume is the base. Example: on the secondary array, the remote
        // volume becomes base, the local volume becomes target, and the statuses swap so the base
        // status is the remote one.
        if (localRole == MirrorProxyRole.primary) {
            rvmPair.setBase(localSymVol);
            rvmPair.setBaseArray(localArrayName);
            rvmPair.setBaseStatus(mirrorProxy.getLocalMirrorStatus());
            rvmPair.setTargetStatus(mirrorProxy.getRemoteMirrorStatus());
            if (remoteVolume != null) {
                rvmPair.setTarget(remoteVolume);
            }
            // The remote array name is left empty here for getRemoteMirrors to replace.
            rvmPair.setTargetArray("");
        } else {
            rvmPair.setBaseStatus(mirrorProxy.getRemoteMirrorStatus());
            rvmPair.setTargetStatus(mirrorProxy.getLocalMirrorStatus());
            if (remoteVolume != null) {
                rvmPair.setBase(remoteVolume);
            }
            rvmPair.setBaseArray("");
            rvmPair.setTarget(localSymVol);
            rvmPair.setTargetArray(localArrayName);
        }
        return rvmPair;
    }

    /**
     * Remove an existing mirror relationship between two volumes.
     *
     * @throws Exception
     */
    public void removeVolumeMirror(MirrorProxyVolume pair) throws Exception {
        // Sends "removeMirror" with the proxy ref over the connection chosen for the base volume,
        // then refreshes the graph.
        VolumeEx volume = device.getVolumeService().getVolume(pair.getBaseVolume());
        try (FTClient client = getClient(volume)) {
            ReturnCode ret = client.call("removeMirror", pair.getMirrorProxyRef());
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
            device.requestAndWaitForUpdate();
        }
    }

    /**
     * Resyncing is done with the "resumeMirror" call on the proxy ref, followed by a graph
     * refresh.
     */
    public void resyncRemoteVolumeMirror(MirrorProxyVolume pair) throws Exception {
        VolumeEx volume = device.getVolumeService().getVolume(pair.getBaseVolume());
        try (FTClient client = getClient(volume)) {
            ReturnCode ret = client.call("resumeMirror", pair.getMirrorProxyRef());
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
            device.requestAndWaitForUpdate();
        }

    }

    /**
     * Suspends mirroring with "suspendMirror" on the proxy ref, and the graph is refreshed after
     * an ok return.
     */
    public void suspendRemoteVolumeMirror(MirrorProxyVolume pair) throws Exception {
        VolumeEx volume = device.getVolumeService().getVolume(pair.getBaseVolume());
        try (FTClient client = getClient(volume)) {
            ReturnCode ret = client.call("suspendMirror", pair.getMirrorProxyRef());
            if (ret != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(ret);
            }
            device.requestAndWaitForUpdate();
        }
    }

    /**
     * Obtain the current progress of a mirror synchronization operation if one is in progress
     *
     * @throws Exception
     */
    public JobProgress getMirrorSyncProgress(RemoteMirrorPair pair) throws Exception {
        // The pair's id is treated as a proxy ref. A pair not in the cached graph gives
        // objectNotFound.
        Optional<MirrorProxyVolume> mirror = getMirrorProxyVolume(pair.getId());
        if (mirror.isPresent()) {
            String ref;
            // On the primary side, progress is read from the base volume's ref; otherwise it is
            // read from the target's id.
            if (MirrorProxyRole.primary.equals(mirror.get().getLocalRole())) {
                ref = pair.getBase().getVolumeRef();
            } else {
                ref = pair.getTarget().getId();
            }
            int percent = getMirrorSyncProgress(ref);
            // Only the percentage is reported, keyed by the pair id.
            JobProgress progress = new JobProgress(pair.getId(), percent);
            return progress;
        } else {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
        }
    }

    /**
     * Given a volume ref, return the current progress of a mirror resync operation
     *
     * @throws Exception
     */
    private int getMirrorSyncProgress(String ref) throws Exception {
        // Reads the action progress of one volume through the volume service and returns its
        // percent complete.
        VolumeManagementService service = device.getVolumeService();
        VolumeActionProgress progress = service.getVolumeActionProgress(ref);
        return progress.getPercentComplete();
    }

    /**
     * From a given source and target volume characterize the communication path between the
     * existing source and target volumes for a remote volume mirror.
     *
     * @throws Exception
     */
    public RemoteCommunicationData testRemoteVolumeMirrorComm(String sourceVolume, String targetVolume) throws Exception {
        // Finds the proxy by either volume id and tests communication from its proxy ref and
        // remote volume ref.
        MirrorProxyVolume arrayMirrorVolume = getMirrorProxyVolume(sourceVolume, targetVolume);
        return testVolumeMirror(arrayMirrorVolume.getMirrorProxyRef(), arrayMirrorVolume.getRemoteVolRef());
    }

    /**
     * With a controller ref, the pooled client is requested for that controller with the extra
     * flag set to true; otherwise a default client is used.
     */
    private RemoteCommunicationCheckSampleList doCommunicationTest(Optional<String> controllerRefToBias, RemoteCommunicationCheckDescriptor descriptor) throws Exception {
        FTClient client = controllerRefToBias.isPresent() ? device.getConPool().getFTClient(controllerRefToBias.get(), true) : device.getConPool().getFTClient();
        // try-with-resources closes the chosen client even when the call throws.
        try (FTClient FTClient = client) {
            RemoteCommunicationCheckSampleList result = FTClient.call("communicationCheck", descriptor);
            return result;
        }
    }

    /**
     * Specify a mirror and remote volume ref. From these, determine if the communication path is
     * healthy or not and return detailed results.
     *
     * @throws Exception
     */
    private RemoteCommunicationData testVolumeMirror(final String mirrorRef, String remoteRef) throws Exception {
        // Each check asks the array for 10 samples from the remote volume.
        final RemoteCommunicationCheckDescriptor desc = new RemoteCommunicationCheckDescriptor();
        desc.setNumSamples(10);
        desc.setRemoteVolume(remoteRef);

        // The pair's base volume is found by rebuilding the full mirror list and matching the
        // mirror ref. Its current controller is used to bias early attempts.
        Optional<RemoteMirrorPair> pair = FluentIterable.from(getRemoteMirrors()).firstMatch(new FindById(mirrorRef));
        VolumeEx base = null;
        if (pair.isPresent()) {
            base = pair.get().getBase();
        }
        // The value is copied to a final local so the anonymous Retryable can read it.
        final VolumeEx finalBase = base;

        RemoteCommunicationCheckSampleList result = call(5, new Retryable<RemoteCommunicationCheckSampleList>() {
            @Override
            public RemoteCommunicationCheckSampleList call(int retry) throws Exception {
                // From attempt 2 on, each attempt first sleeps for as many seconds as its number.
                // Attempt 3, for example, waits 3 seconds.
                if (retry > 1) {
                    TimeUnit.SECONDS.sleep(retry);
                }
                // Attempts 0 and 1 go to the base volume's current controller when the base is
                // known; later attempts use any controller.
                if (retry <= 1 && finalBase != null) {
                    return doCommunicationTest(Optional.fromNullable(finalBase.getCurrentControllerId()), desc);
                }
                return doCommunicationTest(Optional.<String>absent(), desc);
            }

            @Override
            public boolean tryAgain(RemoteCommunicationCheckSampleList result) {
                boolean ret;
                // Only rvmCommStatNotReady is retried; every other code, ok included, ends the
                // loop.
                switch (result.getReturnCode()) {
                    case rvmCommStatNotReady:
                        ret = true;
                        break;
                    default:
                        ret = false;
                        break;
                }
                return ret;
            }
        });


        // A null result becomes internalError; otherwise the final return code is checked before
        // the samples, status and timeout are copied.
        if (result != null) {
            ReturnCode retVal = result.getReturnCode();
            checkResult(retVal);
            RemoteCommunicationData commData = new RemoteCommunicationData();
            commData.setSamples(result.getRemoteCommunicationCheckSamples());
            commData.setStatus(result.getTestStatus().value);
            commData.setTimeout(result.getTimeout());
            return commData;
        } else {
            throw SanModelException.mkSymbolException(ReturnCode.internalError);
        }
    }

    /**
     * Asks the factory singleton for the manager on every call instead of caching it.
     */
    public DeviceManager getDeviceManager() throws SanModelException {
        DeviceManager manager = DeviceManagerFactory.getInstance().getDeviceManager();
        return manager;
    }

    /**
     * Given the base volume of a remote volume mirror source candidate, generate a list of remote
     * volume mirror candidates for all array node candidates
     *
     * @throws SanModelException
     */
    public List<RemoteMirrorCandidate> fetchRemoteMirrorArrayCandidates(final VolumeEx sourceVolume) throws SanModelException {
        // Uses every device the device manager holds as a possible target array.
        return fetchRemoteMirrorArrayCandidates(getDeviceManager().getDevices(), sourceVolume);
    }

    /**
     * Each device may add one candidate to the shared list, so the result has at most one entry
     * per device.
     */
    public List<RemoteMirrorCandidate> fetchRemoteMirrorArrayCandidates(Collection<StorageDevice> devices, VolumeEx sourceVolume) throws SanModelException {
        List<RemoteMirrorCandidate> ret = new ArrayList<>();
        for (StorageDevice dev : devices) {
            queueRemoteMirrorTargetArrayDiscovery(dev,
                    device.getCopyService(), sourceVolume, ret);
        }
        return ret;
    }

    private void queueRemoteMirrorTargetArrayDiscovery(StorageDevice remoteDevice,
                                                          CopyManagementService thisCopyService,
                                                          VolumeEx sourceVolume, List<RemoteMirrorCandidate> result) throws SanModelException {

        // Skips devices with no copy service and this device itself, which is detected by
        // comparing copy service instances by identity.
        final CopyManagementService otherCopyService = remoteDevice.getCopyService();
        if (otherCopyService != null && thisCopyService != otherCopyService) {
            // Devices whose graph is missing or whose mirroring is inactive add nothing.
            boolean rvmActive = isRemoteVolumeMirrorActive(remoteDevice);
            if (rvmActive) {
                MirrorVolumeCandidateList candList = null;
                // Any failure while getting remote data or candidates drops this device without
                // error, so one unreachable array does not stop the scan.
                try {
                    RemoteArrayData remoteArrayData = otherCopyService.getRemoteArrayData();
                    candList = getMirrorCandidates(sourceVolume.getId(), remoteArrayData);
                } catch (SanModelException sme) {
                    return;
                } catch (Exception ex) {
                    return;
                }
                RemoteMirrorCandidate cand = new RemoteMirrorCandidate();
                cand.setSourceVolume(sourceVolume);
                cand.setTargetArrayId(remoteDevice.getId());
                cand.setTargetArrayName(remoteDevice.getMetaData().getArrayName());
                // A device is still added when the candidate list is not ok, only without target
                // volumes.
                if (candList != null && candList.getReturnCode() == ReturnCode.ok) {
                    cand.setTargetVolumes(getTargetVolumes(remoteDevice, candList));
                }
                result.add(cand);
            }
        }
    }

    /**
     * Given the volume ref, return a RemoteMirrorCandidate object that represents the valid list of
     * target volumes based on the source volume
     *
     * @throws Exception
     */
    public RemoteMirrorCandidate fetchRemoteMirrorTargetCandidates(String volId) throws Exception {
        // Uses this device's own copy service data and volume list, so targets are matched among
        // this device's volumes.
        RemoteArrayData remoteArrayData = device.getCopyService().getRemoteArrayData();
        MirrorVolumeCandidateList candList = getMirrorCandidates(volId, remoteArrayData);
        RemoteMirrorCandidate cand = new RemoteMirrorCandidate();
        cand.setTargetVolumes(getTargetVolumes(device, candList));
        return cand;
    }

    /**
     * Return the list of remote volumes on the specified target array that are valid mirror pair
     * candidates for the source volume
     *
     * @param baseVolumeRefStr The source volume in the mirror pair
     * @throws Exception
     */
    private MirrorVolumeCandidateList getMirrorCandidates(String baseVolumeRefStr,
                                                          RemoteArrayData remoteArrayData) throws Exception {
        // Describes the remote node as a Fibre Channel node by its WWN, as createMirror does, and
        // asks which volumes can be paired with the base volume.
        final MirrorCandidateDescriptor candDesc = new MirrorCandidateDescriptor();
        candDesc.setBaseVolume(baseVolumeRefStr);
        ScsiNodeName s = new ScsiNodeName();
        s.setIoInterfaceType(IOInterfaceType.fc);
        s.setRemoteNodeWWN(remoteArrayData.getRemoteNodeWwn());
        candDesc.setRemoteNodeName(s);
        candDesc.setRemoteNodeWWN(remoteArrayData.getRemoteNodeWwn());
        MirrorVolumeCandidateList ret = null;
        try (FTClient client = device.getConPool().getFTClient()) {
            // The client is set to retry up to 5 times before the candidate call.
            client.setRetryCount(5);
            ret = client.call("getVolumeListForMirroring", candDesc);
            // The list's return code goes to checkResult before the list is returned.
            checkResult(ret.getReturnCode());
        }
        return ret;
    }

    /**
     * Turns candidate WWNs into the remote device's VolumeEx objects by exact WWN match.
     * Candidates with no matching volume are dropped, and null inputs give an empty list.
     */
    private List<VolumeEx> getTargetVolumes(StorageDevice remoteDevice,
                                               MirrorVolumeCandidateList candList) {
        List<VolumeEx> targetVolumes = new ArrayList<>();
        if (remoteDevice == null || candList == null) {
            return targetVolumes;
        }
        VolumeManagementService otherVolService = remoteDevice.getVolumeService();
        List<VolumeEx> otherDeviceVolumes = otherVolService.getVolumes();
        MirrorVolumeCandidate[] candidates = candList.getMirrorVolumeCandidate();
        if (candidates == null) {
            return targetVolumes;
        }
        for (MirrorVolumeCandidate volCand : candidates) {
            String remoteVolWwn = volCand.getRemoteVolWWN();
            VolumeEx remoteVolume = null;
            for (VolumeEx v : otherDeviceVolumes) {
                if (v.getWorldWideName().equals(remoteVolWwn)) {
                    remoteVolume = v;
                    break;
                }
            }
            if (remoteVolume != null) {
                targetVolumes.add(remoteVolume);
            }
        }
        return targetVolumes;
    }


    /**
     * Attempt to set multiple params on a remote volume mirror using multiple devcmds.
     */
    public void setMirrorParams(RemoteVolumeMirrorUpdateRequest req) throws Exception {
        // Finds the proxy by either volume id and picks a consistency group ref the same way as
        // createRemoteVolumeMirror.
        MirrorProxyVolume arrayMirrorVolume = getMirrorProxyVolume(req.baseVolumeId, req.remoteVolumeId);
        String groupRef = "0000000000000000000000000000000000000000";
        // Only consistent async mode replaces the fixed ref, and then with the first group found.
        if (req.writeMode == MirrorProxyWriteMode.consistentAsyncMode.value) {
            ConsistencyGroup[] groups = device.getGraph().getConsistencyGroupBundle().getConsistencyGroup();
            // use the first consistency group, if there is one
            for (ConsistencyGroup g : groups) {
                groupRef = g.getGroupRef();
                break;
            }
        }
        setVolumeMirrorParams(arrayMirrorVolume, req.writeMode, req.autoResync, req.priority, groupRef);
    }

    /**
     * Applies write mode, auto-resync and priority as up to three separate calls. Each is sent
     * only when it differs from the proxy's current value and is followed by a refresh, so a
     * failure in a later step leaves earlier changes in place.
     */
    private void setVolumeMirrorParams(MirrorProxyVolume arrayMirrorVolume, int writeMode, boolean autoResync, int priority, String groupRef) throws Exception {
        VolumeEx volume = device.getVolumeService().getVolume(arrayMirrorVolume.getBaseVolume());

        MirrorWriteModeDescriptor desc = new MirrorWriteModeDescriptor();
        desc.setMirrorProxy(arrayMirrorVolume.getMirrorProxyRef());
        // 0, 1 and 2 map to synchronous, asynchronous and consistent async; any other code gives
        // __UNDEFINED, which always differs and is therefore sent.
        switch (writeMode) {
            case 0:
                desc.setWriteMode(MirrorProxyWriteMode.synchronousMode);
                break;
            case 1:
                desc.setWriteMode(MirrorProxyWriteMode.asynchronousMode);
                break;
            case 2:
                desc.setWriteMode(MirrorProxyWriteMode.consistentAsyncMode);
                break;
            default:
                desc.setWriteMode(MirrorProxyWriteMode.__UNDEFINED);
        }
        desc.setConsistencyGroupRef(groupRef);
        // The group ref goes only with the write mode change, so a new group alone does not
        // trigger a call.
        if (desc.getWriteMode() != arrayMirrorVolume.getLocalWriteMode()) {
            try (FTClient client = getClient(volume)) {
                ReturnCode ret = client.call("changeMirrorWriteMode", desc);
                if (ret != ReturnCode.ok) {
                    SanModelException.makeAndThrowSymbolException(ret);
                }
                device.requestAndWaitForUpdate();
            }
        }

        // Auto-resync is compared as a plain boolean and sent over a default pooled client, not
        // one chosen for the volume.
        if (autoResync != arrayMirrorVolume.isAutoResync()) {
            try (FTClient client = device.getConPool().getFTClient()) {
                MirrorAutoResyncDescriptor resyncDesc = new MirrorAutoResyncDescriptor();
                resyncDesc.setMirrorProxy(arrayMirrorVolume.getMirrorProxyRef());
                resyncDesc.setAllowFlag(autoResync);
                ReturnCode ret = client.call("setAutoResync", resyncDesc);
                if (ret != ReturnCode.ok) {
                    SanModelException.makeAndThrowSymbolException(ret);
                }
                device.requestAndWaitForUpdate();
            }
        }

        MirrorSyncPriorityDescriptor syncDesc = new MirrorSyncPriorityDescriptor();
        syncDesc.setMirrorProxy(arrayMirrorVolume.getMirrorProxyRef());
        // Codes 0 to 4 map to priority0 through priority4 and 5 maps to unknown; anything else
        // gives __UNDEFINED.
        switch (priority) {
            case 0:
                syncDesc.setSyncPriority(MirrorSyncPriority.priority0);
                break;
            case 1:
                syncDesc.setSyncPriority(MirrorSyncPriority.priority1);
                break;
            case 2:
                syncDesc.setSyncPriority(MirrorSyncPriority.priority2);
                break;
            case 3:
                syncDesc.setSyncPriority(MirrorSyncPriority.priority3);
                break;
            case 4:
                syncDesc.setSyncPriority(MirrorSyncPriority.priority4);
                break;
            case 5:
                syncDesc.setSyncPriority(MirrorSyncPriority.unknown);
                break;
            default:
                syncDesc.setSyncPriority(MirrorSyncPriority.__UNDEFINED);
        }
        // The priority call is skipped when the mapped priority equals the proxy's local priority.
        if (syncDesc.getSyncPriority() != arrayMirrorVolume.getLocalPriority()) {
            try (FTClient client = getClient(volume)) {
                ReturnCode ret = client.call("changeSynchronizationPriority", syncDesc);
                if (ret != ReturnCode.ok) {
                    SanModelException.makeAndThrowSymbolException(ret);
                }
                device.requestAndWaitForUpdate();
            }
        }

    }

}
