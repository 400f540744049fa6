/*
 * Declares the JAX-RS and Swagger contract for synchronous mirroring on one storage system, marked
 * only with V3. Implementing classes supply the behaviour and choose the mirror volume type T.
 * Reads are GETs on the base path and on a mirror id. Activation, deactivation, creation and
 * modification are POSTs.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beans.SynchronousMirrorPairCreateRequest;

import devmgr.api.symbol.MirrorProxyVolume;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

@V3
@Api(value = "Synchronous-Mirroring")
@Path("storage-systems/{system-id}/synchronous-mirroring/")
public interface SynchronousMirroring<T extends MirrorProxyVolume> {

    @GET
    @ApiOperation(value = "Retrieve all Synchronous Mirrored Pairs",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Success."),
                   @ApiResponse(code = 404, message = "StorageDevice not found"),
                   @ApiResponse(code = 424, message = "StorageDevice offline")})
    List<T> getMirrorPairs();


    /**
     * The id is taken from the path as given, and how an unknown id is reported is left to the
     * implementation.
     */
    @GET
    @ApiOperation(value = "Retrieve a Synchronous Mirrored Pair by its unique ID",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("{mirrorId}")
    T getMirrorPair(@ApiParam @PathParam("mirrorId") String mirrorId) throws Exception;

    /**
     * The fixed segments activate and deactivate sit beside the {mirrorId} template. Under JAX-RS
     * matching a literal segment wins, so a POST to activate never reaches the modify method.
     * poolId is null when the query omits it.
     */
    @POST
    @ApiOperation(value = "Manually activate the mirroring feature",
            notes = "Activating this feature will dedicate the 4th channel on each HIC to the mirroring feature. An existing "
                    + "storage pool is required for placement of repository volumes. This API may be issued prior to defining a "
                    + "mirrored pair if the location of the metatadata volumes needs to be manually specified. Otherwise, it will "
                    + "be internally issued upon the request to define a new mirrored pair.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 204, message = "Success"),
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("activate")
    public Void activateMirroring(@ApiParam @QueryParam("poolId") String poolId) throws Exception;

    /**
     * Declared Void, so an implementation returns null and JAX-RS sends no body, which matches the
     * documented 204.
     */
    @POST
    @ApiOperation(value = "Deactivate the mirroring feature",
            notes = "Deactivating this feature will free the 4th channel on each HIC from use by the mirroring feature.",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 204, message = "Success"),
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Path("deactivate")
    public Void deactivateMirroring() throws Exception;

    /**
     * A POST to the base path with no mirror id creates a pair. The overload below, with a
     * {mirrorId} path, changes an existing pair using the same request bean.
     */
    @POST
    @ApiOperation(value = "Define a mirroring relationship between two volumes",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Mirrored pair defined."),
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 404, message = "The Mirrored Pair could not be found.")})
    T defineMirroredPair(@ApiParam SynchronousMirrorPairCreateRequest request) throws Exception;

    /**
     * JAX-RS picks this overload when a mirror id follows the base path. The request bean carries
     * the new parameters for that pair.
     */
    @POST
    @ApiOperation(value = "Modify the parameters of an existing mirroring relationship",
            notes = "",
            extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Mirrored pair defined."),
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 404, message = "The Mirrored Pair could not be found.")})
    @Path("{mirrorId}")
    T defineMirroredPair(@ApiParam @PathParam("mirrorId") String mirrorId, @ApiParam SynchronousMirrorPairCreateRequest request) throws Exception;
}
