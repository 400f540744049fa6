/*
 * Lists, reads, creates, updates and deletes volume copy pairs on one storage system. Read paths
 * take the pairs straight from the device's object graph through getData, and a single pair is
 * found by a linear scan on either its WWN or its id. Create, update and delete go through the
 * device's CopyManagementService, obtained via getCopyService, which rejects a device that has
 * none. Create and update pass the request body to the inherited validateParameter before any
 * service call.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.VolumeCopyCreateRequest;
import com.ni.eseries.aa.restapi.beans.VolumeCopyUpdateRequest;

import devmgr.api.model.VolumeCopyPair;
import devmgr.api.symbol.ObjectBundle;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * The class corresponding to /volume-copy-jobs.
 *
 */
@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/volume-copy-jobs/")
public class VolumeCopyImpl extends ArrayDataHandlers{
	/**
	 * Resolved once in the constructor and used by every endpoint of this instance.
	 */
	private StorageDevice device;

	public VolumeCopyImpl(@Context HttpServletRequest request, @ApiParam(
			name="system-id",
			value="The id of the storage-system", 
			required=true
			) @PathParam("system-id") String arrayIdOrWwn){
		// Sets the request field inherited from ArrayDataHandlers before the inherited device
		// lookup runs.
		this.request = request;
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	public List<VolumeCopyPair> getData() {
		ObjectBundle graph = device.getGraph();
		// The cast succeeds only when the graph's array is actually a VolumeCopyPair array at
		// runtime. Arrays.asList wraps that array as a fixed-size list without copying it.
		VolumeCopyPair[] ret = (VolumeCopyPair[])graph.getHighLevelVolBundle().getVolumeCopy();
		return Arrays.asList(ret);
	}

	/**
	 * Existing volume copy pairs.
	 */

	@GET
	@ApiOperation(	
			value = "Get the list of volume copy pairs",
			response = VolumeCopyPair.class,
			responseContainer="List",
			nickname = "get-AllVolumeCopyPairs",
			notes = "",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message="StorageDevice not found"),
			@ApiResponse(code = 424, message="StorageDevice offline")})
	public Response getVolumeCopies() throws Exception {
		// Returns every pair in the graph, or an empty list when the graph has none.
		return mkResponseAsStream(getData()).build();		
	}	


	/**
	 * Volume copy pair by id.
	 */
	@GET
	@ApiOperation(	
			value = "Get a volume copy pair",
			response = VolumeCopyPair.class,
			nickname = "get-VolumeCopyPair",
			notes = "",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message="StorageDevice not found"),
			@ApiResponse(code = 424, message="StorageDevice offline"),
			@ApiResponse(code = 404, message="VolumeCopy not found", response=CallResponse.class)})
	@Path("{vcId}")
	public VolumeCopyPair getVolumeCopies(@PathParam("vcId") String id) throws Exception {
		// getData returns null when no pair matches, and that case is passed to the objectNotFound
		// exception helper.
		VolumeCopyPair pair = getData(id);
		if(pair == null){
			SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound,null);
		}
		return pair;
	}	

	/**
	 * Returns the first pair whose WorldWideName or id equals the given string, checking the WWN
	 * first, or null if none does. Each call rebuilds the list from the graph and scans it in
	 * full.
	 */
	public VolumeCopyPair getData(String id) {
		//TODO: make more efficient
		VolumeCopyPair ret = null;
		List<VolumeCopyPair> data = getData();
		for(VolumeCopyPair v : data){
			if(v.getWorldWideName().equals(id) || v.getId().equals(id)){
				ret = v;
				break;
			}
		}
		return ret;
	}

	/**
	 * Create a new volume copy pair.
	 */
	@POST
	@ApiOperation(	
			value = "Create a new volume copy pair",
			notes = "Establish a new volume copy pair by providing a source and a target volume. The target volume must be of greater or equal size to the source.",
			response = VolumeCopyPair.class,
			nickname = "new-VolumeCopyPair",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message="StorageDevice not found"),
			@ApiResponse(code = 424, message="StorageDevice offline"),
			@ApiResponse(code = 422, message="Created pair not found", response=CallResponse.class)})
	public Response addObject(VolumeCopyCreateRequest request)  throws Exception {
		// Validation runs before the service lookup, so an invalid body is reported even for a
		// device without a copy service.
		validateParameter(request);
		CopyManagementService service = getCopyService();
		// The response body is the pair the service returns from the create call.
		VolumeCopyPair result = service.createVolumeCopy(request);
		return mkResponseAsStream(result).build();
	}

	/**
	 * Remove an existing volume copy pair.
	 */
	@DELETE
	@ApiOperation(	
			value = "Remove a volume copy pair",
			notes = "Online volume copies, or copies based on snapshots, require multiple operations to delete all repository volumes (if enabled). If there is a service interruption, "
					+ "it is possible that all repository volumes will not be deleted.These repository volumes can be retrieved using "
					+ "the volumes resource, and will be marked with a volumeUse of 'freeRepositoryVolume'. ",
			nickname = "remove-VolumeCopyPair",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 204, message="Removal was successful"),
			@ApiResponse(code = 404, message="StorageDevice not found"),
			@ApiResponse(code = 424, message="StorageDevice offline"),
			@ApiResponse(code = 404, message="VolumeCopy not found")})
	@Path("{vcId}")
	public void deleteObject(@PathParam("vcId") String id,
			@ApiParam(defaultValue="false") @QueryParam("retainRepositories") boolean retainRepositories) throws Exception {
		// The id is passed to the service unchanged. When retainRepositories is omitted, JAX-RS
		// binds the primitive boolean as false, which matches the documented default.
		CopyManagementService service = getCopyService();
		service.removeVolumeCopy(id, retainRepositories);
	}

	/**
	 * Shared by create, update and delete, so all three reject a device without a copy service
	 * with serviceNotFound.
	 */
	private CopyManagementService getCopyService() throws SanModelException {
		CopyManagementService service = device.getCopyService();
		if(service ==null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,null);
		}
		return service;
	}

	/**
	 * Update volume copy parameters.
	 */
	@POST
	@ApiOperation(	
			value = "Update parameters of a volume copy pair",
			nickname = "update-VolumeCopyPairParameters",
			notes = "",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message="StorageDevice not found"),
			@ApiResponse(code = 424, message="StorageDevice offline"),
			@ApiResponse(code = 404, message="VolumeCopy not found", response=CallResponse.class)})
	@Path("{vcId}")
	public VolumeCopyPair updateObject(@PathParam("vcId") String id, VolumeCopyUpdateRequest request)  throws Exception{
		validateParameter(request);
		CopyManagementService service = getCopyService();

		// The pair is resolved through the service, not the graph, and an unknown id is reported
		// as invalidReference with the class name and id.
		Optional<VolumeCopyPair> optionalCopy = service.getVolumeCopy(id);
		if(!optionalCopy.isPresent()) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference,null,VolumeCopyPair.class.getSimpleName(),id);

		VolumeCopyPair copy = optionalCopy.get();

		service.updateVolCopyParams(copy, request);
		// The result is read back from the device graph by WWN or id after the update, not taken
		// from the service call.
		return getData(id);
	}


}
