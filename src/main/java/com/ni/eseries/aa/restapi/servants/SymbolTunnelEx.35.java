package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.ExternalKMSParametersSetDescriptor;
import devmgr.api.symbol.HostPortsAttributesUpdateDescriptor;
import devmgr.api.symbol.KMSCertificateFileInstallDescriptor;
import devmgr.api.symbol.KMSCertificateFileRetrieveDescriptor;
import devmgr.api.symbol.KMSCertificateFileReturn;
import devmgr.api.symbol.KMSCertificateFileType;
import devmgr.api.symbol.KMSClientCSRDescriptor;
import devmgr.api.symbol.NVMeInterfacePropertiesUpdateDescriptor;
import devmgr.api.symbol.NVMeoFStatisticsReturned;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SymbolTunnelReply;
import devmgr.api.symbol.SymbolTunnelRequest;
import devmgr.api.symbol.WorkloadRefList;
import devmgr.api.symbol.WorkloadVolumeCreateMappingDescriptorList;
import devmgr.api.symbol.WorkloadVolumeDeleteMappingDescriptorList;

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

@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel {
	/**
	 * JAX-RS injects this for the current request. It is handed unchanged to handlePost and is not
	 * read here.
	 */
	@Context
	HttpServletRequest req;
	
	@POST
	@ApiOperation(value = "This procedure removes the specified application awareness workloads. It is not an error to remove in-use (association mapped) workloads. All association mappings for the workload are removed including any KeyValueTag mappings. The actual KeyValueTag records are not deleted.", 
	nickname = "symbol_deleteWorkload",
	code = 200, 
	response = ReturnCode.class,
	tags= { "D" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("deleteWorkload")
	public Response handlePostFordeleteWorkload(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam(required=true, value="A list of SYMbol application awareness workload references.")
	 WorkloadRefList payload) throws Exception{
		// handlePost is given no system id, so the array named in the path reaches it only through
		// setDevice. Every handler in this class calls setDevice first and handlePost second.
		setDevice(arrayIdOrWwn);
		return handlePost("deleteWorkload", controller, use422Error, req, payload);
	}
	
	/**
	 * The body is a list of workload and volume pairs, and each pair gets one mapping.
	 */
	@POST
	@ApiOperation(value = "This procedure creates the mappings between the list of workloads and volumes specified by the input descriptor.", 
	nickname = "symbol_createWorkloadVolumeMapping",
	code = 200, 
	response = ReturnCode.class,
	tags= { "C" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("createWorkloadVolumeMapping")
	public Response handlePostForcreateWorkloadVolumeMapping(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam(required=true, value="The input descriptor is a list of workload and volume pairs, each pair is to be mapped.")
	 WorkloadVolumeCreateMappingDescriptorList payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("createWorkloadVolumeMapping", controller, use422Error, req, payload);
	}
	
	/**
	 * The body lists the mapping identifiers to delete.
	 */
	@POST
	@ApiOperation(value = "This procedure deletes the specified workload to volume mappings.", 
	nickname = "symbol_deleteWorkloadVolumeMapping",
	code = 200, 
	response = ReturnCode.class,
	tags= { "D" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("deleteWorkloadVolumeMapping")
	public Response handlePostFordeleteWorkloadVolumeMapping(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam(required=true, value="A list of unique identifiers to the workload to volume mappings to be deleted.")
	 WorkloadVolumeDeleteMappingDescriptorList payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("deleteWorkloadVolumeMapping", controller, use422Error, req, payload);
	}

	/**
	 * The result is a KMSCertificateFileReturn holding the request to be signed, not a bare
	 * ReturnCode.
	 */
	@POST
	@ApiOperation(value = "Generates a Key Management Server (KMS) Client Certificate Signing Request (CSR) that needs to be signed by a Certificate Authority (CA). The resulting signed certificate or client certificate is installed on the storage array for authenticating with the KMIP server.", 
	nickname = "symbol_generateCertificateSigningRequest",
	code = 200, 
	response = KMSCertificateFileReturn.class,
	tags= { "G" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("generateCertificateSigningRequest")
	public Response handlePostForgenerateCertificateSigningRequest(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam( required=true, value="" )
	 KMSClientCSRDescriptor payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("generateCertificateSigningRequest", controller, use422Error, req, payload);
	}

	/**
	 * The body carries both the certificate contents and its type. The operation text says a
	 * certificate of the same type is replaced, so repeating the call with one type leaves only
	 * the latest file.
	 */
	@POST
	@ApiOperation(value = "Installs a Key Management Server (KMS) Certificate File on the storage array. In addition to the contents of the certificate file, the type of certificate must be specified. If a certificate of the type specified already exists on the storage array, it will be overwritten by the new certificate.", 
	nickname = "symbol_installKMSCertificateFile",
	code = 200, 
	response = ReturnCode.class,
	tags= { "I" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("installKMSCertificateFile")
	public Response handlePostForinstallKMSCertificateFile(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam( required=true, value="" )
	 KMSCertificateFileInstallDescriptor payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("installKMSCertificateFile", controller, use422Error, req, payload);
	}

	/**
	 * This is a POST even though it only reads, because the JSON body names the certificate to
	 * fetch. The result is a KMSCertificateFileReturn, not a bare ReturnCode.
	 */
	@POST
	@ApiOperation(value = "Retrieves a specified Key Management Server (KMS) ertificate currently installed on the storage array so that information about the certifiacte such as date of expiration can be extracted and displayed. This allows the storage administrator to know what is installed on the system and used for authentication with the KMIP server.", 
	nickname = "symbol_retrieveKMSCertificateFile",
	code = 200, 
	response = KMSCertificateFileReturn.class,
	tags= { "R" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("retrieveKMSCertificateFile")
	public Response handlePostForretrieveKMSCertificateFile(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam( required=true, value="" )
	 KMSCertificateFileRetrieveDescriptor payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("retrieveKMSCertificateFile", controller, use422Error, req, payload);
	}

	/**
	 * The body is only a KMSCertificateFileType value that selects which installed certificate to
	 * remove. Besides ok, the documented return codes include
	 * embeddedExternalKeyManagementEnabled.
	 */
	@POST
	@ApiOperation(value = "This procedure will remove a specified installed KMS certificate from the storage array.", 
	nickname = "symbol_removeInstalledKMSCertificateFiles",
	code = 200, 
	response = ReturnCode.class,
	tags= { "R" },
	notes = "Documented return codes: ok, embeddedExternalKeyManagementEnabled. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("removeInstalledKMSCertificateFiles")
	public Response handlePostForremoveInstalledKMSCertificateFiles(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam( required=true, value="" )
	 KMSCertificateFileType payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("removeInstalledKMSCertificateFiles", controller, use422Error, req, payload);
	}
	
	/**
	 * The descriptor may cover a group of ports, such as all the ports on one card, in a single
	 * call.
	 */
	@POST
	@ApiOperation(value = "This procedure sets selected HostPorts attributes, as specified by the input argument. It is meant to operate on a group of ports, for example all the ports on a host interface card or base board.", 
	nickname = "symbol_setHostPortsAttributes",
	code = 200, 
	response = ReturnCode.class,
	tags= { "S" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("setHostPortsAttributes")
	public Response handlePostForsetHostPortsAttributes(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam( required=true, value="A HostPortsAttributesUpdateDescriptor structure containing the arguments for the procedure call." )
	 HostPortsAttributesUpdateDescriptor payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("setHostPortsAttributes", controller, use422Error, req, payload);
	}

	@POST
	@ApiOperation(value = "Sets parameters necessary to communicate with an external key management server.", 
	nickname = "symbol_setExternalKMSParameters",
	code = 200, 
	response = ReturnCode.class,
	tags= { "S" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("setExternalKMSParameters")
	public Response handlePostForsetExternalKMSParameters(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam( required=true, value="" )
	 ExternalKMSParametersSetDescriptor payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("setExternalKMSParameters", controller, use422Error, req, payload);
	}

	@POST
	@ApiOperation(value = "Uses the credentials (certificates, address of the KMIP server, and the KMIP port number) provided to verify that the storage array is able to communicate with the external KMIP server.", 
	nickname = "symbol_verifyExternalKMSCommunication",
	code = 200, 
	response = ReturnCode.class,
	tags= { "V" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("verifyExternalKMSCommunication")
	public Response handlePostForverifyExternalKMSCommunication(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn) throws Exception{
		setDevice(arrayIdOrWwn);
		// This procedure takes no request body, so null is forwarded as the payload.
		return handlePost("verifyExternalKMSCommunication", controller, use422Error, req, null);
	}
	
	/**
	 * The SymbolTunnelRequest body is passed through as the payload. The reply is documented as a
	 * SymbolTunnelReply.
	 */
	@POST
	@ApiOperation(value = "A procedure that provides a means to tunnel HTTP calls through the UTM Lun. The HTTP call is executed against the embedded web server.", 
	nickname = "symbol_tunnelHttpCall",
	code = 200, 
	response = SymbolTunnelReply.class,
	tags= { "T" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("tunnelHttpCall")
	public Response handlePostFortunnelHttpCall(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam( required=true, value="A SymbolTunnelRequest structure that provides the input data for an HTTP call against an embedded web server." )
	 SymbolTunnelRequest payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("tunnelHttpCall", controller, use422Error, req, payload);
	}

	/**
	 * Besides ok, the documented return codes include invalidInterfaceref and invalidIpAddress.
	 * Depending on verboseErrorResponse, these come back as a 422 status or inside a 200 body.
	 */
	@POST
	@ApiOperation(value = "This procedure sets the properties of a NVMe over Fabrics Host Interface port.", 
	nickname = "symbol_setNVMeHostInterfaceProperties",
	code = 200, 
	response = ReturnCode.class,
	tags= { "S" },
	notes = "Documented return codes: ok, invalidInterfaceref, invalidIpAddress. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("setNVMeHostInterfaceProperties")
	public Response handlePostForsetNVMeHostInterfaceProperties(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn,
	@ApiParam( required=true, value="NVMe over Fabrics Host Interface Properties" )
	 NVMeInterfacePropertiesUpdateDescriptor payload) throws Exception{
		setDevice(arrayIdOrWwn);
		return handlePost("setNVMeHostInterfaceProperties", controller, use422Error, req, payload);
	}

	// Hidden GET variant of the NVMeoF statistics call; it is forwarded as a SYMbol POST.
	@GET
	@ApiOperation(value = "This procedure returns the NVMeoF statistics, which consist of start-of-day-relative interface/queue statistics and baseline-relative interface/queue statistics.", 
	response = NVMeoFStatisticsReturned.class,
	hidden = true,
	tags = { "G" } )
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("getNVMeoFStatistics") 
	public Response handleGetForgetNVMeoFStatistics(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn) throws Exception {
		setDevice(arrayIdOrWwn);
		// The GET and POST handlers for getNVMeoFStatistics forward the same procedure name with a
		// null payload, so both verbs reach one SYMbol call. JAX-RS chooses between them by HTTP
		// method alone, so a change to one belongs in the other too.
		return handlePost("getNVMeoFStatistics", controller, use422Error, req, null);
	}
	
	/**
	 * This is the visible POST form. The hidden GET handler above forwards the identical call.
	 */
	@POST
	@ApiOperation(value = "This procedure returns the NVMeoF statistics, which consist of start-of-day-relative interface/queue statistics and baseline-relative interface/queue statistics.", 
	nickname = "symbol_getNVMeoFStatistics",
	code = 200, 
	response = NVMeoFStatisticsReturned.class,
	tags= { "G" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("getNVMeoFStatistics") 
	public Response handlePostForgetNVMeoFStatistics(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn) throws Exception {
		setDevice(arrayIdOrWwn);
		// This procedure takes no request body, so null is forwarded as the payload, the same as
		// in the GET variant above.
		return handlePost("getNVMeoFStatistics", controller, use422Error, req, null);
	}

	/**
	 * Baseline reset with no body. The statistics read afterwards through getNVMeoFStatistics
	 * report deltas from this baseline.
	 */
	@POST
	@ApiOperation(value = "This procedure, from the client's perspective, resets the NVMe over Fabrics baselined statistical counters to zero. It is a logical reset in the sense that the raw counts maintained in hardware and firmware are not actually reset; instead the firmware makes a snapshot of the current counter values and uses that to report deltas in counts when the statistics are fetched. The new baseline time is applied to both storage controllers, so that their counts are in sync with one another. If one storage controller resets without the other resetting, the counters become effectively out of sync and the client is made aware of this fact by the timestamp data reported along with the statistics.", 
	nickname = "symbol_setNVMeoFStatisticsBaseline",
	code = 200, 
	response = ReturnCode.class,
	tags= { "S" },
	notes = "Documented return codes: ok. ")
	@ApiResponses(value = { @ApiResponse(code = 404, message = "StorageDevice not found"), @ApiResponse(code = 424, message = "StorageDevice offline")})
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@Path("setNVMeoFStatisticsBaseline") 
	public Response handlePostForsetNVMeoFStatisticsBaseline(
	@ApiParam( required=false, value="Controller selection", allowableValues = "auto,a,b", defaultValue = "auto" )
	@QueryParam( "controller" ) ControllerSelection controller,
	@ApiParam( required=false, value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure", defaultValue = "true" )
	@QueryParam( "verboseErrorResponse" ) boolean use422Error,
	@ApiParam( required=true )
	@PathParam( "system-id" ) String arrayIdOrWwn) throws Exception {
		setDevice(arrayIdOrWwn);
		// This procedure takes no request body, so null is forwarded as the payload.
		return handlePost("setNVMeoFStatisticsBaseline", controller, use422Error, req, null);
	}
	
	
}
