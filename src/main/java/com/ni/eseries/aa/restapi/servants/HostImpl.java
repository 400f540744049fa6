/*
 * Serves REST endpoints that list, read, create, update, move and delete hosts on one storage
 * system chosen by the system-id path segment. Each endpoint gets the host service through
 * getHostService and validates the request body where there is one. It then applies the change
 * through the service and reads the host back, so the response reflects the device's view. Create
 * and move check that a named host group exists before changing anything, and create and update
 * pass the host name through validateHostName. A host that cannot be found before or after a
 * change is reported as a SanModelException.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.HostManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.HostCreateRequest;
import com.ni.eseries.aa.restapi.beans.HostMoveRequest;
import com.ni.eseries.aa.restapi.beans.HostUpdateRequest;

import devmgr.api.model.HostEx;
import devmgr.api.model.HostGroup;
import devmgr.api.symbol.Host;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * REST API to manage the hosts of the device
 */
@V2
@V3
@Api(value = "Mapping")
@Path("storage-systems/{system-id}/hosts/")
public class HostImpl extends ArrayDataHandlers {
    /**
     * Storage system resolved once in the constructor; all host lookups and changes go through its
     * host service.
     */
    private StorageDevice device;

    public HostImpl(@Context HttpServletRequest request,
                    @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
                    @PathParam("system-id") String arrayIdOrWwn) {
        // Keeps the servlet request in the inherited field, then resolves the storage system by id
        // or WWN before any endpoint runs.
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @GET
    @ApiOperation(value = "Get all hosts",
            responseContainer = "List",
            response = HostEx.class,
            nickname = "getAllHosts",
            notes = "",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 404, message = "Storage system not found"),
            @ApiResponse(code = 424, message = "Storage system offline")
    })
    public Response getHosts() throws SanModelException {
        // Streams the host list exactly as the service returns it.
        HostManagementService hostService = getHostService();
        List<HostEx> hosts = hostService.getHosts();
        return mkResponseAsStream(hosts).build();
    }

    @GET
    @Path("{id}")
    @ApiOperation(value = "Get a host",
            response = HostEx.class,
            nickname = "getHost",
            notes = "",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 404, message = "Storage system not found"),
            @ApiResponse(code = 424, message = "Storage system offline")
    })
    public Response getHost(@ApiParam(name = "id", value = "The id of the host", required = true)
                            @PathParam("id") @Nonnull String id) throws SanModelException {
        HostManagementService hostService = getHostService();
        HostEx host = hostService.getHost(id);

        // An unknown host id is reported as objectNotFound.
        if (host == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
        }
        return mkResponseAsStream(host).build();
    }

    @POST
    @ApiOperation(value = "Create a new host",
            response = Host.class,
            nickname = "createHost",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 404, message = "Storage system not found"),
            @ApiResponse(code = 424, message = "Storage system offline"),
            @ApiResponse(code = 422, message = "Invalid host group reference")
    })
    public Response createHost(@Context UriInfo uriInfo,
                               @Nonnull HostCreateRequest request) throws Exception {
        // Body validation and the name rules run before the host service is touched, so a bad
        // request makes no device call.
        validateParameter(request);
        validateHostName(request.getName());

        HostManagementService hostService = getHostService();

        // The group id is optional. When one is given, the group must exist, or the call fails
        // with invalidReference naming the HostGroup type and the id before any host is created.
        String groupId = request.getGroupId();
        if (groupId != null) {
            // Validate that the host group exists.
            HostGroup hostGroup = hostService.getHostGroup(groupId);
            if (hostGroup == null) {
                throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null, "HostGroup", groupId);
            }
        }

        // addHost returns the new host id. The host is created first and then moved into the group
        // in a second, separate service call.
        String id = hostService.addHost(request);
        if (groupId != null) {
            hostService.moveHost(groupId, id);
        }

        // The new host may not be visible yet. On a null lookup the device is refreshed with
        // requestAndWaitForUpdate and the lookup is tried once more. A second null raises
        // createdObjectNotFound with the requested name.
        HostEx host = hostService.getHost(id);
        if (host == null) {
            // Refresh the device data and look the new host up again.
            device.requestAndWaitForUpdate();
            host = hostService.getHost(id);
        }

        if (host == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.createdObjectNotFound, null, request.getName());
        }

        // The response is built from the host as read back, with its id and uriInfo, for the
        // created resource.
        return mkResponseAsStream(host, uriInfo, host.getId()).build();
    }

    @DELETE
    @Path("{id}")
    @ApiOperation(value = "Delete a host",
            notes = "",
            nickname = "removeHost",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 204, message = "Delete host successful"),
            @ApiResponse(code = 404, message = "Storage system not found"),
            @ApiResponse(code = 424, message = "Storage system offline")
    })
    public Response deleteHost(@ApiParam(name = "id", value = "The id of the host", required = true) @PathParam("id")
                               @Nonnull String id) throws Exception {
        HostManagementService hostService = getHostService();
        hostService.deleteHost(id);
        // Answers 204 with no body once deleteHost returns.
        return Response.noContent().build();
    }

    @Nonnull
    private HostManagementService getHostService() throws SanModelException {
        // Shared accessor: a device without a host service becomes a serviceNotFound error before
        // any endpoint does work.
        HostManagementService hostService = device.getHostService();
        if (hostService == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound);
        }
        return hostService;
    }

    @POST
    @Path("{id}")
    @ApiOperation(value = "Update host parameters",
            response = HostEx.class,
            nickname = "updateHost",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 404, message = "Storage system not found"),
            @ApiResponse(code = 424, message = "Storage system offline")
    })
    public Response updateHost(@ApiParam(name = "id", value = "The id of the host", required = true)
                               @PathParam("id") @Nonnull String id, HostUpdateRequest request) throws Exception {
        validateParameter(request);
        // Uses the same name rules as createHost: at most 30 characters and no spaces, while a
        // null name passes.
        validateHostName(request.getName());

        HostManagementService hostService = getHostService();
        // Existence is checked first, so an unknown id yields objectNotFound before updateHost is
        // called.
        HostEx host = hostService.getHost(id);
        if (host == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
        }

        hostService.updateHost(id, request);

        // Read again after the update; a host that is gone by then is reported as
        // updatedObjectNotFound.
        host = hostService.getHost(id);
        if (host == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.updatedObjectNotFound);
        }

        return mkResponseAsStream(host).build();
    }

    @POST
    @Path("{hostId}/move")
    @ApiOperation(value = "Move a Host under a different HostGroup",
            response = HostEx.class,
            nickname = "moveHost",
            notes = "",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 404, message = "Storage system not found"),
            @ApiResponse(code = 424, message = "Storage system offline")
    })
    public Response moveHost(@ApiParam(name = "hostId", value = "The id of an existing host entry configured on the" +
            " specified array", required = true)
                             @PathParam("hostId") @Nonnull String id, @Nonnull HostMoveRequest request) throws Exception {
        validateParameter(request);

        HostManagementService hostService = getHostService();
        // The host must exist before its group is checked or changed; otherwise the call fails
        // with objectNotFound.
        HostEx host = hostService.getHost(id);
        if (host == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
        }

        // A null group id skips the existence check and goes to moveHost unchanged. A non-null id
        // must name an existing group, or the call fails with invalidReference.
        String groupId = request.getGroupId();
        if (groupId != null) {
            // Validate that the host group exists.
            HostGroup hostGroup = hostService.getHostGroup(groupId);
            if (hostGroup == null) {
                throw SanModelException.mkDevlibException(ExceptionTypes.invalidReference, null, HostGroup.class.getSimpleName(), groupId);
            }
        }

        // Moves the host by the id of the fetched host rather than by the raw path value.
        hostService.moveHost(groupId, host.getId());

        // Looks the host up again so the response reflects the move; a null result raises
        // updatedObjectNotFound with the host's name.
        HostEx updatedHost = hostService.getHost(id);
        if (updatedHost == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.updatedObjectNotFound, null, host.getName());
        }

        return mkResponseAsStream(updatedHost).build();
    }

    private void validateHostName(@Nullable String hostName) throws InvalidParameterException {
        // A null name skips the check. A name fails when it is longer than 30 characters or
        // contains a space character; other whitespace such as tabs is not tested. Example: db01
        // passes, "db 01" fails, and a 31-character name fails.
        if ((hostName != null) && ((hostName.length() > 30) || hostName.contains(" "))) {
            throw new InvalidParameterException(
                    "The name must be 30 characters or less and cannot contain spaces.");
        }
    }
}
