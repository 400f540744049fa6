package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.CoWRepositoryAnalysisRequest;
import devmgr.api.symbol.CoWRepositoryAnalysisResultsReturned;
import devmgr.api.symbol.CumulativeStatisticsBundleListReturned;
import devmgr.api.symbol.CumulativeStatisticsListDescriptor;
import devmgr.api.symbol.DatabaseMetadataReturned;
import devmgr.api.symbol.FlashCacheAnalyticsCreationDescriptor;
import devmgr.api.symbol.FlashCacheAnalyticsReturned;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SnapshotConversionDescriptor;
import devmgr.api.symbol.SystemAttributeDefaultsReturned;
import devmgr.api.symbol.ThinVolumeCapacityQuotaUpdateDescriptor;
import devmgr.api.symbol.ThinVolumeExpansionPolicyUpdateDescriptor;
import devmgr.api.symbol.ThinVolumeReinitializeDescriptor;
import devmgr.api.symbol.ThinVolumeRepositoryExpansionHistoryListReturned;
import devmgr.api.symbol.ThinVolumeThresholdUpdateDescriptor;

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
import javax.ws.rs.core.Response;

/**
 * REST resource for SYMbol procedures on a storage system: thin volume, flash cache,
 * snapshot conversion, copy-on-write analysis and system metadata operations. Each
 * method selects the device with setDevice, then hands the request to handlePost.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel
{

    /**
     * JAX-RS injects this per request, and every method hands it on to handlePost unchanged. No
     * method here reads from it directly.
     */
    @Context
    HttpServletRequest req;

    /**
     * Every endpoint in this class shares three parameters with the same meaning. The controller
     * query parameter selects the controller. The verboseErrorResponse query parameter decides
     * whether a failing SYMbol return code comes back as 422 or as 200 with the code in the body.
     * The system-id path segment names the storage system.
     */
    @POST
    @ApiOperation(
        value="This procedure will retrieve a thin volume's repository expansion history.",
        code=200,
        response=ThinVolumeRepositoryExpansionHistoryListReturned.class,
        tags= { "G" },
        nickname="symbol_getThinVolumeExpansionHistory",
        notes="Documented return codes: ok, illegalParam, invalidVolumeref. "
    )
    @ApiResponses({
        // The 404 and 424 entries only describe responses for the docs. Producing those statuses
        // is left to setDevice and handlePost.
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getThinVolumeExpansionHistory")
    public Response handlePostForgetThinVolumeExpansionHistory(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="A reference to the thin volume for which you want the repository expansion history." ) java.lang.String payload
    )
        throws Exception {
        // handlePost is never given the system id, so setDevice is the only way the target device
        // reaches it. In every method here, setDevice must run before handlePost.
        setDevice(arrayIdOrWwn);
        // The first argument is the SYMbol procedure name, and it alone tells handlePost which
        // call to make. Here it equals the @Path segment. The String payload is the raw request
        // body, forwarded without being parsed into a descriptor.
        return handlePost("getThinVolumeExpansionHistory", controller, use422Error, req, payload );
    }

    /**
     * Per its operation description, this procedure leaves the referenced thin volume with no
     * content. A caller relying on 200 alone should keep verboseErrorResponse enabled so that
     * codes such as invalidReinitAction surface as 422.
     */
    @POST
    @ApiOperation(
        value="This procedure causes the referenced thin volume to be reinitialized to have no content.",
        code=200,
        response=ReturnCode.class,
        tags= { "R" },
        nickname="symbol_reinitializeThinVolume",
        notes="Documented return codes: ok, illegalParam, tryAlternate, notImplemented, internalError, invalidVolumeref, repositoryTooSmall, invalidConcatVolMemberLabel, illegalVolume, invalidRepositoryCapacity, invalidProvisionedCapacityQuota, invalidReinitAction, invalidReinitCapacity. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("reinitializeThinVolume")
    public Response handlePostForreinitializeThinVolume(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="An object containing all of the required attributes for reinitializing a thin volume." ) ThinVolumeReinitializeDescriptor payload
    )
        throws Exception {
        // Every method has this same two-step pattern: select the device, then forward the
        // procedure. A new endpoint should keep both steps in this order.
        setDevice(arrayIdOrWwn);
        // The ThinVolumeReinitializeDescriptor carries both the volume reference and the reinit
        // action and capacity. Those last two are what invalidReinitAction and
        // invalidReinitCapacity report on.
        return handlePost("reinitializeThinVolume", controller, use422Error, req, payload );
    }

    /**
     * The device can reject a warning threshold below the capacity already in use
     * (thresholdBelowUsedCapacity). It can also reject changes on volumes whose parameters are
     * locked.
     */
    @POST
    @ApiOperation(
        value="This procedure will set a thin volume's capacity threshold warning level.",
        code=200,
        response=ReturnCode.class,
        tags= { "S" },
        nickname="symbol_setThinVolumeCapacityThreshold",
        notes="Documented return codes: ok, internalError, invalidVolumeref, invalidWarnThreshold, illegalVolume, thresholdBelowUsedCapacity, thinVolumeParametersCannotBeModified. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("setThinVolumeCapacityThreshold")
    public Response handlePostForsetThinVolumeCapacityThreshold(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="An object containing all of the required attributes for setting the capacity threshold warning level on a thin volume." ) ThinVolumeThresholdUpdateDescriptor payload
    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("setThinVolumeCapacityThreshold", controller, use422Error, req, payload );
    }

    /**
     * This changes only the repository expansion policy. The ceiling that the repository may grow
     * to is set separately through setThinVolumeProvisionedCapacityQuota.
     */
    @POST
    @ApiOperation(
        value="This procedure will set a thin volume's repository volume expansion policy.",
        code=200,
        response=ReturnCode.class,
        tags= { "S" },
        nickname="symbol_setThinVolumeExpansionPolicy",
        notes="Documented return codes: ok, internalError, invalidVolumeref, illegalVolume, invalidExpansionPolicy, thinVolumeParametersCannotBeModified. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("setThinVolumeExpansionPolicy")
    public Response handlePostForsetThinVolumeExpansionPolicy(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="An object containing all of the required attributes needed to set the repository volume expansion policy for a thin volume." ) ThinVolumeExpansionPolicyUpdateDescriptor payload
    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("setThinVolumeExpansionPolicy", controller, use422Error, req, payload );
    }

    /**
     * The quota is the upper bound for repository growth. It can be refused as
     * invalidExpansionPolicy or invalidExpansionOperation when it conflicts with the current
     * expansion settings. tryAlternate means the other controller must handle the call.
     */
    @POST
    @ApiOperation(
        value="This procedure will set a thin volume's provisioned capacity quota. This is the maximum value to which a thin volume's repository can grow.",
        code=200,
        response=ReturnCode.class,
        tags= { "S" },
        nickname="symbol_setThinVolumeProvisionedCapacityQuota",
        notes="Documented return codes: ok, tryAlternate, internalError, invalidVolumeref, illegalVolume, invalidProvisionedCapacityQuota, invalidExpansionPolicy, invalidExpansionOperation, thinVolumeParametersCannotBeModified. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("setThinVolumeProvisionedCapacityQuota")
    public Response handlePostForsetThinVolumeProvisionedCapacityQuota(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="An object containing all of the required attributes needed to set a thin volume's provisioned capacity quota." ) ThinVolumeCapacityQuotaUpdateDescriptor payload
    )
        throws Exception {
        // The same device selection applies here as in every method: setDevice first, then
        // handlePost with the typed descriptor.
        setDevice(arrayIdOrWwn);
        return handlePost("setThinVolumeProvisionedCapacityQuota", controller, use422Error, req, payload );
    }

    @GET
    @ApiOperation(
        value="This procedure returns the default values for system attributes.",
        response=SystemAttributeDefaultsReturned.class,
        hidden = true,
        tags= { "G" }
    )
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getSystemAttributeDefaults")
    public Response handleGetForgetSystemAttributeDefaults(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        // This sends the same procedure name and null payload as the POST route, so the GET and
        // POST calls reach the same procedure. The verb only chooses the route.
        return handlePost("getSystemAttributeDefaults", controller, use422Error, req, null );
    }

    /**
     * This is the documented POST form of getSystemAttributeDefaults. Unlike the hidden GET at the
     * same path, it carries a nickname and the 404 and 424 responses.
     */
    @POST
    @ApiOperation(
        value="This procedure returns the default values for system attributes.",
        code=200,
        response=SystemAttributeDefaultsReturned.class,
        tags= { "G" },
        nickname="symbol_getSystemAttributeDefaults",
        notes="Documented return codes: ok. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getSystemAttributeDefaults")
    public Response handlePostForgetSystemAttributeDefaults(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        // There is no request body for this procedure, so null is sent as the payload whatever the
        // client posts.
        return handlePost("getSystemAttributeDefaults", controller, use422Error, req, null );
    }

    /**
     * The descriptor decides which statistics bundles are returned. A malformed descriptor is
     * reported by the device as illegalParam or invalidRequest rather than by this method.
     */
    @POST
    @ApiOperation(
        value="This procedure is used to request a list of bundles of statistical data. The argument describes the statistics being requested.",
        code=200,
        response=CumulativeStatisticsBundleListReturned.class,
        tags= { "G" },
        nickname="symbol_getCumulativeStatisticsBundles",
        notes="Documented return codes: ok, error, illegalParam, invalidRequest. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getCumulativeStatisticsBundles")
    public Response handlePostForgetCumulativeStatisticsBundles(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="An object containing all of the required elements for the procedure." ) CumulativeStatisticsListDescriptor payload
    )
        throws Exception {
        // The descriptor is forwarded as-is. This method performs no validation of its own before
        // handlePost.
        setDevice(arrayIdOrWwn);
        return handlePost("getCumulativeStatisticsBundles", controller, use422Error, req, payload );
    }

    /**
     * This creates a flash cache of zero size with no repository, used only to project cache hits.
     * A second create while one exists returns flashcacheAlreadyExists.
     */
    @POST
    @ApiOperation(
        value="This procedure creates a zero size FlashCache for performing analytics. It creates a flashcache with no repository to allow collection of projected cache hits during I/O.",
        code=200,
        response=ReturnCode.class,
        tags= { "C" },
        nickname="symbol_createFlashCacheAnalytics",
        notes="Documented return codes: ok, error, illegalParam, internalError, invalidLabel, flashcacheAlreadyExists. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("createFlashCacheAnalytics")
    public Response handlePostForcreateFlashCacheAnalytics(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="" ) FlashCacheAnalyticsCreationDescriptor payload
    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("createFlashCacheAnalytics", controller, use422Error, req, payload );
    }

    /**
     * Starting analytics resets the counters. Calling it again discards data gathered since the
     * previous start.
     */
    @POST
    @ApiOperation(
        value="This procedure starts collecting analytics data for flash cache. It resets analytics counters and begins capturing cache data.",
        code=200,
        response=ReturnCode.class,
        tags= { "S" },
        nickname="symbol_startFlashCacheAnalytics",
        notes="Documented return codes: ok, error, illegalParam, internalError, invalidVolumeref, notFlashcacheVol. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("startFlashCacheAnalytics")
    public Response handlePostForstartFlashCacheAnalytics(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="" ) java.lang.String payload
    )
        throws Exception {
        // The payload is a plain String holding the volume reference. If it does not name a flash
        // cache volume, the device answers notFlashcacheVol.
        setDevice(arrayIdOrWwn);
        return handlePost("startFlashCacheAnalytics", controller, use422Error, req, payload );
    }

    /**
     * Stopping disables hit collection. Data from the last capture period can still be read
     * afterwards through getFlashCacheAnalytics.
     */
    @POST
    @ApiOperation(
        value="This procedure stops the collection of analytics data for flash cache. It disables the collection of cache hits.",
        code=200,
        response=ReturnCode.class,
        tags= { "S" },
        nickname="symbol_stopFlashCacheAnalytics",
        notes="Documented return codes: ok, error, illegalParam, internalError, invalidVolumeref, notFlashcacheVol. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("stopFlashCacheAnalytics")
    public Response handlePostForstopFlashCacheAnalytics(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="" ) java.lang.String payload
    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("stopFlashCacheAnalytics", controller, use422Error, req, payload );
    }

    /**
     * This returns hits from the last capture period only. If analytics are not in a readable
     * state, the device answers flashcacheInvalidAnalyticsState.
     */
    @POST
    @ApiOperation(
        value="This procedure retrieves analytics data from the last capture period. It returns the cache hits for various sizes of flash cache.",
        code=200,
        response=FlashCacheAnalyticsReturned.class,
        tags= { "G" },
        nickname="symbol_getFlashCacheAnalytics",
        notes="Documented return codes: ok, error, illegalParam, internalError, invalidVolumeref, notFlashcacheVol, flashcacheInvalidAnalyticsState. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getFlashCacheAnalytics")
    public Response handlePostForgetFlashCacheAnalytics(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="" ) java.lang.String payload
    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("getFlashCacheAnalytics", controller, use422Error, req, payload );
    }

    /**
     * All snapshots of the given base volume are converted in one call. The conversion is refused
     * with notDisabled, volumeHasVolcopyRelationship, snapConversionTooManySnaps or
     * snapConversionMissingLabel.
     */
    @POST
    @ApiOperation(
        value="This procedure will convert all snapshots of a given base volume to PiT groups.",
        code=200,
        response=ReturnCode.class,
        tags= { "C" },
        nickname="symbol_convertSnapshotsToPITGroups",
        notes="Documented return codes: ok, notDisabled, volumeHasVolcopyRelationship, snapConversionTooManySnaps, snapConversionMissingLabel. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("convertSnapshotsToPITGroups")
    public Response handlePostForconvertSnapshotsToPITGroups(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="" ) SnapshotConversionDescriptor payload
    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("convertSnapshotsToPITGroups", controller, use422Error, req, payload );
    }

    /**
     * This analyses copy-on-write repository metadata and reports possible causes of failure. Its
     * only documented return code is ok, so problems found are reported in the results body.
     */
    @POST
    @ApiOperation(
        value="This procedure will run an analysis on the metadata contained in a copy-on-write repository to identify possible causes for failure.",
        code=200,
        response=CoWRepositoryAnalysisResultsReturned.class,
        tags= { "A" },
        nickname="symbol_analyzeCopyOnWriteRepository",
        notes="Documented return codes: ok. "
    )
    @ApiResponses({
        @ApiResponse(code=404, message="StorageDevice not found"),
        @ApiResponse(code=424, message="StorageDevice offline")
    })
    @Consumes("application/json")
    @Produces("application/json")
    @Path("analyzeCopyOnWriteRepository")
    public Response handlePostForanalyzeCopyOnWriteRepository(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn,
        @ApiParam(required=true, value="" ) CoWRepositoryAnalysisRequest payload
    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        return handlePost("analyzeCopyOnWriteRepository", controller, use422Error, req, payload );
    }

    /**
     * This is a hidden GET with no POST twin here, so getDatabaseMetadata is reachable only by GET
     * and does not appear in the generated API docs.
     */
    @GET
    @ApiOperation(
        value="This procedure is used to retrieve stable store database metadata.",
        response=DatabaseMetadataReturned.class,
        hidden = true,
        tags= { "G" }
    )
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getDatabaseMetadata")
    public Response handleGetForgetDatabaseMetadata(
        @ApiParam(required=false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection" ) @QueryParam("controller") ControllerSelection controller,
        @ApiParam(required = false, defaultValue = "true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure")@QueryParam("verboseErrorResponse") boolean use422Error,
        @ApiParam(required=true) @PathParam("system-id") String arrayIdOrWwn    )
        throws Exception {
        setDevice(arrayIdOrWwn);
        // The null payload makes this a parameterless procedure call. Only the device, controller
        // choice and error mode vary between requests.
        return handlePost("getDatabaseMetadata", controller, use422Error, req, null );
    }

}
