/*
 * Reports progress of volume copy jobs on one storage system and starts or stops them. The
 * constructor resolves the device from the path's system id. Each endpoint then takes the device's
 * CopyManagementService and rejects the request with serviceNotFound when there is none. Pair
 * references come from the device's object graph: every ref for the list view, or a filtered
 * comma-separated list for control requests. The POST path runs getPairsToUse, then
 * handleControlRequest, then reads progress for the same refs, so the response shows state after
 * the commands were issued.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.VolumeCopyControlCommand;
import com.ni.eseries.aa.restapi.beans.VolumeCopyProgress;

import devmgr.api.model.VolumeCopyPair;
import devmgr.api.symbol.VolumeCopy;
import devmgr.api.symbol.VolumeCopyStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/volume-copy-jobs-control/")
public class VolumeCopyControlImpl extends ArrayDataHandlers{
	/**
	 * Resolved once in the constructor, and all endpoints of this instance use it.
	 */
	private StorageDevice device;

	/**
	 * Stores the request in the field inherited from ArrayDataHandlers, then resolves the device
	 * by id or WWN through the inherited getDeviceOrThrowException.
	 */
	public VolumeCopyControlImpl(@Context HttpServletRequest request, @ApiParam @PathParam("system-id") String arrayIdOrWwn){
		this.request = request;
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	@GET
	@ApiOperation(
			value = "Get progress of all copy pairs",
			response = VolumeCopyProgress.class,
			responseContainer="List",
			nickname = "get-AllCopyPairProgress",
			notes = "",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message="StorageDevice not found"),
			@ApiResponse(code = 424, message="StorageDevice offline")})
	public Response getCopyProgress() throws Exception{
		CopyManagementService service = device.getCopyService();
		if(service ==null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,null);
		}
		List<String> pairsToUse = new ArrayList<String>();
		// Collects the volcopyRef of every VolumeCopy in the graph's high-level volume bundle. If
		// the bundle has none, progress is requested for an empty list.
		for(VolumeCopy copy: device.getGraph().getHighLevelVolBundle().getVolumeCopy()){
			pairsToUse.add(copy.getVolcopyRef());
		}
		List<VolumeCopyProgress> jobs = service.getVolumeCopyProgress(pairsToUse);
		return mkResponseAsStream(jobs).build();		
	}	

	@GET
	@ApiOperation(
			value = "Get progress of a copy pair",
			response = VolumeCopyProgress.class,
			nickname = "get-CopyPairProgress",
			notes = "",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message="StorageDevice not found"),
			@ApiResponse(code = 424, message="StorageDevice offline")})
	@Path("{id}")
	public Response getCopyProgress(@PathParam("id") String id) throws Exception{
		CopyManagementService service = device.getCopyService();
		if(service ==null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,null);
		}
		// An absent pair is reported as invalidReference, with the VolumeCopyPair class name and
		// the requested id as arguments.
		Optional<VolumeCopyPair> possiblePair = service.getVolumeCopy(id);
		if(possiblePair.isPresent()){
			VolumeCopyPair pair = possiblePair.get();
			VolumeCopyProgress progress = service.getVolumeCopyProgress(pair);
			return mkResponseAsStream(progress).build();		
		}else{
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference,null,VolumeCopyPair.class.getSimpleName(),id);
		}
	}	
	
	/**
	 * Unknown ids in the list are dropped without error; the request fails with objectNotFound
	 * only when none of them match.
	 */
	@POST
	@ApiOperation(	
			value = "Start/Stop a copy pair operation",
			response = VolumeCopyProgress.class,
			responseContainer="List",
			nickname = "update-CopyPairOperation",
			notes = "",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message="StorageDevice not found"),
			@ApiResponse(code = 424, message="StorageDevice offline"), 
			@ApiResponse(code = 404, message="No valid IDs found")})
	@Path("{ids}")
	@Consumes
	public Response updateObject(@ApiParam(value="A comma separated list of id's") @PathParam("ids") String id, 
			@ApiParam(value="control",required=true,allowableValues="start,stop") @QueryParam("control") VolumeCopyControlCommand control) throws Exception {
		
		CopyManagementService service = device.getCopyService();
		if(service ==null){
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound,null);
		}
		List<String> pairsToUse = getPairsToUse(id);
		if (pairsToUse.isEmpty())
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound,null);

		handleControlRequest(control, service, pairsToUse);
		List<VolumeCopyProgress> jobs = service.getVolumeCopyProgress(pairsToUse);
		return mkResponseAsStream(jobs).build();		
	}
	
	/**
	 * Checks each id in a comma-separated string against the graph's volcopyRef values. Ids are
	 * trimmed and kept in input order, and duplicates are not removed. For example, " a, zz ,a"
	 * with graph refs a and b gives [a, a].
	 */
	public List<String> getPairsToUse(String obId) throws WebApplicationException {
		List<String> pairsToUse = new ArrayList<String>();
		List<VolumeCopy> pairs = Arrays.asList(device.getGraph().getHighLevelVolBundle().getVolumeCopy());
		Map<String, VolumeCopy> mapOfPairs = new HashMap<String, VolumeCopy>();
		for(VolumeCopy p : pairs){
			// Only the key set is used for lookups, so if two entries shared a ref the later one
			// would simply overwrite the earlier.
			mapOfPairs.put(p.getVolcopyRef(),p );
		}
		String[] ids = obId.split(",");
		for(String id : ids){
			if(mapOfPairs.containsKey(id.trim())){
				pairsToUse.add(id.trim());
			}
		}
		return pairsToUse;
	}	

	/**
	 * Applies one command to each ref in order and fetches the current pair state from the service
	 * for each. If a ref cannot be resolved, an exception is raised, and pairs earlier in the list
	 * have already been acted on. Start skips pairs that are already inProgress. Stop skips pairs
	 * that are halted or complete. Every other status gets the command.
	 */
	public void handleControlRequest(VolumeCopyControlCommand cntl, CopyManagementService service, List<String> pairsToUse)throws Exception {
		for(String volumeCopyRef : pairsToUse){

			Optional<VolumeCopyPair> optionalCopy = service.getVolumeCopy(volumeCopyRef);
			if(!optionalCopy.isPresent()) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference,null,VolumeCopyPair.class.getSimpleName(),volumeCopyRef);
			VolumeCopyPair copy = optionalCopy.get();
			switch(cntl){
			case start:
				if(!copy.getStatus().equals(VolumeCopyStatus.inProgress)){
					service.startVolumeCopy(copy);						
				}
				break;
			case stop:
				if(!copy.getStatus().equals(VolumeCopyStatus.halted) && !copy.getStatus().equals(VolumeCopyStatus.complete))
					service.stopVolumeCopy(copy);					
				break;
			}
		}
	}

}
