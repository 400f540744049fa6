/*
 * Serves REST endpoints that list, read, create, fill, rename and delete host groups on one
 * storage system chosen by the system-id path segment. The constructor resolves that system once
 * per request. Each endpoint then reaches the device through getHostService, which turns a missing
 * host service into a serviceNotFound error. Create and update both place hosts into a group by
 * calling moveHost once per host id. Create first checks every requested id against the device's
 * host list, while update skips ids whose host already sits in the group according to the device
 * graph. Results are read back from the service after each change, so the response reflects the
 * device and not the request.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.HostManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.HostGroupCreateRequest;
import com.ni.eseries.aa.restapi.beans.HostGroupUpdateRequest;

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

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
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
 * REST API to manage the host groups of the device
 */
@V2
@V3
@Api(value = "Mapping")
@Path("storage-systems/{system-id}/host-groups/")
public class HostGroupImpl extends ArrayDataHandlers {
    /**
     * Storage system resolved from the path id in the constructor; every endpoint and helper here
     * reads hosts, groups and the graph from it.
     */
    private StorageDevice device;

    /**
     * Stores the servlet request in the inherited field, then resolves the storage system by id or
     * WWN through getDeviceOrThrowException, so the endpoints below all work against one resolved
     * device.
     */
    public HostGroupImpl(@Context HttpServletRequest request,
                         @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
                         @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @GET
    @ApiOperation(value = "Get all HostGroups",
            responseContainer = "List",
            response = HostGroup.class,
            nickname = "get-AllHostGroups",
            notes = "",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getHostGroups() throws Exception {
        // Streams the list exactly as the host service returns it; no filtering or sorting happens
        // here.
        HostManagementService hostService = getHostService();
        List<HostGroup> hostGroups = hostService.getHostGroups();
        return mkResponseAsStream(hostGroups).build();
    }

    @GET
    @Path("{id}")
    @ApiOperation(value = "Get a HostGroup",
            response = HostGroup.class,
            nickname = "get-HostGroup",
            notes = "",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getHostGroup(@ApiParam(name = "id", value = "The id of the hostgroup", required = true)
                                 @PathParam("id") String id) throws Exception {
        HostManagementService hostService = getHostService();
        HostGroup hostGroup = hostService.getHostGroup(id);
        // An id the service does not know is reported as objectNotFound instead of an empty body.
        if (hostGroup == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound);
        }
        return mkResponseAsStream(hostGroup).build();
    }

    @POST
    @ApiOperation(value = "Create a host group",
            notes = "",
            nickname = "createHostGroup",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 201, message = "Host group created successfully", response = HostGroup.class),
            @ApiResponse(code = 404, message = "StorageDevice not found", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline", response = CallResponse.class),
    })
    public Response createHostGroup(@Context UriInfo uriInfo, HostGroupCreateRequest request) throws Exception {
        // The request body is checked before any device call is made.
        validateParameter(request);

        HostManagementService service = getHostService();
        // Host ids are optional: null creates an empty group, and an empty list passes
        // areHostsValid and adds nothing. The ids are checked before addHostGroup, so an unknown
        // id is rejected with invalidHosts without leaving a new group behind.
        List<String> hosts = request.getHosts();
        // If the list of host ids is not empty then need to validate that the ids are what device has.
        if (hosts != null && !areHostsValid(hosts)) {
            throw SanModelException.mkDevlibException(ExceptionTypes.invalidHosts);
        }

        // addHostGroup returns the new group's id, which the moves and the final lookup below use.
        String id = service.addHostGroup(request.getName());
        // Add hosts into the group if it was specified.
        if (hosts != null) {
            // Each listed host is moved into the new group with its own call, in list order; a
            // duplicate id leads to a second moveHost for the same host.
            for (String hostId : hosts) {
                service.moveHost(id, hostId);
            }
        }
        // Reads the group back after the moves; a null here means the device did not report the
        // new group, and it is raised as createdObjectNotFound.
        HostGroup hostGroup = service.getHostGroup(id);
        if (hostGroup == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.createdObjectNotFound);
        }
        // Passing uriInfo and the new id lets the inherited helper build the response for the
        // created resource.
        return mkResponseAsStream(hostGroup, uriInfo, id).build();
    }

    @DELETE
    @Path("{id}")
    @ApiOperation(value = "Delete a host group",
            notes = "",
            nickname = "deleteHostGroup",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 204, message = "Delete host group successful"),
            @ApiResponse(code = 404, message = "Storage system not found or specified host group not found"),
            @ApiResponse(code = 424, message = "Storage system offline")
    })
    public void deleteHostGroup(@ApiParam(name = "id", value = "The id of the host group", required = true)
                                @PathParam("id") String id) throws Exception {
        // The method returns nothing, so JAX-RS answers with 204 No Content when deleteHostGroup
        // does not throw.
        HostManagementService service = getHostService();
        service.deleteHostGroup(id);
    }

    @POST
    @Path("{id}")
    @ApiOperation(value = "Update a HostGroup",
            response = HostGroup.class,
            nickname = "update-HostGroup",
            notes = "",
            extensions = {
                    @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})
            })
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public HostGroup updateHostGroup(@ApiParam(name = "id", value = "The id of the hostgroup", required = true)
                                     @PathParam("id") String id, HostGroupUpdateRequest request) throws Exception {
        validateParameter(request);

        HostManagementService service = getHostService();

        // Update the list of hosts.
        if (request.getHosts() != null) {
            // Collects the refs of hosts whose cluster ref equals the group id, taken from the
            // storage pool bundle of the device graph; these hosts are not moved again.
            Set<String> hosts = new HashSet<>();
            for (Host host : device.getGraphOrThrow().getStoragePoolBundle().getHost()) {
                // Group to which the host belongs.
                if (host.getClusterRef().equals(id)) {
                    hosts.add(host.getHostRef());
                }
            }

            // Only ids missing from that set are moved into the group. Hosts already in the group
            // but left out of the request stay in it, so this list only adds members. Example: the
            // group holds h1 and h2 and the request lists h2 and h3, so only h3 is moved.
            for (String hostId : request.getHosts()) {
                if (!hosts.contains(hostId)) {
                    // Host is not in the group already so need to move it into the group.
                    service.moveHost(id, hostId);
                }
            }
        }

        // Rename the group.
        String hostGroupName = request.getName();
        // A null or empty name leaves the current name unchanged.
        if (hostGroupName != null && hostGroupName.length() > 0) {
            service.renameHostGroup(id, hostGroupName);
        }

        // Returns the group as read after the moves and the rename, serialized by JAX-RS rather
        // than by the streaming helper.
        return service.getHostGroup(id);
    }

    /**
     * Shared accessor for the endpoints above: a device without a host service becomes a
     * serviceNotFound error at the start of the call.
     */
    @Nonnull
    private HostManagementService getHostService() throws SanModelException {
        HostManagementService hostService = device.getHostService();
        if (hostService == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound);
        }
        return hostService;
    }

    /**
     * Checks to see whether the specified host ids are associated with the device.
     *
     * @param hostIds - list of host identifiers
     * @return true if hosts are associated with device or the list is empty, false otherwise
     */
    private boolean areHostsValid(@Nonnull List<String> hostIds) throws SanModelException {
        HostManagementService hostService = device.getHostService();
        List<HostEx> hosts = hostService.getHosts();

        if (!hostIds.isEmpty()) {
            // Builds the list of host ids the device reports and checks that every requested id is
            // in it, so order and duplicates in the request make no difference. Example: with
            // device hosts h1, h2 and h3, a request of h3 and h1 gives true, while h1 and h4 gives
            // false.
            return hosts.stream().map(HostEx::getId).collect(Collectors.toList()).containsAll(hostIds);
        }
        return true;
    }
}
