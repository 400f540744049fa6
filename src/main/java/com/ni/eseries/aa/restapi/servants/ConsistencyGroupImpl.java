/*
 * Exposes a storage system's point-in-time consistency groups as a REST resource: list, fetch one
 * by reference, create, update and delete, plus listing every group member and snapshot view on
 * the array. The constructor resolves the target device from the path's system id. Each handler
 * then works through that device's copy management service, which getService fetches and
 * null-checks. Create and update write through the service and then re-read the group by reference
 * with getData(String), so the response shows the group as the array reports it afterward.
 * Snapshot views are read from the device graph instead of the copy service.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.ConsistencyGroupCreateRequest;
import com.ni.eseries.aa.restapi.beans.ConsistencyGroupUpdateRequest;
import com.ni.eseries.aa.restapi.beans.PITCGMember;

import devmgr.api.symbol.PITConsistencyGroup;
import devmgr.api.symbol.PITConsistencyGroupView;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.List;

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

@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/consistency-groups/")
public class ConsistencyGroupImpl extends ArrayDataHandlers {

    /**
     * Set once in the constructor from the path's system id; every handler in this class reads it.
     */
    private StorageDevice device;

    public ConsistencyGroupImpl(
            @Context HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
            @PathParam("system-id") String arrayIdOrWwn)  {
        this.request = request;
        // Resolving the device here means the lookup happens before any handler method runs.
        device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * Fetches the device's copy service and passes the null case to a serviceNotFound devlib
     * exception. Handlers go through here before calling service methods.
     */
    private CopyManagementService getService(StorageDevice device) throws SanModelException {
        CopyManagementService service = device.getCopyService();
        if (null == service) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }
        return service;
    }

    @ApiOperation(
            value = "Get all consistency groups",
            response = PITConsistencyGroup.class,
            responseContainer = "List",
            nickname = "get-AllConsistencyGroups",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @GET
    @Produces("application/json")
    public Response getConsistencyGroups() throws Exception {
        List<PITConsistencyGroup> groups = getData();
        return mkResponseAsStream(groups).build();
    }

    /**
     * A plain list fetch with no HTTP annotation, shared by the collection GET and by the
     * single-group lookup below. An empty list from the service flows through unchanged.
     */
    public List<PITConsistencyGroup> getData() throws SanModelException {
        CopyManagementService service = getService(device);
        List<PITConsistencyGroup> groups = service.getConsistencyGroups();
        return groups;
    }

    @ApiOperation(
            value = "Get consistency group", response = PITConsistencyGroup.class,
            nickname = "get-ConsistencyGroup",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @GET
    @Produces("application/json")
    @Path("{id}")
    public PITConsistencyGroup getData(
            @PathParam("id") String id) throws Exception {
        // Linear search over the full group list, comparing cgRef with the path id by exact string
        // equality. For example, with groups whose refs are A and B, id "B" returns the second
        // group, and id "C" falls through to an objectNotFound exception.
        for (PITConsistencyGroup cg : getData()) {
            if (cg.getCgRef().equals(id)) {
                return cg;
            }
        }
        throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
    }

    @ApiOperation(
            value = "Create consistency group", response = PITConsistencyGroup.class,
            nickname = "new-ConsistencyGroup",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @POST
    @Produces("application/json")
    @Consumes("application/json")
    public PITConsistencyGroup addObject(ConsistencyGroupCreateRequest in) throws Exception {
        // Validation comes before fetching the service, so an invalid body is rejected without
        // touching the array.
        validateParameter(in);
        CopyManagementService service = getService(device);
        // The service returns the new group's reference. Re-reading by that reference returns the
        // full group; if the group is not listed yet, the client receives the lookup's
        // objectNotFound.
        String id = service.createConsistencyGroup(in);
        return getData(id);
    }

    @ApiOperation(
            value = "Delete consistency group",
            nickname = "remove-ConsistencyGroup",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @DELETE
    @Produces("application/json")
    @Path("{id}")
    public void deleteObject(@PathParam("id") String id) throws Exception {
        // The id goes straight to the service with no existence check here. Because the method
        // returns void, JAX-RS answers 204 No Content on success.
        getService(device).deleteConsistencyGroup(id);
    }

    @ApiOperation(
            value = "Update consistency group",
            response = PITConsistencyGroup.class,
            nickname = "update-ConsistencyGroup",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @POST
    @Produces("application/json")
    @Consumes("application/json")
    @Path("{id}")
    public PITConsistencyGroup updateObject(@PathParam("id") String id, ConsistencyGroupUpdateRequest in) throws Exception {
        validateParameter(in);
        CopyManagementService service = getService(device);
        // Same write-then-reread pattern as create: the returned body comes from a fresh listing
        // after the update, not from the request.
        service.updateConsistencyGroup(id, in);
        return getData(id);
    }

    @GET
    @Path("member-volumes")
    @ApiOperation(
            value = "Get a list of all consistency group members",
            response = PITCGMember.class,
            responseContainer = "List",
            nickname = "get-AllConsistencyGroupMembers",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getConsistencyGroupMembers() throws Exception {
        // Lists the members of every group on the array, unlike the group-scoped member resource.
        // The service null check is done inline here rather than through getService.
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }
        List<PITCGMember> members = service.getConsistencyGroupMembers();
        return mkResponseAsStream(members).build();
    }

    @GET
    @Path("views")
    @ApiOperation(
            value = "Get a list of all consistency group snapshot views",
            response = PITConsistencyGroupView.class,
            responseContainer = "List",
            nickname = "get-AllConsistencyGroupSnapshotViews",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getConsistencyGroupSnapshotViews() throws Exception {
        // Snapshot views come from the device graph's high-level volume bundle, not the copy
        // service, so this handler has no service check. Arrays.asList wraps the array as a
        // fixed-size list for serialization.
        PITConsistencyGroupView[] cgViews = device.getGraph().getHighLevelVolBundle().getPitConsistencyGroupView();
        return mkResponseAsStream(Arrays.asList(cgViews)).build();
    }

}
