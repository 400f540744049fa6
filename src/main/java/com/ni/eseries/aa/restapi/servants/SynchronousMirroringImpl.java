/*
 * Serves the synchronous mirroring of one storage system. The device is resolved from the path id
 * when the resource is built, and every operation goes through that device's RvmManagementService,
 * fetched again on each call. Pairs are taken from the high-level volume bundle of the device's
 * graph and are found by mirror proxy reference. Creating a pair resolves the remote device and
 * volume, activates mirroring where needed, then sends a create request; updating sends an
 * updateParams request built from the existing pair. A missing write mode or priority becomes
 * synchronousMode or priority4.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.RvmManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.RemoteVolumeMirrorUpdateType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.RemoteVolumeMirrorCreateRequest;
import com.ni.eseries.aa.restapi.beans.RemoteVolumeMirrorUpdateRequest;
import com.ni.eseries.aa.restapi.beans.SynchronousMirrorPairCreateRequest;

import devmgr.api.model.VolumeEx;
import devmgr.api.symbol.MirrorProxyVolume;
import devmgr.api.symbol.MirrorProxyWriteMode;
import devmgr.api.symbol.MirrorSyncPriority;

import io.swagger.annotations.Api;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

/**
 * The synchronous mirrored pairs of one storage system, over its RvmManagementService: the pairs
 * are the array's mirror proxies, and a pair is defined or modified in synchronous mode at
 * priority4 unless the request names another mode or priority.
 */
@V3
@Api(value = "Synchronous-Mirroring")
@Path("storage-systems/{system-id}/synchronous-mirroring/")
public class SynchronousMirroringImpl extends ArrayDataHandlers implements SynchronousMirroring<MirrorProxyVolume> {
    /**
     * Resolved once, in the constructor, so an unknown system id fails before any resource method
     * runs.
     */
    private final StorageDevice device;

    public SynchronousMirroringImpl(@Context HttpServletRequest request, @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    private static RvmManagementService getService(StorageDevice device) throws SanModelException {
        RvmManagementService service = device.getRvmService();
        // A device without the service raises serviceNotFound, so callers never receive null.
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }
        return service;
    }

    @Override
    public List<MirrorProxyVolume> getMirrorPairs() {
        // Arrays.asList wraps the bundle's array without copying it, so the list is fixed-size.
        return Arrays.asList(device.getGraph().getHighLevelVolBundle().getMirrorVol());
    }

    @Override
    public MirrorProxyVolume getMirrorPair(String mirrorId) throws Exception {
        for (MirrorProxyVolume pair : getMirrorPairs()) {
            // The first pair whose mirror proxy reference equals the id is returned. With no match
            // the loop falls through to objectNotFound.
            if (pair.getMirrorProxyRef().equals(mirrorId)) {
                return pair;
            }
        }
        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
    }

    /** The pool goes unused: the array's activateMirroring takes no argument. */
    @Override
    public Void activateMirroring(String poolId) throws Exception {
        getService(device).activateRemoteVolumeMirror();
        return null;
    }

    @Override
    public Void deactivateMirroring() throws Exception {
        getService(device).deActivateRemoteVolumeMirror();
        return null;
    }

    /**
     * Mirroring is activated first on either array that has it inactive. A pair without a remote
     * volume is refused: the service makes no new volumes.
     */
    @Override
    public MirrorProxyVolume defineMirroredPair(SynchronousMirrorPairCreateRequest request) throws Exception {
        validateParameter(request);
        RvmManagementService service = getService(device);
        // The remote system is looked up through the service's device manager by the id from
        // getRemoveStorageDeviceId. An unknown id raises remoteStorageDeviceNotFound before
        // mirroring is activated on either array.
        StorageDevice remote = service.getDeviceManager().getDevice(request.getRemoveStorageDeviceId());
        if (remote == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.remoteStorageDeviceNotFound, null);
        }
        // A missing volume id short-circuits to null. Both that case and an id the remote volume
        // service cannot find are refused as an invalid removeVolumeId parameter.
        VolumeEx target = request.getRemoveVolumeId() == null ? null : remote.getVolumeService().getVolume(request.getRemoveVolumeId());
        if (target == null) {
            throw new InvalidParameterException("removeVolumeId");
        }
        // The local and the remote array must both have mirroring active before the pair is
        // created. Each is checked, local first, and activated only when it is inactive.
        for (StorageDevice array : new StorageDevice[] {device, remote}) {
            if (!getService(array).isRemoteVolumeMirrorActive()) {
                getService(array).activateRemoteVolumeMirror();
            }
        }
        RemoteVolumeMirrorCreateRequest create = new RemoteVolumeMirrorCreateRequest();
        create.srcVolID = request.getVolumeId();
        // The target is named by its world-wide name, while the source remains the local volume id
        // from the request.
        create.tgtVolWWN = target.getWorldWideName();
        create.remoteArrayId = request.getRemoveStorageDeviceId();
        // Unset fields fall back through writeMode and syncPriority, so a request without them
        // gives synchronousMode at priority4.
        create.copyType = writeMode(request).value;
        create.priority = syncPriority(request).value;
        create.autoResync = request.isAutoSynchronization();
        service.createRemoteVolumeMirror(create);
        return service.getMirrorProxyVolume(request.getVolumeId(), request.getVolumeId());
    }

    /** Only the mode, priority and automatic synchronization of the request are read. */
    @Override
    public MirrorProxyVolume defineMirroredPair(String mirrorId, SynchronousMirrorPairCreateRequest request) throws Exception {
        // A missing body fails before the pair is looked up, so it is reported as invalid input,
        // not as an unknown mirror.
        if (request == null) {
            throw new InvalidParameterException("Valid input data is required to complete this operation", "body");
        }
        // Throws objectNotFound for an unknown mirror id before any update is sent.
        MirrorProxyVolume pair = getMirrorPair(mirrorId);
        RemoteVolumeMirrorUpdateRequest update = new RemoteVolumeMirrorUpdateRequest();
        // updateParams changes only the pair's settings; the volume ids are taken from the
        // existing pair.
        update.updateType = RemoteVolumeMirrorUpdateType.updateParams;
        update.baseVolumeId = pair.getBaseVolume();
        update.remoteVolumeId = pair.getBaseVolume();
        update.writeMode = writeMode(request).value;
        update.priority = syncPriority(request).value;
        update.autoResync = request.isAutoSynchronization();
        getService(device).setMirrorParams(update);
        // Looks the pair up again rather than returning the object read before the update.
        return getMirrorPair(mirrorId);
    }

    private static MirrorProxyWriteMode writeMode(SynchronousMirrorPairCreateRequest request) {
        // A request with a write mode keeps it; one with null gets synchronousMode.
        return request.getWriteMode() == null ? MirrorProxyWriteMode.synchronousMode : request.getWriteMode();
    }

    private static MirrorSyncPriority syncPriority(SynchronousMirrorPairCreateRequest request) {
        return request.getSyncPriority() == null ? MirrorSyncPriority.priority4 : request.getSyncPriority();
    }
}
