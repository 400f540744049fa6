/*
 * Exposes pools and volumes of one storage system for service-catalog clients. The pool endpoints
 * and the volume create, update and delete endpoints delegate to the device's SSC service. Volume
 * reads and lookups go through the volume management service instead. A volume in a path can be
 * named by id, name or WWN, and getVolumeByNameOrId resolves it with a linear scan before any
 * update, delete or get. An update looks the volume up again afterwards so the response carries
 * its post-update state. Volume responses are built with mkResponseAsStream.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.SscManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.VolumeManagementService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.PoolQosResponse;
import com.ni.eseries.aa.restapi.beans.SscVolumeCreateRequest;
import com.ni.eseries.aa.restapi.beans.SscVolumeUpdateRequest;

import devmgr.api.model.UserVolume;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/***
 * This class implements the storage-system/ssc REST APIs. These APIs allow you to create and manage
 * QOS parameters of volumes.
 */
@V2
@V3
@Api(value = "Service-Catalog")
@Path("storage-systems/{system-id}/ssc/")
public class SoftwareServiceCatalogImpl extends ArrayDataHandlers {

    /**
     * Resolved in the constructor from the path id or WWN and used by every handler.
     */
    private StorageDevice device;
    public SoftwareServiceCatalogImpl(@Context HttpServletRequest request,
                                      @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
        // Stores the injected servlet request in the inherited request field before the device
        // lookup.
        this.request = request;
        device=getDeviceOrThrowException(arrayIdOrWwn);
    }

    @GET
    @ApiOperation(
            value = "Retrieve the list of pools ",
            response = PoolQosResponse.class,
            responseContainer = "List",
            notes = "Retrieve the list of pools and their service quality features. The list is sorted in "
                    + "descending order by the largest block of freeSpace that each has available.",
            nickname = "get-AllPools",
            extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })
    })
    @ApiResponses(value = {
            @ApiResponse(code=404, message = "StorageDevice not found"),
            @ApiResponse(code=424, message = "StorageDevice offline"),
    })
            @Path("pools/")
    public Collection<PoolQosResponse> getPoolsBasedOnCriteria()
    { SscManagementService service =device.getSscService();
        // Returns the service's list as is. No sorting or filtering happens here, so the order is
        // whatever getPools produces.
        List<PoolQosResponse> pools= service.getPools();
        return pools;
    }

    @GET
    @ApiOperation(
            value = "Retrieve a pool by name or ID",
            response = PoolQosResponse.class,
            nickname = "get-Pool",
            notes = "",
            extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })
    })
    @ApiResponses(value = {
            @ApiResponse(code=404, message = "StorageDevice not found"),
            @ApiResponse(code=424, message = "StorageDevice offline"),
    })
   @Path("pools/{poolId}")
        public PoolQosResponse getPoolsBasedOnCriteria(@PathParam("poolId") String poolId) throws SanModelException
    { SscManagementService service =device.getSscService();
        List<PoolQosResponse> pools= service.getPools();
        PoolQosResponse pool = null;
        // Takes the first pool in list order whose name or pool id equals the path value. For
        // example, with "X" as the path value, a pool named "X" that appears earlier wins over a
        // later pool whose id is "X".
        for (PoolQosResponse resp : pools) {
            if(resp.getName().equals(poolId) || resp.getPoolId().equals(poolId)) {
               pool = resp;
                break;
            }
        }
        // No match raises objectNotFound rather than returning null.
        if (pool==null)
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);

        return pool;

    }

    @POST
    @ApiOperation(
            value = "Define a new volume and configure its QOS parameters ",
            response = UserVolume.class,
            nickname = "new-SSCVolume",
            notes = "",
            extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })
    })
    @ApiResponses(value = {
            @ApiResponse(code=404, message = "StorageDevice not found"),
            @ApiResponse(code=424, message = "StorageDevice offline"),
    })

    @Path("volumes/")

    public Response createVolume(@ApiParam SscVolumeCreateRequest request) throws Exception
    {  validateParameter(request);

        SscManagementService service =
                device.getSscService();
        // The SSC service both creates the volume and applies its QOS settings from the request.
        // The created volume is streamed back as the body.
        final UserVolume volume = service.createVolume(request);
        return mkResponseAsStream(volume).build();

    }
    @POST

    @ApiOperation(
            value = "Update an existing volume",
            response = UserVolume.class,
            nickname = "update-SSCVolume",
            notes = "",
            extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })
    })
    @ApiResponses(value = {
            @ApiResponse(code=404, message = "StorageDevice not found"),
            @ApiResponse(code=424, message = "StorageDevice offline"),
    })
    @Path("volumes/{volumeId}")

    public Response updateVolume(@ApiParam @PathParam("volumeId") String volumeRef, @ApiParam SscVolumeUpdateRequest request) throws Exception {
        validateParameter(request);
       SscManagementService service =
                device.getSscService();
        // The volume must exist before the update is attempted, and an unknown reference fails
        // with objectNotFound.
        final Optional<UserVolume> userVolumeOptional = getVolumeByNameOrId(volumeRef);
        if (!userVolumeOptional.isPresent())
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        // update the volume
        service.updateVolume(userVolumeOptional.get(),request);
        // get the updated volume
        final Optional<UserVolume> updatedVolumeOptional = getVolumeByNameOrId(volumeRef);
        if(!updatedVolumeOptional.isPresent())
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null, request.getName());
        return mkResponseAsStream(updatedVolumeOptional.get()).build();
    }

    @DELETE
    @ApiOperation(
            value = "Delete a volume by id or label",

            nickname = "remove-SSCVolume",
            notes = "",
            extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })
    })
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Delete was successful"),
            @ApiResponse(code = 404, message = "StorageDevice not found", response = CallResponse.class),
            @ApiResponse(code = 424, message = "StorageDevice offline", response = CallResponse.class),
    })
    @Path("volumes/{volumeId}")
    public Response deleteVolume(@PathParam("volumeId") String volumeRef) throws Exception {
        SscManagementService service =
                device.getSscService();
        // Resolves the reference first, so deleting an unknown volume reports objectNotFound
        // instead of calling the service.
        final Optional<UserVolume> userVolumeOptional = getVolumeByNameOrId(volumeRef);
        if (!userVolumeOptional.isPresent())
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        service.deleteVolume(userVolumeOptional.get());
        // A successful delete returns 204 with no body.
        return Response.noContent().build();
    }

    @GET
    @ApiOperation(
            value = "Retrieve a volume by id or label",
            response = UserVolume.class,
            nickname = "get-SSCVolume",
            notes = "",
            extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })
    }  )
    @ApiResponses(value = {
            @ApiResponse(code=404, message = "StorageDevice not found"),
            @ApiResponse(code=424, message = "StorageDevice offline"),
    })
    @Path("volumes/{volumeId}")
    public Response getVolume(@PathParam("volumeId") String volumeRef) throws Exception {
        final Optional<UserVolume> userVolumeOptional = getVolumeByNameOrId(volumeRef);
        if (!userVolumeOptional.isPresent())
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        return mkResponseAsStream(userVolumeOptional.get()).build();
    }

  @GET

    @ApiOperation(
            value = "Retrieve the list of volumes",
            responseContainer = "List",
            response = UserVolume.class,
            nickname = "get-AllSSCVolumes",
            notes = "",
            extensions = {
            @Extension(properties = {
                    @ExtensionProperty(name = "x-mode", value = "both")
            })
    })
    @ApiResponses(value = {
            @ApiResponse(code=404, message = "StorageDevice not found"),
            @ApiResponse(code=424, message = "StorageDevice offline"),
    })
    @Path("volumes/")

    public Response getVolumes() throws Exception {
        // Lists every user volume from the volume management service, without any pool or QOS
        // filtering.
        VolumeManagementService volumeService = device.getVolumeService();
        List<UserVolume> volumes = volumeService.getUserVolumes();
        return mkResponseAsStream(volumes).build();
    }

    /**
     * Scans all user volumes and returns the first whose id, name or WWN equals volumeRef, in list
     * order. Guava's Optional is absent when nothing matches, and callers turn that into
     * objectNotFound.
     */
    public Optional<UserVolume> getVolumeByNameOrId(String volumeRef) {
        VolumeManagementService volumeService = device.getVolumeService();
        Collection<UserVolume> volumes = volumeService.getUserVolumes();
        UserVolume volume = null;
        for (UserVolume v : volumes) {
            if(volumeRef.equals(v.getId()) || volumeRef.equals(v.getName()) || volumeRef.equals(v.getWwn())) {
                volume = v;
                break;
            }
        }
        return Optional.fromNullable(volume);
    }

}
