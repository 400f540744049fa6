/*
 * Serves a GET that lists the storage systems available for asynchronous mirroring from the device
 * named in the path. The constructor resolves the device for each request, so an unknown or stale
 * system fails with 404 or 424 before getData runs. getData asks the device's mirroring service
 * for either compatible candidates or all systems and streams the list as JSON.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.ArvmManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.RemoteCandidate;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Mirroring")
@Path("storage-systems/{system-id}/async-mirrors/arvm-arrays/")
public class ArvmArraysImpl extends ArrayDataHandlers {
	/**
	 * Resolved once in the constructor and used by getData.
	 */
	private StorageDevice device;

	public ArvmArraysImpl(@Context HttpServletRequest request, @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
		this.request = request;
		// The request is set first so that a "stateless" system id can read its headers. The
		// lookup requires a current object graph.
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	@GET
	@ApiOperation(value = "Get a list of storage-systems that support Asynchronous Mirroring", responseContainer = "List", response = RemoteCandidate.class, notes = "", nickname = "get-AsyncMirrorStorageSystemList", extensions = {
			@Extension(properties = {
					@ExtensionProperty(value = "both", name = "x-mode")
			})
	})
	@ApiResponses(value = {
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response getData(@QueryParam("compatibleOnly") @ApiParam(value = "Only return storage-systems supporting async mirroring that compatible with the target storage-system.", defaultValue = "false") boolean compatibleOnly)
			throws Exception {

		ArvmManagementService service = device.getArvmService();
		// A device with no mirroring service is reported as serviceNotFound and not as an empty
		// list.
		if (service == null) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
		}
		List<RemoteCandidate> ret;
		// compatibleOnly defaults to false, which returns every system that supports mirroring.
		// true returns only the candidates from getArvmArrayCandidates.
		if (compatibleOnly) {
			ret = service.getArvmArrayCandidates();
		} else {
			ret = service.getArvmArrays();
		}
		return mkResponseAsStream(ret).build();
	}
}
