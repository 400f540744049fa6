package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AsyncMirrorGroupRecoverDescriptor;
import devmgr.api.symbol.AsyncMirrorSyncStatisticsResetDescriptor;
import devmgr.api.symbol.DiskPoolReductionDescriptor;
import devmgr.api.symbol.DiskPoolReductionDriveCountReturn;
import devmgr.api.symbol.EncryptedPassword;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRefList;
import devmgr.api.symbol.SAViewPasswordDigestReturned;
import devmgr.api.symbol.SNMPCommunityAddDescriptorList;
import devmgr.api.symbol.SNMPCommunityParamsUpdateDescriptorList;
import devmgr.api.symbol.SNMPCommunityRefList;
import devmgr.api.symbol.SNMPSystemVariablesUpdateDescriptor;
import devmgr.api.symbol.SNMPTrapDestinationAddDescriptorList;
import devmgr.api.symbol.SNMPTrapDestinationParamsUpdateDescriptorList;
import devmgr.api.symbol.SNMPTrapDestinationRefList;
import devmgr.api.symbol.SNMPTrapDestinationTestDescriptorList;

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
 * REST endpoints that forward SYMbol calls for SNMP, mirror, disk pool and
 * password operations to the selected storage device.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api("symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

    /**
     * Injected by the JAX-RS runtime rather than passed as a parameter. Every handler gives this
     * request to handlePost unchanged, so it is the only request context the forwarded call
     * receives.
     */
    @Context
    HttpServletRequest req;

    /**
     * One of two async-mirror procedures in this class. Both forward their descriptor unchanged
     * and differ only in procedure name and payload type.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("resetAsyncMirrorSyncStatistics")
    @ApiOperation(
        code = 200,
        value = "This procedure will reset (clear) synchronization time statistics for a list of mirror members.",
        nickname = "symbol_resetAsyncMirrorSyncStatistics",
        response = ReturnCode.class,
        tags = "R",
        notes = "Documented return codes: ok, notImplemented. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForresetAsyncMirrorSyncStatistics(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final AsyncMirrorSyncStatisticsResetDescriptor payload )
                                    throws java.lang.Exception
    {
        // handlePost takes no system id, so the system named in the path reaches the forwarded
        // call only through this step; keep it first. Nothing in this class produces the 404 or
        // 424 statuses listed above, and exceptions from either call propagate to the JAX-RS
        // runtime.
        setDevice(arrayIdOrWwn);
        // The first argument is the SYMbol procedure name. It must stay identical to the @Path
        // segment and the nickname suffix; a mismatch would publish one operation under the route
        // while invoking another. The same holds for every handler below.
        return handlePost("resetAsyncMirrorSyncStatistics", controller, use422Error, req, payload);
    }

    /**
     * Sets the initial view password or replaces an existing one. The EncryptedPassword body is
     * forwarded without any check in this method, so failures such as authFailPassword arrive only
     * as the procedure's return code.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("setSAViewPassword")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to set the initial view array password or change an existing view array password.",
        nickname = "symbol_setSAViewPassword",
        response = ReturnCode.class,
        tags = "S",
        notes = "Documented return codes: ok, authFailPassword, adminPasswordNotSet. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForsetSAViewPassword(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final EncryptedPassword payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("setSAViewPassword", controller, use422Error, req, payload);
    }

    /**
     * GET twin of the POST route on the same path, hidden from the generated API description. Both
     * take no body and forward the same procedure, so a change to one should be mirrored in the
     * other.
     */
    @GET
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getSAViewPasswordDigest")
    @ApiOperation(
        response = SAViewPasswordDigestReturned.class,
        hidden = true,
        value = "This procedure is used to retrieve the digest of the view array password and its associated salt value which are saved in the array by the setViewPassword procedure. If the view array password isn't set, the procedure returns a random salt value and the digest of the salt value message.",
        tags = "G"
    )
    public Response handleGetForgetSAViewPasswordDigest(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        // The procedure takes no input, so the payload is null, exactly as in the POST variant.
        return handlePost("getSAViewPasswordDigest", controller, use422Error, req, null);
    }

    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getSAViewPasswordDigest")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to retrieve the digest of the view array password and its associated salt value which are saved in the array by the setViewPassword procedure. If the view array password isn't set, the procedure returns a random salt value and the digest of the salt value message.",
        nickname = "symbol_getSAViewPasswordDigest",
        response = SAViewPasswordDigestReturned.class,
        tags = "G",
        notes = "Documented return codes: ok, adminPasswordNotSet. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForgetSAViewPasswordDigest(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        // Same null payload as the hidden GET variant; the two differ only in HTTP method and
        // documentation.
        return handlePost("getSAViewPasswordDigest", controller, use422Error, req, null);
    }

    /**
     * Unlike the remove and set calls, this answers with ReturnCodeWithRefList rather than a bare
     * ReturnCode. The payload is a list, so one request can add several communities.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("addSNMPCommunity")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to add a known SNMP community string. SNMP GET/SET requests are only allowed for known communities.",
        nickname = "symbol_addSNMPCommunity",
        response = ReturnCodeWithRefList.class,
        tags = "A",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForaddSNMPCommunity(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final SNMPCommunityAddDescriptorList payload )
                                    throws java.lang.Exception
    {
        // Forwards the community list unchanged; any rejection comes back through the return code.
        setDevice(arrayIdOrWwn);
        return handlePost("addSNMPCommunity", controller, use422Error, req, payload);
    }

    /**
     * Like addSNMPCommunity, this returns a ReturnCodeWithRefList and takes a list, so several
     * destinations can be added in one request.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("addSNMPTrapDestination")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to add an SNMP trap destination.",
        nickname = "symbol_addSNMPTrapDestination",
        response = ReturnCodeWithRefList.class,
        tags = "A",
        notes = "Documented return codes: ok, snmpIncompatibleIpv4Address, snmpIncompatibleIpv6Address. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForaddSNMPTrapDestination(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final SNMPTrapDestinationAddDescriptorList payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("addSNMPTrapDestination", controller, use422Error, req, payload);
    }

    /**
     * Removes every community in the reference list, with one ReturnCode covering the whole list.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("removeSNMPCommunity")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to remove a previous configured SNMP community from the list of known community strings.",
        nickname = "symbol_removeSNMPCommunity",
        response = ReturnCode.class,
        tags = "R",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForremoveSNMPCommunity(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final SNMPCommunityRefList payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("removeSNMPCommunity", controller, use422Error, req, payload);
    }

    /**
     * Removes every trap destination in the reference list, with one ReturnCode covering the whole
     * list.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("removeSNMPTrapDestination")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to remove a previously configured SNMP trap destination.",
        nickname = "symbol_removeSNMPTrapDestination",
        response = ReturnCode.class,
        tags = "R",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForremoveSNMPTrapDestination(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final SNMPTrapDestinationRefList payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("removeSNMPTrapDestination", controller, use422Error, req, payload);
    }

    /**
     * The payload is a list of update descriptors, so several communities can change in one
     * request under a single ReturnCode.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("setSNMPCommunityParams")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to modify an existing SNMP community.",
        nickname = "symbol_setSNMPCommunityParams",
        response = ReturnCode.class,
        tags = "S",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForsetSNMPCommunityParams(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final SNMPCommunityParamsUpdateDescriptorList payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("setSNMPCommunityParams", controller, use422Error, req, payload);
    }

    /**
     * Takes a single descriptor rather than a list, unlike the other SNMP update calls in this
     * class.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("setSNMPSystemVariables")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to set values of user-settable SNMP system variables.",
        nickname = "symbol_setSNMPSystemVariables",
        response = ReturnCode.class,
        tags = "S",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForsetSNMPSystemVariables(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final SNMPSystemVariablesUpdateDescriptor payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("setSNMPSystemVariables", controller, use422Error, req, payload);
    }

    /**
     * The payload is a list of update descriptors, so several trap destinations can change in one
     * request under a single ReturnCode.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("setSNMPTrapDestinationParams")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to modify an existing SNMP trap destination.",
        nickname = "symbol_setSNMPTrapDestinationParams",
        response = ReturnCode.class,
        tags = "S",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForsetSNMPTrapDestinationParams(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final SNMPTrapDestinationParamsUpdateDescriptorList payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("setSNMPTrapDestinationParams", controller, use422Error, req, payload);
    }

    /**
     * Only initiates the reduction, and the returned ReturnCode reflects the start of an operation
     * that continues after the response. The maximum number of removable drives can be queried
     * first through getDiskPoolReductionDriveCount.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("startDiskPoolReduction")
    @ApiOperation(
        code = 200,
        value = "This procedure initiates a long-running operation to reduce the capacity of a Disk Pool by removing one or more drives from it.",
        nickname = "symbol_startDiskPoolReduction",
        response = ReturnCode.class,
        tags = "S",
        notes = "Documented return codes: ok, drivesNotAvailableForRemoval. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForstartDiskPoolReduction(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final DiskPoolReductionDescriptor payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        // The descriptor is forwarded unchanged; which drives to remove is decided entirely by its
        // content.
        return handlePost("startDiskPoolReduction", controller, use422Error, req, payload);
    }

    /**
     * The body is bound as a raw String rather than a descriptor bean and is forwarded as
     * received, so its content is not checked or parsed here. POST is used because the call needs
     * that body even though it only reads a count.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getDiskPoolReductionDriveCount")
    @ApiOperation(
        code = 200,
        value = "This procedure calculates the maximum number of drives that can be removed from a disk pool.",
        nickname = "symbol_getDiskPoolReductionDriveCount",
        response = DiskPoolReductionDriveCountReturn.class,
        tags = "G",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForgetDiskPoolReductionDriveCount(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final String payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        // The payload is passed as the String received.
        return handlePost("getDiskPoolReductionDriveCount", controller, use422Error, req, payload);
    }

    /**
     * Generates a test trap for every listed destination. The response is a single ReturnCode for
     * the whole list, not one result per destination.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("testSNMPTrapDestination")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to test SNMP trap destinations (generate test trap).",
        nickname = "symbol_testSNMPTrapDestination",
        response = ReturnCode.class,
        tags = "T",
        notes = "Documented return codes: ok. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostFortestSNMPTrapDestination(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final SNMPTrapDestinationTestDescriptorList payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("testSNMPTrapDestination", controller, use422Error, req, payload);
    }

    /**
     * Recovers a stopped or failed member. The path segment, nickname suffix and procedure string
     * must all keep the long form ending in DeleteRecoveryPoint.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("recoverAsyncMirrorGroupMemberDeleteRecoveryPoint")
    @ApiOperation(
        code = 200,
        value = "This procedure is used to recover a stopped or failed asynchronous mirror group member.",
        nickname = "symbol_recoverAsyncMirrorGroupMemberDeleteRecoveryPoint",
        response = ReturnCode.class,
        tags = "R",
        notes = "Documented return codes: ok, arvmRecoveryPointDeletionRequired, arvmOnlyPrimaryMemberRemoved, arvmOnlySecondaryMemberRemoved, arvmOrphanGroup, volumeNotAvailable, volumeHasUnreadableSectors, remoteInternalError, arvmRemoteMirrorMemberDoesNotExist, remoteDatabaseError, arvmThinVolInitError, arvmRemoteThinVolInitError. "
    )
    @ApiResponses({ @ApiResponse( code = 404, message = "StorageDevice not found" ), 
        @ApiResponse( code = 424, message = "StorageDevice offline" ) } )
    public Response handlePostForrecoverAsyncMirrorGroupMemberDeleteRecoveryPoint(
                                    @ApiParam( required = false, defaultValue = "auto", value = "Controller selection", allowableValues = "auto,a,b" ) @QueryParam( "controller" ) ControllerSelection controller,
                                    @ApiParam( value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", required = false, defaultValue = "true" ) @QueryParam( "verboseErrorResponse" ) boolean use422Error,
                                    @ApiParam( required = true ) @PathParam( "system-id" ) final String arrayIdOrWwn,
                                    @ApiParam(required = true, value = "") final AsyncMirrorGroupRecoverDescriptor payload )
                                    throws java.lang.Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("recoverAsyncMirrorGroupMemberDeleteRecoveryPoint", controller, use422Error, req, payload);
    }
}
