package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.AutoLoadBalanceRequestDescriptor;
import devmgr.api.symbol.AutoLoadBalancingControlDescriptor;
import devmgr.api.symbol.ClusterPerformanceLimitationValuesDescriptor;
import devmgr.api.symbol.ClusterPerformanceLimitationValuesReturned;
import devmgr.api.symbol.DrivePhysicalSecurityIdDescriptor;
import devmgr.api.symbol.HighResolutionRequestDescriptor;
import devmgr.api.symbol.HighResolutionReturned;
import devmgr.api.symbol.KeyValueTagCreationDescriptorList;
import devmgr.api.symbol.KeyValueTagMappingDeletionDescriptorList;
import devmgr.api.symbol.KeyValueTagMappingSetDescriptorList;
import devmgr.api.symbol.KeyValueTagRefList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRefList;
import devmgr.api.symbol.ThinVolumeReportingPolicyUpdateDescriptor;
import devmgr.api.symbol.VolumeOwnershipFailBackRequestDescriptor;
import devmgr.api.symbol.WorkloadCreationDescriptorList;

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
 * Each method here exposes one SYMbol procedure as a POST endpoint under
 * storage-systems/{system-id}/symbol/. Every handler follows the same two steps: select the device
 * named in the path, then pass the procedure name, controller choice, error mode, servlet request
 * and body to handlePost. New procedures should keep that order and shape.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {

	/**
	 * JAX-RS injects the current HTTP request here. Every handler passes it to handlePost
	 * explicitly rather than handlePost obtaining it some other way.
	 */
	@Context
	HttpServletRequest req;

  	/**
  	 * stopPerformanceMonitor declares no body parameter, so null is passed as the payload.
  	 * handlePost has to accept a null payload for procedures that take no input.
  	 */
  	@POST
	@ApiOperation( value = "This procedure returns the success of stopping statistic data collection.", 
	notes = "Documented return codes: ok. ", 
	response = ReturnCode.class, 
	nickname = "symbol_stopPerformanceMonitor", 
	code = 200,
	tags={ "S", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("stopPerformanceMonitor")
	public Response handlePostForstopPerformanceMonitor(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
	) throws Exception {
		// The path id is the only thing that names the storage system, and handlePost is not given
		// it. The target system therefore comes from this call, so it must run first. If it
		// throws, the exception propagates and handlePost is never reached.
		setDevice(arrayIdOrWwn);
		// The first argument is the procedure name that handlePost receives. It is spelled exactly
		// like the @Path segment and like the nickname after "symbol_". If only one of them is
		// renamed, the URL and the procedure actually invoked no longer match.
		return handlePost("stopPerformanceMonitor",controller,use422Error,req,null);
	}
	
  	/**
  	 * The documented response type here is HighResolutionReturned, not ReturnCode. The success
  	 * body therefore carries data, and the annotation must stay in step with what this procedure
  	 * returns.
  	 */
  	@POST
	@ApiOperation( value = "This procedure enables or disables high resolution statistics gathering.", 
	notes = "Documented return codes: ok. ", 
	response = HighResolutionReturned.class, 
	nickname = "symbol_setHighResolutionSampling", 
	code = 200,
	tags={ "S", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("setHighResolutionSampling")
	public Response handlePostForsetHighResolutionSampling(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="None." )  HighResolutionRequestDescriptor payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		// The descriptor is built from the JSON body by JAX-RS and passed on unchanged. No field
		// is checked in this class.
		return handlePost("setHighResolutionSampling",controller,use422Error,req,payload);
	}
	
  	/**
  	 * This is the switch that turns auto load balancing on or off for the whole array. The
  	 * on-demand request in autoLoadBalanceRequest is a separate endpoint.
  	 */
  	@POST
	@ApiOperation( value = "This procedure enables or disables the auto load balancing capability on this array.", 
	notes = "Documented return codes: ok, noHeap, databaseError. ", 
	response = ReturnCode.class, 
	nickname = "symbol_setAutoLoadBalancing", 
	code = 200,
	tags={ "S", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("setAutoLoadBalancing")
	public Response handlePostForsetAutoLoadBalancing(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="Input descriptor indicating whether auto load balancing is to be enabled or disabled" )  AutoLoadBalancingControlDescriptor payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setAutoLoadBalancing",controller,use422Error,req,payload);
	}
	
  	/**
  	 * The body says which volumes to fail back. The ownership move itself happens in the
  	 * procedure, not here.
  	 */
  	@POST
	@ApiOperation( value = "This procedure will perform an immediate fail-back of volume current ownership to the preferred owner.", 
	notes = "Documented return codes: ok, noHeap. ", 
	response = ReturnCode.class, 
	nickname = "symbol_failBackVolumeOwnership", 
	code = 200,
	tags={ "F", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("failBackVolumeOwnership")
	public Response handlePostForfailBackVolumeOwnership(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="Descriptor containing input parameters for fail back request operation." )  VolumeOwnershipFailBackRequestDescriptor payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("failBackVolumeOwnership",controller,use422Error,req,payload);
	}
	
  	@POST
	@ApiOperation( value = "This procedure requests an on-demand volume ownership redistribution for load balancing purposes.", 
	notes = "Documented return codes: ok, autoLoadBalanceUserDisabled, autoLoadBalanceInsufficientStatistics. ", 
	response = ReturnCode.class, 
	nickname = "symbol_autoLoadBalanceRequest", 
	code = 200,
	tags={ "A", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("autoLoadBalanceRequest")
	public Response handlePostForautoLoadBalanceRequest(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="Request descriptor specifying details of the load balance request." )  AutoLoadBalanceRequestDescriptor payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		// The documented codes show that this call can fail without any transport error
		// (user-disabled balancing or too few statistics). With verboseErrorResponse off, the
		// caller sees those failures only in the returned code.
		return handlePost("autoLoadBalanceRequest",controller,use422Error,req,payload);
	}
	
  	/**
  	 * The body carries the Physical Security ID string together with the drive reference. It is
  	 * forwarded as received, with no masking or checking in this class.
  	 */
  	@POST
	@ApiOperation( value = "This procedure is used to set the Physical Security ID for a drive. The PSID is required in order to set a FIPS drive back to factory settings if the previous PSID is lost. In that case, the drive must be set back to factory settings in order to be used.", 
	notes = "Documented return codes: ok. ", 
	response = ReturnCode.class, 
	nickname = "symbol_setDrivePhysicalSecurityID", 
	code = 200,
	tags={ "S", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("setDrivePhysicalSecurityID")
	public Response handlePostForsetDrivePhysicalSecurityID(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="The input structure contains a reference to the drive and the Physical Security ID string." )  DrivePhysicalSecurityIdDescriptor payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setDrivePhysicalSecurityID",controller,use422Error,req,payload);
	}
	
  	/**
  	 * The descriptor selects the thin volume and its new reporting policy. The procedure applies
  	 * the change, so this handler adds nothing beyond routing.
  	 */
  	@POST
	@ApiOperation( value = "This procedure changes the reporting policy of a thin volume. The reporting policy controls how a thin volume is reported to the host on the SCSI interface, i.e., as a thin volume that supports unmap commands or as a thick volume.", 
	notes = "Documented return codes: ok. ", 
	response = ReturnCode.class, 
	nickname = "symbol_setThinVolumeReportingPolicy", 
	code = 200,
	tags={ "S", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("setThinVolumeReportingPolicy")
	public Response handlePostForsetThinVolumeReportingPolicy(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="A ThinVolumeReportingPolicyUpdateDescriptor structure containing the arguments for the procedure call." )  ThinVolumeReportingPolicyUpdateDescriptor payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setThinVolumeReportingPolicy",controller,use422Error,req,payload);
	}
	
  	/**
  	 * The limits are set per host cluster. getClusterPerformanceLimitationValues below reads them
  	 * back.
  	 */
  	@POST
	@ApiOperation( value = "This procedure allows the user to limit the performance of a host cluster. The limitations that can be set are throughput (MB/s) and IOPs.", 
	notes = "Documented return codes: ok. ", 
	response = ReturnCode.class, 
	nickname = "symbol_setClusterPerformanceLimitationValues", 
	code = 200,
	tags={ "S", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("setClusterPerformanceLimitationValues")
	public Response handlePostForsetClusterPerformanceLimitationValues(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="The procedure takes as input a structure containing the limitations on the performance of the cluster." )  ClusterPerformanceLimitationValuesDescriptor payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setClusterPerformanceLimitationValues",controller,use422Error,req,payload);
	}
	
  	/**
  	 * This is a read, but it is still a POST, like every procedure in the tunnel. The cluster
  	 * reference arrives as the request body, not as a path or query parameter.
  	 */
  	@POST
	@ApiOperation( value = "This procedures returns the performance limitation values for a host cluster. Those values include the limits on the IOPs and throughput (MB/s). The number of IOPs impacted by the performance limits is also returned.", 
	notes = "Documented return codes: ok. ", 
	response = ClusterPerformanceLimitationValuesReturned.class, 
	nickname = "symbol_getClusterPerformanceLimitationValues", 
	code = 200,
	tags={ "G", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("getClusterPerformanceLimitationValues")
	public Response handlePostForgetClusterPerformanceLimitationValues(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="This procedure takes a cluster reference as an input parameter." )  String payload
	) throws Exception {
		// The payload is declared as a plain String, not a descriptor type, so handlePost receives
		// the body text for the cluster reference as it is.
		setDevice(arrayIdOrWwn);
		return handlePost("getClusterPerformanceLimitationValues",controller,use422Error,req,payload);
	}
	
  	/**
  	 * The response type is ReturnCodeWithRefList. The new tags come back as references, and those
  	 * references are what deleteKeyValueTag and setKeyValueTagMapping take as input.
  	 */
  	@POST
	@ApiOperation( value = "This procedure is utilized to add new key-value tags to the persistent memory so they can be used for application awareness.", 
	notes = "Documented return codes: ok. ", 
	response = ReturnCodeWithRefList.class, 
	nickname = "symbol_createKeyValueTag", 
	code = 200,
	tags={ "C", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("createKeyValueTag")
	public Response handlePostForcreateKeyValueTag(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="The input is an array of key-value descriptors. The content of each is two opaque, fixed length byte arrays." )  KeyValueTagCreationDescriptorList payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("createKeyValueTag",controller,use422Error,req,payload);
	}
	
  	/**
  	 * In-use tags cannot be removed, so a client should clear their mappings with
  	 * deleteKeyValueTagMapping before calling this.
  	 */
  	@POST
	@ApiOperation( value = "This procedure removes from the array the specified key-value tags. It is an error to remove in-use key-value tags.", 
	notes = "Documented return codes: ok. ", 
	response = ReturnCode.class, 
	nickname = "symbol_deleteKeyValueTag", 
	code = 200,
	tags={ "D", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("deleteKeyValueTag")
	public Response handlePostFordeleteKeyValueTag(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="The input identifies the key-value pairs to be deleted from the array. Unknown references are ignored." )  KeyValueTagRefList payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("deleteKeyValueTag",controller,use422Error,req,payload);
	}
	
  	/**
  	 * Each call replaces every existing mapping with the list sent. To add one mapping, a client
  	 * must send the full desired list. An empty list would leave no mappings.
  	 */
  	@POST
	@ApiOperation( value = "This procedure persists the association between the Key-Value tags and the Volumes (or Workloads). This procedure is used both for creating the initial mappings and to update. Each execution will remove any existing mappings and replace them with the mappings defined within the argument list.", 
	notes = "Documented return codes: ok. ", 
	response = ReturnCode.class, 
	nickname = "symbol_setKeyValueTagMapping", 
	code = 200,
	tags={ "S", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("setKeyValueTagMapping")
	public Response handlePostForsetKeyValueTagMapping(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="The input is a list of mappings, each mapping consists of a Volume Reference and a Key-Value Pair reference. This method will create the initial associations and can be used to perform a replacement of those associations." )  KeyValueTagMappingSetDescriptorList payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("setKeyValueTagMapping",controller,use422Error,req,payload);
	}
	
  	/**
  	 * This removes all tag references from each listed volume or workload. It cannot remove a
  	 * single tag from a volume; for that, send a reduced list to setKeyValueTagMapping instead.
  	 */
  	@POST
	@ApiOperation( value = "This procedure removes from the specified volumes all references to specific Key-Value tags.", 
	notes = "Documented return codes: ok. ", 
	response = ReturnCode.class, 
	nickname = "symbol_deleteKeyValueTagMapping", 
	code = 200,
	tags={ "D", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("deleteKeyValueTagMapping")
	public Response handlePostFordeleteKeyValueTagMapping(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="The input is a list of references to Volumes (or Workloads). For each in the list, all references to Key-Value tags are deleted." )  KeyValueTagMappingDeletionDescriptorList payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("deleteKeyValueTagMapping",controller,use422Error,req,payload);
	}
	
  	/**
  	 * Like createKeyValueTag, this returns references to the new objects. Those workload
  	 * references are then used in setKeyValueTagMapping to attach tags, because creation alone
  	 * attaches none.
  	 */
  	@POST
	@ApiOperation( value = "This procedure is utilized to add new application awareness workloads to persistent memory. The workload objects are created but do not as yet have Key-Value Tags associated to them. That requires calling the setKeyValueTagMapping procedure.", 
	notes = "Documented return codes: ok. ", 
	response = ReturnCodeWithRefList.class, 
	nickname = "symbol_createWorkload", 
	code = 200,
	tags={ "C", })
	@ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),@ApiResponse(code = 424, message = "StorageDevice offline") }
	)
	@Produces({"application/json"}) 
	@Consumes({"application/json"})
	@Path("createWorkload")
	public Response handlePostForcreateWorkload(
	 @ApiParam(required = false, value="Controller selection", allowableValues="auto,a,b" ,  defaultValue="auto")  @QueryParam("controller") ControllerSelection controller,
	 @ApiParam(required = false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure" ,  defaultValue="true")  @QueryParam("verboseErrorResponse") boolean use422Error,
	@ApiParam(required=true)  @PathParam("system-id") String arrayIdOrWwn
,@ApiParam(required = true, value="A list of the WorkloadCreationDescriptors used as an input to the createWorkload procedure." )  WorkloadCreationDescriptorList payload
	) throws Exception {
		setDevice(arrayIdOrWwn);
		return handlePost("createWorkload",controller,use422Error,req,payload);
	}
	
	
}
