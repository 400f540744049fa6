/*
 * Reads and updates a storage system's iSCSI settings at two sub-resources: /entity for the
 * array-wide entity data and /target-settings for the iSCSI target. Entity reads are built from
 * the device's object graph, while target reads and both updates go through the device's
 * IscsiManagementService. Each update validates its body first, then delegates to the service and
 * streams back the service's result. The target update also reads the current target to get the
 * reference it must pass along.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.IscsiManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.IscsiEntityResponse;
import com.ni.eseries.aa.restapi.beans.IscsiEntityUpdateRequest;
import com.ni.eseries.aa.restapi.beans.IscsiTargetResponse;
import com.ni.eseries.aa.restapi.beans.IscsiTargetUpdateRequest;

import devmgr.api.symbol.IscsiEntityData;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.Target;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Hardware")
@Path("storage-systems/{system-id}/iscsi")
public class IscsiImpl extends ArrayDataHandlers {

    private StorageDevice device;

    /**
     * The device is resolved from the system-id path segment once per request-scoped instance.
     */
    public IscsiImpl(@Context HttpServletRequest request, @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        this.device = getDeviceOrThrowException(arrayIdOrWwn);
    }

    @GET
    @Path("/entity")
    @ApiOperation(value = "Get the iSCSI Entity data", response = IscsiEntityResponse.class, nickname = "get-ISCSIData", notes = "", extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
    @io.swagger.annotations.ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getIscsiEntity() throws Exception {
        final IscsiEntityResponse x = getEntityData();
        if (x == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        return mkResponseAsStream(x, Response.ok()).build();
    }

    /**
     * Copies ten iSCSI entity fields from the device's object graph, reached through
     * graph.getSa().getIscsiEntityData(), into a fresh response bean. When the graph is null, the
     * bean comes back with its fields unset instead of failing.
     */
    private IscsiEntityResponse getEntityData() {
        final ObjectBundle graph = device.getGraph();
        final IscsiEntityResponse response = new IscsiEntityResponse();
        if (graph != null) {
            final IscsiEntityData iscsiEntityData = graph.getSa().getIscsiEntityData();

            // Fields are copied one by one. A field added to IscsiEntityData appears in the
            // response only after a matching setter call is added here.
            response.setHostPortsConfiguredDHCP(iscsiEntityData.isHostPortsConfiguredDHCP());
            response.setIcmpPingResponseEnabled(iscsiEntityData.isIcmpPingResponseEnabled());
            response.setIpv4IsnsServerAddress(iscsiEntityData.getIpv4IsnsServerAddress());
            response.setIpv4IsnsServerAddressConfigMethod(iscsiEntityData.getIpv4IsnsServerAddressConfigMethod());
            response.setIpv6IsnsServerAddress(iscsiEntityData.getIpv6IsnsServerAddress());
            response.setIpv6IsnsServerAddressConfigMethod(iscsiEntityData.getIpv6IsnsServerAddressConfigMethod());
            response.setIsnsRegistrationState(iscsiEntityData.getIsnsRegistrationState());
            response.setIsnsServerRegistrationEnabled(iscsiEntityData.isIsnsServerRegistrationEnabled());
            response.setIsnsServerTcpListenPort(iscsiEntityData.getIsnsServerTcpListenPort());
            response.setUnnamedDiscoverySessionsEnabled(iscsiEntityData.isUnnamedDiscoverySessionsEnabled());
        }
        return response;
    }

    @POST
    @Path("/entity")
    @ApiOperation(value = "Update iSCSI Entity data", response = IscsiEntityResponse.class, nickname = "update-ISCSIData", notes = "", extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
    @io.swagger.annotations.ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response updateIscsiEntity(IscsiEntityUpdateRequest data) throws Exception {
        // validateParameter is called before updateEntity, so the body is checked ahead of any
        // change to the device.
        validateParameter(data);
        final IscsiEntityResponse x = updateEntity(data);
        final Response.ResponseBuilder builder = Response.ok();

        return mkResponseAsStream(x, builder).build();
    }


    @GET
    @Path("/target-settings")
    @ApiOperation(value = "Get the iSCSI Target", response = Target.class, nickname = "get-ISCSITarget", notes = "", extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
    @io.swagger.annotations.ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getIscsiTarget() throws Exception {
        // getData itself raises serviceNotFound when the device has no iSCSI service. This check
        // covers a service that returns no target, which becomes objectNotFound.
        final Target x = getData();
        if (x == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }

        return mkResponseAsStream(x, Response.ok()).build();
    }

    @POST
    @Path("/target-settings")
    @ApiOperation(value = "Update the iSCSI Target", response = IscsiTargetResponse.class, nickname = "update-ISCSITarget",
            notes = "", extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response updateIscsiTarget(IscsiTargetUpdateRequest data) throws Exception {
        // The same validate-then-update order as the entity update applies to the target body.
        validateParameter(data);
        final IscsiTargetResponse x = updateTarget(data);
        final Response.ResponseBuilder builder = Response.ok();

        return mkResponseAsStream(x, builder).build();
    }

    /**
     * Fetches the current target from the device's IscsiManagementService, raising serviceNotFound
     * when the device returns no service. Both the GET handler and updateTarget use it.
     */
    public Target getData() throws Exception {
        final IscsiManagementService service = device.getIscsiService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("iscsi service"));
        }

        return service.getIscsiTarget();
    }

    /**
     * Applies the request to the current target. It reads the target through getData to get its
     * target reference, raises objectNotFound when there is none, then passes that reference with
     * the request to setTargetParameters. The service is therefore fetched twice per update, here
     * and inside getData.
     */
    public IscsiTargetResponse updateTarget(IscsiTargetUpdateRequest req) throws Exception {
        final IscsiManagementService service = device.getIscsiService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("iscsi service"));
        }

        final Target tgt = getData();
        if (tgt == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return service.setTargetParameters(tgt.getTargetRef(), req);
    }

    /**
     * No reference is needed here. The whole request goes to setEntityParameters, and the bean it
     * returns becomes the response body.
     */
    public IscsiEntityResponse updateEntity(IscsiEntityUpdateRequest req) throws Exception {
        final IscsiManagementService service = device.getIscsiService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("iscsi service"));
        }

        return service.setEntityParameters(req);
    }
}
