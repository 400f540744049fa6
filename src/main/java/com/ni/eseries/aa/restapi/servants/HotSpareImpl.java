/*
 * Serves the hot-spare endpoints of one storage system: POST assigns a drive, GET lists assigned
 * spares, and DELETE with a drive id unassigns one. The constructor resolves the device from the
 * system-id path value and keeps it in the device field, which every endpoint and helper then uses
 * to reach the HardwareManagementService. Assigning validates the request body first, then counts
 * candidates as all drives minus drives already assigned as spares, and refuses the call when that
 * count is not positive.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.HardwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.hotspares.AssignHotSpareRequest;
import com.ni.eseries.aa.restapi.beans.hotspares.AssignHotSpareResponse;
import com.ni.eseries.aa.restapi.beans.hotspares.HotSpareResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@V2
@V3
@Api(value = "Storage-Systems")
@Path("storage-systems/{system-id}/hot-spares")
public class HotSpareImpl extends ArrayDataHandlers {

	/**
	 * Set once in the constructor and read by every helper and endpoint, so each instance serves
	 * exactly one storage system.
	 */
	private StorageDevice device;
	
	/**
	 * Throws InvalidParameterException when driveRef is null or empty, so the service is never
	 * called without a drive reference.
	 */
	private void validateAssignRequest(AssignHotSpareRequest req) throws InvalidParameterException {
		// TODO: What other data we need for validations ?
		if( req.driveRef == null || req.driveRef.isEmpty()) {
			throw new InvalidParameterException("'driveRef' is empty.", "driveRefs");
		}
	}
	
	private List<String> getHotSpareDriveList() throws Exception {
		HardwareManagementService service = this.device.getHardwareManagementService();
		return service.getAssignedHotSpareDrives();
	}
	
	/**
	 * Reads the length of the drive array from the device graph and propagates SanModelException
	 * from getGraphOrThrow.
	 */
	private int getNumberOfDrives() throws SanModelException {
		return this.device.getGraphOrThrow().getDrive().length;
	}
	
	/**
	 * Example: with 12 drives and 2 assigned hot spares this returns 10; with 4 drives and 4
	 * spares it returns 0.
	 */
	private int getNumberOfHotSpareCandidates() throws Exception {
		return getNumberOfDrives() - getHotSpareDriveList().size();
	}
	
	/**
	 * Stores the servlet request in the inherited request field and resolves the device before any
	 * endpoint runs.
	 */
	public HotSpareImpl(@Context HttpServletRequest request, @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
		this.request = request;
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	@POST
	@ApiOperation(value = "Assigns the specified drive as a hot spare.",
			response = AssignHotSpareResponse.class,
			nickname = "assignHotSpare",
			notes = "",
			extensions = {@Extension(
					properties = {@ExtensionProperty(name = "x-mode", value="both")}
					)}
			)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "hot spare assigned successfully", response = AssignHotSpareResponse.class),
			@ApiResponse(code = 404, message = "drive not found", response = CallResponse.class),
			@ApiResponse(code = 422, message = "hot spare assign failed", response = CallResponse.class)
			})
	public Response assignHotSpare(@Context UriInfo uriInfo, AssignHotSpareRequest request) throws Exception {
		// Runs the inherited generic check before the driveRef check, so both must pass before the
		// drive counts are read.
		validateParameter(request);
		validateAssignRequest(request);
		
		int hotSpareCandidates = getNumberOfHotSpareCandidates();
		// The check uses <= 0 rather than == 0, so a zero or negative count, such as 4 drives with
		// 4 spares, is rejected before the service is called.
		if( hotSpareCandidates <= 0 ) {
			throw new InvalidParameterException("No drives are currently available to assign as " +
					"hot spares.");
		}
		
		HardwareManagementService service = this.device.getHardwareManagementService();
		service.assignHotSpareDrive(request.driveRef);
		// The response echoes the requested driveRef back to the caller.
		return mkResponseAsStream(new AssignHotSpareResponse(request.driveRef)).build();
	}

	@GET
	@ApiOperation(value = "Retrieves a list of drives assigned as hot spares.",
			response = HotSpareResponse.class,
			responseContainer = "List",
			nickname = "retrieveHotSpares",
			notes = "",
			extensions = {@Extension(
					properties = {@ExtensionProperty(name = "x-mode", value="both")}
					)}
			)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "hot spares retrieved successfully", response = HotSpareResponse.class)})
	public Response retrieveHotSpare() throws Exception {
		// Returns the service's current list of assigned spare drives, wrapped in a
		// HotSpareResponse.
		List<String> hotSpares = getHotSpareDriveList();
		return mkResponseAsStream(new HotSpareResponse(hotSpares)).build();
	}
	
	@DELETE
	@Path("/{drive-id}")
	@ApiOperation(value = "Unassigns the specified drive as a hot spare.",
			nickname = "unassignHotSpare",
			notes = "",
			extensions = {@Extension(
					properties = {@ExtensionProperty(name = "x-mode", value="both")}
					)}
			)
	@ApiResponses(value = {
			@ApiResponse(code = 204, message = "hot spare unassigned successfully"),
			@ApiResponse(code = 404, message = "drive not found", response = CallResponse.class),
			@ApiResponse(code = 422, message = "hot spare unassign failed", response = CallResponse.class)})
	public Response unassignHotSpare(@Context UriInfo uriInfo, 
			@ApiParam(name = "drive-id", 
			value = "The drive ID for the drive to unassign as a hot spare.",
			required = true) @PathParam("drive-id") String driveRef) throws Exception {

		HardwareManagementService service = this.device.getHardwareManagementService();
		// The drive-id path value goes straight to the service with no local validation, and
		// success returns 204 with no body.
		service.unassignHotSpareDrive(driveRef);
		return Response.noContent().build();
	}
}
