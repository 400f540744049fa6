/*
 * Exposes the one flash cache of a storage system as REST resources: read it, list the volumes
 * compatible with it, create it, configure it, add or remove drives, suspend, resume and delete.
 * The constructor resolves the device from the system-id path segment. Every handler then reaches
 * the device's FlashCacheManagementService through getService, which fails with serviceNotFound
 * when the device has none. Handlers that need an existing cache look it up with
 * getOrThrowException, so a missing cache becomes objectNotFound. Each mutating handler except
 * delete then reads the cache again, so the response shows the device state after the change.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.FlashCacheManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.FlashCacheCreateRequest;
import com.ni.eseries.aa.restapi.beans.FlashCacheUpdateRequest;

import devmgr.api.model.FlashCacheEx;
import devmgr.api.symbol.DriveRefList;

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

@V2
@V3
@Api("Flash-Cache")
@Path("storage-systems/{system-id}/flash-cache/")
public class FlashCacheImpl extends ArrayDataHandlers {

	/**
	 * Resolved once in the constructor from the system-id path parameter; every handler on this
	 * instance acts on this device.
	 */
	private StorageDevice device;
	
	public FlashCacheImpl(@Context HttpServletRequest request, @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
		super();
		this.request = request;
		// Any failure from getDeviceOrThrowException surfaces while the resource is being built,
		// before any handler method runs.
		device = getDeviceOrThrowException(arrayIdOrWwn);
	}


	/**
	 * Turns the Optional from tryGetFlashCache into a value. An absent cache becomes an
	 * objectNotFound SanModelException, which the handlers document as the 404 "No FlashCache has
	 * been defined".
	 */
	public FlashCacheEx getOrThrowException() throws SanModelException {
			Optional<FlashCacheEx> ret = tryGetFlashCache();
			if (ret.isPresent())
				return ret.get();
			else
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
	}
	
	/**
	 * Returns absent rather than failing when no cache is defined, but still fails with
	 * serviceNotFound through getService when the device has no flash-cache service.
	 */
	public Optional<FlashCacheEx> tryGetFlashCache() throws SanModelException {
		FlashCacheManagementService service = getService();
		return service.getFlashCache();
	}
	
	@GET
	@ApiOperation(value = "Retrieve a list of volumes that are compatible with the defined flashCache", 
		nickname = "get-FlashCacheCompatibleVolumes",
		notes = "Volumes must be compatible with the security and DataAssurance settings of the FlashCache to be added.", 
		response = String.class, 
		responseContainer = "List",
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 404, message = "No FlashCache has been defined", response = CallResponse.class),
		@ApiResponse(code = 424, message = "StorageDevice offline") })
	@Path("compatibleVolumes/")
	public List<String> getCacheableVolumes() throws Exception {
		// The cache must exist before compatibility can be checked, and the service is given this
		// cache object to compare volumes against.
		FlashCacheEx flashCache = getOrThrowException();
		FlashCacheManagementService cacheManagementService = getService();
		List<String> volumeIds = cacheManagementService.getFlashCacheCompatibleVolumes(flashCache);
        return volumeIds;
	}	
	
	@GET
	@ApiOperation(value = "Retrieve the FlashCache, if it exists.", 
		nickname = "get-FlashCache",
		notes = "", 
		response = FlashCacheEx.class,
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 404, message = "No FlashCache has been defined", response = CallResponse.class),
		@ApiResponse(code = 424, message = "StorageDevice offline") })
	public Response getFlashCache() throws Exception{
		return mkResponseAsStream(getOrThrowException()).build();
	}	
	
	@POST
	@ApiOperation(value = "Remove drives currently being used by the FlashCache", 
		nickname = "remove-FlashCacheDrives",
		notes = "", 
		response = FlashCacheEx.class, 
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 404, message = "No FlashCache has been defined", response = CallResponse.class),
		@ApiResponse(code = 424, message = "StorageDevice offline") })	
	@Path("/removeDrives/")
	public FlashCacheEx removeDrivesFromFlashCache(DriveRefList drives) throws Exception {
		// Body validation comes first, ahead of the cache lookup and any device call.
		validateParameter(drives);
		FlashCacheEx flashCache = getOrThrowException();
		FlashCacheManagementService cacheManagementService = getService();
		String[] driveRefs = drives.getDriveRef();
		// A body whose driveRef array is null changes nothing, yet the handler still requires an
		// existing cache and returns it.
		if (driveRefs != null)
			cacheManagementService.removeDrivesFromFlashCache(flashCache, driveRefs);
		// Read again instead of returning flashCache, whose contents were fetched before the
		// drives were removed.
		return getOrThrowException();
	}
	
	/**
	 * Shared by every handler and by tryGetFlashCache. A null service from the device fails here
	 * with serviceNotFound, so callers never receive null.
	 */
	private FlashCacheManagementService getService() throws SanModelException {
		FlashCacheManagementService service = device.getFlashCacheService();
		if (service == null)
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
		return service;
	}	
	
	@POST
	@ApiOperation(value = "Add drives to an existing FlashCache", 
		nickname = "new-FlashCacheDrives",
		notes = "", 
		response = FlashCacheEx.class,
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 404, message = "No FlashCache has been defined", response = CallResponse.class),
		@ApiResponse(code = 424, message = "StorageDevice offline") })		
	@Path("/addDrives/")
	public FlashCacheEx addDrivesToFlashCache(DriveRefList drives) throws Exception {
		validateParameter(drives);
		FlashCacheEx flashCache = getOrThrowException();
		FlashCacheManagementService service = getService();
		String[] driveRefs = drives.getDriveRef();
		// As with removal, a null driveRef array skips the change and the current cache is still
		// returned.
		if (driveRefs != null)
			service.addDrivesToFlashCache(flashCache, driveRefs);
		return getOrThrowException();
	}

	@POST
	@ApiOperation(value = "Define a new FlashCache", 
		nickname = "new-FlashCache",
		notes = "", 
		response = FlashCacheEx.class, 
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline") })
	public FlashCacheEx createFlashCache(FlashCacheCreateRequest request) throws Exception {
		validateParameter(request);
        FlashCacheManagementService service = getService();
        // No check for an already defined cache is made before creating.
        service.createFlashCache(request);
        // The cache is read back after creation, so if the device holds none afterwards the
        // request ends with objectNotFound instead of returning null.
        return getOrThrowException();
	}

	@POST
	@ApiOperation(value = "Modify FlashCache parameters", 
		nickname = "modify-FlashCache",
		notes = "", 
		response = FlashCacheEx.class,
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline") })
	@Path("/configure/")
	public FlashCacheEx modifyFlashCache(FlashCacheUpdateRequest request) throws Exception {
		validateParameter(request);
        FlashCacheManagementService service = getService();
        FlashCacheEx flashCache = getOrThrowException();
        // Passes the current cache together with the validated request; the next line reads the
        // cache back so the response carries the updated parameters.
        service.updateFlashCacheParameters(flashCache,  request);
        return getOrThrowException();
	}

	@DELETE
	@ApiOperation(value = "Delete the defined FlashCache", 
		nickname = "remove-FlashCache",
		notes = "", 
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 204, message = "Delete FlashCache successful"),
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline") })
	public void deleteFlashCache() throws Exception {
        // Deleting is idempotent. With no cache defined, nothing is sent to the device and the
        // void return gives the JAX-RS empty 204 response, but a missing service still fails
        // first.
        FlashCacheManagementService service = getService();
        Optional<FlashCacheEx> cache = tryGetFlashCache();
        if(cache.isPresent())
        	service.deleteFlashCache(cache.get());
	}

	@POST
	@ApiOperation(value = "Suspend the FlashCache", 
		nickname = "suspend-FlashCache",
		notes = "", 
		response = FlashCacheEx.class,
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline") })
	@Path("/suspend/")
	public FlashCacheEx suspendFlashCache() throws Exception {
		FlashCacheManagementService service = getService();
		FlashCacheEx flashCache = getOrThrowException();
		// Re-read after suspending so the returned object reflects the new state rather than the
		// one fetched before the call.
		service.suspendFlashCache(flashCache);
		return getOrThrowException();
	}

	@POST
	@ApiOperation(value = "Resume a suspended FlashCache", 
		nickname = "resume-FlashCache",
		notes = "", 
		response = FlashCacheEx.class,
		extensions = { 
			@Extension(properties = { @ExtensionProperty(name = "x-mode", value = "both") })
		})
	@ApiResponses(value = { 
		@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline") })
	@Path("/resume/")
	public FlashCacheEx resumeFlashCache() throws Exception{
		FlashCacheManagementService service = getService();
		FlashCacheEx flashCache = getOrThrowException();
	    // Re-read after resuming, for the same reason as in suspendFlashCache.
	    service.resumeFlashCache(flashCache);
	    return getOrThrowException();
	}
}
