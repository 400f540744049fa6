/*
 * Serves REST endpoints for snapshot views of one consistency group: listing them, fetching one,
 * expanding a group view into its member PIT views, creating views from a simple or a batch
 * request, and deleting. The constructor resolves the device from the path and rejects an unknown
 * group with 404, so handlers can use device and groupId freely. Copy-service access goes through
 * getCopyService, which turns a missing service into a serviceNotFound error. getCGView, a linear
 * scan by cgViewRef, is shared by the fetch, expand, create and delete handlers to confirm a view
 * exists or was created.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.collect.Lists;
import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CreateCGSnapshotViewManualRequest;
import com.ni.eseries.aa.restapi.beans.CreateConsistencyGroupSnapshotViewRequest;

import devmgr.api.model.PitViewEx;
import devmgr.api.model.Snapshot;
import devmgr.api.symbol.PITConsistencyGroup;
import devmgr.api.symbol.PITConsistencyGroupView;
import devmgr.api.symbol.PITView;
import devmgr.api.symbol.PITViewMembership;
import devmgr.api.symbol.PITViewType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/consistency-groups/{cg-id}/views/")
public class ConsistencyGroupSnapshotViewImpl extends ArrayDataHandlers {
    /**
     * Storage system resolved from the system-id path value; both the copy service and the object
     * graph are read through it.
     */
    private final StorageDevice device;

    /**
     * Assigned only after the group is found; it scopes every view and snapshot query to this
     * group.
     */
    private final String groupId;


    public ConsistencyGroupSnapshotViewImpl(@Context HttpServletRequest request, @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn, @PathParam("cg-id") @ApiParam String groupId) throws SanModelException {
        // Fills the inherited request field before any inherited helper is called.
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);

        // getCopyService runs inside this lookup, so a device without a copy service fails here
        // with serviceNotFound, before the 404 check.
        PITConsistencyGroup cg = getConsistencyGroup(groupId);
        if (cg == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
        this.groupId = groupId;
    }

    @GET
    @io.swagger.annotations.ApiOperation(value = "Get Snapshot views associated with the ConsistencyGroup", response = PITConsistencyGroupView.class, responseContainer = "List", nickname = "get-AllConsistencyGroupSnapshotViewsList", notes = "", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
    public Response getConsistencyGroupSnapshotViews() throws Exception {
        List<PITConsistencyGroupView> views = getCGViews();
        return mkResponseAsStream(views).build();
    }

    @GET
    @io.swagger.annotations.ApiOperation(value = "Get a Snapshot view associated with the ConsistencyGroup", response = PITConsistencyGroupView.class, nickname = "get-ConsistencyGroupSnapshotView", notes = "", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("/{viewId}")
    public Response getConsistencyGroupSnapshotView(@PathParam("viewId") String id) throws Exception {
        PITConsistencyGroupView view = getCGView(id);
        // A view id that is not among this group's views gives objectNotFound.
        if (view == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return mkResponseAsStream(view).build();
    }

    @GET
    @io.swagger.annotations.ApiOperation(value = "Retrieve the underlying SnapshotVolumes associated with the PITConsistencyGroupView", response = PitViewEx.class, responseContainer = "List", nickname = "get-ConsistencyGroupSnapshotVolumes", notes = "", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("/{viewId}/views")
    public Response convertConsistencyGroupViewToViews(@PathParam("viewId") String id) throws Exception {
        // Stays empty when no view matches, so the response is an empty list rather than an error.
        List<PITView> views = new ArrayList<>();
        PITConsistencyGroupView cgView = getCGView(id);
        if (cgView == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        // Reads PIT views from the device's object graph, not from the copy service. It keeps
        // views whose membership is non-null, typed member and points at this group view's
        // cgViewRef. Example: graph views A (member of X), B (member of Y) and C (no membership)
        // with id X give [A].
        for (PITView view : device.getGraphOrThrow().getHighLevelVolBundle().getPitView()) {
            PITViewMembership membership = view.getMembership();
            if (membership != null && PITViewType.member.equals(membership.getViewType()) && cgView.getCgViewRef().equals(membership.getCgViewRef())) {
                views.add(view);
            }
        }

        return mkResponseAsStream(views).build();
    }

    /**
     * Asks the copy service afresh on each call, so repeated lookups within one request each query
     * it again.
     */
    public List<PITConsistencyGroupView> getCGViews() throws Exception {
        CopyManagementService service = getCopyService();
        return service.getConsistencyGroupPitViews(groupId);
    }

    /**
     * Linear scan using exact equals on cgViewRef; returns the first match, or null when none
     * matches, including for a null id.
     */
    public PITConsistencyGroupView getCGView(String id) throws Exception {
        for (PITConsistencyGroupView p : getCGViews()) {
            if (p.getCgViewRef().equals(id)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Matches on getId, unlike the other lookups here, which compare refs; returns null when no
     * snapshot of this group has that id.
     */
    public Snapshot getSnapshot(String id) throws SanModelException {
        CopyManagementService service = getCopyService();
        for (Snapshot p : service.getConsistencyGroupPits(groupId)) {
            if (p.getId().equals(id)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Also used by the constructor; compares cgRef with equals and returns null when the group is
     * absent.
     */
    public PITConsistencyGroup getConsistencyGroup(String id) throws SanModelException {
        CopyManagementService service = getCopyService();
        List<PITConsistencyGroup> groups = service.getConsistencyGroups();
        for (PITConsistencyGroup group : groups) {
            if (group.getCgRef().equals(id)) {
                return group;
            }
        }

        return null;
    }

    @POST
    @io.swagger.annotations.ApiOperation(value = "Create Snapshot Views from a ConsistencyGroup Snapshot",
            response = PITConsistencyGroupView.class,
            notes = "A pitId or a pitSequenceNumber can be provided to this endpoint in order to create a snapshotView. " +
            "If a pitId is provided, only a single view will be created. " +
            "If a pitSequenceNumber is provided, a snapshotView will be created for each Snapshot associated with the sequenceNumber.",
            nickname = "new-ConsistencyGroupSnapshotView", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    public Response createConsistencyGroupSnapshotView(@Context UriInfo uriInfo, CreateConsistencyGroupSnapshotViewRequest req) throws Exception {
        // Generic bean validation runs first; the either-or rule below is checked separately.
        validateParameter(req);
        CopyManagementService service = getCopyService();

        // At least one of pitId and pitSequenceNumber is required; both may be present, and the
        // request then goes to the service unchanged.
        if (req.pitId == null && req.pitSequenceNumber == null) {
            throw new InvalidParameterException("One of these parameters is required.", Lists.newArrayList("pitId", "pitSequenceNumber"));
        }

        // Only a pitId is checked against this group's snapshots here; a sequence number is passed
        // to the service without a local check.
        if (req.pitId != null) {
            Snapshot snapshot = getSnapshot(req.pitId);
            if (snapshot == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
            }
        }

        // The service returns only the new view's id, so the view is reread to return the full
        // object; if it is not found, createdObjectNotFound is raised.
        String id = service.createConsistencyGroupSnapshotView(groupId, req);
        PITConsistencyGroupView view = getCGView(id);

        if (view == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null);
        }

        // The new view's cgViewRef and uriInfo are handed to the response helper together with the
        // view.
        return mkResponseAsStream(view, uriInfo, view.getCgViewRef()).build();
    }

    @POST
    @io.swagger.annotations.ApiOperation(value = "Create Snapshot Views from a ConsistencyGroup Snapshot",
            response = PITConsistencyGroupView.class,
            notes =
            "This endpoint provides more granularity and customization in creating a view than the non-batch endpoint. " +
            "For each snapshot that you wish for a view to be created of, a CGSnapshotViewRequest must be provided that defines the parameters " +
            "(including a repository candidate, if necessary [See repositories/concat]). Each Snapshot provided MUST be under the same pitSequenceNumber.",
            nickname = "new-ConsistencyGroupSnapshotViewDetailed", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("/batch")
    public Response createConsistencyGroupSnapshotView2(@Context UriInfo uriInfo, CreateCGSnapshotViewManualRequest req) throws Exception {
        // Beyond generic validation, the batch request gets no local checks; whether its snapshots
        // share one sequence number is left to the service.
        validateParameter(req);
        CopyManagementService service = getCopyService();

        String id = service.createConsistencyGroupSnapshotView(groupId, req);
        PITConsistencyGroupView view = getCGView(id);

        if (view == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null);
        }

        return mkResponseAsStream(view, uriInfo, view.getCgViewRef()).build();
    }

    @Nonnull
    private CopyManagementService getCopyService() throws SanModelException {
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("CopyService"));
        }
        return service;
    }

    @DELETE
    @io.swagger.annotations.ApiOperation(value = "Delete an existing Snapshot View", nickname = "remove-ConsistencyGroupSnapshotView", notes = "", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @io.swagger.annotations.ApiResponses({@io.swagger.annotations.ApiResponse(code = 404, message = "StorageDevice not found"), @io.swagger.annotations.ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("/{viewId}")
    public void deleteConsistencyGroupSnapshotView(@PathParam("viewId") String viewId) throws Exception {
        CopyManagementService service = getCopyService();
        // The delete call below takes only the view id. This lookup is what limits deletion to
        // views of this group and turns any other id into objectNotFound.
        PITConsistencyGroupView view = getCGView(viewId);
        if (view == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        service.deleteConsistencyGroupSnapshotView(viewId);
    }
}
