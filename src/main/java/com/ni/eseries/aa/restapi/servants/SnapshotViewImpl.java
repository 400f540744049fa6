/*
 * Serves the REST resource for snapshot volumes (point-in-time views) of one storage system, under
 * storage-systems/{system-id}/snapshot-volumes/. The constructor resolves the device from the
 * path's system id, and every handler then works on that device. Reads come straight from the
 * device graph's high-level volume bundle through the two getData helpers. Writes go to the
 * device's CopyManagementService, and the view is then read back from the graph so the response
 * shows the stored state. Deleting a view also tries to remove its consistency group snapshot view
 * once no other view still points to it; that cleanup can only log a failure, never fail the
 * request.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.SnapshotViewCreateRequest;
import com.ni.eseries.aa.restapi.beans.SnapshotViewUpdateRequest;
import com.ni.eseries.aa.restapi.beans.SnapshotVolumeModeConversionRequest;

import devmgr.api.model.PitViewEx;
import devmgr.api.symbol.PITViewRepositoryUtilization;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposed under both the V2 and V3 API markers, and grouped with the other copy services in the
 * Swagger docs.
 */
@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/snapshot-volumes/")
public class SnapshotViewImpl extends ArrayDataHandlers {
    /**
     * Used only to log a failed consistency group cleanup in deleteSnapshotVolume.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SnapshotViewImpl.class);
    /**
     * Resolved once in the constructor and shared by every handler method of this instance.
     */
    private StorageDevice device;

    public SnapshotViewImpl(@Context HttpServletRequest request,
                    @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        // Stored on the field inherited from ArrayDataHandlers before the device lookup runs.
        this.request = request;
        // The path segment may be a storage system id or a WWN, and both go through the same
        // lookup.
        device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * Returns every snapshot view in the device's current graph. When the bundle has no array, it
     * returns an empty mutable list instead of null, so callers can loop over the result without a
     * null check. The non-empty case is a fixed-size view of the graph's own array, so callers
     * must not add or remove elements.
     */
    public List<PitViewEx> getData() {
        PitViewEx[] views = (PitViewEx[]) device.getGraph().getHighLevelVolBundle().getPitView();
        List<PitViewEx> ret;
        if (views != null) {
            ret = Arrays.asList(views);
        } else {
            ret = new ArrayList<PitViewEx>();
        }
        return ret;

    }

    /**
     * Finds a view by linear scan, comparing the id with each view's viewRef using exact,
     * case-sensitive String.equals. It returns the first match, or null when nothing matches or
     * the graph has no views. For example, with refs "A" and "B" and id "B", the loop skips "A"
     * and returns the second view.
     */
    public PitViewEx getData(String id) {
        PitViewEx ret = null;
        List<PitViewEx> data = getData();
        for (PitViewEx v : data) {
            if (v.getViewRef().equals(id)) {
                ret = v;
                break;
            }
        }
        return ret;
    }

    @ApiOperation(value = "Get all Snapshot Volumes",
                    response = PitViewEx.class,
                    responseContainer = "List",
                    nickname = "get-AllSnapshotVolumes ",
                    notes = "",
                    extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                    @ApiResponse(code = 424, message = "StorageDevice offline") })
    @GET
    public Response getSnapshotVolumes() throws Exception {
        // The copy service is fetched only to confirm it is there; the list itself comes from the
        // graph and not from the service.
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,
                    new Exception("Copy Service"));
        }
        List<PitViewEx> views = getData();
        return mkResponseAsStream(views).build();
    }

    @ApiOperation(value = "Get a Snapshot Volume",
                    response = PitViewEx.class,
                    nickname = "get-SnapshotVolume",
                    notes = "",
                    extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 404, message = "Snapshot Volume not found") })
    @GET
    @Path("{id}")
    public Response getSnapshotVolume(@PathParam("id") String id) throws Exception {
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,
                    new Exception("Copy Service"));
        }
        // A null here means no view in the graph has this ref, and the handler reports it as
        // objectNotFound.
        PitViewEx view = getData(id);
        if (view == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return mkResponseAsStream(view).build();
    }

    @ApiOperation(value = "Create a Snapshot Volume",
                  response = PitViewEx.class,
                  nickname = "new-SnapshotVolume",
                  notes = "",
                  extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline"),
                            @ApiResponse(code = 422, message = "Created object not found.") })
    @POST
    public Response createSnapshotVolume(SnapshotViewCreateRequest request) throws Exception {
        // Checks the request body before the service is touched, so a bad request never reaches
        // the array.
        validateParameter(request);
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,
                                                              new Exception("Copy Service"));
        }
        // The service returns the new view's ref, and the view is then looked up again in the
        // graph to build the response.
        String ref = service.addPitView(request);
        PitViewEx view = getData(ref);
        // A ref that the graph does not yet contain is reported as createdObjectNotFound, which
        // carries the requested name, instead of returning an empty body.
        if (view == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null, request.name);
        }
        return mkResponseAsStream(view).build();
    }

    @ApiOperation(value = "Delete a Snapshot Volume",
                  nickname = "remove-SnapshotVolume",
                  notes = "",
                  extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
    @ApiResponses(value = { @ApiResponse(code = 204, message = "Delete was successful"),
                            @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline"),
                            @ApiResponse(code = 404, message = "Snapshot Volume not found") })
    @DELETE
    @Path("{id}")
    public void deleteSnapshotVolume(@PathParam("id") String id) throws Exception {
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,
                                                              new Exception("Copy Service"));
        }
        // The view is captured before deletion because its consistency group membership is still
        // needed after it is removed.
        PitViewEx baseView = getData(id);
        if (baseView == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        // The view is deleted first; any exception here propagates, and the group cleanup below
        // never runs.
        service.deletePitView(baseView, false);

        // Everything in this block is best effort: an exception is logged at info level and
        // swallowed, so the client still sees the view delete as successful.
        try {
            String baseCgViewRef = baseView.getMembership().getCgViewRef();
            // If delete of base view succeeds, delete the consistency group snapshot view if it is now empty
            if (baseCgViewRef != null) {
                // The graph is read again after the delete, so the removed view should no longer
                // appear among the remaining views.
                PitViewEx[] views = (PitViewEx[]) device.getGraphOrThrow().getHighLevelVolBundle().getPitView();
                // A single remaining view with the same consistency group view ref is enough to
                // keep the group view. For example, if views V1 and V2 share group view G and V1
                // is deleted, V2 still refers to G, so the method returns here. Deleting V2
                // afterwards finds no match and removes G.
                for (PitViewEx view : views) {
                    String cgViewRef = view.getMembership().getCgViewRef();
                    if (cgViewRef != null && cgViewRef.equals(baseCgViewRef)) {
                        return;
                    }
                }
                // Reached only when no remaining view belongs to the group, so only an empty group
                // view is deleted.
                service.deleteConsistencyGroupSnapshotView(baseCgViewRef);
            }
        } catch (Exception e) {
            LOG.info("Error deleting empty consistency group snapshot view.", e);
        }
    }

    @ApiOperation(value = "Update a Snapshot Volume",
                  response = PitViewEx.class,
                  nickname = "update-SnapshotVolume",
                  notes = "",
                  extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline"),
                            @ApiResponse(code = 404, message = "Snapshot Volume not found") })
    @POST
    @Path("{id}")
    public Response updateSnapshotVolume(@PathParam("id") String id, SnapshotViewUpdateRequest request)
            throws Exception {
        validateParameter(request);
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,
                                                              new Exception("Copy Service"));
        }
        PitViewEx view = getData(id);
        if (view == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        // The service is called only when at least one updatable field is set. A body with neither
        // name nor fullThreshold just returns the current view unchanged.
        if (request.name != null || request.fullThreshold != null) {
            service.changePitViewParams(view, request);
        }
        // The view is read again so the response shows the values after the change, not the object
        // captured before it.
        view = getData(id);
        return mkResponseAsStream(view).build();
    }

    @ApiOperation(value = "Convert a ReadOnly Snapshot Volume to ReadWrite mode",
                  response = PitViewEx.class,
                  nickname = "convert-SnapshotVolumeToReadWrite",
                  notes = "",
                  extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 404, message = "Snapshot Volume not found") })
    @POST
    @Path("{viewId}/convertReadOnly")
    public Response convertRoToRw(@PathParam("viewId") String viewId, SnapshotVolumeModeConversionRequest request)
            throws Exception {
        validateParameter(request);

        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,
                                                              new Exception("Copy Service"));
        }
        // The id comes from the viewId path segment; the mode conversion itself is left entirely
        // to the copy service.
        PitViewEx view = getData(viewId);
        if (view == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        service.convertReadonlyViewToReadWrite(view, request);
        // The view is read again after conversion so the returned object shows the new access
        // mode.
        view = getData(viewId);
        return mkResponseAsStream(view).build();
    }

    @ApiOperation(value = "Retrieve the repository usage statistics for all SnapshotVolumes.",
            response = PITViewRepositoryUtilization.class,
            responseContainer = "List",
            nickname = "get-AllSnapshotVolumeRepoStats",
            notes = "",
            extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @GET
    @Path("repository-utilization")
    public Response getRepositoryUtilization() throws Exception {
        CopyManagementService service = device.getCopyService();
        // The statistics are built from every view currently in the graph, and an empty graph
        // passes an empty list to the service.
        List<PitViewEx> groups = getData();

        // The raw Collection cast, an unchecked conversion, lets the PitViewEx list be passed as
        // the service method's parameter type.
        List<PITViewRepositoryUtilization> ret = service.getPitViewRepositoryUtilization((Collection) groups);
        return mkResponseAsStream(ret).build();
    }

    @ApiOperation(value = "Retrieve the repository usage statistics for a single SnapshotVolume.",
            response = PITViewRepositoryUtilization.class,
            nickname = "get-SnapshotVolumeRepoStats",
            notes = "",
            extensions = { @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")) })
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline") })
    @GET
    @Path("{id}/repository-utilization")
    public Response getRepositoryUtilization(@PathParam("id") String id) throws Exception {
        CopyManagementService service = device.getCopyService();
        // Looks up the one view first, so an unknown id ends in the objectNotFound branch at the
        // bottom without calling the service.
        PitViewEx volume = getData(id);
        if (volume != null) {
            List<PITViewRepositoryUtilization> result;
            // Asks for statistics on a one-element list. An empty result is treated as not found,
            // and otherwise only the first entry is returned.
            result = service.getPitViewRepositoryUtilization(Collections.singletonList(volume));
            if (result.isEmpty()) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
            } else {
                PITViewRepositoryUtilization ret = result.get(0);
                return mkResponseAsStream(ret).build();
            }
        } else {
            // Reached when no view in the graph has this ref.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
    }

}
