package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.FactoryDefaultsDescriptor;
import devmgr.api.symbol.InitiatorTargetPropertiesUpdateDescriptor;
import devmgr.api.symbol.LongLivedOpsProgressReturn;
import devmgr.api.symbol.MelEntryList;
import devmgr.api.symbol.MelExtent;
import devmgr.api.symbol.RawDataRestoreContinueDesc;
import devmgr.api.symbol.RawDataRestoreResult;
import devmgr.api.symbol.RawDataRestoreStartDesc;
import devmgr.api.symbol.RawDataRetrieveContinueDesc;
import devmgr.api.symbol.RawDataRetrieveResult;
import devmgr.api.symbol.RawDataRetrieveStartDesc;
import devmgr.api.symbol.RawDataRetrieveStartResult;
import devmgr.api.symbol.RawDataTransferCancelDesc;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithOpaqueData;
import devmgr.api.symbol.SnapshotRefList;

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
 * REST endpoints that tunnel SYMbol procedures to a storage system. Each endpoint selects
 * the device and forwards the request through the shared handlers.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel
{
    /**
     * The JAX-RS runtime injects this request, and every handlePost call receives it so the shared
     * handlers see the incoming request. No endpoint reads it directly.
     */
    @Context
    HttpServletRequest req;

    /**
     * Retrieval is a three-step sequence: start here, call continueRawDataRetrieve once per chunk,
     * and use cancelRawDataRetrieve to abandon it. Each request is independent and nothing here
     * tracks the transfer. The order is checked by the controller, which answers with return codes
     * such as rawdataTransferNotStarted or rawdataTransferAlreadyStarted.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure starts a raw data retrieval operation.",
                  code = 200,
                  response = RawDataRetrieveStartResult.class,
                  tags = { "S" },
                  nickname = "symbol_startRawDataRetrieve",
                  notes = "Documented return codes: ok, busy, noHeap, invalidControllerref, rawdataTransferBadType, rawdataTransferAlreadyStarted, rawdataTransferNoDrives, dqRetrieveNothingToTransfer, dplCoreDumpInvalidTag, coredumpBackupInProgress. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("startRawDataRetrieve")
    public Response handlePostForstartRawDataRetrieve(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The controller ref and transfer-type-specific details of the retrieval.")
            RawDataRetrieveStartDesc payload) throws Exception
    {
        // Every endpoint here selects the storage system named in the path before the procedure is
        // forwarded. Swapping the two calls would forward the request before the device is chosen.
        setDevice(arrayIdOrWwn);
        // The procedure name passed here matches the @Path segment and the nickname without its
        // symbol_ prefix. Renaming one without the others leaves the URL and the forwarded
        // procedure out of step. controller is null when the query parameter is absent, and it is
        // passed on as is.
        return handlePost("startRawDataRetrieve", controller, use422Error, req, payload);
    }

    /**
     * Each call carries the sequence number of its chunk. An out-of-order number is rejected by
     * the controller with rawdataBadSeqNum, not by this endpoint.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure is called for each chunk of raw data to be transferred to the host. The first call must be preceded by a call to startRawDataRetrieve().",
                  code = 200,
                  response = RawDataRetrieveResult.class,
                  tags = { "C" },
                  nickname = "symbol_continueRawDataRetrieve",
                  notes = "Documented return codes: ok, noHeap, invalidFile, flashError, invalidControllerref, invalidTotalsize, rawdataTransferBadType, rawdataTransferNotStarted, rawdataTransferReadError, rawdataBadSeqNum, rawdataTransferUserCancelled. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("continueRawDataRetrieve")
    public Response handlePostForcontinueRawDataRetrieve(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The controller ref, raw data transfer type and the sequence number for this chunk.")
            RawDataRetrieveContinueDesc payload) throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("continueRawDataRetrieve", controller, use422Error, req, payload);
    }

    /**
     * This takes the same RawDataTransferCancelDesc as cancelRawDataRestore. The forwarded
     * procedure name decides whether a retrieval or a restore is cancelled.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure cancels a raw data retrieve operation.",
                  code = 200,
                  response = ReturnCode.class,
                  tags = { "C" },
                  nickname = "symbol_cancelRawDataRetrieve",
                  notes = "Documented return codes: ok, rawdataTransferNotStarted. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("cancelRawDataRetrieve")
    public Response handlePostForcancelRawDataRetrieve(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The raw data transfer type and controller reference.")
            RawDataTransferCancelDesc payload) throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("cancelRawDataRetrieve", controller, use422Error, req, payload);
    }

    /**
     * Restore mirrors retrieval: start here, call continueRawDataRestore once per chunk, and use
     * cancelRawDataRestore to abandon it. As with retrieval, ordering is enforced only through the
     * controller's return codes.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "starts a raw data restore operation.",
                  code = 200,
                  response = RawDataRestoreResult.class,
                  tags = { "S" },
                  nickname = "symbol_startRawDataRestore",
                  notes = "Documented return codes: ok, busy, noHeap, tryAlternate, rawdataTransferBadType, rawdataTransferAlreadyStarted, rawdataTransferReadError, rawdataTransferNoDrives, rawdataTransferInvalidImage, dbmDbSourceUnavailable, dbmRestoreSourceMismatch. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("startRawDataRestore")
    public Response handlePostForstartRawDataRestore(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "Specifies the controller ref, data transfer type and transfer-type-specific parameters for the restore operation.")
            RawDataRestoreStartDesc payload) throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("startRawDataRestore", controller, use422Error, req, payload);
    }

    /**
     * The first continue call may come back rawdataTransferPreparing while the controller is still
     * getting ready. It is resent unchanged until it returns ok, and only then does the sequence
     * number advance by one per call. For example, a first chunk numbered n is followed by n+1,
     * n+2 and so on, up to the final sequence number carried in the payload.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure is called once to restore each chunk of data, after first calling a startRawDataRestore to notify the controller that it needs to prepare for the restore. On the first call to this procedure, a return code of RETCODE_RAWDATA_TRANSFER_PREPARING indicates that the controller has not completed the preparation, and the first call should be retried. Upon successful completion of the first call (RETCODE_OK), subsequent calls should be made to transfer additional chunks of data, incrementing the sequence number by one for each call.",
                  code = 200,
                  response = RawDataRestoreResult.class,
                  tags = { "C" },
                  nickname = "symbol_continueRawDataRestore",
                  notes = "Documented return codes: ok, invalidFile, flashError, invalidTotalsize, rawdataTransferNotStarted, rawdataTransferPreparing, rawdataTransferReadError, rawdataTransferInvalidImage, rawdataTransferCrcError, dbmRestoreWriteError, rawdataBadSeqNum, dbmDbSourceUnavailable, dbmRestoreSourceMismatch. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("continueRawDataRestore")
    public Response handlePostForcontinueRawDataRestore(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The controller ref, type of transfer, final sequence number of the transfer, "
                     + "the sequence number of the chunk currently being delivered, and the restore details for the chunk.") RawDataRestoreContinueDesc payload)
                            throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("continueRawDataRestore", controller, use422Error, req, payload);
    }

    /**
     * The payload type is shared with cancelRawDataRetrieve, and only the forwarded procedure name
     * differs.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure cancels a raw data restore operation.",
                  code = 200,
                  response = ReturnCode.class,
                  tags = { "C" },
                  nickname = "symbol_cancelRawDataRestore",
                  notes = "Documented return codes: ok, rawdataTransferNotStarted. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("cancelRawDataRestore")
    public Response handlePostForcancelRawDataRestore(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The transfer type and controller reference.")
            RawDataTransferCancelDesc payload) throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("cancelRawDataRestore", controller, use422Error, req, payload);
    }

    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure sets the selected remote target properties as indicated by the input arguments.",
                  code = 200,
                  response = ReturnCode.class,
                  tags = { "S" },
                  nickname = "symbol_setRemoteTargetProperties",
                  notes = "Documented return codes: ok, invalidAuthMethod, invalidSecret, secretAlreadyInUse. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("setRemoteTargetProperties")
    public Response handlePostForsetRemoteTargetProperties(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The updated settings for the new target initiator identified in the descriptor.")
            InitiatorTargetPropertiesUpdateDescriptor payload) throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("setRemoteTargetProperties", controller, use422Error, req, payload);
    }

    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure is used to download factory default information to a controller or expansion enclosure.",
                  code = 200,
                  response = ReturnCode.class,
                  tags = { "L" },
                  nickname = "symbol_loadFactoryDefaults",
                  notes = "Documented return codes: ok, error, factoryDefaultDownloadFailed, errorWritingToEeprom, factoryDefaultPartialUpdate. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("loadFactoryDefaults")
    public Response handlePostForloadFactoryDefaults(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The factory default data.") FactoryDefaultsDescriptor payload)
                    throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("loadFactoryDefaults", controller, use422Error, req, payload);
    }

    /**
     * The payload is a bare String holding the enclosure ref. For an RBOD tray the operation notes
     * ask for both controllers. Each request goes only to the controller chosen by the controller
     * query parameter, so that takes two requests, one with a and one with b.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure will retrieve state capture information from controller and expansion enclosures, including DCMs, if any. Send the command to both controllers if the tray is an RBOD.",
                  code = 200,
                  response = ReturnCodeWithOpaqueData.class,
                  tags = { "G" },
                  nickname = "symbol_getEnclosureStateCaptureData",
                  notes = "Documented return codes: ok. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("getEnclosureStateCaptureData")
    public Response handlePostForgetEnclosureStateCaptureData(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The ref corresponding to the enclosure for which the data is requested.") String payload)
                    throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("getEnclosureStateCaptureData", controller, use422Error, req, payload);
    }

    /**
     * MelExtent bounds the range of entries that is searched. Which entries in that range are
     * returned is decided by the controller from their flags.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "Allows a client to fetch a set of entries that have the alertable, needs attention, or collect support bundle flag set from the array's MEL for analysis or display.",
                  code = 200,
                  response = MelEntryList.class,
                  tags = { "G" },
                  nickname = "symbol_getAlertableMelEntries",
                  notes = "Documented return codes: ok, error. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("getAlertableMelEntries")
    public Response handlePostForgetAlertableMelEntries(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "The range of MEL entries.") MelExtent payload) throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("getAlertableMelEntries", controller, use422Error, req, payload);
    }

    /**
     * GET and POST share the getLongLivedOpsProgress path, so either verb reaches the same
     * procedure. This GET variant is hidden from the API listing. Both variants forward through
     * handlePost with a null payload because the procedure takes no request body.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "This procedure will report progress on each actively running long-lived operation.",
                  tags = { "G" },
                  response = LongLivedOpsProgressReturn.class,
                  hidden = true)
    @Path("getLongLivedOpsProgress")
    public Response handleGetForgetLongLivedOpsProgress(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
         required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception
    {
        setDevice(arrayIdOrWwn);
        // handlePost is used even for this GET, so both verbs produce the same response. The
        // payload stays null because no body is bound for this method.
        return handlePost("getLongLivedOpsProgress", controller, use422Error, req, null);
    }

    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure will report progress on each actively running long-lived operation.",
                  code = 200,
                  response = LongLivedOpsProgressReturn.class,
                  tags = { "G" },
                  nickname = "symbol_getLongLivedOpsProgress",
                  notes = "Documented return codes: ok. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("getLongLivedOpsProgress")
    public Response handlePostForgetLongLivedOpsProgress(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
         required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception
    {
        // This is the same forwarding as the hidden GET variant, so keep the two in step if either
        // changes.
        setDevice(arrayIdOrWwn);
        return handlePost("getLongLivedOpsProgress", controller, use422Error, req, null);
    }

    /**
     * The whole snapshot list goes out in a single startSnapshotRollback call. Cancellation, by
     * contrast, takes one snapshot ref per request.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure is used to initiate a snapshot rollback (to base) on one or more snapshots.",
                  code = 200,
                  response = ReturnCode.class,
                  tags = { "S" },
                  nickname = "symbol_startSnapshotRollback",
                  notes = "Documented return codes: ok, rollbackStartFailure. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("startSnapshotRollback")
    public Response handlePostForstartSnapshotRollback(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A reference to the snapshots to roll back.") SnapshotRefList payload)
                    throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("startSnapshotRollback", controller, use422Error, req, payload);
    }

    /**
     * This takes a single snapshot ref as a bare String, unlike the list taken by
     * startSnapshotRollback. Cancelling several rollbacks needs one request each.
     */
    @POST
    // @formatter:off
    @ApiOperation(value = "This procedure is used to cancel a snapshot rollback operation.",
                  code = 200,
                  response = ReturnCode.class,
                  tags = { "C" },
                  nickname = "symbol_cancelSnapshotRollback",
                  notes = "Documented return codes: ok. ")
    @ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"),
                            @ApiResponse(code = 424, message = "StorageDevice offline") })
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
    // @formatter:on
    @Path("cancelSnapshotRollback")
    public Response handlePostForcancelSnapshotRollback(@ApiParam(required = false, defaultValue = "auto",
            value = "Controller selection", allowableValues = "auto,a,b") @QueryParam("controller") ControllerSelection controller,
            @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure",
                 required = false, defaultValue = "true") @QueryParam("verboseErrorResponse") boolean use422Error,
            @ApiParam(required = true) @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam(required = true, value = "A reference to the snapshot on which to cancel the rollback.") String payload)
                    throws Exception
    {
        setDevice(arrayIdOrWwn);
        return handlePost("cancelSnapshotRollback", controller, use422Error, req, payload);
    }
}
