package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.DriveRefList;
import devmgr.api.symbol.FruDiagDescriptor;
import devmgr.api.symbol.FruDiagReturn;
import devmgr.api.symbol.KeyIDInfo;
import devmgr.api.symbol.NewLockKey;
import devmgr.api.symbol.ProductCapabilityList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.WrappedLockKeyList;
import devmgr.api.symbol.WrappedLockKeyReturn;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST resource that exposes SYMbol lock key, drive, host port, and diagnostic operations
 * for a storage system.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

    /**
     * The JAX-RS runtime injects this for the current request. Each handler passes it unchanged to
     * handlePost as its fourth argument.
     */
    @Context
    HttpServletRequest req;


    // storage-systems/{system-id}/symbol/exportLockKey
    @POST
    @ApiOperation(value = "This procedure returns the WrappedLockKeyReturn union for the array.The WrappedLockKeyReturn contains the WrappedLockKey structure for the array it was exported from.",
                  response = WrappedLockKeyReturn.class,
                  code = 200, tags = {"E"}, nickname = "symbol_exportLockKey",
                  notes = "No return codes have been documented for this API!")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("exportLockKey")
    public Response handlePostForexportLockKey(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                               @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                               @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                               @ApiParam(required = true, value = "The wrapped pass phrase used to encrypt the lock key.") String payload)
            throws Exception {
        // The system-id path segment accepts either an array id or a WWN. It is passed to
        // setDevice exactly as received.
        setDevice(arrayIdOrWwn);
        // The payload is a String, so JAX-RS hands over the request body as raw text, not parsed
        // JSON. Any quotes the client sent stay in the value.
        return handlePost("exportLockKey", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/reprovisionDrive
    @POST
    @ApiOperation(value = "This procedure resets each drive's lock key to a new, random value and disables each drive's security system.",
                  response = ReturnCode.class,
                  code = 200, tags = {"R"}, nickname = "symbol_reprovisionDrive",
                  notes = "Documented return codes: ok, illegalParam, notImplemented. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("reprovisionDrive")
    public Response handlePostForreprovisionDrive(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                  @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                  @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                  @ApiParam(required = true, value = "A list of drive reference values, which identifies the drives to be re-provisioned.") DriveRefList payload)
            throws Exception {
        // The procedure name passed to handlePost in each handler is the same text as its @Path
        // segment and the suffix of its nickname. Keep all three in step when renaming.
        setDevice(arrayIdOrWwn);
        // DriveRefList is built from the JSON body before this method runs. A body that cannot be
        // mapped fails inside JAX-RS, so setDevice is never called.
        return handlePost("reprovisionDrive", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/secureVolumeGroup
    @POST
    @ApiOperation(value = "This procedure converts the specified volume group to a secure volume group.",
                  response = ReturnCode.class,
                  code = 200, tags = {"S"}, nickname = "symbol_secureVolumeGroup",
                  notes = "Documented return codes: ok, notImplemented, invalidVolumegroupref, volsInVgUsingNonSecureCapableFlashcache, volsInVgUsingSecureDisabledFlashcache. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("secureVolumeGroup")
    public Response handlePostForsecureVolumeGroup(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                   @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                   @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                   @ApiParam(required = true, value = "The VolumeGroupRef identifier for the volume to be secured.") String payload)
            throws Exception {
        // setDevice comes first, as in every handler here.
        setDevice(arrayIdOrWwn);
        // The VolumeGroupRef arrives as a raw String body. It is passed on without parsing or
        // checks.
        return handlePost("secureVolumeGroup", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/createLockKey
    @POST
    @ApiOperation(value = "This procedure creates a new lock key for the array, but does not commit the key to the drives. There must be at least one FDE capable drive present on the array.",
                  response = WrappedLockKeyReturn.class,
                  code = 200, tags = {"C"}, nickname = "symbol_createLockKey",
                  notes = "Documented return codes: ok, noFdeDrives, rekeyInProgress. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("createLockKey")
    public Response handlePostForcreateLockKey(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                @ApiParam(required = true, value = "This is used to generate the WrappedLockKey that this procedure returns.") KeyIDInfo payload)
            throws Exception {
        // createLockKey and installNewLockKey are separate procedures with separate payload types,
        // KeyIDInfo and NewLockKey. This handler only calls createLockKey.
        setDevice(arrayIdOrWwn);
        // KeyIDInfo is built from the JSON body before this method runs. A body that cannot be
        // mapped fails before setDevice.
        return handlePost("createLockKey", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/activateHostPort
    @POST
    @ApiOperation(value = "Activates an inactive host port.",
                  response = ReturnCode.class,
                  code = 200, tags = {"A"}, nickname = "symbol_activateHostPort",
                  notes = "Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("activateHostPort")
    public Response handlePostForactivateHostPort(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                   @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                   @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                   @ApiParam(required = true, value = "") String payload)
            throws Exception {
        // Same order as the other handlers: setDevice on the path id, then handlePost.
        setDevice(arrayIdOrWwn);
        // The body is a raw String. Nothing here checks whether it is empty or well formed before
        // passing it on.
        return handlePost("activateHostPort", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/activateInitiator
    @POST
    @ApiOperation(value = "Activates inactive iSCSI initiator.",
                  response = ReturnCode.class,
                  code = 200, tags = {"A"}, nickname = "symbol_activateInitiator",
                  notes = "Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("activateInitiator")
    public Response handlePostForactivateInitiator(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                   @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                   @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                   @ApiParam(required = true, value = "") String payload)
            throws Exception {
        // The path id goes to setDevice unchanged.
        setDevice(arrayIdOrWwn);
        // Same shape as activateHostPort. Only the procedure name passed to handlePost differs.
        return handlePost("activateInitiator", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/getProductCapabilities
    @GET
    @ApiOperation(value = "This procedure retrieves a list of product capabilities supported by the array.",
                  response = ProductCapabilityList.class,
                  hidden = true, tags = {"G"})
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getProductCapabilities")
    public Response handleGetForgetProductCapabilities(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                       @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                       @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn)
            throws Exception {
        // Neither the GET nor the POST form of getProductCapabilities declares a body parameter.
        // The path id is the only input besides the controller and verboseErrorResponse query
        // values.
        setDevice(arrayIdOrWwn);
        // This hidden GET handler does the same thing as the POST handler below it: same procedure
        // name, same null payload. Change both together or the two methods will stop matching.
        return handlePost("getProductCapabilities", controller, use422Error, req, null);
    }
    // storage-systems/{system-id}/symbol/getProductCapabilities
    @POST
    @ApiOperation(value = "This procedure retrieves a list of product capabilities supported by the array.",
                  response = ProductCapabilityList.class,
                  code = 200, tags = {"G"}, nickname = "symbol_getProductCapabilities",
                  notes = "Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getProductCapabilities")
    public Response handlePostForgetProductCapabilities(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                        @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                        @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn)
            throws Exception {
        // setDevice runs before handlePost, as in the GET form.
        setDevice(arrayIdOrWwn);
        // Null payload, matching the GET handler above. No request body is read for this
        // procedure.
        return handlePost("getProductCapabilities", controller, use422Error, req, null);
    }

    // storage-systems/{system-id}/symbol/disableExternalKMS
    @POST
    @ApiOperation(value = "Disables external KMS.",
                  response = WrappedLockKeyReturn.class,
                  code = 200, tags = {"D"}, nickname = "symbol_disableExternalKMS",
                  notes = "Documented return codes: ok, externalKmsNotEnabled, cannotDisableNoKey, externalKmsDisabledNoKey. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("disableExternalKMS")
    public Response handlePostFordisableExternalKMS(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                    @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                    @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                    @ApiParam(required = true, value = "") String payload)
            throws Exception {
        // setDevice comes first, as everywhere in this class.
        setDevice(arrayIdOrWwn);
        // disableExternalKMS and enableExternalKMS both take a raw String body. They differ only
        // in the procedure name passed on.
        return handlePost("disableExternalKMS", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/enableExternalKMS
    @POST
    @ApiOperation(value = "Enables external KMS.",
                  response = WrappedLockKeyReturn.class,
                  code = 200, tags = {"E"}, nickname = "symbol_enableExternalKMS",
                  notes = "Documented return codes: ok, externalKmsEnabled, externalKmsFailed, externalKmsNotCompliant, externalKmsTimeout. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("enableExternalKMS")
    public Response handlePostForenableExternalKMS(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                    @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                    @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                    @ApiParam(required = true, value = "") String payload)
            throws Exception {
        // The path id goes to setDevice before the call.
        setDevice(arrayIdOrWwn);
        // The raw String body is passed on as received. No JSON parsing happens at this layer.
        return handlePost("enableExternalKMS", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/installLockKey
    @POST
    @ApiOperation(value = "Passes an existing lock key for the array and unlocks the disks.",
                  response = ReturnCode.class,
                  code = 200, tags = {"I"}, nickname = "symbol_installLockKey",
                  notes = "Documented return codes: ok, invalidBlob. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("installLockKey")
    public Response handlePostForinstallLockKey(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                @ApiParam(required = true, value = "") WrappedLockKeyList payload)
            throws Exception {
        // setDevice comes first, as in every handler.
        setDevice(arrayIdOrWwn);
        // WrappedLockKeyList is built from the JSON body before this method runs.
        // installNewLockKey below takes a single NewLockKey instead.
        return handlePost("installLockKey", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/installNewLockKey
    @POST
    @ApiOperation(value = "Passes a new lock key for the array and commits the key to the disks.",
                  response = ReturnCode.class,
                  code = 200, tags = {"I"}, nickname = "symbol_installNewLockKey",
                  notes = "Documented return codes: ok, invalidBlob, externalKmsNotEnabled, keyNotNeeded, keyInvalidSequence, externalKmsNotCompliant, invalidLockKeyId. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("installNewLockKey")
    public Response handlePostForinstallNewLockKey(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                    @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                    @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                    @ApiParam(required = true, value = "") NewLockKey payload)
            throws Exception {
        // The path id goes to setDevice unchanged.
        setDevice(arrayIdOrWwn);
        // NewLockKey is built from the JSON body by the JAX-RS provider. A body that cannot be
        // mapped is rejected before setDevice is reached.
        return handlePost("installNewLockKey", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/startCacheMemoryDiagnostic
    @POST
    @ApiOperation(value = "Starts a cache memory diagnostic test on the controller",
                  response = ReturnCode.class,
                  code = 200, tags = {"S"}, nickname = "symbol_startCacheMemoryDiagnostic",
                  notes = "Documented return codes: ok, illegalParam, diagInProgress, ctrlNotInServiceMode. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("startCacheMemoryDiagnostic")
    public Response handlePostForstartCacheMemoryDiagnostic(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                            @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                            @ApiParam(required = true, value = "A structure containing the test type for the controller.") FruDiagDescriptor payload)
            throws Exception {
        // setDevice comes first, as in every handler.
        setDevice(arrayIdOrWwn);
        // startCacheMemoryDiagnostic and startCacheBackupDeviceDiagnostic both take a
        // FruDiagDescriptor. Only the procedure name passed to handlePost tells them apart.
        return handlePost("startCacheMemoryDiagnostic", controller, use422Error, req, payload);
    }

    // storage-systems/{system-id}/symbol/getCacheMemoryDiagnosticStatus
    @GET
    @ApiOperation(value = "Retrieves the status of a running, interrupted, or completed cache memory diagnostic test.",
                  response = FruDiagReturn.class,
                  hidden = true, tags = {"G"})
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getCacheMemoryDiagnosticStatus")
    public Response handleGetForgetCacheMemoryDiagnosticStatus(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                               @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                               @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn)
            throws Exception {
        // The path id is passed to setDevice as received. The id-or-WWN form is not checked here.
        setDevice(arrayIdOrWwn);
        // Like the getProductCapabilities pair, this hidden GET does exactly what the POST form
        // below does. It passes null because no request body is read.
        return handlePost("getCacheMemoryDiagnosticStatus", controller, use422Error, req, null);
    }
    // storage-systems/{system-id}/symbol/getCacheMemoryDiagnosticStatus
    @POST
    @ApiOperation(value = "Retrieves the status of a running, interrupted, or completed cache memory diagnostic test.",
                  response = FruDiagReturn.class,
                  code = 200, tags = {"G"}, nickname = "symbol_getCacheMemoryDiagnosticStatus",
                  notes = "Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getCacheMemoryDiagnosticStatus")
    public Response handlePostForgetCacheMemoryDiagnosticStatus(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                                @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                                @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn)
            throws Exception {
        setDevice(arrayIdOrWwn);
        // This is the documented POST form of getCacheMemoryDiagnosticStatus. It passes null as
        // the payload because the method has no entity parameter.
        return handlePost("getCacheMemoryDiagnosticStatus", controller, use422Error, req, null);
    }

    // storage-systems/{system-id}/symbol/cancelCacheMemoryDiagnostic
    @POST
    @ApiOperation(value = "Cancels a running cache memory diagnostic test and returns the test status.",
                  response = FruDiagReturn.class,
                  code = 200, tags = {"C"}, nickname = "symbol_cancelCacheMemoryDiagnostic",
                  notes = "Documented return codes: ok, authFailParam, diagNotRunning. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("cancelCacheMemoryDiagnostic")
    public Response handlePostForcancelCacheMemoryDiagnostic(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                             @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                             @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn)
            throws Exception {
        // Every handler in this class calls setDevice before handlePost. Keep that order when
        // adding an endpoint, so each call runs after setDevice has seen this request's path id.
        setDevice(arrayIdOrWwn);
        // Cancel takes no body, so handlePost gets null. Only the procedure name tells it apart
        // from the status query above.
        return handlePost("cancelCacheMemoryDiagnostic", controller, use422Error, req, null);
    }

    // storage-systems/{system-id}/symbol/startCacheBackupDeviceDiagnostic
    @POST
    @ApiOperation(value = "Starts a cache backup device diagnostic test on the controller",
                  response = ReturnCode.class,
                  code = 200, tags = {"S"}, nickname = "symbol_startCacheBackupDeviceDiagnostic",
                  notes = "Documented return codes: ok, illegalParam, diagInProgress, ctrlNotInServiceMode, cacheBackupDevNotExist. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("startCacheBackupDeviceDiagnostic")
    public Response handlePostForstartCacheBackupDeviceDiagnostic(@ApiParam(required = false, allowableValues = "auto,a,b", defaultValue = "auto", value = "Controller selection") @QueryParam("controller") ControllerSelection controller,
                                                                  @ApiParam(required = false, defaultValue = "true", value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                                                                  @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                                                                  @ApiParam(required = true, value = "A structure containing the test type and slot number for the procedure call.") FruDiagDescriptor payload)
            throws Exception {
        // The path id goes to setDevice before handlePost, keeping the order used by every handler
        // here.
        setDevice(arrayIdOrWwn);
        // The FruDiagDescriptor type is the same as for the cache memory test. The procedure name
        // is what routes this call differently.
        return handlePost("startCacheBackupDeviceDiagnostic", controller, use422Error, req, payload);
    }
}
