/*
 * Serves the members of one async mirror group on one storage system: it lists them, fetches one,
 * adds one, or removes one. The constructor resolves the device first and then scans the device
 * graph for the mirror-id, answering 404 before any handler runs if the group is absent. Listing
 * goes through getData(String), which looks the group up again through the mirroring service and
 * asks it for the members. The single-member form scans that list by member reference. Creating a
 * member adds it through the service and then reads it back through the same single-member lookup,
 * so the response has the same shape as a fetch.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.ArvmManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupMemberCreateRequest;

import devmgr.api.model.AmgMember;
import devmgr.api.symbol.AsyncMirrorGroup;
import devmgr.api.symbol.AsyncMirrorGroupMember;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Async Mirror Member Fronting Class
 * <p>
 * Handles requests and responses for the /async-mirrors/{mirror-id}/pairs REST API resources.
 */
@V2
@V3
@Api("Mirroring")
@Path("storage-systems/{system-id}/async-mirrors/{mirror-id}/pairs/")
public class AsyncMirrorMemberImpl extends ArrayDataHandlers {
    /**
     * Set once in the constructor; getArvmService and getAsyncMirrorGroup both read it.
     */
    private final StorageDevice device;
    /**
     * Holds only a group id that the constructor confirmed exists in the device graph; the list
     * and create handlers use it instead of re-reading the path.
     */
    private final String mirrorId;

    /**
     * Constructor
     *
     * @param request
     * @param arrayIdOrWwn
     * @param mirrorId
     * @throws SanModelException
     */
    public AsyncMirrorMemberImpl(@Context HttpServletRequest request,
                                 @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn,
                                 @ApiParam(name = "mirror-id") @PathParam("mirror-id") String mirrorId) throws SanModelException {
        this.request = request;
        // Must run before getAsyncMirrorGroup, which reads the device graph through this field.
        device = getDeviceOrThrowException(arrayIdOrWwn);
        AsyncMirrorGroup group = getAsyncMirrorGroup(mirrorId);
        // A missing group rejects the request with 404 during construction, so no handler method
        // is reached for an unknown mirror-id.
        if (group == null) {
            // The mirror id does not exist.
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }
        // Assigned only after the existence check passes.
        this.mirrorId = mirrorId;
    }

    /**
     * Gets an &lt;AsyncMirrorGroup&gt; from the storage array.
     * Currently, this will scan the list of AMGs.
     *
     * @param id The mirror ID
     * @return An {@link AsyncMirrorGroup}
     * @throws SanModelException
     */
    public AsyncMirrorGroup getAsyncMirrorGroup(String id) throws SanModelException {
        AsyncMirrorGroup target = null;
        // Linear scan over every AMG in the device's high-level volume bundle; the first whose
        // group reference equals id wins, and null is returned when none match, leaving the caller
        // to decide.
        for (AsyncMirrorGroup amg : device.getGraph().getHighLevelVolBundle().getAsyncMirrorGroup()) {
            if (amg.getGroupRef().equals(id)) {
                target = amg;
                break;
            }
        }
        return target;
    }

    /**
     * @return A {@link Response} object with a list of the &lt;AsyncMirrorGroupMember&gt;s of the AMG.
     * @throws Exception
     */
    @GET
    @ApiOperation(value = "Retrieve the member volumes associated with an AMG",
            response = AmgMember.class,
            responseContainer = "List",
            nickname = "get-AllAMGMemberVolumes",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 404, message = "AMG was not found.")
    })
    public Response getListHandler() throws Exception {
        // Uses the mirror id checked by the constructor, not a fresh path value.
        return mkResponseAsStream(getData(mirrorId)).build();
    }

    /**
     * @param id The &lt;AmgMember&gt; reference on the array
     * @return {@link Response} object
     * @throws Exception
     */
    @GET
    @ApiOperation(value = "Retrieve a member volume associated with an AMG",
            response = AmgMember.class,
            nickname = "get-AMGMemberVolume",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 404, message = "AMG was not found.")
    })
    @Path("{id}")
    public Response getDataHandler(@PathParam("id") String id) throws Exception {
        // getData(mirrorId, id) returns null when no member has this reference, and that null is
        // passed to mkResponseAsStream unchanged.
        return mkResponseAsStream(getData(mirrorId, id)).build();
    }

    /**
     * Retrieves the &lt;AmgMember&gt;
     *
     * @param parentId See {@link #AsyncMirrorMemberImpl(HttpServletRequest, String, String)}'s {@code mirrorId} parameter.
     */
    public List<AmgMember> getData(String parentId) throws SanModelException {
        ArvmManagementService service = getArvmService();
        // A second lookup through the mirroring service, separate from the graph scan in the
        // constructor; if it finds nothing, an objectNotFound SanModelException is thrown.
        final AsyncMirrorGroup amg = service.findById(parentId);
        if (amg == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        // Members are requested with the group reference of the found object rather than the raw
        // parent id.
        return service.getAmgMembers(amg.getGroupRef());
    }

    /**
     * Fetches the full member list through getData(parentId) on every call and returns the first
     * member whose member reference equals id, or null; a missing parent group throws
     * objectNotFound instead.
     */
    public AsyncMirrorGroupMember getData(String parentId, String id) throws SanModelException {
        AsyncMirrorGroupMember ret = null;
        for (AsyncMirrorGroupMember m : getData(parentId)) {
            if (m.getMemberRef().equals(id)) {
                ret = m;
                break;
            }
        }

        return ret;
    }

    /**
     * @param req The create request of the {@link AsyncMirrorGroupMemberCreateRequest} to use
     * @return A {@link Response} with the new {@link AsyncMirrorGroupMember} object
     * @throws Exception
     */
    @POST
    @ApiOperation(value = "Add a new member to an Async Mirror Group",
            response = AmgMember.class,
            nickname = "new-AMGMember",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 404, message = "AMG was not found.")
    })
    public Response createdAsyncMirroredPair(AsyncMirrorGroupMemberCreateRequest req) throws Exception {
        // The body is validated before the service is fetched, so a bad request fails before the
        // array is changed.
        validateParameter(req);
        ArvmManagementService service = getArvmService();
        // The target group comes from the path-derived mirrorId, not from the request body.
        AsyncMirrorGroupMember member = service.addAsyncMirrorGroupMember(mirrorId, req);
        // Reads the new member back using the group and member references the service returned; if
        // the listing does not yet contain it, null is passed to mkResponseAsStream.
        return mkResponseAsStream(getData(member.getMirrorGroup(), member.getMemberRef())).build();
    }

    /**
     * Delete an {@link AsyncMirrorGroupMember}
     *
     * @param id The member reference
     * @throws Exception
     */
    @DELETE
    @ApiOperation(value = "Remove a member from an Async Mirror Group",
            nickname = "remove-AMGMember",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 404, message = "AMG was not found.")
    })
    @Path("{id}")
    public void deleteObject(@PathParam("id") String id) throws Exception {
        ArvmManagementService service = getArvmService();
        // Removal is by member reference alone; mirrorId is not passed, so this handler does not
        // itself check that the member belongs to the group in the path.
        service.removeAsyncMirrorGroupMember(id);
    }

    /**
     * @return An {@link ArvmManagementService} object
     * @throws SanModelException
     */
    private ArvmManagementService getArvmService() throws SanModelException {
        // Read fresh from the device on each call; a null service becomes a serviceNotFound
        // SanModelException.
        ArvmManagementService service = device.getArvmService();
        if (service == null)
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        return service;
    }
}
