/*
 * Lists a storage system's controllers from the device's object graph, or returns one controller
 * by reference. The device is resolved when the resource is built, so both endpoints read from the
 * same device.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.symbol.Controller;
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
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Hardware")
@Path("storage-systems/{system-id}/controllers/")
public class ControllerImpl extends ArrayDataHandlers {

	/**
	 * Resolved in the constructor, so an unknown system-id fails before any endpoint method runs.
	 */
	private StorageDevice device;

	public ControllerImpl(@Context HttpServletRequest request,
	                      @ApiParam @PathParam("system-id") String arrayIdOrWwn) {
		this.request = request;
		device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	@GET
	@ApiOperation(value = "Get the list of controllers", response = Controller.class, responseContainer = "List", nickname = "get-AllControllers", notes = "", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
	@ApiResponses(value = {
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")
	})
	public Response getControllers() throws Exception {
		List<Controller> ret = getData();
		return mkResponseAsStream(ret).build();
	}

	/**
	 * Arrays.asList wraps the graph's controller array as a fixed-size list without copying it.
	 */
	public List<Controller> getData() {
		ObjectBundle graph = device.getGraph();
		Controller[] controllers = graph.getController();
		return Arrays.asList(controllers);
	}

	@GET
	@ApiOperation(value = "Get a controller", response = Controller.class, nickname = "get-Controller", notes = "", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
	@ApiResponses(value = {
			@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 424, message = "StorageDevice offline")
	})
	@Path("{controllerId}")
	public Controller getController(@PathParam("controllerId") String id) throws SanModelException {
		// Linear search on controllerRef that stops at the first match. An id matching no
		// controller, or a null id, leaves ret null and gives objectNotFound. The controller
		// object is returned directly for the framework to serialize.
		Controller ret = null;
		List<Controller> data = getData();
		for (Controller x : data) {
			if (x.getControllerRef().equals(id)) {
				ret = x;
				break;
			}
		}
		if (ret == null)
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		return ret;
	}
}
