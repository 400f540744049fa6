package com.ni.eseries.aa.restapi.servants;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AbstractVolRefList;
import devmgr.api.symbol.ChangeQueryDescriptor;
import devmgr.api.symbol.ChangeState;
import devmgr.api.symbol.FailureTypeList;
import devmgr.api.symbol.IOInterfaceTypeDataList;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SAData;
import devmgr.api.symbol.TrayPositionList;
import devmgr.api.symbol.VolumeActionProgress;
import devmgr.api.symbol.VolumeMediaScanParamsUpdateDescriptor;
import devmgr.api.symbol.VolumePerformanceList;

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

@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

    /**
     * Injected by JAX-RS and passed unchanged to handlePost. Nothing in this class reads it.
     */
    @Context
    HttpServletRequest req;

    /**
     * This procedure is exposed only as a POST with no hidden GET twin, so a plain GET on this
     * path cannot trigger it.
     */
    @POST
    @ApiOperation(value = "This is a potentially dangerous operation, since it causes data to be made available to the I/O host even though " +
            "that data may have become corrupted due to device failures that occurred in the past.",
            code = 200,
            response = ReturnCode.class,
            tags = {"F"},
            nickname = "symbol_forceVolumeGroupToOptimal",
            notes = "Documented return codes: ok, error, illegalParam, noHeap, volumeReconfiguring, tryAlternate, " +
                    "background, invalidVolumegroupref. ")
    @ApiResponses({
            // The 404 and 424 entries only document outcomes. No method in this class returns
            // either status itself.
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("forceVolumeGroupToOptimal")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForforceVolumeGroupToOptimal(
                              @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
                              @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
                              @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
                              @ApiParam(required = true,  value = "The value of the VolumeGroupRef for the volume group that is being restored to the optimal state." ) String payload ) throws Exception {

        // handlePost is never given the system id. That makes this call the only route for the
        // path value to reach the forwarded procedure, so it must run before handlePost in every
        // method.
        setDevice(arrayIdOrWwn);
        // If the controller query parameter is omitted, JAX-RS passes null rather than "auto",
        // because the ApiParam default only shapes the generated docs. verboseErrorResponse has no
        // @DefaultValue, so an absent parameter yields false even though the docs show true. The
        // unannotated payload is the request entity, here the raw body as a String.
        return handlePost("forceVolumeGroupToOptimal", controller, use422Error, req, payload);
    }

    /**
     * Hidden GET twin of the POST below. It shares the same path, and JAX-RS chooses between the
     * two by HTTP method. Both forward the same procedure with a null body, so the two verbs
     * behave the same. GET twins exist only for procedures that take no argument, because a GET
     * here carries no body.
     */
    @GET()
    @ApiOperation(value = "This procedure is used by clients to query the referenced controller for up-to-date information about its host-side I/O interfaces. " +
            "Since this interface information is highly volatile, the object graph data contains only a point-in-time snapshot of the interface data. " +
            "This procedure can be used to obtain current information that may not be reflected in the most recent object graph.",
            response = IOInterfaceTypeDataList.class,
            tags = {"G"},
            hidden = true )
    @Path("getControllerHostInterfaces")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handleGetForgetControllerHostInterfaces(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {

        setDevice(arrayIdOrWwn);
        // The null payload means the procedure is sent without an argument. Keep this in step with
        // the POST twin, which also passes null.
        return handlePost("getControllerHostInterfaces",  controller, use422Error, req, null);
    }



    /**
     * Documented twin of the hidden GET above, and it forwards identically. Edits to one should be
     * mirrored in the other.
     */
    @POST
    @ApiOperation(value = "This procedure is used by clients to query the referenced controller for up-to-date information about its host-side I/O interfaces. " +
            "Since this interface information is highly volatile, the object graph data contains only a point-in-time snapshot of the interface data. " +
            "This procedure can be used to obtain current information that may not be reflected in the most recent object graph.",
            code = 200,
            response = IOInterfaceTypeDataList.class,
            tags = {"G"},
            nickname = "symbol_getControllerHostInterfaces",
            notes = "Documented return codes: ok. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("getControllerHostInterfaces")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForgetControllerHostInterfaces(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {

        // Same order as every endpoint: device selection first, then forwarding.
        setDevice(arrayIdOrWwn);
        return handlePost("getControllerHostInterfaces",  controller, use422Error, req, null);
    }



    /**
     * Hidden GET twin of handlePostForgetObjectGraph. It follows the same rules as
     * handleGetForgetControllerHostInterfaces: same path, same procedure, null body.
     */
    @GET()
    @ApiOperation(value = "This procedure causes all configuration and state information to be returned to the requester. The information is conveyed " +
            "in the form of an object graph. The ObjectBundle object contains a set of all known logical and physical components. The reference values " +
            "within these objects can be analyzed to determine the interrelationships and linkages between the key objects, and thus to establish " +
            "the true graph-oriented image of the storage array state.",
            response = ObjectBundle.class,
            tags = {"G"},
            hidden = true )
    @Path("getObjectGraph")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handleGetForgetObjectGraph(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {

        // The procedure takes no argument, so no body is read even if the client sends one.
        setDevice(arrayIdOrWwn);
        return handlePost("getObjectGraph",  controller, use422Error, req, null);
    }


    /**
     * Only the POST is documented. The hidden GET above forwards the same call.
     */
    @POST
    @ApiOperation(value = "This procedure causes all configuration and state information to be returned to the requester. The information is conveyed " +
            "in the form of an object graph. The ObjectBundle object contains a set of all known logical and physical components. The reference values " +
            "within these objects can be analyzed to determine the interrelationships and linkages between the key objects, and thus to establish " +
            "the true graph-oriented image of the storage array state.",
            code = 200,
            response = ObjectBundle.class,
            tags = {"G"},
            nickname = "symbol_getObjectGraph",
            notes = "Documented return codes: ok. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("getObjectGraph")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForgetObjectGraph(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getObjectGraph",  controller, use422Error, req, null);
    }


    /**
     * Takes the volume reference as a raw String body, like forceVolumeGroupToOptimal. There is no
     * GET twin because the procedure needs an argument.
     */
    @POST
    @ApiOperation(value = "This procedure returns an indication of the extent to which a long-running operation on a volume has completed. The set " +
            "of supported long-running operations is defined by the VolumeAction enumeration. This " +
            "procedure can also be called for a snapshot volume. The set of supported long-running " +
            "operations for snapshot volumes is defined by the SnapshotAction enumeration.",
            code = 200,
            response = VolumeActionProgress.class,
            tags = {"G"},
            nickname = "symbol_getVolumeActionProgress",
            notes = "Documented return codes: ok. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("getVolumeActionProgress")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForgetVolumeActionProgress(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,  value = "The value of the AbstractVolRef for the volume whose long-running operation is being queried." ) String payload ) throws Exception {

        // The String body is forwarded as received. Nothing here parses or checks the reference.
        setDevice(arrayIdOrWwn);
        return handlePost("getVolumeActionProgress", controller, use422Error, req, payload);
    }

    /**
     * Hidden GET twin of handlePostForgetRecoveryFailureList. It sends the same procedure with a
     * null body.
     */
    @GET()
    @ApiOperation(value = "This procedure is used by clients to obtain information about all component or logic failures on the storage array that require some form of recovery action.",
            response = FailureTypeList.class,
            tags = {"G"},
            hidden = true )
    @Path("getRecoveryFailureList")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handleGetForgetRecoveryFailureList(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getRecoveryFailureList",  controller, use422Error, req, null);
    }


    /**
     * Documented POST for the failure list. Its behaviour matches the hidden GET above.
     */
    @POST
    @ApiOperation(value = "This procedure is used by clients to obtain information about all component or logic failures on the storage array that require some form of recovery action.",
            code = 200,
            response = FailureTypeList.class,
            tags = {"G"},
            nickname = "symbol_getRecoveryFailureList",
            notes = "Documented return codes: ok. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("getRecoveryFailureList")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForgetRecoveryFailureList(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getRecoveryFailureList", controller, use422Error, req, null);
    }


    /**
     * Hidden GET twin of handlePostForgetSAData. It sends the same procedure with a null body.
     */
    @GET()
    @ApiOperation(value = "This procedure returns an object that contains high-level status information about the storage array as a whole.",
            response = SAData.class,
            tags = {"G" },
            hidden = true)
    @Path("getSAData")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handleGetForgetSAData(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getSAData",  controller, use422Error, req, null);
    }



    /**
     * Documented POST for the array status summary. Its behaviour matches the hidden GET above.
     */
    @POST
    @ApiOperation(value = "This procedure returns an object that contains high-level status information about the storage array as a whole.",
            code = 200,
            response = SAData.class,
            tags = {"G" },
            nickname = "symbol_getSAData",
            notes = "Documented return codes: ok. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("getSAData")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForgetSAData(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getSAData",  controller, use422Error, req, null);
    }



    /**
     * The body is bound to an AbstractVolRefList from JSON. There is no GET twin because the
     * procedure needs that list.
     */
    @POST
    @ApiOperation(value = "This procedure is used by the client to retrieve performance monitoring data for one or more volumes.",
            code = 200,
            response = VolumePerformanceList.class,
            tags = {"G"},
            nickname = "symbol_getVolumePerformance",
            notes = "Documented return codes: ok. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("getVolumePerformance")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForgetVolumePerformance(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,  value = "A list of AbstractVolRef values of the volumes for which the caller wishes to obtain performance monitoring information." ) AbstractVolRefList payload  ) throws Exception {

        // The list is forwarded as bound. Nothing in this method checks for an empty or null list.
        setDevice(arrayIdOrWwn);
        return handlePost("getVolumePerformance", controller, use422Error, req, payload);
    }

    /**
     * This writes state on the controller, with the tag and documented codes marking it as a
     * setter. It is therefore exposed only as POST.
     */
    @POST
    @ApiOperation(value = "This procedure is used by the client to request that the controller store (in nonvolatile storage) a TrayPositionList object " +
            "that provides information about the relative physical positions of the storage array's trays within their enclosing rack(s) or container(s).",
            code = 200,
            response = ReturnCode.class,
            tags = {"S"},
            nickname = "symbol_setSATrayPositions",
            notes = "Documented return codes: ok, error, illegalParam, noHeap, invalidTrayposLength. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("setSATrayPositions")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForsetSATrayPositions(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,  value = "The TrayPositionList object to be stored for future retrieval." ) TrayPositionList payload  ) throws Exception {

        // The TrayPositionList is forwarded as bound. The documented invalidTrayposLength code is
        // the controller's answer to a list it rejects, since nothing here checks the length.
        setDevice(arrayIdOrWwn);
        return handlePost("setSATrayPositions", controller, use422Error, req, payload);
    }

    /**
     * Exposed only as POST because it changes per-volume settings. The descriptor names both the
     * target volume and the new settings.
     */
    @POST
    @ApiOperation(value = "This procedure sets the media scan parameters for a particular volume. Each volume can be configured to either participate " +
            "in media scans or not. Furthermore, if a volume is configured to participate, it " +
            "can be further configured so that parity validation either occurs during the media " +
            "scan or is skipped. The client uses this procedure to set these configuration options on a per-volume basis.",
            code = 200,
            response = ReturnCode.class,
            tags = {"S"},
            nickname = "symbol_setVolumeMediaScanParams",
            notes = "Documented return codes: ok, error, illegalParam, noHeap, tryAlternate, invalidVolumeref, volumeOffline, ghostVolume, " +
                    "ssdMediaScanNotAllowed. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("setVolumeMediaScanParams")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForsetVolumeMediaScanParams(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,  value = "A VolumeMediaScanParamsUpdateDescriptor object that identifies the volume to be modified, as well as " +
                    "the media scan settings to be used for the volume." ) VolumeMediaScanParamsUpdateDescriptor payload  ) throws Exception {

        // The descriptor is forwarded as bound. Volume validity is left to the controller, which
        // documents invalidVolumeref, volumeOffline and ghostVolume.
        setDevice(arrayIdOrWwn);
        return handlePost("setVolumeMediaScanParams", controller, use422Error, req, payload);
    }


    /**
     * The payload is a bare int bound from a JSON number body, expressed in days. For example, a
     * body of 30 asks for a full scan cycle of about thirty days.
     */
    @POST
    @ApiOperation(value = "This procedure sets the target media scan period for background media scans to the value specified by the caller. The period " +
            "is specified in units of days, and governs the approximate time required for a complete media scan of all volumes and drives in the " +
            "system. The allowed period values can be determined by checking the appropriate fields of the FeatureParameters object for the storage array.",
            code = 200,
            response = ReturnCode.class,
            tags = {"S"},
            nickname = "symbol_setSAMediaScanPeriod",
            notes = "Documented return codes: ok, error, illegalParam, tryAlternate, invalidScanperiod, controllerInServiceMode. ")
    @ApiResponses({
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("setSAMediaScanPeriod")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForsetSAMediaScanPeriod(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,  value = "The desired media scan period, expressed in units of days. This value must be within the valid range " +
                    "of media scan periods supported the controller." ) int payload  ) throws Exception {

        // Nothing here range-checks the period. An out-of-range value reaches the controller,
        // which documents invalidScanperiod for it.
        setDevice(arrayIdOrWwn);
        return handlePost("setSAMediaScanPeriod", controller, use422Error, req, payload);
    }


    /**
     * Hanging poll. The controller may hold this request until the hold time in the descriptor
     * runs out before answering. Client and proxy HTTP timeouts must therefore be longer than that
     * hold time, or the connection drops before a normal "no change" reply.
     */
    @POST
    @ApiOperation(value = "This procedure is used by clients to query the controller for indications of state changes that have occurred and which " +
            "would necessitate that the client refresh its view of the storage array's state. If " +
            "no state changes need to be reported, the controller will generally hold this " +
            "request, without responding, for up to the amount of time specified in the argument. " +
            "If, at any time during the hold period, a state change occurs, the controller will " +
            "return immediately with the new configuration generation number and/or MEL " +
            "sequence number. By using this hanging poll approach, the amount of traffic " +
            "between the client and the server is reduced to an insignificant level, and yet " +
            "near-immediate notification of changes is still possible.",
            code = 200,
            response = ChangeState.class,
            tags = {"G"},
            nickname = "symbol_getChangeState",
            notes = "Documented return codes: ok. ")
    @ApiResponses({
            // A held request that ends without a state change is still a normal reply, not one of
            // these statuses.
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")}
    )
    @Path("getChangeState")
    @Produces({APPLICATION_JSON})
    @Consumes({APPLICATION_JSON})
    public Response handlePostForgetChangeState(
            @ApiParam(required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true") @QueryParam( "verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true,  value = "A ChangeQueryDescriptor object that identifies the caller's current understanding of the storage " +
                    "array's state, along with an indication of the maximum hold time for this request." ) ChangeQueryDescriptor payload
    ) throws Exception {
        // The descriptor carries the caller's last known state and the maximum hold time. Both are
        // forwarded unchanged, and the controller decides how long to wait.
        setDevice(arrayIdOrWwn);
        return handlePost("getChangeState", controller, use422Error, req, payload);
    }


}
