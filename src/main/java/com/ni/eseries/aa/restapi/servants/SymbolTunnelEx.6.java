package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import devmgr.api.symbol.HostCreationDescriptor;
import devmgr.api.symbol.HostPortCreationDescriptor;
import devmgr.api.symbol.HostPortRenameDescriptor;
import devmgr.api.symbol.LUNMappingCreationDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRef;
import devmgr.api.symbol.SAPortGetDescriptor;
import devmgr.api.symbol.SYMbolRefPair;
import devmgr.api.symbol.SYMbolRefWithUAL;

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
 * Each method maps one POST path under storage-systems/{system-id}/symbol/ to the SYMbol procedure
 * of the same name and sends the JSON body as that procedure's argument. The methods differ only
 * in the command name, the payload type and the documented return codes, so a new endpoint should
 * copy this shape.
 */
@Path("storage-systems/{system-id}/symbol/")
@Api(value = "symbol")
public class SymbolTunnelEx extends BaseSymbolTunnel{

		@Context
		HttpServletRequest req;
		 

    /**
     * This command is still routed and forwarded like any other. Per its description, the array
     * answers with an obsolete status rather than moving the port. In this payload, itemRef is the
     * SA port and containerRef is the target group.
     */
    @POST
    @ApiOperation(value = "Removes the SA Port 'itemRef' from any SA Port Group that it might be in, & moves it to the group 'containerRef'. If this leaves the previous SAPortGroup empty, the previous SAPortGroup is deleted. OBSOLETE: Any call to moveSAPort will get a return status indicating the command is obsolete. No alternative procedure is available."
                , response = ReturnCode.class
                , code = 200
                , tags = {"M"}
                , nickname = "symbol_moveSAPort"
                , notes = "Documented return codes: ok. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("moveSAPort")
    public Response handlePostFormoveSAPort(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "") SYMbolRefPair payload) throws Exception {

        // Every method in this class hands the system-id path value to setDevice before calling
        // handlePost. Keep that order when adding endpoints.
        setDevice(arrayIdOrWwn);
        // The command name is passed as a plain string and must match this method's @Path segment,
        // because nothing links the two at compile time. For example, POST
        // storage-systems/{system-id}/symbol/moveSAPort forwards "moveSAPort". The same pairing
        // holds for every method below.
        return handlePost("moveSAPort", controller, use422Error, req, payload);
        
    }

    /**
     * This command is obsolete but still forwarded. Per its description, the array replies with an
     * obsolete status instead of a port.
     */
    @POST
    @ApiOperation(value = "Retrieves a storage array port. OBSOLETE: Any call to getSAPort will get a return status indicating the command is obsolete. No alternative procedure is available."
                , response = ReturnCodeWithRef.class
                , code = 200
                , tags = {"G"}
                , nickname = "symbol_getSAPort"
                , notes = "Documented return codes: ok. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("getSAPort")
    public Response handlePostForgetSAPort(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "") SAPortGetDescriptor payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("getSAPort", controller, use422Error, req, payload);
        
    }

    /**
     * Create endpoints declare ReturnCodeWithRef as their response type. Delete, rename and move
     * endpoints declare ReturnCode.
     */
    @POST
    @ApiOperation(value = "This procedure causes a new Host object to be created using the parameters in the creation descriptor argument. After creating a host, host ports can be added to it, mappings established, etc."
                , response = ReturnCodeWithRef.class
                , code = 200
                , tags = {"C"}
                , nickname = "symbol_createHost"
                , notes = "Documented return codes: ok, noHeap, partDupId, partLabelInvalid, partNodeNonexistent, partLunCollision. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("createHost")
    public Response handlePostForcreateHost(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "A HostCreationDescriptor object that contains all required attributes for the new Host object.") HostCreationDescriptor payload) throws Exception {

        setDevice(arrayIdOrWwn);
        // With verboseErrorResponse enabled, a failing return code such as partDupId is described
        // as producing a 422. Otherwise the 200 body carries the code, and the caller must check
        // it.
        return handlePost("createHost", controller, use422Error, req, payload);
        
    }

    /**
     * The body is a bare JSON string holding the new cluster's label, not an object.
     */
    @POST
    @ApiOperation(value = "This procedure causes a new Cluster object to be created and assigned the specified label. After creating a cluster, hosts can be added to it, mappings established, etc."
                , response = ReturnCodeWithRef.class
                , code = 200
                , tags = {"C"}
                , nickname = "symbol_createCluster"
                , notes = "Documented return codes: ok, noHeap, partDupId, partLabelInvalid. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("createCluster")
    public Response handlePostForcreateCluster(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "The user-assigned label to be used for the new cluster.") String payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("createCluster", controller, use422Error, req, payload);
        
    }

    /**
     * The body is the ClusterRef as a single JSON string.
     */
    @POST
    @ApiOperation(value = "This procedure causes the Cluster object identified by the argument value to be deleted from the Storage Partitions configuration."
                , response = ReturnCode.class
                , code = 200
                , tags = {"D"}
                , nickname = "symbol_deleteCluster"
                , notes = "Documented return codes: ok, partNodeNonexistent. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("deleteCluster")
    public Response handlePostFordeleteCluster(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "The ClusterRef value for the cluster to be deleted.") String payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("deleteCluster", controller, use422Error, req, payload);
        
    }

    /**
     * In the payload, ref selects the cluster and label carries the new name. A label already in
     * use is documented to return partDupId.
     */
    @POST
    @ApiOperation(value = "This procedure changes the user-assigned label for a Cluster object."
                , response = ReturnCode.class
                , code = 200
                , tags = {"R"}
                , nickname = "symbol_renameCluster"
                , notes = "Documented return codes: ok, partDupId, partLabelInvalid, partNodeNonexistent. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("renameCluster")
    public Response handlePostForrenameCluster(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "A SYMbolRefWithUAL object whose ref field identifies the cluster to be renamed, and whose label field provides the new user-assigned label for the cluster.") SYMbolRefWithUAL payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("renameCluster", controller, use422Error, req, payload);
        
    }

    /**
     * The body is the HostRef as a single JSON string. A ref that matches no host is documented to
     * return partNodeNonexistent.
     */
    @POST
    @ApiOperation(value = "This procedure causes the Host object identified by the argument value to be deleted from the Storage Partitions configuration."
                , response = ReturnCode.class
                , code = 200
                , tags = {"D"}
                , nickname = "symbol_deleteHost"
                , notes = "Documented return codes: ok, partNodeNonexistent. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("deleteHost")
    public Response handlePostFordeleteHost(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "The HostRef value for the host to be deleted.") String payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("deleteHost", controller, use422Error, req, payload);
        
    }

    @POST
    @ApiOperation(value = "This procedure changes the user-assigned label for a Host object."
                , response = ReturnCode.class
                , code = 200
                , tags = {"R"}
                , nickname = "symbol_renameHost"
                , notes = "Documented return codes: ok, partDupId, partLabelInvalid, partNodeNonexistent. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("renameHost")
    public Response handlePostForrenameHost(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "A SYMbolRefWithUAL object whose ref field identifies the host to be renamed, and whose label field provides the new user-assigned label for the host.") SYMbolRefWithUAL payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("renameHost", controller, use422Error, req, payload);
        
    }

    /**
     * The meaning of SYMbolRefPair depends on the endpoint. Here itemRef is a HostRef and
     * containerRef is a ClusterRef. Moving a host can return partLunCollision, so the move is
     * refused rather than applied partially.
     */
    @POST
    @ApiOperation(value = "Changes the Storage Partitions configuration for a Host object by modifying the host's cluster assignment."
                , response = ReturnCode.class
                , code = 200
                , tags = {"M"}
                , nickname = "symbol_moveHost"
                , notes = "Documented return codes: ok, partNodeNonexistent, partLunCollision, requestFailedDueToPiRestrictions. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("moveHost")
    public Response handlePostFormoveHost(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "A SYMbolRefPair object. The itemRef field of the argument is a HostRef that identifies the host being modified, and the containerRef field is a ClusterRef that identifies the cluster to which the host is to be moved.") SYMbolRefPair payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("moveHost", controller, use422Error, req, payload);
        
    }

    /**
     * Per its description, this command does not apply to iSCSI host ports.
     */
    @POST
    @ApiOperation(value = "This procedure causes a new HostPort object to be created using the parameters in the creation descriptor argument. After creating a host, host ports can be added to it, mappings established, etc. This procedure does not work for iSCSI."
                , response = ReturnCodeWithRef.class
                , code = 200
                , tags = {"C"}
                , nickname = "symbol_createHostPort"
                , notes = "Documented return codes: ok, noHeap, partDupId, partLabelInvalid, partNodeNonexistent, requestFailedDueToPiRestrictions. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("createHostPort")
    public Response handlePostForcreateHostPort(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "A HostPortCreationDescriptor object that contains all required attributes for the new HostPort object.") HostPortCreationDescriptor payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("createHostPort", controller, use422Error, req, payload);
        
    }

    /**
     * The body is the HostPortRef as a single JSON string.
     */
    @POST
    @ApiOperation(value = "This procedure causes the HostPort object identified by the argument value to be deleted from the Storage Partitions configuration."
                , response = ReturnCode.class
                , code = 200
                , tags = {"D"}
                , nickname = "symbol_deleteHostPort"
                , notes = "Documented return codes: ok, partNodeNonexistent. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("deleteHostPort")
    public Response handlePostFordeleteHostPort(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "The HostPortRef value for the host port to be deleted.") String payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("deleteHostPort", controller, use422Error, req, payload);
        
    }

    /**
     * Per its description, this rename does not apply to iSCSI host ports.
     */
    @POST
    @ApiOperation(value = "This procedure changes the user-assigned label for a HostPort object."
                , response = ReturnCode.class
                , code = 200
                , tags = {"R"}
                , nickname = "symbol_renameHostPort"
                , notes = "Documented return codes: ok, partDupId, partNodeNonexistent. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("renameHostPort")
    public Response handlePostForrenameHostPort(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "A SYMbolRefWithUAL object whose ref field identifies the host port to be renamed, and whose label field provides the new user-assigned label for the host port. This procedure does not apply to iSCSI.") HostPortRenameDescriptor payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("renameHostPort", controller, use422Error, req, payload);
        
    }

    /**
     * Here itemRef is a HostPortRef and containerRef is a HostRef, which is a different pairing
     * from moveHost and moveSAPort. iSCSI ports are excluded per the description.
     */
    @POST
    @ApiOperation(value = "Changes the Storage Partitions configuration for a HostPort object by modifying the port's host assignment. This procedure does not apply for iSCSI ."
                , response = ReturnCode.class
                , code = 200
                , tags = {"M"}
                , nickname = "symbol_moveHostPort"
                , notes = "Documented return codes: ok, partNodeNonexistent, partLunCollision, requestFailedDueToPiRestrictions. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("moveHostPort")
    public Response handlePostFormoveHostPort(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "A SYMbolRefPair object. The itemRef field of the argument is a HostPortRef that identifies the host port being modified, and the containerRef field is a HostRef that identifies the host to which the port is to be moved.") SYMbolRefPair payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("moveHostPort", controller, use422Error, req, payload);
        
    }

    /**
     * This endpoint has the longest list of documented return codes in the class. Callers that
     * disable verboseErrorResponse should check the returned code instead of relying on the 200
     * status.
     */
    @POST
    @ApiOperation(value = "This procedure causes a new LUNMapping object to be created using the parameters in the creation descriptor argument. Once this mapping is created, it provides a new LUN-to-volume mapping for I/O accesses from the specified entities to a given volume."
                , response = ReturnCodeWithRef.class
                , code = 200
                , tags = {"C"}
                , nickname = "symbol_createLUNMapping"
                , notes = "Documented return codes: ok, noHeap, partVolumeNonexistent, partLunCollision, partMappingNonexistent, partNoHostports, partIsUtmLun, tooManyPartitions, ghostVolume, cannotMapVolume, partPiIncapable. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("createLUNMapping")
    public Response handlePostForcreateLUNMapping(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "A LUNMappingCreationDescriptor object that contains all required attributes for the new LUNMapping object.") LUNMappingCreationDescriptor payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("createLUNMapping", controller, use422Error, req, payload);
        
    }

    /**
     * The body is the LUNMappingRef as a single JSON string.
     */
    @POST
    @ApiOperation(value = "This procedure causes the LUNMapping object identified by the argument value to be deleted from the Storage Partitions configuration."
                , response = ReturnCode.class
                , code = 200
                , tags = {"D"}
                , nickname = "symbol_deleteLUNMapping"
                , notes = "Documented return codes: ok, partNodeNonexistent. "
                )
    @ApiResponses(value = {@ApiResponse(code = 404, message = "StorageDevice not found"),
                           @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    @Consumes({"application/json"})
    @Path("deleteLUNMapping")
    public Response handlePostFordeleteLUNMapping(
					@ApiParam(required = false, defaultValue="auto", allowableValues="auto,a,b", value="Controller selection") @QueryParam("controller") ControllerSelection controller,
					@ApiParam(required = false, defaultValue="true", value="If enabled, translate SYMbol failures as a 422 response status, otherwise, reflect a 200 response status and allow the user to determine the success or failure") @QueryParam("verboseErrorResponse") boolean use422Error,
                    
          										@ApiParam(required = true ) @PathParam("system-id")String arrayIdOrWwn,
                    @ApiParam(required = true, value = "The LUNMappingRef value for the mapping to be deleted.") String payload) throws Exception {

        setDevice(arrayIdOrWwn);
        return handlePost("deleteLUNMapping", controller, use422Error, req, payload);
        
    }

}
