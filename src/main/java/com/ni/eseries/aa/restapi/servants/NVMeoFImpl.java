/*
 * Provides REST access to the NVMe over Fabrics settings of one storage system. Reads use the
 * device's object graph: the first NVMeoF target for initiator settings, and the I/O interfaces
 * that carry an nvme command protocol for the entity listing. The newer interface update goes
 * through HardwareManagementService. The deprecated entity update instead builds a descriptor,
 * sends "setNVMeHostInterfaceProperties" over a pooled FTClient, waits for the device to refresh,
 * and then re-runs the entity listing as its response.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.HardwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.NVMeoFEntityUpdateRequest;
import com.ni.eseries.aa.restapi.beans.interfaces.NvmeofInterfaceSettingsUpdateRequest;

import devmgr.api.symbol.CommandProtocol;
import devmgr.api.symbol.CommandProtocolProperties;
import devmgr.api.symbol.CommandProtocolPropertiesList;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.IoInterface;
import devmgr.api.symbol.NVMeInterfaceChangeableProperties;
import devmgr.api.symbol.NVMeInterfacePropertiesUpdateDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.Target;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Hardware")
@Path("storage-systems/{system-id}/nvmeof")
public class NVMeoFImpl extends ArrayDataHandlers {

	private StorageDevice device;

	public NVMeoFImpl(@Context HttpServletRequest request, @ApiParam @PathParam(value="system-id") String arrayIdOrWwn) {
		this.request = request;
		this.device = getDeviceOrThrowException(arrayIdOrWwn);
	}

	@GET
	@Path("/initiator-settings")
	@ApiOperation(value = "Get NVMeoF initiator settings", response = Target.class, nickname = "get-NvmeofInitiatorSettings",
	notes = "Mode: Both Embedded and Proxy.",
	extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})} )
	@ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")
		})
	public Response getInitiatorSettings() throws Exception {
		Target[] targets = device.getGraph().getStoragePoolBundle().getTarget();
		// Only the first target whose node-name interface type is nvmeof is returned, in graph
		// order; any later NVMeoF targets are ignored.
		Optional<Target> target = Arrays.stream(targets).filter(x -> x.getNodeName().getIoInterfaceType() == IOInterfaceType.nvmeof).findFirst();
		// No NVMeoF target yields objectNotFound.
		if (!target.isPresent())
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
		return mkResponseAsStream(target.get(), Response.ok()).build();
	}

	@POST
	@Path("/interfaces/{id}")
	@ApiOperation(value = "Sets the NVMeoF network settings",  response = IoInterface.class, nickname = "set-NvmeofInterfaceSettings",
	notes = "Mode: Both Embedded and Proxy.",
	extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both"), @ExtensionProperty(name = "x-netapp-api-status", value = "beta")})} )
	@ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"),
			@ApiResponse(code = 404, message = "NVMeoF interface not found", response = CallResponse.class),
		@ApiResponse(code = 424, message = "StorageDevice offline")
		})
	public Response setNvmeofInterfaceSettings(@PathParam(value="id") String interfaceRef, @ApiParam NvmeofInterfaceSettingsUpdateRequest request) throws Exception {
		// Here request is the JSON body parameter and shadows the inherited servlet request field.
		// It is validated before anything is sent to the device.
		validateParameter(request);
		HardwareManagementService service = device.getHardwareManagementService();
		// The path id is passed unchanged as the interface reference, and the service returns the
		// resulting interface, which becomes the response body.
		IoInterface ioInterface = service.setNvmeofInterfaceSettings(interfaceRef, request);
		return mkResponseAsStream(ioInterface).build();
	}

	@GET
	@Path("/entity")
	@Deprecated
	@ApiOperation(value = "Get NVMeoF entity", response = IoInterface.class, responseContainer = "List",  nickname = "get-NvmeofEntity", notes = "This API is deprecated. The replacement may be found at: /storage-systems/{system-id}/interfaces",
	extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})} )
	@ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")
		})
	public Response getEntity() throws Exception {
		IoInterface[] ioInterfaces = device.getGraph().getIoInterface();

		List<IoInterface> entities = new ArrayList<>();
		for(IoInterface ioInterface : ioInterfaces) {
			CommandProtocolPropertiesList propertiesList = ioInterface.getCommandProtocolPropertiesList();
			// Interfaces without a protocol list are skipped.
			if(propertiesList != null) {
				// Keeps an interface when at least one of its protocol entries is nvme. For
				// example, [scsi, nvme] is included and [scsi] is not.
				List<CommandProtocolProperties> nvmePropertiesList = Arrays.stream(propertiesList.getCommandProtocolProperties()).filter(properties -> properties.getCommandProtocol() == CommandProtocol.nvme).collect(Collectors.toList());
				if(nvmePropertiesList.size() > 0) {
					entities.add(ioInterface);
				}
			}
		}

		return mkResponseAsStream(entities, Response.ok()).build();
	}


	@POST
	@Path("/entity")
	@Deprecated
	@ApiOperation(value = "Update NVMeoF entity", response = IoInterface.class, responseContainer = "List", nickname = "set-NvmeofEntity", notes = "This API is deprecated. The replacement may be found at: /storage-systems/{system-id}/nvmeof/interfaces/{id}",
	extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})} )
	@ApiResponses({@ApiResponse(code = 404, message = "StorageDevice not found"),
		@ApiResponse(code = 424, message = "StorageDevice offline")
		})
	public Response updateEntity(NVMeoFEntityUpdateRequest req) throws Exception {
		validateParameter(req);
		// The descriptor names the target interface, and its changeable settings carry only the
		// IPv4 address from the request.
		NVMeInterfacePropertiesUpdateDescriptor desc = new NVMeInterfacePropertiesUpdateDescriptor();
		desc.setNvmeInterface(req.nvmeInterface);
		NVMeInterfaceChangeableProperties props = new NVMeInterfaceChangeableProperties();
		props.setIpv4Address(req.ipv4Address);
		desc.setSettings(props);
		ReturnCode result;
		// Try-with-resources ensures close() is called on the client even when the call or the
		// return-code check throws.
		try (FTClient client = device.getConPool().getFTClient()) {
			result = (ReturnCode) client.call("setNVMeHostInterfaceProperties", desc);
			// Any return code other than ok becomes a symbol exception, so the refresh and the
			// listing below are skipped.
			if (result != ReturnCode.ok)
				SanModelException.makeAndThrowSymbolException(result);
		}
		// Waits for the device update so that getEntity reads a graph that already includes the
		// new settings, rather than the state before the call.
		device.requestAndWaitForUpdate();
		// The response is the full list of NVMe interfaces, not just the one that was changed.
		return getEntity();
	}
}
