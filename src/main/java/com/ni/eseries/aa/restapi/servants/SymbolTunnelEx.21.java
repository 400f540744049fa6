package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AbstractVolRefList;
import devmgr.api.symbol.Capability;
import devmgr.api.symbol.FirmwareUpdateDescriptor;
import devmgr.api.symbol.FruDiagDescriptor;
import devmgr.api.symbol.FruDiagReturn;
import devmgr.api.symbol.LockKeyBlob;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.VolumeListReturned;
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
 * REST endpoints that forward SYMbol diagnostic, firmware, lock key and volume requests
 * to the storage device.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {
    /**
     * Injected by JAX-RS for the current request and passed to handlePost by every handler in this
     * class. Nothing here reads it directly, so anything handlePost needs from the caller's
     * request arrives through this field.
     */
    @Context
    HttpServletRequest req;

    /**
     * Hidden GET twin of the POST at the same path. It forwards the same procedure name with a
     * null payload, so both verbs reach the same device call and return the same FruDiagReturn.
     * Change both handlers together, or the two verbs will drift apart.
     */
    @GET
    @ApiOperation(value = "Retrieves the status of a running, interrupted, or completed cache backup device diagnostic test.", response = FruDiagReturn.class, tags = {"G"}, hidden = true)
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getCacheBackupDeviceDiagnosticStatus")
    public Response handleGetForgetCacheBackupDeviceDiagnosticStatus(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        // Every handler calls setDevice with the path value before handlePost. Keep that order so
        // the device named in the URL is selected before the call is forwarded.
        setDevice(arrayIdOrWwn);
        // The procedure name string must match the @Path value and the part of the POST nickname
        // after "symbol_". For example, path "getCacheBackupDeviceDiagnosticStatus" goes with
        // nickname "symbol_getCacheBackupDeviceDiagnosticStatus" and with this string. A status
        // read takes no arguments, so the payload is null.
        return handlePost("getCacheBackupDeviceDiagnosticStatus", controller, use422Error, req, null);
    }

    /**
     * Documented counterpart of the hidden GET handler above. Both forward the same status
     * procedure with no body.
     */
    @POST
    @ApiOperation(value = "Retrieves the status of a running, interrupted, or completed cache backup device diagnostic test.", response = FruDiagReturn.class, code = 200, tags = {"G"}, notes = "Documented return codes: ok. ", nickname = "symbol_getCacheBackupDeviceDiagnosticStatus")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getCacheBackupDeviceDiagnosticStatus")
    public Response handlePostForgetCacheBackupDeviceDiagnosticStatus(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("getCacheBackupDeviceDiagnosticStatus", controller, use422Error, req, null);
    }

    /**
     * Cancel takes no request body, and the test to stop is implied by the procedure name. When
     * nothing is running, the device answers diagNotRunning. Per the verboseErrorResponse
     * description, that is reported as 422 when the flag is on and as 200 with the code in the
     * body when it is off.
     */
    @POST
    @ApiOperation(value = "Cancels a running cache backup device diagnostic test and returns the test status.", response = FruDiagReturn.class, code = 200, tags = {"C"}, notes = "Documented return codes: ok, authFailParam, diagNotRunning. ", nickname = "symbol_cancelCacheBackupDeviceDiagnostic")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("cancelCacheBackupDeviceDiagnostic")
    public Response handlePostForcancelCacheBackupDeviceDiagnostic(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("cancelCacheBackupDeviceDiagnostic", controller, use422Error, req, null);
    }

    /**
     * Start returns only a ReturnCode. Progress has to be read back through
     * getHostCardDiagnosticStatus. A second start while a test is running is answered with
     * diagInProgress, and a controller outside service mode gives ctrlNotInServiceMode.
     */
    @POST
    @ApiOperation(value = "Starts a host card diagnostic test on the controller", response = ReturnCode.class, code = 200, tags = {"S"}, notes = "Documented return codes: ok, illegalParam, diagInProgress, ctrlNotInServiceMode. ", nickname = "symbol_startHostCardDiagnostic")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("startHostCardDiagnostic")
    public Response handlePostForstartHostCardDiagnostic(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, @ApiParam(value = "A structure containing the test type and slot number for the procedure call.", required = true) FruDiagDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The descriptor holds the test type and slot number and is passed through as received.
        // Range checks on those fields show up as illegalParam from the device.
        return handlePost("startHostCardDiagnostic", controller, use422Error, req, payload);
    }

    /**
     * Same GET/POST pairing as the cache backup status handlers. The GET is hidden from the
     * generated docs but still reaches the device.
     */
    @GET
    @ApiOperation(value = "Retrieves the status of a running, interrupted, or completed host card diagnostic test.", response = FruDiagReturn.class, tags = {"G"}, hidden = true)
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getHostCardDiagnosticStatus")
    public Response handleGetForgetHostCardDiagnosticStatus(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("getHostCardDiagnosticStatus", controller, use422Error, req, null);
    }

    /**
     * Forwards with a null payload, exactly like the hidden GET above.
     */
    @POST
    @ApiOperation(value = "Retrieves the status of a running, interrupted, or completed host card diagnostic test.", response = FruDiagReturn.class, code = 200, tags = {"G"}, notes = "Documented return codes: ok. ", nickname = "symbol_getHostCardDiagnosticStatus")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getHostCardDiagnosticStatus")
    public Response handlePostForgetHostCardDiagnosticStatus(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("getHostCardDiagnosticStatus", controller, use422Error, req, null);
    }

    /**
     * Like the cache backup cancel, this returns the final test status as FruDiagReturn rather
     * than a bare ReturnCode.
     */
    @POST
    @ApiOperation(value = "Cancels a running host card diagnostic test and returns the test status", response = FruDiagReturn.class, code = 200, tags = {"C"}, notes = "Documented return codes: ok, authFailParam, diagNotRunning. ", nickname = "symbol_cancelHostCardDiagnostic")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("cancelHostCardDiagnostic")
    public Response handlePostForcancelHostCardDiagnostic(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("cancelHostCardDiagnostic", controller, use422Error, req, null);
    }

    /**
     * Same flow as the host card start. This descriptor carries only the test type, with no slot
     * number.
     */
    @POST
    @ApiOperation(value = "Starts a base controller diagnostic test on the controller.", response = ReturnCode.class, code = 200, tags = {"S"}, notes = "Documented return codes: ok, illegalParam, diagInProgress, ctrlNotInServiceMode. ", nickname = "symbol_startBaseControllerDiagnostic")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("startBaseControllerDiagnostic")
    public Response handlePostForstartBaseControllerDiagnostic(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, @ApiParam(value = "A structure containing the test type for the procedure call.", required = true) FruDiagDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("startBaseControllerDiagnostic", controller, use422Error, req, payload);
    }

    /**
     * Hidden GET twin of the POST below. Both must keep forwarding the same procedure name.
     */
    @GET
    @ApiOperation(value = "Retrieves the status of a running, interrupted, or completed base controller diagnostic test.", response = FruDiagReturn.class, tags = {"G"}, hidden = true)
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getBaseControllerDiagnosticStatus")
    public Response handleGetForgetBaseControllerDiagnosticStatus(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("getBaseControllerDiagnosticStatus", controller, use422Error, req, null);
    }

    @POST
    @ApiOperation(value = "Retrieves the status of a running, interrupted, or completed base controller diagnostic test.", response = FruDiagReturn.class, code = 200, tags = {"G"}, notes = "Documented return codes: ok. ", nickname = "symbol_getBaseControllerDiagnosticStatus")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("getBaseControllerDiagnosticStatus")
    public Response handlePostForgetBaseControllerDiagnosticStatus(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("getBaseControllerDiagnosticStatus", controller, use422Error, req, null);
    }

    /**
     * No body. The device answers diagNotRunning if no base controller test is active.
     */
    @POST
    @ApiOperation(value = "Cancels a running base controller diagnostic test and returns the test status.", response = FruDiagReturn.class, code = 200, tags = {"C"}, notes = "Documented return codes: ok, authFailParam, diagNotRunning. ", nickname = "symbol_cancelBaseControllerDiagnostic")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("cancelBaseControllerDiagnostic")
    public Response handlePostForcancelBaseControllerDiagnostic(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("cancelBaseControllerDiagnostic", controller, use422Error, req, null);
    }

    /**
     * An image may be sent in several requests, each with one FirmwareUpdateDescriptor. The
     * documented codes invalidOffset, invalidChunksize, invalidTotalsize and overrun show that
     * offset and size are checked by the device, not here. Use this route only when the
     * authentication password is unavailable.
     */
    @POST
    @ApiOperation(value = "Used to download some or all of a new firmware image file to a controller when the authentication password is unavailable.", response = ReturnCode.class, code = 200, tags = {"L"}, notes = "Documented return codes: ok, error, busy, illegalParam, noHeap, invalidFile, imageTransferred, fileTooLarge, invalidOffset, overrun, invalidChunksize, invalidTotalsize, downloadNotPermitted, spawnError, voltransferError, invalidDlstate, cacheconfigError, downloadInProgress, controllerInServiceMode, missingSignature, sigValidationFailed. ", nickname = "symbol_loadControllerFirmwareNoPassword")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("loadControllerFirmwareNoPassword")
    public Response handlePostForloadControllerFirmwareNoPassword(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, @ApiParam(value = "", required = true) FirmwareUpdateDescriptor payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The descriptor is forwarded unchanged. No size or offset arithmetic is done in this
        // class.
        return handlePost("loadControllerFirmwareNoPassword", controller, use422Error, req, payload);
    }

    /**
     * The Capability in the body names the feature to evaluate. Asking again for a feature already
     * under evaluation is answered with previouslyEnabledForEval, and a feature that cannot be
     * evaluated with evalNotSupported.
     */
    @POST
    @ApiOperation(value = "Used to start an evaluation of a specified feature using the duration specified for the sub-model ID in the FBDT.", response = ReturnCode.class, code = 200, tags = {"E"}, notes = "Documented return codes: ok, noHeap, invalidSafeCapability, previouslyEnabledForEval, evalNotSupported, invalidCapability. ", nickname = "symbol_enableFeatureEvaluation")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("enableFeatureEvaluation")
    public Response handlePostForenableFeatureEvaluation(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, @ApiParam(value = "", required = true) Capability payload) throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("enableFeatureEvaluation", controller, use422Error, req, payload);
    }

    /**
     * The body is bound as a plain String holding the wrapped pass phrase, not as a bean. The
     * response type is WrappedLockKeyReturn, unlike the ReturnCode-only handlers. Failures from
     * the external key server come back as the externalKms codes listed in the notes.
     */
    @POST
    @ApiOperation(value = "Used to re-key the array with a new lock key.", response = WrappedLockKeyReturn.class, code = 200, tags = {"E"}, notes = "Documented return codes: ok, externalKmsFailed, externalKmsNotEnabled, externalKmsNotCompliant, externalKmsTimeout. ", nickname = "symbol_externalKMSReKey")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("externalKMSReKey")
    public Response handlePostForexternalKMSReKey(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, @ApiParam(value = "The wrapped pass phrase used to encrypt the lock key.", required = true) String payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The pass phrase string goes to handlePost as is. This class does no wrapping or
        // encoding.
        return handlePost("externalKMSReKey", controller, use422Error, req, payload);
    }

    /**
     * Only compares the supplied key with the one on the controller and changes nothing. A
     * mismatch is lockKeyValidationFailed. If the external key is not loaded, the answer is
     * externalKeyNotInMemory.
     */
    @POST
    @ApiOperation(value = "Used to validate the supplied key with one currently on the controller.", response = ReturnCode.class, code = 200, tags = {"V"}, notes = "Documented return codes: ok, invalidBlob, noMatchingLockKeyIdFound, lockKeyValidationFailed, lockKeyValidationDisabled, externalKeyNotInMemory. ", nickname = "symbol_validateLockKey")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("validateLockKey")
    public Response handlePostForvalidateLockKey(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, @ApiParam(value = "A LockKeyBlob structure that contains the wrapped lock key and the pass phrase used to encrypt the lock key.", required = true) LockKeyBlob payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The LockKeyBlob carries both the wrapped key and its pass phrase in one body. A
        // malformed blob is answered with invalidBlob.
        return handlePost("validateLockKey", controller, use422Error, req, payload);
    }

    /**
     * The whole volume list goes to the device in one call, and the result comes back as
     * VolumeListReturned rather than a single ReturnCode. A reference to a missing volume gives
     * volumeNotExist or invalidVolumeref, and a volume that is not optimal gives volumeNotOptimal.
     */
    @POST
    @ApiOperation(value = "Places the set of volumes online.", response = VolumeListReturned.class, code = 200, tags = {"S"}, notes = "Documented return codes: ok, noHeap, volumeNotExist, internalError, invalidVolumeref, volumeNotOptimal. ", nickname = "symbol_setVolumeListOnline")
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("setVolumeListOnline")
    public Response handlePostForsetVolumeListOnline(@ApiParam(value = "Controller selection", defaultValue = "auto", required = false, allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller, @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error, @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn, @ApiParam(value = "The list AbstractVolRefList of volumes to be placed online.", required = true) AbstractVolRefList payload) throws Exception {
        setDevice(arrayIdOrWwn);
        // The list is forwarded as received. Duplicates and empty lists are left for the device to
        // judge.
        return handlePost("setVolumeListOnline", controller, use422Error, req, payload);
    }

}
