package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;

import devmgr.api.symbol.ASUPCollectionStartDetails;
import devmgr.api.symbol.CacheMirroringProtectionInformationDescriptor;
import devmgr.api.symbol.CertificateRevocationSettings;
import devmgr.api.symbol.CurrentSSDWearLifeStatsDescriptor;
import devmgr.api.symbol.HealthCheckInputDescriptor;
import devmgr.api.symbol.HostConnectivityReportingControlDescriptor;
import devmgr.api.symbol.ParityCheckOnMediaTypeDescriptor;
import devmgr.api.symbol.ResetSuperProvisioningBoundaryDescriptor;
import devmgr.api.symbol.StartSSDBlockAllocationScanDescriptor;
import devmgr.api.symbol.TrayVPDUpdateDescriptor;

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

/*
 * Exposes SYMbol procedures of a storage system as REST endpoints. Each handler
 * selects the device and forwards the named procedure with its payload.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {
  /**
   * JAX-RS injects the current servlet request here. It is passed unchanged as the request
   * argument of every handlePost call below.
   */
  @Context 
  HttpServletRequest req;

  @POST
  @ApiOperation(value = "This procedure allows checking of protection information of cache mirroring to be enabled or disabled, if this feature is supported. There is a capability enumeration that indicates whether or not this feature is supported.", code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = "S", nickname = "symbol_setCacheMirroringProtectionInformation", notes = "Documented return codes: ok. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("setCacheMirroringProtectionInformation")
  public Response handlePostForsetCacheMirroringProtectionInformation(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "A CacheMirroringProtectionInformationDescriptor containing the arguments for the call.", required = true) CacheMirroringProtectionInformationDescriptor payload) throws Exception {
    // The system id or WWN from the path is applied with setDevice before handlePost runs. Every
    // handler keeps this order, so a new handler must select the device first as well.
    setDevice(arrayIdOrWwn);
    // Only the procedure name and the payload differ between handlers; controller, use422Error and
    // req are forwarded as received. When the controller query parameter is absent, JAX-RS binds
    // it as null, and it is forwarded as null.
    return handlePost("setCacheMirroringProtectionInformation", controller, use422Error, req, payload);
  }
  
  /**
   * Named get but bound to POST because the descriptor that selects the devices travels in the
   * request body.
   */
  @POST
  @ApiOperation(value = "This procedure collects the wear life statistic information for the requested devices and returns this up to date information.", code = 200, response = devmgr.api.symbol.CurrentSSDWearLifeStatsResults.class, tags = "G", nickname = "symbol_getCurrentSSDWearLifeStats", notes = "Documented return codes: ok. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getCurrentSSDWearLifeStats")
  public Response handlePostForgetCurrentSSDWearLifeStats(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "Descriptor specifying details of the get current SSD wear life statistics request.", required = true) CurrentSSDWearLifeStatsDescriptor payload) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("getCurrentSSDWearLifeStats", controller, use422Error, req, payload);
  }
  
  /**
   * Same forwarding pattern as the other handlers; the descriptor alone decides which devices are
   * reset.
   */
  @POST
  @ApiOperation(value = "This procedure resets the super provisioning boundary for the requested devices.", code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = "R", nickname = "symbol_resetSuperProvisioningBoundary", notes = "Documented return codes: ok. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("resetSuperProvisioningBoundary")
  public Response handlePostForresetSuperProvisioningBoundary(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "A ResetSuperProvisioningBoundaryDescriptor specifying details of the reset request.", required = true) ResetSuperProvisioningBoundaryDescriptor payload) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("resetSuperProvisioningBoundary", controller, use422Error, req, payload);
  }
  
  /**
   * This starts a long-running scan. Progress and results are read afterwards through
   * getSSDBlockAllocationScanStatus on this same class.
   */
  @POST
  @ApiOperation(value = "This procedure starts a slow background scan of the free or both free and allocated blocks for the requested devices. Background scan is long running and can be checked using the getSSDBlockAllocationScanStatus procedure.", code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = "S", nickname = "symbol_startSSDBlockAllocationScan", notes = "Documented return codes: ok. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("startSSDBlockAllocationScan")
  public Response handlePostForstartSSDBlockAllocationScan(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "A StartSSDBlockAllocationScanDescriptor specifying details of the start request.", required = true) StartSSDBlockAllocationScanDescriptor payload) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("startSSDBlockAllocationScan", controller, use422Error, req, payload);
  }
  
  /**
   * This pairs with startSSDBlockAllocationScan. It takes no descriptor of its own, and per its
   * description it reports on the devices and scan type chosen by that earlier call.
   */
  @POST
  @ApiOperation(value = "This procedure is used to retrieve the information collected by a SSD Block Allocation Scan. The requested devices and type of scan is set by the startSSDBlockAllocationScan procedure.", code = 200, response = devmgr.api.symbol.SSDBlockAllocationScanStatusResults.class, tags = "G", nickname = "symbol_getSSDBlockAllocationScanStatus", notes = "Documented return codes: ok. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getSSDBlockAllocationScanStatus")
  public Response handlePostForgetSSDBlockAllocationScanStatus(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
    setDevice(arrayIdOrWwn);
    // No request body is bound, because the method has no payload parameter; null is forwarded as
    // the payload. The endpoint stays POST even though it sends nothing and only reads status.
    return handlePost("getSSDBlockAllocationScanStatus", controller, use422Error, req, null);
  }
  
  /**
   * The response type is HealthCheckTestSuiteResults rather than ReturnCode, so a successful call
   * carries the suite's data, not just a status.
   */
  @POST
  @ApiOperation(value = "This procedure will run a given Health Check suite that is defined by the input parameters and return any relevant data back to the caller", code = 200, response = devmgr.api.symbol.HealthCheckTestSuiteResults.class, tags = "P", nickname = "symbol_performHealthCheck", notes = "Documented return codes: ok. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("performHealthCheck")
  public Response handlePostForperformHealthCheck(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "The input descriptor includes all necessary arguments for the procedure", required = true) HealthCheckInputDescriptor payload) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("performHealthCheck", controller, use422Error, req, payload);
  }
  

  /**
   * The body binds straight to CertificateRevocationSettings rather than to a Descriptor wrapper,
   * so the JSON must match that type's fields directly.
   */
  @POST
  @ApiOperation(value = "Sets the certificate revocation settings.", code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = "S", nickname = "symbol_setCertificateRevocationSettings", notes = "Documented return codes: ok. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("setCertificateRevocationSettings")
  public Response handlePostForsetCertificateRevocationSettings(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "", required = true) CertificateRevocationSettings payload) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("setCertificateRevocationSettings", controller, use422Error, req, payload);
  }
  
  /**
   * Unlike most handlers here, the documented codes list failures besides ok. By the
   * verboseErrorResponse description, those come back as 422 when the flag is on and inside a 200
   * response when it is off.
   */
  @POST
  @ApiOperation(value = "This procedures enables or disables the host connectivity reporting feature on this array.", code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = "S", nickname = "symbol_setHostConnectivityReporting", notes = "Documented return codes: ok, noHeap, internalError, databaseError, requestFailedDueToAlbEnabled. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("setHostConnectivityReporting")
  public Response handlePostForsetHostConnectivityReporting(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "Input descriptor indicating whether host connectivity reporting is to be enabled or disabled", required = true) HostConnectivityReportingControlDescriptor payload) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("setHostConnectivityReporting", controller, use422Error, req, payload);
  }
  
  /**
   * illegalParam is among the documented codes, so descriptor values the system rejects come back
   * as a SYMbol failure. They do not come back as the 404 or 424 listed for a missing or offline
   * device.
   */
  @POST
  @ApiOperation(value = "This procedure enables or disables P and Q parity validation during reconstruction of RAID 6 and disk pool volumes on the specified drive media type.", code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = "S", nickname = "symbol_setPQParityCheck", notes = "Documented return codes: ok, illegalParam, internalError. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("setPQParityCheck")
  public Response handlePostForsetPQParityCheck(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "A ParityCheckOnMediaTypeDescriptor containing the arguments for the call.", required = true) ParityCheckOnMediaTypeDescriptor payload) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("setPQParityCheck", controller, use422Error, req, payload);
  }
  
  /**
   * Hidden from the Swagger listing but still served. This GET and the POST below share this path,
   * and both forward getExtendedUnconfiguredInitiators with a null payload, so either HTTP method
   * reaches the same procedure with the same arguments.
   */
  @GET
  @ApiOperation(hidden=true, value = "This procedure returns a list of initiators that have been detected by the storage array, but are not configured in the storage array topology. An initiator is considered unconfigured if it is not associated with a host.", response = devmgr.api.symbol.ExtendedUnconfiguredInitiatorsReturned.class, tags = "G")
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getExtendedUnconfiguredInitiators")
  public Response handleGetForgetExtendedUnconfiguredInitiators(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
    // Forwarded through handlePost even though this is a GET; this class routes every procedure
    // through handlePost regardless of HTTP method.
    setDevice(arrayIdOrWwn);
    return handlePost("getExtendedUnconfiguredInitiators", controller, use422Error, req,null);
  }

  @POST
  @ApiOperation(value = "This procedure returns a list of initiators that have been detected by the storage array, but are not configured in the storage array topology. An initiator is considered unconfigured if it is not associated with a host.", code = 200, response = devmgr.api.symbol.ExtendedUnconfiguredInitiatorsReturned.class, tags = "G", nickname = "symbol_getExtendedUnconfiguredInitiators", notes = "Documented return codes: ok. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getExtendedUnconfiguredInitiators")
  public Response handlePostForgetExtendedUnconfiguredInitiators(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn) throws Exception {
    // Keep this identical to the GET handler above. Changing one without the other makes the two
    // methods on this path behave differently.
    setDevice(arrayIdOrWwn);
    return handlePost("getExtendedUnconfiguredInitiators", controller, use422Error, req,null);
  }

  /**
   * This is the only handler whose documented codes include an enclosure-specific failure,
   * invalidRequestForEnclosure. That code is reported through the same verboseErrorResponse rule
   * as the rest. Only the VPD fields listed in the descriptor are touched.
   */
  @POST
  @ApiOperation(value = "This procedure sets VPD data for the specified tray enclosure. Only the VPD fields specified in the argument are affected by this operation.", code = 200, response = devmgr.api.symbol.ReturnCode.class, tags = "S", nickname = "symbol_setTrayVPD", notes = "Documented return codes: ok, error, illegalParam, noHeap, invalidRequest, invalidRequestForEnclosure. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("setTrayVPD")
  public Response handlePostForsetTrayVPD(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "A TrayVPDUpdateDescriptor indicating which tray is to receive the VPD data, along with a list of elements defining new VPD data to be written.", required = true) TrayVPDUpdateDescriptor payload) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("setTrayVPD", controller, use422Error, req, payload);
  }
  

  /**
   * This takes the same ASUPCollectionStartDetails type that describes a collection. The returned
   * file list therefore describes a collection started with the same body.
   */
  @POST
  @ApiOperation(value = "This procedure returns a list of the file details that will be returned by an ASUP collection with the specified ASUPCollectionStartDetails.", code = 200, response = devmgr.api.symbol.ASUPCollectionFileListReturned.class, tags = "G", nickname = "symbol_getASUPCollectionFileList", notes = "Documented return codes: ok. ")
  @ApiResponses(value = {
       @ApiResponse(code = 404, message = "StorageDevice not found"),
       @ApiResponse(code = 424, message = "StorageDevice offline")
   })
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("getASUPCollectionFileList")
  public Response handlePostForgetASUPCollectionFileList(
      @ApiParam(value = "Controller selection", allowableValues = "auto,a,b", defaultValue = "auto", required = false) @QueryParam("controller") ControllerSelection controller, 
      @ApiParam(value = "If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true", required = false) @QueryParam("verboseErrorResponse") boolean use422Error,
      @ApiParam(value = "",required = true) @PathParam("system-id") String arrayIdOrWwn, 
      @ApiParam(value = "Details of the ASUP collection desired.", required = true) ASUPCollectionStartDetails payload) throws Exception {
    setDevice(arrayIdOrWwn);
    return handlePost("getASUPCollectionFileList", controller, use422Error, req, payload);
  }

}
