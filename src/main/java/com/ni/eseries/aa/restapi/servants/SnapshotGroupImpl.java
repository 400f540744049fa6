/*
 * Serves the snapshot groups of one storage system over REST: listing, fetching, creating,
 * updating and deleting them, plus repository usage figures. The constructor resolves the device
 * from the system-id path segment, and every handler then works on that device. Reads come from
 * the device's object graph through the two getData methods, so each lookup sees the graph as it
 * is at call time. Changes go through the device's copy management service. Create and update read
 * the graph again afterwards, so the response carries the group as the array now reports it.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.SnapshotGroupCreateRequest;
import com.ni.eseries.aa.restapi.beans.SnapshotGroupUpdateRequest;

import devmgr.api.model.SnapshotGroup;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.PITGroup;
import devmgr.api.symbol.PITGroupRepositoryUtilization;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Resource bound to the snapshot-groups collection of one system; the id path segment used by the
 * single-object handlers is matched against SnapshotGroup ids taken from the graph.
 */
@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/snapshot-groups/")
public class SnapshotGroupImpl extends ArrayDataHandlers {

    /**
     * Set once in the constructor; every handler in this instance reads the same device.
     */
    private StorageDevice device;

    /**
     * Resolving the device here means an unknown system id fails before any handler runs; the
     * request is stored on the inherited field for the base class to use.
     */
    public SnapshotGroupImpl(@Context HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * Returns every group in the device graph as a list; when the graph reports no pit groups the
     * result is an empty list rather than null, so callers can iterate without a check.
     */
    public List<SnapshotGroup> getData() {
        List<SnapshotGroup> ret;
        // The graph includes everything
        ObjectBundle graph = device.getGraph();

        // The graph's pit groups are cast to the model type so they can be returned directly as
        // SnapshotGroup objects.
        SnapshotGroup[] groups = (SnapshotGroup[]) graph.getHighLevelVolBundle().getPitGroup();
        if (groups != null) {
            // Arrays.asList gives a fixed-size view backed by the array, so callers must not add
            // or remove elements.
            ret = Arrays.asList(groups);
        } else {
            ret = new ArrayList<SnapshotGroup>();
        }

        return ret;
    }

    /**
     * Linear scan over a fresh getData call, so the graph is read again each time; returns the
     * first group whose id equals the argument, or null when none matches, which the handlers turn
     * into an objectNotFound error.
     */
    public SnapshotGroup getData(String id) {
        SnapshotGroup ret = null;

        List<SnapshotGroup> data = getData();
        for (SnapshotGroup grp : data) {
            if (grp.getId().equals(id)) {
                ret = grp;
                break;
            }
        }

        return ret;
    }

    @GET
    @ApiOperation(
            value = "Get all Snapshot Groups",
            response = SnapshotGroup.class,
            responseContainer = "List",
            nickname = "get-AllSnapshotGroups",
            notes = "",
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "both") })
    })
    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
        @ApiResponse(
                code = 424,
                message = "StorageDevice offline") })
    public Response getSnapshotGroups() throws Exception {

        // An array with no groups yields an empty list in the response rather than an error.
        List<SnapshotGroup> groups = getData();

        return mkResponseAsStream(groups).build();
    }

    @GET
    @ApiOperation(
            value = "Get a Snapshot Group",
            response = SnapshotGroup.class,
            nickname = "get-SnapshotGroup",
            notes = "",
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "both") })
    })
    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
        @ApiResponse(
                code = 424,
                message = "StorageDevice offline"),
        @ApiResponse(
                code = 404,
                message = "Object not found") })
    @Path("{id}")
    public Response getSnapshotGroup(@PathParam("id") String id) throws Exception {
        SnapshotGroup group = getData(id);
        // A null from the lookup means the id is not in the current graph, and it is reported as
        // objectNotFound through SanModelException.
        if (group == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return mkResponseAsStream(group).build();
    }

    @POST
    @ApiOperation(
            value = "Create a Snapshot Group",
            response = SnapshotGroup.class,
            nickname = "new-SnapshotGroup",
            notes = "",
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "both") })
    })
    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
        @ApiResponse(
                code = 424,
                message = "StorageDevice offline") })
    public Response addObject(SnapshotGroupCreateRequest request) throws Exception {

        // The request body is validated before any device call is made.
        validateParameter(request);

        // New Objects go through the copy service
        CopyManagementService service = device.getCopyService();
        // Creation needs the copy service; a device without one is reported as serviceNotFound,
        // naming CopyService.
        if (service == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null, "CopyService");
        }
        // The reference returned by the service is used as a group id for the lookup below, which
        // reads the graph again so the response reflects the created group.
        String ref = service.addPitGroup(request);
        SnapshotGroup group = getData(ref);
        // If the new group cannot be found in the graph, the caller gets objectNotFound instead of
        // the created object.
        if (group == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return mkResponseAsStream(group).build();
    }


    @DELETE
    @ApiOperation(
            value = "Delete a Snapshot Group",
            nickname = "remove-SnapshotGroup",
            notes = "",
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "both") })
    })
    @ApiResponses(value = {
        @ApiResponse(
                code = 204,
                message = "Delete was successful"),
        @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
        @ApiResponse(
                code = 424,
                message = "StorageDevice offline"),
        @ApiResponse(
                code = 404,
                message = "Object not found") })
    @Path("{id}")
    public Response deleteObject(@PathParam("id") String id) throws Exception {

        // Deleting objects goes through the copy service
        CopyManagementService service = device.getCopyService();
        // The service check comes before the id lookup, so a device without a copy service reports
        // that even for an id that does not exist.
        if (service == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null, "CopyService");
        }

        SnapshotGroup group = getData(id);
        if (group == null) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        service.deletePitGroup(id, false);

        // Success gives 204 No Content with no body, matching the 204 entry in the API responses.
        return Response.noContent().build();
    }

    /**
     * Updates share POST with creation and are told apart only by the {id} path segment.
     */
    @POST
    @ApiOperation(
            value = "Update a Snapshot Group",
            response = SnapshotGroup.class,
            nickname = "update-SnapshotGroup",
            notes = "",
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "both") })
    })
    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
        @ApiResponse(
                code = 424,
                message = "StorageDevice offline"),
        @ApiResponse(
                code = 404,
                message = "Object not found") })
    @Path("{id}")
    public Response updateObject(@PathParam("id") String id,
            SnapshotGroupUpdateRequest request) throws Exception {

        // The body is validated before the copy service or the graph is consulted.
        validateParameter(request);

        //take options from user and update the storage array.
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            // Here the exception is used with throw, so control leaves at this point when the
            // service is missing; unlike create and delete, no service name is passed.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }
        SnapshotGroup group = getData(id);
        if (group == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        // The id is taken from the group found in the graph rather than from the path string; the
        // lookup guarantees they are equal.
        service.changePitGroupParams(group.getId(), request);
        // re-read the updated snapshot group
        group = getData(group.getId());
        // A group that cannot be found by the re-read after the change is reported as
        // updatedObjectNotFound, naming the name given in the request body.
        if (group == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null, request.name);
        }
        return mkResponseAsStream(group).build();
    }

    @GET
    @ApiOperation(
            value = "Retrieve the repository usage statistics for all SnapshotGroups.",
            response = PITGroupRepositoryUtilization.class,
            responseContainer = "List",
            nickname = "get-AllSnapshotGroupRepoStats",
            notes = "",
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "both") })
    })
    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
        @ApiResponse(
                code = 424,
                message = "StorageDevice offline") })
    @Path("repository-utilization")
    public Response getRepositoryUtilization() throws Exception {

        // Usage for all groups is computed by the copy service in one call over the full group
        // list from the graph.
        CopyManagementService service = device.getCopyService();

        // All snapshot groups on the array
        PITGroup[] pitGroups = device.getGraphOrThrow().getHighLevelVolBundle().getPitGroup();
        // With no pit groups the service is not called at all, and an empty list is returned.
        if (pitGroups == null) {
            return mkResponseAsStream(new ArrayList<PITGroupRepositoryUtilization>()).build();
        }
        List<PITGroup> groups = Arrays.asList(pitGroups);
        List<PITGroupRepositoryUtilization> ret = service.getPitGroupRepositoryUtilization(groups);
        return mkResponseAsStream(ret).build();
    }

    @GET
    @ApiOperation(
            value = "Retrieve the repository usage statistics for a single SnapshotGroup.",
            nickname = "get-SnapshotGroupRepoStats",
            notes = "",
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "both") })
    })
    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "StorageDevice not found"),
        @ApiResponse(
                code = 200,
                message = "successful operation",
                response = PITGroupRepositoryUtilization.class),
        @ApiResponse(
                code = 204,
                message = "No utilization data available for this snapshot group",
                response = Void.class),
        @ApiResponse(
                code = 424,
                message = "StorageDevice offline") })
    @Path("{id}/repository-utilization")
    public Response getRepositoryUtilization(@PathParam("id") String id) throws Exception {

        CopyManagementService service = device.getCopyService();

        // The lookup re-reads the graph; an unknown id skips the service and ends in
        // objectNotFound.
        SnapshotGroup group = getData(id);
        if (group != null) {
            // The service takes a list, so the one group is wrapped in a singleton list and only
            // the first entry of the result is used.
            List<PITGroupRepositoryUtilization> result = service.getPitGroupRepositoryUtilization(Collections.singletonList(group));
            // An empty result becomes 204 No Content, while a non-empty one gives 200 with its
            // first entry; for example a result holding one entry u yields ok(u). The 204 response
            // passed to orElse is built on every call, even when it is not used.
            Response ret = result.stream()
                    .findFirst()
                    .map(utilization -> {
                        return Response.ok(utilization).build();
                    })
                    .orElse(Response.noContent().build());
            return ret;
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
    }
}
