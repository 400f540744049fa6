/*
 * Serves REST endpoints for the point-in-time snapshots of one consistency group on one storage
 * system: listing them, fetching by sequence number, creating, deleting and rolling back. The
 * constructor resolves the device from the system-id path value and rejects an unknown group with
 * 404, so every handler can rely on device and groupId being set. All handlers reach the array
 * through the device's CopyManagementService. getData is the shared read path that fetches the
 * group's snapshots. The create, delete and rollback handlers reread it to filter results or to
 * confirm a sequence number exists before acting.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.model.Snapshot;
import devmgr.api.symbol.PITConsistencyGroup;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
@Path("storage-systems/{system-id}/consistency-groups/{cg-id}/snapshots/")
public class ConsistencyGroupSnapshotImpl extends ArrayDataHandlers {
    /**
     * Storage system resolved from the system-id path value; every handler reaches the copy
     * service through it.
     */
    private final StorageDevice device;
    /**
     * Assigned only after the group is confirmed to exist, and used as the key for every
     * copy-service call on this group.
     */
    private final String groupId;

    public ConsistencyGroupSnapshotImpl(@Context HttpServletRequest request,
                                        @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn,
                                        @ApiParam(name = "cg-id", value = "The consistency group's unique identifier", required = true) @PathParam("cg-id") String groupId) throws SanModelException {
        // Fills the inherited request field before any inherited helper is called.
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);

        // An unknown group ends the request with 404 before any handler runs; the lookup itself
        // throws serviceNotFound if the device has no copy service.
        PITConsistencyGroup consistencyGroup = getConsistencyGroup(groupId);
        if (consistencyGroup == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        this.groupId = groupId;
    }

    /**
     * Scans every consistency group on the device and compares cgRef to id with equals, returning
     * the first match or null when none matches.
     */
    private PITConsistencyGroup getConsistencyGroup(String id) throws SanModelException {
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Unable to get copy service"));
        }

        List<PITConsistencyGroup> groups = service.getConsistencyGroups();
        for (PITConsistencyGroup group : groups) {
            if (group.getCgRef().equals(id)) {
                return group;
            }
        }

        return null;
    }

    @GET
    @io.swagger.annotations.ApiOperation(value = "Get Snapshots associated with the ConsistencyGroup", response = Snapshot.class, responseContainer = "List", nickname = "getAllConsistencyGroupSnapshots", notes = "", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @io.swagger.annotations.ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    public Response getListHandler() throws Exception {
        // Returns all of the group's snapshots unfiltered, in the order the copy service gives
        // them.
        List<Snapshot> pits = getData();
        return mkResponseAsStream(pits).build();
    }

    @GET
    @io.swagger.annotations.ApiOperation(value = "Get a set of Snapshots by sequenceNumber", response = Snapshot.class, responseContainer = "List", nickname = "getConsistencyGroupSnapshots", notes = "", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @io.swagger.annotations.ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("{sequenceNumber}")
    public Response getDataHandler(@PathParam("sequenceNumber") Long sequenceNumber) throws Exception {
        List<Snapshot> snapshots = getData();
        // Filters in place through the iterator, which avoids a ConcurrentModificationException;
        // the list from getData must therefore be modifiable. Example: snapshots with sequence
        // numbers 5, 5 and 6 and a path value of 5 leave the two with 5. With no match the
        // response is an empty list, not 404.
        for (Iterator<Snapshot> iterator = snapshots.iterator(); iterator.hasNext(); ) {
            Snapshot snap = iterator.next();
            if (snap.getPitSequenceNumber() != sequenceNumber) {
                iterator.remove();
            }
        }
        return mkResponseAsStream(snapshots).build();
    }

    /**
     * Queries the copy service on every call with no caching, so each handler sees the array's
     * current snapshots for this group.
     */
    public List<Snapshot> getData() throws Exception {
        CopyManagementService service = device.getCopyService();
        return service.getConsistencyGroupPits(groupId);
    }


    @POST
    @io.swagger.annotations.ApiOperation(value = "Create ConsistencyGroup snapshot", response = Snapshot.class, responseContainer = "List", nickname = "newConsistencyGroupSnapshot", notes = "", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    public Response createConsistencyGroupSnapshot(@Context UriInfo uriInfo) throws Exception {
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound);
        }

        // The service returns the refs of the snapshots it created; an empty set means nothing was
        // created.
        Set<String> ids = service.createConsistencyGroupSnapshot(groupId);
        if (ids.isEmpty()) {
            throw SanModelException.mkDevlibException(ExceptionTypes.createdObjectNotFound);
        }
        // Rereads the group's snapshots and keeps only those whose pitRef was just returned.
        // Example: ids {a, b} and group snapshots a, b, c leave a and b.
        List<Snapshot> snapshots = getData();
        for (Iterator<Snapshot> iterator = snapshots.iterator(); iterator.hasNext(); ) {
            Snapshot snap = iterator.next();
            if (!ids.contains(snap.getPitRef())) {
                iterator.remove();
            }
        }

        // Refs were returned, but none of them appear in the reread list, so the created objects
        // are reported as not found.
        if (snapshots.isEmpty()) {
            throw SanModelException.mkDevlibException(ExceptionTypes.createdObjectNotFound);
        }
        return mkResponseAsStream(snapshots).build();
    }

    @DELETE
    @io.swagger.annotations.ApiOperation(value = "Remove ConsistencyGroup snapshot", nickname = "removeConsistencyGroupSnapshot", notes = "", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @io.swagger.annotations.ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("{sequenceNumber}")
    public Response removeConsistencyGroupSnapshot(@PathParam("sequenceNumber") Long pitSequenceNumber) throws Exception {
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }

        // Confirms the sequence number belongs to this group before the delete call, so an unknown
        // number yields objectNotFound.
        boolean found = false;
        List<Snapshot> snapshots = getData();
        for (Snapshot snap : snapshots) {
            if (snap.getPitSequenceNumber() == pitSequenceNumber) {
                found = true;
                break;
            }
        }

        if (!found) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        service.deleteConsistencyGroupSnapshots(groupId, pitSequenceNumber);
        // Success answers 204 with no body.
        return Response.noContent().build();
    }

    @POST
    @io.swagger.annotations.ApiOperation(value = "Rollback a ConsistencyGroup snapshot", nickname = "rollbackConsistencyGroupSnapshot", notes = "", extensions = {
            @io.swagger.annotations.Extension(properties = {@io.swagger.annotations.ExtensionProperty(name = "x-mode", value = "both")})})
    @io.swagger.annotations.ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline"), @ApiResponse(code = 204, message = "Rollback started")})
    @Path("{sequenceNumber}/rollback")
    public Response rollback(@PathParam("sequenceNumber") Long pitSequenceNumber) throws Exception {
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }

        boolean found = false;
        List<Snapshot> snapshots = getData();
        // Unlike the delete handler, this loop has no break and scans every snapshot; the outcome
        // is the same.
        for (Snapshot snap : snapshots) {
            if (snap.getPitSequenceNumber() == pitSequenceNumber) {
                found = true;
            }
        }

        if (!found) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        // Answers 204 with no body once the rollback call returns.
        service.rollbackConsystencyGroupPits(groupId, pitSequenceNumber);
        return Response.noContent().build();
    }
}
