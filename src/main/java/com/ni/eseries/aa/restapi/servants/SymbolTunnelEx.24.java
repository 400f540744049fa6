package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.DiskPoolCreationDescriptor;
import devmgr.api.symbol.FlashCacheCreationDescriptor;
import devmgr.api.symbol.FlashCacheParamsUpdateDescriptor;
import devmgr.api.symbol.FlashCacheReconfigureDrivesDescriptor;
import devmgr.api.symbol.VolumeFlashCacheDescriptor;
import devmgr.api.symbol.VolumeGroupLabelUpdateDescriptor;
import devmgr.api.symbol.VolumeGroupOwnershipUpdateDescriptor;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel
{
   /**
    * The container injects this for each request, and every method passes it unchanged to
    * handlePost.
    */
   @Context
   HttpServletRequest req;

   // the disk pool commands:
    @POST
    @ApiOperation(value = "This procedure is used to create an empty disk pool.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"C"}, nickname = "symbol_createDiskPool",
       notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotExist, internalError, invalidLabel, prohibitedByMdtRestrictions, invalidDriveState, raid6FeatureUnsupported, raid6FeatureDisabled, invalidSecurity, noFdeDrives, invalidCriticalThreshold, exceedDiskPoolLimit, exceedDiskPoolCapacity, exceedMaxVolumeCapacity. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("createDiskPool")
    public Response handlePostForcreateDiskPool(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "Information about the intended disk pool.") DiskPoolCreationDescriptor payload) throws Exception
    {
       // An omitted verboseErrorResponse binds to false, because the primitive has no
       // @DefaultValue. The defaultValue="true" in @ApiParam only feeds the generated docs. An
       // omitted controller likewise arrives as null, not "auto". Every method below binds these
       // two query parameters the same way. When use422Error is true, a SYMbol failure is reported
       // as a 422; otherwise the response is a 200 and the caller must read the return code from
       // the body.
       setDevice(arrayIdOrWwn);
       // In every method, setDevice runs before handlePost, so the system named by the system-id
       // path segment is set before the procedure is sent. Reversing the two calls would dispatch
       // the command before the target is set.
       return handlePost("createDiskPool" ,controller,use422Error,req,payload);
    }


    /**
     * The payload is a bare reference string, not a descriptor. A String entity parameter receives
     * the request body as raw text, so any JSON quoting around the reference reaches handlePost
     * exactly as sent. The other String-payload commands below behave the same way.
     */
    @POST
    @ApiOperation(value = "This procedure is used to delete a disk pool and all volumes in that pool.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"D"}, nickname = "symbol_deleteDiskPool",
       notes = "Documented return codes: ok, diskPoolNotEmpty. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("deleteDiskPool")
    public Response handlePostFordeleteDiskPool(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "A reference to the volume group to be deleted.") String payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("deleteDiskPool" ,controller,use422Error,req,payload);
    }


    /**
     * Disk pools reuse the volume group descriptor types. The payload names the pool through its
     * volume group reference together with the controller that takes ownership of the pool and all
     * its volumes.
     */
    @POST
    @ApiOperation(value = "This procedure is used to instruct the controller to transfer ownership of a disk pool and its associated volumes to another controller.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"A"}, nickname = "symbol_assignDiskPoolOwnership",
       notes = "Documented return codes: ok, noHeap, notDualActive, tryAlternate, internalError, invalidRequest, iconFailure, cacheSyncFailure, invalidControllerref, invalidVolumegroupref, modesenseError, controllerInServiceMode. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("assignDiskPoolOwnership")
    public Response handlePostForassignDiskPoolOwnership(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "A descriptor that specifies the volume group being modified, and the controller that is to take ownership of the volume group, and thus all volumes defined on the volume group.") VolumeGroupOwnershipUpdateDescriptor payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("assignDiskPoolOwnership" ,controller,use422Error,req,payload);
    }


    /**
     * The label update also takes the volume group descriptor type,
     * VolumeGroupLabelUpdateDescriptor, with the pool given by its volume group reference.
     */
    @POST
    @ApiOperation(value = "This procedure is used to set the user assigned label for the disk pool.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"S"}, nickname = "symbol_setDiskPoolUserLabel",
       notes = "Documented return codes: ok, illegalParam. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("setDiskPoolUserLabel")
    public Response handlePostForsetDiskPoolUserLabel(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "A DiskPoolLabelUpdateDescriptor structure that contains the user label and a reference to the volume group to update.") VolumeGroupLabelUpdateDescriptor payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("setDiskPoolUserLabel" ,controller,use422Error,req,payload);
    }

// the flash cache commands:
    @POST
    @ApiOperation(value = "This procedure creates a Volume Group and two RAID Volumes to be used for flash cache. Uses the VolumeCandidate for the RAID Volume creation and assigns labels as given. The capacity in the VolumeCandidate is split between the two RAID Volumes. A High Level Volume is also created to reference the RAID Volumes.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"C"}, nickname = "symbol_createFlashCache",
       notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotExist, driveNotUnassigned, internalError, invalidLabel, maxVolumesExceeded, numVolumesGroup, driveTypeMismatch, flashcacheAlreadyExists, flashcacheFeatureDisabled, flashcacheMaxCapacityExceeded, flashcacheMaxLimitExceeded, flashCacheFdeEnablementDisallowed. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("createFlashCache")
    public Response handlePostForcreateFlashCache(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "The attributes for creation of a flash cache object.") FlashCacheCreationDescriptor payload) throws Exception
    {
       // One procedure creates the volume group, both RAID volumes and the high level volume, and
       // splits the candidate's capacity between the two RAID volumes. That work happens behind a
       // single handlePost call; this method sends one request and splits nothing itself.
       setDevice(arrayIdOrWwn);
       return handlePost("createFlashCache" ,controller,use422Error,req,payload);
    }


    /**
     * Deleting a flash cache also disables caching on every user volume linked to it, so no
     * separate disableFlashCacheVolume calls are needed beforehand.
     */
    @POST
    @ApiOperation(value = "This procedure deletes the High Level Volume, the RAID Volumes on the SSD, and disables flash caching on any associated user volumes.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"D"}, nickname = "symbol_deleteFlashCache",
       notes = "Documented return codes: ok, error, noHeap, internalError, invalidVolumeref, notFlashcacheVol, flashcacheDeleted. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("deleteFlashCache")
    public Response handlePostFordeleteFlashCache(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "A reference to the flash cache object to delete.") String payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("deleteFlashCache" ,controller,use422Error,req,payload);
    }


    /**
     * The descriptor pairs a user volume with the flash cache volume. Enabling caching creates the
     * proxy that disableFlashCacheVolume later removes by user volume reference alone.
     */
    @POST
    @ApiOperation(value = "This procedure creates a flash cache proxy linked to the referenced user RAID Volume and the flash cache High Level Volume. The flash cache attribute on the RAID Volume will be turned on.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"E"}, nickname = "symbol_enableFlashCacheVolume",
       notes = "Documented return codes: ok, error, illegalParam, noHeap, volumeNotExist, volumeReconfiguring, tryAlternate, internalError, volumeFormatting, invalidVolumeref, volumeOffline, notFlashcacheVol, flashcacheDeleted, flashCacheInvalidBaseVol. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("enableFlashCacheVolume")
    public Response handlePostForenableFlashCacheVolume(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "A reference to the user volume to link to the flash cache proxy, and a reference to the flash cache volume.") VolumeFlashCacheDescriptor payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("enableFlashCacheVolume" ,controller,use422Error,req,payload);
    }


    /**
     * The payload references the user volume whose proxy is removed, not the flash cache itself.
     * This differs from deleteFlashCache, suspendFlashCache and resumeFlashCache, whose string
     * payloads name the flash cache object.
     */
    @POST
    @ApiOperation(value = "This procedure deletes the proxy and turns off flash cache volume attributes on the referenced user volume.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"D"}, nickname = "symbol_disableFlashCacheVolume",
       notes = "Documented return codes: ok, error, illegalParam, noHeap, volumeNotExist, internalError, invalidVolumeref, notFlashcacheVol, flashcacheDeleted. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("disableFlashCacheVolume")
    public Response handlePostFordisableFlashCacheVolume(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "A reference to the volume to disable.") String payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("disableFlashCacheVolume" ,controller,use422Error,req,payload);
    }


    /**
     * Suspending an already suspended cache returns flashcacheAlreadySuspended, which is reported
     * according to verboseErrorResponse like any other SYMbol failure. resumeFlashCache is the
     * counterpart.
     */
    @POST
    @ApiOperation(value = "This procedure suspends caching on the specified flash cache.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"S"}, nickname = "symbol_suspendFlashCache",
       notes = "Documented return codes: ok, error, illegalParam, noHeap, volumeNotExist, internalError, invalidVolumeref, flashcacheAlreadySuspended, notFlashcacheVol, flashcacheDeleted. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("suspendFlashCache")
    public Response handlePostForsuspendFlashCache(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "The flash cache reference.") String payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("suspendFlashCache" ,controller,use422Error,req,payload);
    }


    /**
     * Adding and removing drives take the same FlashCacheReconfigureDrivesDescriptor, so only the
     * procedure name sent to handlePost decides the direction. Swapping the string would reverse
     * the operation with no type error. Every drive listed here is expected to be unassigned at
     * the start.
     */
    @POST
    @ApiOperation(value = "This procedure reconfigures the flash cache volume group to add additional drives.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"A"}, nickname = "symbol_addDrivesToFlashCache",
       notes = "Documented return codes: ok, error, illegalParam, noHeap, driveNotUnassigned, internalError, invalidVolumegroupref, invalidDriveref, invalidExpansionList, driveNotOptimal, duplicateDrives, numdrivesGroup, capacityConstrained, invalidDriveState, notFlashcacheVol, flashcacheDeleted, flashcacheMaxCapacityExceeded, flashcacheFailed, flashcacheDegradedState. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("addDrivesToFlashCache")
    public Response handlePostForaddDrivesToFlashCache(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "A FlashCacheReconfigureDrivesDescriptor object that identifies the volume group to be expanded, plus the drive or drives to be added to the volume group. All drives specified for this operation must be in the unassigned state initially.") FlashCacheReconfigureDrivesDescriptor payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("addDrivesToFlashCache" ,controller,use422Error,req,payload);
    }


    /**
     * The payload carries the flash cache reference and the drives to take out, in the same
     * descriptor type that addDrivesToFlashCache uses.
     */
    @POST
    @ApiOperation(value = "This procedure reconfigures the flash cache volume group to remove drives.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"R"}, nickname = "symbol_removeDrivesFromFlashCache",
       notes = "Documented return codes: ok, error, illegalParam, noHeap, internalError, invalidDriveref, duplicateDrives, invalidDriveState, notFlashcacheVol, flashcacheDeleted, flashcacheFailed. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("removeDrivesFromFlashCache")
    public Response handlePostForremoveDrivesFromFlashCache(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "The flash cache reference and list of drive references to be removed.") FlashCacheReconfigureDrivesDescriptor payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("removeDrivesFromFlashCache" ,controller,use422Error,req,payload);
    }


    /**
     * The payload carries the flash cache reference, the configuration type, and whether new
     * volumes get flash caching. An unknown configuration type comes back as
     * flashcacheInvalidConfigType.
     */
    @POST
    @ApiOperation(value = "This procedure sets the parameters on a given flash cache.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"S"}, nickname = "symbol_setFlashCacheParams",
       notes = "Documented return codes: ok, illegalParam, noHeap, internalError, flashcacheInvalidConfigType, notFlashcacheVol, flashcacheDeleted, flashcacheFailed, flashcacheDegradedState. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("setFlashCacheParams")
    public Response handlePostForsetFlashCacheParams(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "A flash cache reference, configuration type, and whether or not flash cache should be enabled on new volumes.") FlashCacheParamsUpdateDescriptor payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("setFlashCacheParams" ,controller,use422Error,req,payload);
    }


    /**
     * Resuming a cache that is not suspended returns flashcacheNotSuspended. The payload is the
     * same flash cache reference that suspendFlashCache takes.
     */
    @POST
    @ApiOperation(value = "This procedure resumes a previously suspended flash cache.",
       code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = {"R"}, nickname = "symbol_resumeFlashCache",
       notes = "Documented return codes: ok, error, illegalParam, noHeap, volumeNotExist, internalError, invalidVolumeref, flashcacheNotSuspended, notFlashcacheVol, flashcacheDeleted, flashcacheFailed, flashcacheDegradedState. "
    )
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
   })
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("resumeFlashCache")
    public Response handlePostForresumeFlashCache(
       @ApiParam(required=false, defaultValue="auto", value = "Controller selection", allowableValues="auto,a,b") @QueryParam(value = "controller") ControllerSelection controller,
       @ApiParam(required=false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam(value = "verboseErrorResponse") boolean use422Error,
       @ApiParam(required = true) @PathParam(value = "system-id") String arrayIdOrWwn,
       @ApiParam(required=true, value = "A reference to the flash cache object.") String payload) throws Exception
    {
       setDevice(arrayIdOrWwn);
       return handlePost("resumeFlashCache" ,controller,use422Error,req,payload);
    }


}
