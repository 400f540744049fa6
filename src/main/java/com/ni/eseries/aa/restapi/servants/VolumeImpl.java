/*
 * Serves REST endpoints for the volumes of one storage system, which is resolved from the
 * system-id path segment when the resource is built and kept in the device field for every
 * handler. Reads take volumes straight from the device's graph through the two getData methods.
 * Create, update, delete, expand and initialize go through the VolumeManagementService from
 * getVolumeManagementService, which throws if the device has none. Create and update validate
 * requested metadata tags before changing the volume and save them afterwards, then refresh the
 * graph and look the volume up again so the response shows the stored tags. Delete removes the
 * volume's tags before deleting the volume.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.VolumeManagementService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManager;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManagerFactory;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.VolumeActionProgressResponse;
import com.ni.eseries.aa.restapi.beans.VolumeCreateRequest;
import com.ni.eseries.aa.restapi.beans.VolumeDeleteResponse;
import com.ni.eseries.aa.restapi.beans.VolumeExpansionRequest;
import com.ni.eseries.aa.restapi.beans.VolumeUpdateRequest;

import devmgr.api.model.VolumeEx;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.Volume;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every handler runs under storage-systems/{system-id}/volumes/, and the constructor consumes
 * system-id, so each request works against exactly one device.
 */
@Api(value = "Volumes")
@V2
@V3
@Path("storage-systems/{system-id}/volumes/")
public class VolumeImpl extends ArrayDataHandlers {
    private static final Logger LOG = LoggerFactory.getLogger(VolumeImpl.class);

    /**
     * Set once in the constructor. Handlers use it for graph reads, for the volume service and tag
     * manager, and for graph refreshes.
     */
    private StorageDevice device;

    /**
     * The device lookup happens while the resource is being built, so if getDeviceOrThrowException
     * throws, the request fails before any handler method runs.
     */
    public VolumeImpl(@Context HttpServletRequest req, @ApiParam(
            value = "The id of the storage-system", name = "system-id", required = true)
    @PathParam("system-id") String arrayIdOrWwn) {

        this.request = req;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    public List<VolumeEx> getData() throws SanModelException {
        // The cast needs the graph's volume array to be a VolumeEx[] at runtime, or it throws
        // ClassCastException. getGraphOrThrow throws when no graph is available, so getData never
        // returns null. Arrays.asList returns a fixed-size list backed by that array.
        VolumeEx[] vols = (VolumeEx[]) device.getGraphOrThrow().getVolume();
        return Arrays.asList(vols);
    }

    /**
     * Returns the first volume in graph order whose ref, world wide name or name equals id
     * exactly. Returns null when none matches, and callers turn that null into objectNotFound.
     */
    @Nullable
    public VolumeEx getData(String id) throws SanModelException {
        VolumeEx ret = null;
        List<VolumeEx> data = getData();
        for (VolumeEx x : data) {
            // Case-sensitive, and checked in the order ref, WWN, name. If one volume's name equals
            // another volume's ref, whichever comes first in the graph wins.
            if (x.getVolumeRef().equals(id) || x.getWorldWideName().equals(id) || x.getName().equals(id)) {
                ret = x;
                break;
            }
        }
        return ret;
    }

    /**
     * @return the list of volumes configured on the controller
     * @throws Exception devlib exception
     */
    @GET
    @ApiOperation(
            value = "Get the list of volumes",
            notes = "",
            nickname = "get-AllVolumes",
            response = VolumeEx.class,
            responseContainer = "List",
            extensions = @Extension(
                    properties = @ExtensionProperty(
                            name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 404, message = "Volume not found", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getVolumes() throws Exception {
        // Returns the whole graph list unfiltered. An empty array gives an empty list, not an
        // error.
        List<VolumeEx> volumes = getData();
        return mkResponseAsStream(volumes).build();
    }

    /**
     * @param id the volume by id, wwn or name
     * @return the volume
     * @throws Exception devlib exception
     */
    @GET
    @ApiOperation(
            value = "Get a specific volume",
            notes = "Retrieve a specific volume by providing its id, wwn, or name.",
            nickname = "get-Volume",
            response = VolumeEx.class,
            extensions = @Extension(
                    properties = @ExtensionProperty(
                            name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 404, message = "Volume not found", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("{id}")
    public Response getVolume(@PathParam(value = "id") String id) throws Exception {
        VolumeEx ret = getData(id);
        if (ret == null) {
            // A miss is reported as objectNotFound instead of an empty body.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        return mkResponseAsStream(ret).build();
    }

    @SuppressWarnings("unused")
    @POST
    @Produces({
            "application/json"
    })
    @Consumes({
            "application/json"
    })
    @ApiOperation(
            value = "Create a new volume",
            notes = "",
            nickname = "new-Volume",
            response = VolumeEx.class,
            extensions = @Extension(
                    properties = @ExtensionProperty(
                            name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 404, message = "Created volume not found", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public VolumeEx addObject(VolumeCreateRequest in) throws Exception {
        // The request is checked before the device is touched.
        validateParameter(in);

        // Tags are validated before addVolume, so invalid tags reject the request before any
        // volume is created.
        if (in.metaTags != null) {
            VolumeTagManager tm = VolumeTagManagerFactory.getTagManager(device);
            tm.validateTags(in.metaTags);
        }

        VolumeManagementService service = getVolumeManagementService();

        // The return value is not used. The only proof of success is finding the volume by label
        // afterwards.
        service.addVolume(in);

        VolumeEx vol;

        // fetch the created volume from the graph, since the request lacks its generated data (wwn, id, etc)
        try {
            // The predicate accepts any volume found under the requested name, because the only
            // question here is whether it has appeared in the graph yet.
            vol = findVolumeWithRetries(in.name, v -> true);
        } catch (UserVisibleException e) {
            LOG.warn("We failed to fetch the volume after creation!");
            throw e;
        }

        // store the requested tags on the created volume
        if (in.metaTags != null) {
            VolumeTagManager tm = VolumeTagManagerFactory.getTagManager(device);
            tm.saveTags(vol.getId(), in.metaTags);

            // refresh the graph so the saved tags are picked up
            device.requestAndWaitForUpdate();

            try {
                // Accepts the volume only when its metadata holds exactly the requested tags. For
                // example, requested [a, b] against stored [a] passes containsAll but fails the
                // size check (2 vs 1), so the lookup tries again.
                vol = findVolumeWithRetries(in.name, v ->
                        in.metaTags.containsAll(v.getMetadata()) && in.metaTags.size() == v.getMetadata().size()
                );
            } catch (UserVisibleException e) {
                LOG.warn("We failed to update the volume with the requested metadata tags!");
                throw e;
            }
        }

        return vol;
    }

    @SuppressFBWarnings(value = "FORWARD_NULL", justification = "07/20/18:Intentional:devuser")
    private VolumeEx findVolumeWithRetries(String name, Predicate<VolumeEx> validator) throws Exception {
        VolumeManagementService vms = getVolumeManagementService();

        return CommonFunctions.retry(10, 500, TimeUnit.MILLISECONDS, retryCount -> {
            // retryCount is supplied by CommonFunctions.retry and is used here only for logging.
            LOG.debug("Fetching volume object, retry count={}.", retryCount);
            VolumeEx volume = vms.getStdVolumeByLabel(name);
            if (volume != null && validator.test(volume)) {
                return volume;
            }

            LOG.info("Waiting for volume name={} to be populated in the graph for device={}.",
                    name, device.getId());
            try {
                // The refresh happens before the attempt fails, so the next attempt reads a graph
                // that can hold the new volume or its tags.
                device.requestAndWaitForUpdate();
            } catch (Exception e) {
                // A refresh failure is reported as unableToRefreshGraph, not as a missing volume.
                throw new UserVisibleException(ExceptionTypes.unableToRefreshGraph, e);
            }
            // Thrown on every unsuccessful attempt. The name is passed so the message identifies
            // which created volume could not be found.
            throw new UserVisibleException(ExceptionTypes.createdObjectNotFound, null, name);
        });
    }

    /**
     * Unlike the GET lookups, this one matches only by volume ref or world wide name, ignoring
     * case, and never by name.
     */
    @DELETE
    @ApiOperation(
            value = "Deletes a volume",
            notes = "Deletes a given volume either by id or wwn.",
            nickname = "remove-Volume",
            extensions = @Extension(
                    properties = @ExtensionProperty(
                            name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 404, message = "Volume not found", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 202, message = "In progress operation"),
            @ApiResponse(code = 204, message = "Deletion was successful")
    })
    @Produces({
            "application/json"
    })
    @Path("{id}")
    public Response deleteObject(@ApiParam(
            value = "The volume id or wwn.", name = "id", required = true)
    @PathParam("id") String id) throws Exception {

        // Check to see if the specified wwn or volume id is valid
        Volume[] volumes = device.getGraphOrThrow().getVolume();
        Volume volume = null;

        for (Volume v : volumes) {
            if (v.getVolumeRef().equalsIgnoreCase(id) || v.getWorldWideName().equalsIgnoreCase(id)) {
                volume = v;
                break;
            }
        }

        if (volume == null) {
            // mkDevlibException builds the exception without throwing it, which is why an explicit
            // throw follows.
            SanModelException sanModelException = SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
            throw sanModelException;
        }

        VolumeManagementService service = getVolumeManagementService();

        VolumeTagManager manager = VolumeTagManagerFactory.getTagManager(device);
        // Tags are removed by the volume's internal id, which the lookup above supplied, and this
        // happens before deleteVolume is called.
        manager.removeTags(volume.getId());

        // The caller's id is passed as given, so it may be a ref or a WWN in any case.
        // ReturnCode.background leads to 202 with a VolumeDeleteResponse body. Every other return
        // code leads to 204 with no body.
        ReturnCode ret = service.deleteVolume(id, false);
        if (ret == ReturnCode.background) {
            return mkResponseAsStream(new VolumeDeleteResponse(true)).status(Response.Status.ACCEPTED).build();
        } else {
            return Response.status(Response.Status.NO_CONTENT).build();
        }
    }

    @SuppressWarnings("unused")
    @POST
    @Path("{id}")
    @ApiOperation(
            value = "Update volume parameters",
            response = VolumeEx.class,
            notes = "",
            nickname = "update-Volume",
            extensions = @Extension(
                    properties = @ExtensionProperty(
                            name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 404, message = "Volume not found", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public VolumeEx updateObject(
            @PathParam("id") String objectId,
            @ApiParam VolumeUpdateRequest in) throws Exception {
        validateParameter(in);

        // tm stays null unless tags were sent. The later saveTags call is guarded by the same
        // metaTags check, so tm is non-null whenever it is used.
        VolumeTagManager tm = null;
        if (in.metaTags != null) {
            tm = VolumeTagManagerFactory.getTagManager(device);
            tm.validateTags(in.metaTags);
        }

        VolumeManagementService service = getVolumeManagementService();

        // check to make sure that the backend volume exists.
        Optional<VolumeEx> volume = VolumeManagementService.findById(service.getVolumes(), objectId);

        if (!volume.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        service.updateVolume(volume.get(), in);

        // store the requested tags on the updated volume
        Optional<VolumeEx> updatedVolume = VolumeManagementService.findById(service.getVolumes(), objectId);

        // Tags are saved and the graph refreshed only while the volume can still be found. Tags
        // are keyed by the path objectId, not by a fetched volume id as in addObject.
        if (updatedVolume.isPresent()) {
            if (in.metaTags != null) {
                tm.saveTags(objectId, in.metaTags);
            }

            // refresh the graph so the saved tags are picked up
            device.requestAndWaitForUpdate();

            // fetch the volume again so the response reflects the refreshed state
            updatedVolume = VolumeManagementService.findById(service.getVolumes(), objectId);
        }

        // the volume is no longer found after the update
        if (!updatedVolume.isPresent()) {
            // The error names the volume with in.name from the request.
            throw SanModelException.mkAndThrowDevlibException(
                    ExceptionTypes.updatedObjectNotFound, null, in.name);
        }

        return updatedVolume.get();
    }

    /**
     * Start the volume expansion
     *
     * @param id the volume id
     * @param in the expansion param
     * @return returns the expansion progress
     * @throws Exception devlib exception
     */
    @POST
    @ApiOperation(
            value = "Start the volume expansion",
            response = VolumeActionProgressResponse.class,
            notes = "",
            nickname = "start-VolumeExpansion",
            extensions = @Extension(
                    properties = @ExtensionProperty(
                            name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("/{id}/expand/")
    public Response startVolumeExpansion(@PathParam("id") String id,
                                         VolumeExpansionRequest in) throws Exception {
        validateParameter(in);

        VolumeManagementService volumeService = getVolumeManagementService();

        VolumeEx volume = volumeService.getVolume(id);
        if (volume == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound,
                    new Exception("Cannot find volume with id '" + id + "'"));
        }

        // Scales expansionSize by 2 raised to getMultuple(). For example, 10 with a multiplier of
        // 30 gives 10 × 1073741824 = 10737418240 bytes.
        Double tmp = in.expansionSize * Math.pow(2, in.sizeUnit.getMultuple());
        // longValue drops any fraction (1.5 bytes becomes 1) and caps results beyond
        // Long.MAX_VALUE at Long.MAX_VALUE.
        long sizeInBytes = tmp.longValue();

        // The volume's internal id from the service lookup is used, not the caller's id string.
        volumeService.extendVolume(volume.getId(), sizeInBytes);

        // Progress is read straight after the expansion starts. Because it goes through
        // getVolumeExpansionProgress, the id is resolved a second time, there through getData's
        // ref, WWN or name matching.
        return getVolumeExpansionProgress(id);
    }

    /**
     * Get the volume expansion progress
     *
     * @param id the volume id
     * @return returns the expansion progress
     * @throws Exception devlib exception
     */
    @GET
    @ApiOperation(
            value = "Get the volume expansion progress",
            response = VolumeActionProgressResponse.class,
            notes = "",
            nickname = "get-VolumeExpansionProgress",
            extensions = @Extension(
                    properties = @ExtensionProperty(
                            name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("/{id}/expand/")
    public Response getVolumeExpansionProgress(@PathParam("id") String id) throws Exception {
        VolumeManagementService volumeService = getVolumeManagementService();

        // A miss is reported as objectNotFound before the service is asked for a status.
        VolumeEx volume = getData(id);
        if (volume == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        // The action status is requested by the resolved volume's internal id, so any of the id
        // forms getData accepts ends up in the same call.
        VolumeActionProgressResponse resp = volumeService.getVolumeActionStatus(volume.getId());
        return mkResponseAsStream(resp).build();
    }

    @Nonnull
    private VolumeManagementService getVolumeManagementService() throws SanModelException {
        // All mutating handlers and the expansion progress endpoint go through this method, so a
        // device without a volume service fails them all with serviceNotFound instead of a
        // NullPointerException.
        VolumeManagementService volumeService = device.getVolumeService();
        if (volumeService == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,
                    new Exception("Volume Service"));
        }
        return volumeService;
    }

    /**
     * @param volumeId the id of the volume
     * @return the volume with updated state
     * @throws Exception devlib exception
     */
    @POST
    @ApiOperation(
            value = "Initialize a volume",
            response = VolumeEx.class,
            notes = "This procedure causes the specified volume to be re-initialized. All data that is currently "
                    + "present on the volume will be irretrievably lost as a result of this operation. Once a format "
                    + "operation starts, the volume's action field will be changed to 'initializing'; the "
                    + "getVolumeActionProgress procedure can then be used to monitor the progress of the operation. "
                    + "Volume format operations are typically required only when reviving a volume that has been "
                    + "marked failed for some reason. Newly-created volumes need not be explicitly formatted using "
                    + "this procedure.",
            nickname = "initialize-Volume",
            extensions = @Extension(
                    properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 404, message = "Volume not found", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("{volumeId}/initialize")
    public VolumeEx initializeVolume(@PathParam("volumeId") String volumeId) throws Exception {
        VolumeManagementService service = getVolumeManagementService();
        // Uses the same findById lookup as updateObject, so the id accepted here follows that
        // method's rules, not getData's.
        Optional<VolumeEx> volume = VolumeManagementService.findById(service.getVolumes(), volumeId);
        if (!volume.isPresent()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        service.initializeVolume(volume.get());

        // The volume is fetched again after initialization so the response shows its new state
        // rather than the copy taken before the call.
        Optional<VolumeEx> updatedVolume = VolumeManagementService.findById(service.getVolumes(), volumeId);
        if (!updatedVolume.isPresent()) {
            // The name comes from the volume found before initialization, since the re-lookup
            // produced nothing.
            throw SanModelException.mkAndThrowDevlibException(
                    ExceptionTypes.updatedObjectNotFound, null, volume.get().getName());
        }

        return updatedVolume.get();
    }
}
