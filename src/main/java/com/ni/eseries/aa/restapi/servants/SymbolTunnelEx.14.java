package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.BundleKey;
import devmgr.api.symbol.CheckedPendingHostListReturned;
import devmgr.api.symbol.DdcExtent;
import devmgr.api.symbol.DdcLogDataReturned;
import devmgr.api.symbol.ESMFirmwareUpdateDescriptor;
import devmgr.api.symbol.EnvCardLogDataReturned;
import devmgr.api.symbol.PendingHost;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SasStatisticsReturned;
import devmgr.api.symbol.TrayAttributeUpdateDescriptor;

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
 * Each handler relays one SYMbol procedure to the array named by {system-id}. It records the
 * target with setDevice, then hands handlePost from BaseSymbolTunnel the procedure name, the
 * controller choice, the error mode, the request and the body. New procedures should follow the
 * same naming pattern. For clearSasErrorStatistics, the path segment and the name string are
 * clearSasErrorStatistics, the nickname is symbol_clearSasErrorStatistics, the Swagger tag is the
 * first letter in capitals (C), and the method is handlePostForclearSasErrorStatistics. Clients
 * send the error flag as the query parameter verboseErrorResponse; use422Error is only the Java
 * name, so renaming it does not change the API.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel 
{
    /**
     * JAX-RS injects this for the current request. It is only passed on to handlePost; nothing in
     * this class reads it.
     */
    @Context
    HttpServletRequest req;

    /** 
     * This procedure allows a client to retrieve diagnostic information from 
     * the storage array's diagnostic data capture. The client must specify a 
     * correct tag and appropriate chunk number.
     * <p>
     * In case of failure, the client must either (1) retry the current chunk 
     * number or (2) discard any partially-received log data and retry from 
     * the first chunk number (which is one - zero is not a valid chunk 
     * number). 
     * <p>
     * Documented return codes: ok, illegalParam, ddcUnavail, invalidDdcTag. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @param payload A DdcExtent structure specifying the chunk to be retrieved. 
     * @return devmgr.api.symbol.DdcLogDataReturned 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("getDdcLog") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This procedure allows a client to retrieve diagnostic information from the storage array's diagnostic data capture. The client must specify a correct tag and appropriate chunk number. In case of failure, the client must either (1) retry the current chunk number or (2) discard any partially-received log data and retry from the first chunk number (which is one - zero is not a valid chunk number).", 
                  notes="Documented return codes: ok, illegalParam, ddcUnavail, invalidDdcTag. ",
                  response=DdcLogDataReturned.class, 
                  tags={"G"}, 
                  nickname="symbol_getDdcLog", 
                  code=200)   
    public Response handlePostForgetDdcLog(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required=true, 
            value="A DdcExtent structure specifying the chunk to be retrieved.") 
            DdcExtent payload) throws Exception
    { 
        // setDevice must run before handlePost, because handlePost is never given arrayIdOrWwn.
        // The array it talks to is therefore the one recorded by this call. Every handler below
        // keeps the same two-step order.
        setDevice(arrayIdOrWwn);
        // The name string is the only thing that tells handlePost which procedure to run, so it
        // must match the procedure name exactly; here it also equals the @Path segment. The
        // DdcExtent is forwarded as received, so a chunk number of zero is not caught in this
        // class. Chunks count from one.
        return handlePost("getDdcLog", controller, use422Error, req, payload);
    }



    /** 
     * This procedure clears the Needs Attention signifying the availability of 
     * diagnostic data. The client must specify a correct tag.
     * This procedure does not clears the DDC logs in the controller. 
     * <p>
     * Documented return codes: ok, ddcUnavail, invalidDdcTag. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @param payload A DdcTag value identifying the DDC data set that triggered the Needs Attention. 
     * @return devmgr.api.symbol.ReturnCode 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("clearDdcNeedsAttention") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This procedure clears the Needs Attention signifying the availability of diagnostic data. The client must specify a correct tag. This procedure does not clears the DDC logs in the controller.", 
                  notes="Documented return codes: ok, ddcUnavail, invalidDdcTag. ",
                  response=ReturnCode.class, 
                  tags={"C"}, 
                  nickname="symbol_clearDdcNeedsAttention", 
                  code=200)   
    public Response handlePostForclearDdcNeedsAttention(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required=true, 
            value="A DdcTag value identifying the DDC data set that triggered the Needs Attention.") 
            int payload) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // Because payload is a primitive int, the request body is a bare JSON number holding the
        // DdcTag, not an object. Only the Needs Attention condition is cleared; the DDC logs
        // themselves are left in the controller.
        return handlePost("clearDdcNeedsAttention", controller, use422Error, req, payload);
    }



    /** 
     * This command provides a programmatic means of powering off a storage 
     * array. The operation is performed as gracefully as possible. Once 
     * this command is received, all open sockets, except for those that 
     * have in-process commands, are closed, meaning that any new SYMbol 
     * commands attempted will receive an RPC error. SYMbol commands that 
     * are in-process when this command is received are allowed to 
     * continue execution. In-process SYMbol commands in the "active" 
     * category are guaranteed to complete; In-process commands in the 
     * "passive" category may complete, but there is no guarantee.
     * This command returns and reports status just prior to the actual 
     * power down event. 
     * 
     * Authentication is required for this command.
     * <p>
     * Documented return codes: ok, noHeap, background, cacheSyncFailure, quiescenceFailed, controllerInServiceMode. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @return devmgr.api.symbol.ReturnCode 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("powerDownArray") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This command provides a programmatic means of powering off a storage array The operation is performed as gracefully as possible. Once this command is received, all open sockets, except for those that have in-process commands, are closed, meaning that any new SYMbol commands attempted will receive an RPC error. SYMbol commands that are in-process when this command is received are allowed to continue execution. In-process SYMbol commands in the \"active\" category are guaranteed to complete; In-process commands in the \"passive\" category may complete, but there is no guarantee. This command returns and reports status just prior to the actual power down event. Authentication is required for this command.", 
                  notes="Documented return codes: ok, noHeap, background, cacheSyncFailure, quiescenceFailed, controllerInServiceMode. ",
                  response=ReturnCode.class, 
                  tags={"P"}, 
                  nickname="symbol_powerDownArray", 
                  code=200)   
    public Response handlePostForpowerDownArray(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // The payload is null because powerDownArray takes no argument. The reply is sent just
        // before the array powers off. After it, new SYMbol commands to this array get RPC errors,
        // and only in-process commands in the active category are sure to finish.
        return handlePost("powerDownArray", controller, use422Error, req, null);
    }



    /** 
     * This procedure is used to download a new firmware image to the ESM 
     * cards in a tray. 
     * <br>This procedure is identical in behavior to loadESMFirmware. with 
     * respect to interpretation of the argument and performing the download 
     * process. It differs from that command with respect to certain pre-validation 
     * checks it performs. In particular, it requires that an ESM firmware 
     * mismatch condition exist on the indicated tray before it will proceed 
     * with the download.
     * <p>
     * Documented return codes: ok, error, busy, noHeap, tryAlternate, fileTooLarge, invalidOffset, overrun, invalidChunksize, invalidTotalsize, spawnError, cacheconfigError, downloadInProgress, esmDownloadFailed, esmPartialUpdate, controllerInServiceMode, requiredConditionNotPresent. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @param payload An ESMFirmwareUpdateDescriptor object that indicates the tray to receive the firmware, the offset and size of the firmware segment being transferred. 
     * @return devmgr.api.symbol.ReturnCode 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("loadEsmFirmwareOnMismatch") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This procedure is used to download a new firmware image to the ESM cards in a tray. This procedure is identical in behavior to loadESMFirmware. with respect to interpretation of the argument and performing the download process. It differs from that command with respect to certain pre-validation checks it performs. In particular, it requires that an ESM firmware mismatch condition exist on the indicated tray before it will proceed with the download.", 
                  notes="Documented return codes: ok, error, busy, noHeap, tryAlternate, fileTooLarge, invalidOffset, overrun, invalidChunksize, invalidTotalsize, spawnError, cacheconfigError, downloadInProgress, esmDownloadFailed, esmPartialUpdate, controllerInServiceMode, requiredConditionNotPresent. ",
                  response=ReturnCode.class, 
                  tags={"L"}, 
                  nickname="symbol_loadEsmFirmwareOnMismatch", 
                  code=200)   
    public Response handlePostForloadEsmFirmwareOnMismatch(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required=true, 
            value="An ESMFirmwareUpdateDescriptor object that indicates the tray to receive the firmware, the offset and size of the firmware segment being transferred.") 
            ESMFirmwareUpdateDescriptor payload) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // Each call carries one firmware segment, given by the offset and size in the descriptor,
        // so a whole image may take several calls. Unlike loadESMFirmware, this procedure refuses
        // to start with requiredConditionNotPresent unless the tray already has an ESM firmware
        // mismatch.
        return handlePost("loadEsmFirmwareOnMismatch", controller, use422Error, req, payload);
    }



    /** 
     * This procedure causes the controller to store some or all of the information 
     * contained in the PendingHost argument. 
     * <br>The information is simply stored and made available for later retrieval 
     * (see getPendingHosts procedure); it is not incorporated into the configured 
     * topology, and it is not persisted to disk. If the controller determines 
     * that the pending definition is an exact match of configured topology 
     * elements, it does not store it. It bears pointing out that, for iSCSI, 
     * multiple ports belonging to the same initiator may be present in the 
     * pending host information - when this happens, the controller creates 
     * only a single initiator, no matter how many ports for that initiator are 
     * presented. 
     * 
     * No authentication is performed on this command.
     * <p>
     * Documented return codes: ok, noHeap, internalError, invalidHosttypeString, invalidProtocol. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @param payload A PendingHost structure that describes the host to be added to the pending topology. It is not considered an error for the PendingHost structure to have a zero-length host label. 
     * @return devmgr.api.symbol.ReturnCode 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("addPendingHost") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This procedure causes the controller to store some or all of the information contained in the PendingHost argument. The information is simply stored and made available for later retrieval (see getPendingHosts procedure); it is not incorporated into the configured topology, and it is not persisted to disk. If the controller determines that the pending definition is an exact match of configured topology elements, it does not store it. It bears pointing out that, for iSCSI, multiple ports belonging to the same initiator may be present in the pending host information - when this happens, the controller creates only a single initiator, no matter how many ports for that initiator are presented. No authentication is performed on this command.", 
                  notes="Documented return codes: ok, noHeap, internalError, invalidHosttypeString, invalidProtocol. ",
                  response=ReturnCode.class, 
                  tags={"A"}, 
                  nickname="symbol_addPendingHost", 
                  code=200)   
    public Response handlePostForaddPendingHost(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required=true, 
            value="A PendingHost structure that describes the host to be added to the pending topology. It is not considered an error for the PendingHost structure to have a zero-length host label.") 
            PendingHost payload) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // The pending host is kept only in controller memory and is not persisted to disk. It is
        // also dropped if it exactly matches configured topology. A zero-length host label is not
        // an error, so no check for it belongs here. The documented behaviour is that this
        // procedure performs no authentication, unlike configurePendingHost, which takes the same
        // PendingHost type.
        return handlePost("addPendingHost", controller, use422Error, req, payload);
    }



    /** 
     * This procedure is subject to SYMbol authentication.
     * <p>
     * Documented return codes: ok, noHeap, internalError, hosttypeConflict, portConflict, invalidHosttypeString, invalidProtocol, portRemoved, initiatorConflict, initiatorRemoved. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @param payload A PendngHost structure describing a host and its related objects. 
     * @return devmgr.api.symbol.ReturnCode 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("configurePendingHost") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This procedure is subject to SYMbol authentication.", 
                  notes="Documented return codes: ok, noHeap, internalError, hosttypeConflict, portConflict, invalidHosttypeString, invalidProtocol, portRemoved, initiatorConflict, initiatorRemoved. ",
                  response=ReturnCode.class, 
                  tags={"C"}, 
                  nickname="symbol_configurePendingHost", 
                  code=200)   
    public Response handlePostForconfigurePendingHost(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required=true, 
            value="A PendngHost structure describing a host and its related objects.") 
            PendingHost payload) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // This procedure takes the same PendingHost type as addPendingHost but is subject to
        // SYMbol authentication. It can also fail with conflict or removal codes such as
        // portConflict or initiatorRemoved.
        return handlePost("configurePendingHost", controller, use422Error, req, payload);
    }



    /**
     * This is a hidden twin of the POST getPendingHosts handler further down. It sends the same
     * procedure with no body and is left out of the generated API docs. Both routes end in
     * handlePost, so a change to one should be mirrored in the other.
     */
    @GET
    @Path("getPendingHosts")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "", 
                  hidden=true,
                  response=CheckedPendingHostListReturned.class, 
                  tags={"G"})
    public Response handleGetForgetPendingHosts(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn) throws Exception
    {
        setDevice(arrayIdOrWwn);
        // The payload is null because getPendingHosts takes no argument. Although this route is a
        // GET, it goes through handlePost exactly as the POST route does.
        return handlePost("getPendingHosts", controller, use422Error, req, null);
    }


    /** 
     * Documented return codes: ok, noHeap, internalError. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @return devmgr.api.symbol.CheckedPendingHostListReturned 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("getPendingHosts") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "", 
                  notes="Documented return codes: ok, noHeap, internalError. ",
                  response=CheckedPendingHostListReturned.class, 
                  tags={"G"}, 
                  nickname="symbol_getPendingHosts", 
                  code=200)   
    public Response handlePostForgetPendingHosts(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // This is the documented route for getPendingHosts. The payload is null because the
        // procedure takes no argument, and the result is a CheckedPendingHostListReturned.
        return handlePost("getPendingHosts", controller, use422Error, req, null);
    }



    /** 
     * This procedure sets arbitrary "attribute data" for a specified tray 
     * enclosure. Only the attributes specified in the argument are affected 
     * by this operation. The old data in an affected attribute is completely 
     * overwritten by the new attribute data.
     * <p>
     * Documented return codes: ok, error, illegalParam, noHeap, invalidRequest, invalidRequestForEnclosure. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @param payload A TrayAttributeUpdateDescriptor indicating which tray is to receive the attribute data, along with a list of elements defining new attribute data to be written. 
     * @return devmgr.api.symbol.ReturnCode 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("setTrayAttributes") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This procedure sets arbitrary \"attribute data\" for a specified tray enclosure. Only the attributes specified in the argument are affected by this operation. The old data in an affected attribute is completely overwritten by the new attribute data.", 
                  notes="Documented return codes: ok, error, illegalParam, noHeap, invalidRequest, invalidRequestForEnclosure. ",
                  response=ReturnCode.class, 
                  tags={"S"}, 
                  nickname="symbol_setTrayAttributes", 
                  code=200)   
    public Response handlePostForsetTrayAttributes(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required=true, 
            value="A TrayAttributeUpdateDescriptor indicating which tray is to receive the attribute data, along with a list of elements defining new attribute data to be written.") 
            TrayAttributeUpdateDescriptor payload) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // Only the attributes listed in the descriptor change. Each listed attribute is
        // overwritten completely, never merged with its old data, and attributes that are not
        // listed keep their current values.
        return handlePost("setTrayAttributes", controller, use422Error, req, payload);
    }



    /** 
     * This procedure gets the log data for the indicated environmental card.
     * <p>
     * Documented return codes: ok, noHeap, internalError, invalidEsmref. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @param payload The argument is a component reference indicating the environmental card which is to have its log data returned. 
     * @return devmgr.api.symbol.EnvCardLogDataReturned 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("getEnvCardLogData") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This procedure gets the log data for the indicated environmental card.", 
                  notes="Documented return codes: ok, noHeap, internalError, invalidEsmref. ",
                  response=EnvCardLogDataReturned.class, 
                  tags={"G"}, 
                  nickname="symbol_getEnvCardLogData", 
                  code=200)   
    public Response handlePostForgetEnvCardLogData(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required=true, 
            value="The argument is a component reference indicating the environmental card which is to have its log data returned.") 
            String payload) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // The payload is a component reference passed through verbatim as a String, and it is not
        // checked in this class. invalidEsmref is among the documented return codes for a
        // reference the array does not accept.
        return handlePost("getEnvCardLogData", controller, use422Error, req, payload);
    }



    /**
     * This is a hidden GET twin of the POST getSasErrorStatistics handler. It runs the same
     * procedure through handlePost with no body, so keep the two in step.
     */
    @GET
    @Path("getSasErrorStatistics")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "This procedure returns the SAS PHY error statistics for all SAS devices in the storage array.", 
                  hidden=true,
                  response=SasStatisticsReturned.class, 
                  tags={"G"})
    public Response handleGetForgetSasErrorStatistics(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn) throws Exception
    {
        setDevice(arrayIdOrWwn);
        // The payload is null because getSasErrorStatistics takes no argument. As with the POST
        // route, the call still goes through handlePost.
        return handlePost("getSasErrorStatistics", controller, use422Error, req, null);
    }


    /** 
     * This procedure returns the SAS PHY error statistics for 
     * all SAS devices in the storage array.
     * <p>
     * Documented return codes: ok. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @return devmgr.api.symbol.SasStatisticsReturned 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("getSasErrorStatistics") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This procedure returns the SAS PHY error statistics for all SAS devices in the storage array.", 
                  notes="Documented return codes: ok. ",
                  response=SasStatisticsReturned.class, 
                  tags={"G"}, 
                  nickname="symbol_getSasErrorStatistics", 
                  code=200)   
    public Response handlePostForgetSasErrorStatistics(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // The payload is null because getSasErrorStatistics takes no argument. The only documented
        // return code is ok.
        return handlePost("getSasErrorStatistics", controller, use422Error, req, null);
    }



    /** 
     * Clears SAS PHY error statistics for SAS I/O controller and 
     * expander devices in the array.
     * <p>
     * Documented return codes: ok. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @return devmgr.api.symbol.ReturnCode 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("clearSasErrorStatistics") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "Clears SAS PHY error statistics for SAS I/O controller and expander devices in the array", 
                  notes="Documented return codes: ok. ",
                  response=ReturnCode.class, 
                  tags={"C"}, 
                  nickname="symbol_clearSasErrorStatistics", 
                  code=200)   
    public Response handlePostForclearSasErrorStatistics(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // The payload is null because clearSasErrorStatistics takes no argument. The counters are
        // cleared for SAS I/O controller and expander devices in the array.
        return handlePost("clearSasErrorStatistics", controller, use422Error, req, null);
    }



    /** 
     * This procedure causes the storage array to be migrated from one 
     * feature bundle definition to another, as specified in the BundleKey 
     * argument. 
     * <p>
     * Documented return codes: error, illegalParam, tryAlternate, internalError, invalidSafeId, controllerInServiceMode, databaseError, invalidBundleKey. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @param payload A key that defines and enables the bundle migration. This key must be obtained from an authorized source in order to be accepted by the array controller. 
     * @return devmgr.api.symbol.ReturnCode 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("applyBundleKey") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "This procedure causes the storage array to be migrated from one feature bundle definition to another, as specified in the BundleKey argument.", 
                  notes="Documented return codes: error, illegalParam, tryAlternate, internalError, invalidSafeId, controllerInServiceMode, databaseError, invalidBundleKey. ",
                  response=ReturnCode.class, 
                  tags={"A"}, 
                  nickname="symbol_applyBundleKey", 
                  code=200)   
    public Response handlePostForapplyBundleKey(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required=true, 
            value="A key that defines and enables the bundle migration. This key must be obtained from an authorized source in order to be accepted by the array controller.") 
            BundleKey payload) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // The BundleKey is forwarded unchanged. Whether it is accepted is decided by the array
        // controller, which takes only keys obtained from an authorized source.
        return handlePost("applyBundleKey", controller, use422Error, req, payload);
    }



    /** 
     * Removes all bundle keys that have been applied to change feature bundles.
     * <p>
     * Documented return codes: ok, error, controllerInServiceMode. 
     * <p>
     * @param controller Controller selection (optional)
     * 
     * @param use422Error (value=true_default) If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure (optional)
     * 
     * @param arrayIdOrWwn (required) identifier of the storage array, either its arrayId or its wwn
     * 
     * @return devmgr.api.symbol.ReturnCode 
     * @throws Exception Unexpected exceptions
     */
    @POST  
    @Path("removeBundleKeys") 
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiResponses({ @ApiResponse(code = 404, message = "StorageDevice not found"), 
                    @ApiResponse(code = 424, message = "StorageDevice offline")})
    @ApiOperation(value = "Removes all bundle keys that have been applied to change feature bundles.", 
                  notes="Documented return codes: ok, error, controllerInServiceMode. ",
                  response=ReturnCode.class, 
                  tags={"R"}, 
                  nickname="symbol_removeBundleKeys", 
                  code=200)   
    public Response handlePostForremoveBundleKeys(
            @ApiParam(required=false, value="Controller selection", allowableValues="auto,a,b", defaultValue="auto") 
            @QueryParam("controller") ControllerSelection controller,
            @ApiParam(required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue="true") 
            @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required=true) 
            @PathParam("system-id") String arrayIdOrWwn) throws Exception
    { 
        setDevice(arrayIdOrWwn);
        // The payload is null because removeBundleKeys takes no argument. Every applied bundle key
        // is removed in one call; there is no way to pick a single key.
        return handlePost("removeBundleKeys", controller, use422Error, req, null);
    }
}
