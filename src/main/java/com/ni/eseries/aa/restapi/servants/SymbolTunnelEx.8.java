package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.MetadataVolCreationDescriptor;
import devmgr.api.symbol.MetadataVolType;
import devmgr.api.symbol.RLSCommandDescriptor;
import devmgr.api.symbol.RLSResults;
import devmgr.api.symbol.RepositoryUtilizationList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SnapshotCreationDescriptor;
import devmgr.api.symbol.SnapshotParamsUpdateDescriptor;
import devmgr.api.symbol.SnapshotRefList;
import devmgr.api.symbol.VolumeExpansionDescriptor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * REST endpoint handlers that forward controller, snapshot, volume expansion, mirroring and
 * metadata requests to the SYMbol layer.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

    /**
     * The JAX-RS runtime injects the servlet request for the call being served. Every handler
     * passes it unchanged to handlePost, together with the procedure name, the controller choice
     * and the payload.
     */
    @Context HttpServletRequest req;

    @POST
    @ApiOperation(
            value = "This procedure requests a reboot of the given controller.",
            code = 200,
            response = ReturnCode.class,
            tags = "R",
            nickname = "symbol_resetController",
            notes = "Documented return codes: ok, error, illegalParam, noHeap, tryAlternate, invalidRequest, " +
                    "invalidControllerref, controllerInServiceMode. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("resetController")
    public Response handlePostForresetController(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The value of the controller reference for the controller that is to be rebooted.") 
                String payload)throws Exception {
        
        // Every handler calls setDevice with the system-id path segment first and handlePost
        // second. Keep this order in new handlers. Neither call is wrapped in a try block, so any
        // exception from them leaves the method through its throws clause.
        setDevice(arrayIdOrWwn);
        
        // The procedure is chosen by a plain string, so the compiler cannot catch a misspelling.
        // The string here must stay identical to the @Path value above.
        return handlePost("resetController", controller, use422Error, req, payload);
    }
    
    /**
     * Puts a controller into the quiesced state. As with resetController, the body is a raw string
     * holding the controller value. unquiesceController below is the operation that reverses this
     * one.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to put the controller in a quiesced state.",
            code = 200,
            response = ReturnCode.class,
            tags = "Q",
            nickname = "symbol_quiesceController",
            notes = "Documented return codes: ok, error, illegalParam, invalidControllerref, " +
                    "controllerInServiceMode. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("quiesceController")
    public Response handlePostForquiesceController(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The value of the controller that is to be quiesced.") 
                String payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("quiesceController", controller, use422Error, req, payload);
    }
    
    /**
     * Takes a controller out of the quiesced state entered through quiesceController. The body is
     * again a raw controller string and is not bound to a bean.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to take a controller out of the quiesced state.",
            code = 200,
            response = ReturnCode.class,
            tags = "U",
            nickname = "symbol_unquiesceController",
            notes = "Documented return codes: ok, error, illegalParam, invalidControllerref. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("unquiesceController")
    public Response handlePostForunquiesceController(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A value of the controller to take out of the quiesced state.") 
                String payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("unquiesceController", controller, use422Error, req, payload);
    }
    
    /**
     * Starts a volume expansion. The body is bound to a VolumeExpansionDescriptor.
     * calculateDVECapacity accepts the same descriptor type, so one descriptor can be sent there
     * to get the resulting maximum capacity before it is sent here to start the operation.
     */
    @POST
    @ApiOperation(
            value = "This procedure checks to make sure the additional capacity is available and then starts a DVE " +
                    "or DCE/DVE operation.",
            code = 200,
            response = ReturnCode.class,
            tags = "S",
            nickname = "symbol_startVolumeExpansion",
            notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotUnassigned, " +
                    "volumeReconfiguring, tryAlternate, internalError, invalidRequest, volumeFormatting, " +
                    "invalidVolumeref, invalidDriveref, volumeOffline, volumeNotOptimal, invalidExpansionList, " +
                    "driveNotOptimal, duplicateDrives, numdrivesAdditional, numdrivesGroup, driveTooSmall, " +
                    "ghostVolume, cannotReconfigure, drivesDacstoresOverlap, volumeHasAsyncMirror, " +
                    "insufficientCache. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("startVolumeExpansion")
    public Response handlePostForstartVolumeExpansion(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A VolumeExpansionDescriptor object that identifies the volume to be expanded, " +
                    "plus the drive or drives to be added to the volume. All drives specified for this operation " +
                    "must be in the unassigned state initially.") 
                VolumeExpansionDescriptor payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("startVolumeExpansion", controller, use422Error, req, payload);
    }
    
    /**
     * Creates a snapshot of a base volume. The body is bound to a SnapshotCreationDescriptor,
     * unlike the snapshot handlers that follow, which take either a reference string or a
     * SnapshotParamsUpdateDescriptor.
     */
    @POST
    @ApiOperation(
            value = "Create a snapshot volume of a given base.",
            code = 200,
            response = ReturnCode.class,
            tags = "C",
            nickname = "symbol_createSnapshot",
            notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotExist, " +
                    "driveNotUnassigned, tryAlternate, maxVolumesExceeded, partitionsDisabled, " +
                    "maxSnapsPerBaseExceeded, maxSnapsExceeded, invalidBasevol, snapshotFeatureDisabled, " +
                    "numVolumesGroup, ghostVolume, invalidRepositoryLabel, invalidSnapLabel, invalidWarnThreshold, " +
                    "repositoryTooSmall, baseVolumeFailed, baseVolumeOffline, baseVolumeFormatting, " +
                    "raid6FeatureUnsupported, raid6FeatureDisabled, invalidProtection. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("createSnapshot")
    public Response handlePostForcreateSnapshot(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "This object contains information about how a new snapshot volume is to be " +
                    "created including the size of the repository, the repository utilization warning threshold and " +
                    "the REPOSITORY full policy.") 
                SnapshotCreationDescriptor payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("createSnapshot", controller, use422Error, req, payload);
    }
    
    /**
     * Disables a snapshot volume. The body is the snapshot reference as a raw string, not a bean.
     * recreateSnapshot lists notDisabled among its return codes, which ties it to the state this
     * call produces.
     */
    @POST
    @ApiOperation(
            value = "This procedure will disable (stop) the indicated snapshot volume.",
            code = 200,
            response = ReturnCode.class,
            tags = "D",
            nickname = "symbol_disableSnapshot",
            notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, internalError, " +
                    "invalidVolumeref, snapNotAvailable, notDisabled, repositoryOffline, ghostVolume, " +
                    "repositoryMissing, repositoryFailed, baseVolumeFailed, baseVolumeOffline. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("disableSnapshot")
    public Response handlePostFordisableSnapshot(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The SnapshotRef of the snapshot volume on which the operation is to be performed.") 
                String payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("disableSnapshot", controller, use422Error, req, payload);
    }
    
    /**
     * Restarts a snapshot volume. The body is bound to a SnapshotParamsUpdateDescriptor, the same
     * type setSnapshotParams takes, and not to the plain reference string disableSnapshot takes. A
     * client switching between the two calls has to change the body shape.
     */
    @POST
    @ApiOperation(
            value = "This procedure restarts a snapshot volume that was previously created. The snapshot must have " +
                    "been previously disabled for this procedure to succeed.",
            code = 200,
            response = ReturnCode.class,
            tags = "R",
            nickname = "symbol_recreateSnapshot",
            notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, internalError, " +
                    "invalidVolumeref, snapNotAvailable, notDisabled, snapshotFeatureDisabled, repositoryOffline, " +
                    "ghostVolume, repositoryMissing, repositoryFailed, baseVolumeFailed, baseVolumeOffline, " +
                    "basevolSizeChanged. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("recreateSnapshot")
    public Response handlePostForrecreateSnapshot(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A descriptor object that specifies the various snapshot parameters.") 
                SnapshotParamsUpdateDescriptor payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("recreateSnapshot", controller, use422Error, req, payload);
    }
    
    /**
     * Updates snapshot parameters. The body type is shared with recreateSnapshot, and both forward
     * their payload to handlePost in the same way.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used to set various snapshot parameters including the repository warning " +
                    "threshold, the repository full policy, and the rollback operation priority.",
            code = 200,
            response = ReturnCode.class,
            tags = "S",
            nickname = "symbol_setSnapshotParams",
            notes = "Documented return codes: ok, illegalParam, noHeap, tryAlternate, internalError, " +
                    "invalidVolumeref, snapNotAvailable, ghostVolume, invalidRollbackPriority, invalidWarnThreshold. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("setSnapshotParams")
    public Response handlePostForsetSnapshotParams(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A SnapshotParamsUpdateDescriptor object that specifies the various snapshot parameters.") 
                SnapshotParamsUpdateDescriptor payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("setSnapshotParams", controller, use422Error, req, payload);
    }
    
    /**
     * Reads repository utilization for several snapshots in one call. It uses POST because the
     * list of snapshot references travels in the body as a SnapshotRefList. The documented
     * response type is RepositoryUtilizationList rather than ReturnCode. The actual Response
     * object is always built by handlePost, so the annotation only documents the shape.
     */
    @POST
    @ApiOperation(
            value = "This procedure is used by clients to obtain information about the utilization of the repository " +
                    "volume for selected snapshots.",
            code = 200,
            response = RepositoryUtilizationList.class,
            tags = "G",
            nickname = "symbol_getRepositoryUtilization",
            notes = "Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("getRepositoryUtilization")
    public Response handlePostForgetRepositoryUtilization(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A list of snapshot volume reference values.") 
                SnapshotRefList payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("getRepositoryUtilization", controller, use422Error, req, payload);
    }
    
    /**
     * Computes capacity without starting an expansion. It takes the same VolumeExpansionDescriptor
     * as startVolumeExpansion. The documented response is a bare long, not a ReturnCode, so
     * clients read a number rather than a status name.
     */
    @POST
    @ApiOperation(
            value = "Calculates the volume's maximum capacity after a DVE operation",
            code = 200,
            response = long.class,
            tags = "C",
            nickname = "symbol_calculateDVECapacity",
            notes = "Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("calculateDVECapacity")
    public Response handlePostForcalculateDVECapacity(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "This object contains information used for a DVE or DCE/DVE combination.") 
                VolumeExpansionDescriptor payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("calculateDVECapacity", controller, use422Error, req, payload);
    }
    
    /**
     * Returns Read Link Status data selected by an RLSCommandDescriptor. The documented response
     * type is RLSResults. setRLSBaseline below resets the point from which these counts are
     * measured.
     */
    @POST
    @ApiOperation(
            value = "This procedure returns the Read Link Status information.",
            code = 200,
            response = RLSResults.class,
            tags = "G",
            nickname = "symbol_getReadLinkStatus",
            notes = "Documented return codes: ok, dstNotFibre. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("getReadLinkStatus")
    public Response handlePostForgetReadLinkStatus(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A RLS Command Descriptor that provides the type of RLS command.") 
                RLSCommandDescriptor payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("getReadLinkStatus", controller, use422Error, req, payload);
    }

    @POST
    @ApiOperation(
            value = "This procedure sets the RLS baseline for all devices. The baseline is used to indicate the difference " +
                    "in error counts from when the baseline was established and the time at which the RLS data is requested.",
            code = 200,
            response = ReturnCode.class,
            tags = "S",
            nickname = "symbol_setRLSBaseline",
            notes = "Documented return codes: ok, dstNotFibre. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("setRLSBaseline")
    public Response handlePostForsetRLSBaseline(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        // There is no body for this procedure, so null is forwarded as the payload. The same
        // applies to activateMirroring.
        return handlePost("setRLSBaseline", controller, use422Error, req, null);
    }

    /**
     * Returns the capacity needed for a metadata volume of the given type. The body is bound to
     * MetadataVolType, and the documented response is a bare int.
     */
    @POST
    @ApiOperation(
            value = "This procedure returns the amount of storage required for a metadata volume.",
            code = 200,
            response = int.class,
            tags = "G",
            nickname = "symbol_getMetadataVolumeCapacity",
            notes = "Documented return codes: ok. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("getMetadataVolumeCapacity")
    public Response handlePostForgetMetadataVolumeCapacity(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The metadata volume type e.g. remote volume mirror metadata.") 
                MetadataVolType payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("getMetadataVolumeCapacity", controller, use422Error, req, payload);
    }
    
    /**
     * Creates a metadata volume from a MetadataVolCreationDescriptor. activateMirroring documents
     * metadataVolNonexistent among its return codes, which ties that call to the volume created
     * here.
     */
    @POST
    @ApiOperation(
            value = "Create a metadata volume",
            code = 200,
            response = ReturnCode.class,
            tags = "C",
            nickname = "symbol_createMetadataVolume",
            notes = "Documented return codes: raid6FeatureDisabled. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("createMetadataVolume")
    public Response handlePostForcreateMetadataVolume(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A MetadataVolCreationDescriptor object that contains all required attributes for the new MetadataVolume object.") 
                MetadataVolCreationDescriptor payload)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        return handlePost("createMetadataVolume", controller, use422Error, req, payload);
    }
    
    /**
     * Activates remote mirroring. Like setRLSBaseline, it declares no body parameter and forwards
     * only the device, controller choice, error mode and request.
     */
    @POST
    @ApiOperation(
            value = "Activate Remote Mirroring",
            code = 200,
            response = ReturnCode.class,
            tags = "A",
            nickname = "symbol_activateMirroring",
            notes = "Documented return codes: ok, illegalParam, noHeap, internalError, iconFailure, " +
                    "metadataVolNonexistent, rvmFeatureDisabled, maxMirrorsExceeded, rvmFibreError. ")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({ "application/json" })
    @Consumes({ "application/json" })
    @Path("activateMirroring")
    public Response handlePostForactivateMirroring(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") 
                @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") 
                @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true)
                @PathParam("system-id") String arrayIdOrWwn)throws Exception {
        
        setDevice(arrayIdOrWwn);
        
        // Null stands for the missing payload, in the same way as in setRLSBaseline.
        return handlePost("activateMirroring", controller, use422Error, req, null);
    }
}
