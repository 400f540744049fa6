/*
 * Serves the incomplete async mirror group members of one storage system: it lists them, lists
 * those of one group, completes one into a full member, or deletes one. The constructor resolves
 * the device once from the system-id, and every operation then gets the mirroring service from
 * that device through getService, which throws instead of returning null. Both list endpoints go
 * through getData. The one-argument form filters the full list in memory and does not check the
 * group on the array. Results are written back with mkResponseAsStream from the ArrayDataHandlers
 * base class.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.ni.eseries.aa.devicemgt.ArvmManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AsyncMirrorGroupMemberCompletionRequest;

import devmgr.api.model.AmgIncompleteMember;
import devmgr.api.model.AmgMember;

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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Manage Incomplete AMGs
 */
@V2
@V3
@Api("Mirroring")
@Path("storage-systems/{system-id}/async-mirrors/incomplete-pairs/")
public class AsyncMirrorIncompleteGroupImpl extends ArrayDataHandlers {
    /**
     * The device resolved in the constructor; getService reads the mirroring service from it on
     * every call, so all handlers on this instance act on the same storage system.
     */
    private StorageDevice device;

    /**
     * Constructor
     * @param request
     * @param arrayIdOrWwn
     */
    public AsyncMirrorIncompleteGroupImpl(@Context HttpServletRequest request,
                                          @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        // Fills the request field inherited from ArrayDataHandlers with the injected servlet
        // request.
        this.request = request;

        // If getDeviceOrThrowException throws, construction fails and no handler method runs, so
        // the handlers never see a null device from this line.
        device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    /**
     * @return All incomplete AMG objects
     * @throws SanModelException
     */
    public List<AmgIncompleteMember> getData() throws SanModelException {
        // Returns the service's complete list with no filtering; when the device has no mirroring
        // service, getService throws serviceNotFound before any list is read.
        return getService().getAmgIncompleteMembers();
    }

    /**
     * Filter a list of AmgIncompleteMember by mirror ID
     * @param mirrorId The mirror ID for which to filter
     * @return The filtered list of AmgIncompleteMembers
     * @throws SanModelException
     */
    public List<AmgIncompleteMember> getData(String mirrorId) throws SanModelException {
        List<AmgIncompleteMember> allMembers = getData();
        List<AmgIncompleteMember> ret;

        // An empty list is returned as the same object and skips the FluentIterable pipeline; a
        // non-empty list instead yields a new immutable list from toList.
        if (allMembers.isEmpty()) {
            ret = allMembers;
        } else {
            // Keeps members in their original order; for example, group references A, B, A with
            // mirrorId A give the first and third members, and a mirrorId that matches nothing
            // gives an empty list rather than an error.
            ret = FluentIterable.from(allMembers)
                    .filter(new Predicate<AmgIncompleteMember>() {
                        @Override
                        public boolean apply(AmgIncompleteMember amgIncompleteMember) {
                            boolean ret = false;
                            // Null entries in the service list are dropped rather than compared.
                            if (amgIncompleteMember != null) {
                                // Exact, case-sensitive string equality between the member's group
                                // reference and the requested mirror id.
                                ret = amgIncompleteMember.getGroupRef().equals(mirrorId);
                            }

                            return ret;
                        }
                    })
                    .toList();
        }

        return ret;
    }

    /**
     * @return {@link Response} with #getData()
     * @throws Exception
     */
    @GET
    @ApiOperation(value = "Get Async Mirror Group relationships that have not yet been completed",
            response = AmgIncompleteMember.class,
            responseContainer = "List",
            nickname = "get-IncompleteAMG",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getAsyncMirrorGroups() throws Exception {
        // Writes the whole unfiltered list from getData().
        return mkResponseAsStream(getData()).build();
    }

    /**
     * @param mirrorId A mirror ID for which to filter
     * @return {@link Response} with a list of AmgIncompleteMember filtered by the provided {@code mirrorId}
     * @throws Exception
     */
    @GET
    @ApiOperation(value = "Get Async Mirror Group relationships that have not yet been completed",
            response = AmgIncompleteMember.class,
            responseContainer = "List",
            nickname = "get-IncompleteAMGMirrorID",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("/{mirror-id}")
    public Response getAsyncMirrorGroups(@PathParam("mirror-id") String mirrorId) throws Exception {
        // A mirror-id with no incomplete members returns an empty list, not a 404, because
        // getData(String) only filters.
        return mkResponseAsStream(getData(mirrorId)).build();
    }

    /**
     * Promote an incomplete member to a complete member.
     *
     * @param id The referenced incomplete AMG element
     * @param req The {@link AsyncMirrorGroupMemberCompletionRequest} to use
     * @return A {@link Response} with the new {@link AmgMember} object
     * @throws Exception
     */
    @POST
    @ApiOperation(value = "Complete an incomplete Async Mirror relationship",
            response = AmgMember.class,
            nickname = "complete-IncompleteAMG",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 422, message = "Created AMG was not found.")

    })
    @Path("/{incompleteMirrorId}")
    public Response completeMember(@PathParam("incompleteMirrorId") String id,
                                   AsyncMirrorGroupMemberCompletionRequest req) throws Exception {
        // The body is validated before the service is fetched, so an invalid request fails before
        // anything is sent to the array.
        validateParameter(req);

        ArvmManagementService service = getService();

        // The path id names the incomplete member, and the request body carries the completion
        // details; the AmgMember the service returns is what the client receives.
        AmgMember newMember = service.completeAsyncMirrorGroupMember(req, id);

        return mkResponseAsStream(newMember).build();
    }

    /**
     * Delete an incomplete Async Mirror relationship
     *
     * @param id The referenced incomplete AMG element
     * @throws Exception
     */
    @DELETE
    @ApiOperation(value = "Remove an Async Mirror relationship that has not been completed",
            nickname = "remove-IncompleteAsyncMirrorRelationship",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 404, message = "AMG was not found.")
    })
    @Path("/{incompleteMirrorId}")
    public void deleteObject(@PathParam("incompleteMirrorId") String id) throws Exception {
        // The method is void, so on success JAX-RS sends an empty 204 response; failures reach the
        // client only as exceptions from getService or the service call.
        getService().deleteIncompleteAsyncMirrorGroupMember(id);
    }

    /**
     * @return {@link ArvmManagementService}
     * @throws SanModelException
     */
    private ArvmManagementService getService() throws SanModelException {
        // Read from the device on each call rather than cached, so each request uses whatever
        // service the device reports at that moment.
        ArvmManagementService service = device.getArvmService();

        // A null service becomes a serviceNotFound SanModelException, so callers never have to
        // check for null themselves.
        if (null == service) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }

        return service;
    }

}
