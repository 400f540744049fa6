/*
 * Serves the concat repository volumes of one storage system over REST: candidate selection for
 * one or several base volumes, listing and fetching repositories, and expanding one. The
 * constructor resolves the storage device from the system-id path segment. Candidate requests are
 * validated and passed to the device's volume service, and expansion goes to its copy service.
 * Repository reads come from the high-level volume bundle of the device's object graph. Expansion
 * looks the repository up both before and after the change, so the response shows the volume as it
 * is after expanding.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.AbstractSymbolService;
import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.VolumeManagementService;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CVCandidateMultipleSelectionRequest;
import com.ni.eseries.aa.restapi.beans.CVCandidateResponse;
import com.ni.eseries.aa.restapi.beans.CVCandidateSelectionRequest;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.ConcatVolumeExpansionRequest;

import devmgr.api.model.ConcatRepositoryVolume;
import devmgr.api.symbol.ConcatVolume;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/repositories/")
public class RepositorySelectionImpl extends ArrayDataHandlers {

	/**
	 * Set once in the constructor and used by every handler without a null check.
	 */
	private StorageDevice device;

	public RepositorySelectionImpl(@Context HttpServletRequest request,
        @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
		super();
		this.request = request;
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	@POST
	@ApiOperation(value = "Request a list of ConcatVolumeCandidates for a single base volume.",
	response = CVCandidateResponse.class,
	responseContainer = "List",
	nickname = "get-ConcatVolumeCandidates",
	notes = "",
	extensions = {@Extension(
		properties= {@ExtensionProperty(name="x-mode", value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("concat/single")
	public Response getData(CVCandidateSelectionRequest request) throws Exception {
		validateParameter(request);
		VolumeManagementService service = getVolumeManagementService();
		// Both candidate endpoints call an overload of getConcatVolumeCandidates chosen by the
		// request type. This one takes the single-volume request.
		List<CVCandidateResponse> candidates = service.getConcatVolumeCandidates(request);
		return mkResponseAsStream(candidates).build();
	}

	@POST
	@ApiOperation(value = "Request the best ConcatVolumeCandidate for multiple base volumes.",
	notes = "If no candidate can be found for a particular base volume, a response with null Candidate will be returned in the list.",
	response = CVCandidateResponse.class,
	responseContainer = "List",
	nickname = "get-MultipleConcatVolumeCandidates",
	extensions = {@Extension(
		properties= {@ExtensionProperty(name="x-mode", value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("concat/multiple")
 	public Response getMultiple(CVCandidateMultipleSelectionRequest request) throws Exception {
 		validateParameter(request);
 		VolumeManagementService service = getVolumeManagementService();
 		// Same flow as the single form, but the multiple-volume request type selects the other
 		// overload.
 		List<CVCandidateResponse> candidates = service.getConcatVolumeCandidates(request);
 		return mkResponseAsStream(candidates).build();
 	}

	@Nonnull
	private VolumeManagementService getVolumeManagementService() throws SanModelException {
		VolumeManagementService service = device.getVolumeService();
		if (service == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
		return service;
	}

	@GET
	@ApiOperation(value = "Retrieve the list of Concat Repository Volumes.",
	response = ConcatRepositoryVolume.class,
	responseContainer = "List",
	nickname = "get-AllConcatRepositoryVolumes",
	notes = "",
	extensions = {@Extension(
		properties= {@ExtensionProperty(name="x-mode", value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("concat")
	public Response getConcatVolumes(){
		// Reads through getGraph(), whereas the lookup methods further down use getGraphOrThrow().
		ConcatVolume[] repositories = device.getGraph().getHighLevelVolBundle().getConcatVolume();
		List<ConcatVolume> ret;
		// A null array and a zero-length array both give an empty list, so the response is an
		// empty list rather than null.
		if(repositories != null && repositories.length > 0){
			ret = Arrays.asList(repositories);
		}else{
			ret = Collections.emptyList();
		}
		return mkResponseAsStream(ret).build();
	}

	/**
	 * The graph's array is cast to ConcatRepositoryVolume[] and wrapped by Arrays.asList as a
	 * fixed-size list backed by that array. A null array gives an empty list.
	 */
	public List<ConcatRepositoryVolume> getData() throws SanModelException {
		ConcatRepositoryVolume[] repositories = (ConcatRepositoryVolume[]) device.getGraphOrThrow().getHighLevelVolBundle().getConcatVolume();
		return repositories != null ? Arrays.asList(repositories) : Collections.emptyList();
	}

	/**
	 * Searches the full repository list for the given ref and returns an absent Optional when
	 * nothing matches. The caller then picks the error to raise.
	 */
	public Optional<ConcatRepositoryVolume> getData(String concatVolumeRef) throws SanModelException {
		return AbstractSymbolService.findById(getData(), concatVolumeRef);
	}

	@GET
	@ApiOperation(value = "Get a specific Concat Repository Volume.",
	response = ConcatRepositoryVolume.class,
	nickname = "get-ConcatRepositoryVolumes",
	notes = "",
	extensions = {@Extension(
		properties= {@ExtensionProperty(name="x-mode", value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 404, message = "Concat Repository Volume not found", response = CallResponse.class),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("concat/{id}")
	public Response getConcatVolume(@PathParam("id") String id) throws Exception {
		ConcatVolume ret = null;
		ConcatVolume[] repositories = device.getGraphOrThrow().getHighLevelVolBundle().getConcatVolume();
		// A null array is replaced by an empty one, so the loop runs zero times and falls through
		// to objectNotFound.
		for (ConcatVolume repository: repositories != null ? repositories : new ConcatVolume[0]) {
			if (repository.getId().equals(id)) {
				ret = repository;
				break;
			}
		}
		// Reached either when the graph has no concat volumes or when no id equals the path id.
		if (ret == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		return mkResponseAsStream(ret).build();
	}

	@POST
	@ApiOperation(value = "Expand a Concat Repository Volume by providing an expansion candidate.",
	response = ConcatRepositoryVolume.class ,
	notes = "An expansion candidate of type \"expansion\" is only valid for ThinVolume repositories. " +
					"ThinVolume repositories are likewise also limited to a single repository member, which prevents use of the \"existingVol\" and \"newVol\" expansion types.",
	nickname = "expand-ConcatVolume",
	extensions = {@Extension(
		properties= {@ExtensionProperty(name="x-mode", value="both")})})
	@ApiResponses(value={
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 404, message = "Concat Repository Volume not found", response = CallResponse.class),
			@ApiResponse(code = 422, message = "The expansion operation failed.", response = CallResponse.class),
			@ApiResponse(code = 424, message = "StorageDevice offline")})
	@Path("concat/{id}/expand")
	public Response expandConcatVolume(@PathParam("id") String id, ConcatVolumeExpansionRequest request) throws Exception {
		// Validation runs before the lookup, so a bad request body is rejected even for an id that
		// does not exist.
		validateParameter(request);
		Optional<ConcatRepositoryVolume> possibleRepo = getData(id);
		if (possibleRepo.isPresent()) {
			ConcatRepositoryVolume target = possibleRepo.get();
			CopyManagementService service = device.getCopyService();
			service.expandConcatVolume(target, request);
			// The repository is looked up again by the same id after expansion, so the response
			// reflects the array's new state rather than the object read beforehand.
			Optional<ConcatRepositoryVolume> ret = getData(id);
			if(!ret.isPresent()) SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null, target.getId());
			return mkResponseAsStream(ret.get()).build();
		}
		// Only reached when the first lookup found no repository with this id.
		throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
	}
}
