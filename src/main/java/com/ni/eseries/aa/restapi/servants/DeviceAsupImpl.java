/*
 * Serves the device ASUP REST resource: reading and updating the configuration, listing devices,
 * verifying a configuration, listing and downloading transmission logs, and setting a maintenance
 * window. Each handler fetches DeviceAsupService from the ServiceManagerImp singleton on every
 * call. It answers 501 when the service is absent or unavailable and 503 while it is not yet
 * initialized. Otherwise it hands the input to the service and wraps the result with the
 * ArrayDataHandlers builders. No state is kept between calls, so a service that finishes
 * initializing later is used by the next request. The verify and maintenance-window handlers check
 * their input before the lookup, so bad input is reported even while the service is down.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.FileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.DeviceAsupDevice;
import com.ni.eseries.aa.restapi.beans.DeviceAsupResponse;
import com.ni.eseries.aa.restapi.beans.DeviceAsupUpdateRequest;
import com.ni.eseries.aa.restapi.beans.DeviceAsupVerifyRequest;
import com.ni.eseries.aa.restapi.beans.DeviceAsupVerifyResponse;
import com.ni.eseries.aa.restapi.beans.asup.AsupMaintenanceWindowRequest;
import com.ni.eseries.aa.restapi.beans.asup.AsupMaintenanceWindowResponse;
import com.ni.eseries.aa.servicemanager.Service;
import com.ni.eseries.aa.servicemanager.ServiceManagerImp;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DeviceAsupService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@V2 @V3
@Api("Device-ASUP")
@Path(value = "device-asup")
public class DeviceAsupImpl extends ArrayDataHandlers {

    /**
     * A GET on the resource root returns whatever configuration object the service reports,
     * streamed back as the response body.
     */
    @GET()
    @ApiOperation(value = "Retrieve the device ASUP configuration", response = DeviceAsupResponse.class, nickname = "get-ASUPConfiguration", notes = "", extensions = {
    @Extension(properties = {
        @ExtensionProperty(name = "x-mode", value = "embedded")
    })
}) @ApiResponses(value = {
        @ApiResponse(code = 501, message = "Device ASUP service not available."),
        @ApiResponse(code = 503, message = "Device ASUP service is initializing.")
    }) public Response getProperties() throws Exception {

        // A null from the service manager means no ASUP service is registered, and it is handled
        // the same as a service that reports itself unavailable.
        DeviceAsupService co = (DeviceAsupService)
                ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceAsupService);
        // The null test must come first so that isUnavailable is never called on a missing
        // service. The availability test precedes the initialization test, so a missing service
        // gives 501 rather than 503.
        if (co == null || co.isUnavailable()) {
            throw new WebApplicationException(501);
        }
        if (!co.isInitialized()) {
            throw new WebApplicationException(503);
        }

        return mkResponseAsStream(co.getProperties()).build();
    }

    /**
     * A POST to the resource root passes the update request body to the service unchanged; this
     * handler does no validation of its own.
     */
    @POST()
    @ApiOperation(value = "Update the device ASUP configuration", response = DeviceAsupResponse.class, nickname = "update-ASUPConfiguration", notes = "", extensions = {
    @Extension(properties = {
        @ExtensionProperty(name = "x-mode", value = "embedded")
    })
}) @ApiResponses(value = {
        @ApiResponse(code = 501, message = "Device ASUP service not available."),
        @ApiResponse(code = 503, message = "Device ASUP service is initializing.")
    }) public Response setProperties(DeviceAsupUpdateRequest request) throws Exception {

        DeviceAsupService co = (DeviceAsupService)
                ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceAsupService);
        if (co == null || co.isUnavailable()) {
            throw new WebApplicationException(501);
        }
        if (!co.isInitialized()) {
            throw new WebApplicationException(503);
        }
        return mkResponseAsStream(co.setProperties(request)).build();
    }

    /**
     * The list holds one ASUP device entry per storage device known to the service.
     */
    @GET
    @ApiOperation(value = "Retrieve ASUP information for all storage devices", response = DeviceAsupDevice.class, responseContainer = "List", nickname = "get-ASUPInformation", notes = "", extensions = {
    @Extension(properties = {
        @ExtensionProperty(name = "x-mode", value = "embedded")
    })
}) @ApiResponses(value = {
        @ApiResponse(code = 501, message = "Device ASUP service not available."),
        @ApiResponse(code = 503, message = "Device ASUP service is initializing.")
    }) @Path(value = "/devices") public Response getDevices() throws Exception {

        DeviceAsupService co = (DeviceAsupService)
                ServiceManagerImp.getInstance().getService(
                        Service.ServiceType.deviceAsupService);
        if (co == null || co.isUnavailable()) {
            throw new WebApplicationException(501);
        }
        if (!co.isInitialized()) {
            throw new WebApplicationException(503);
        }
        return mkResponseAsStream(co.getDevices()).build();
    }

    /**
     * Checks the delivery settings in the body locally, then asks the service to test the
     * configuration and returns its verification result.
     */
    @POST()
    @ApiOperation(value = "Verify a device ASUP configuration", response = DeviceAsupVerifyResponse.class, nickname = "verify-ASUPConfiguration", notes = "", extensions = {
    @Extension(properties = {
        @ExtensionProperty(name = "x-mode", value = "embedded")
    })
}) @ApiResponses(value = {
        @ApiResponse(code = 422, message = "Invalid parameter."),
        @ApiResponse(code = 501, message = "Device ASUP service not available."),
        @ApiResponse(code = 503, message = "Device ASUP service is initializing.")
    }) @Path(value = "/verify-config") public Response verifyConfiguration(DeviceAsupVerifyRequest request) throws Exception {

        // A request without delivery settings fails with the field name "delivery" before the
        // service is looked up, so this error is returned even when the service is unavailable or
        // initializing.
        if (request.getDelivery() == null) {
            throw new InvalidParameterException("delivery");
        }
        DeviceAsupService co = (DeviceAsupService)
                ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceAsupService);
        if (co == null || co.isUnavailable()) {
            throw new WebApplicationException(501);
        }
        if (!co.isInitialized()) {
            throw new WebApplicationException(503);
        }
        return mkResponseAsStream(co.verifyConfiguration(request)).build();
    }

    /**
     * Returns the service's list of FileInfo entries for the transmission logs, not their
     * contents.
     */
    @GET()
    @ApiOperation(value = "Retrieve a list of ASUP transimission log files", response = FileInfo.class, responseContainer = "List", nickname = "get-AllASUPTransmissionLogFiles", notes = "", extensions = {
    @Extension(properties = {
        @ExtensionProperty(name = "x-mode", value = "embedded")
    })
}) @ApiResponses(value = {
        @ApiResponse(code = 501, message = "Device ASUP service not available."),
        @ApiResponse(code = 503, message = "Device ASUP service is initializing.")
    }) @Path(value = "/logs") public Response getLogFiles() throws Exception {

        DeviceAsupService co = (DeviceAsupService)
                ServiceManagerImp.getInstance().getService(
                        Service.ServiceType.deviceAsupService);
        if (co == null || co.isUnavailable()) {
            throw new WebApplicationException(501);
        }
        if (!co.isInitialized()) {
            throw new WebApplicationException(503);
        }
        return mkResponseAsStream(co.getLogFiles()).build();
    }

    /**
     * Streams one log as application/octet-stream; the file name from the path is handed to the
     * service exactly as received.
     */
    @GET()
    @Path(value = "/logs/{filename}")
    @Produces(value = MediaType.APPLICATION_OCTET_STREAM)
    @ApiOperation(value = "Gets an ASUP transmission log file ", notes = "The response type of this method is a file stream.", response = File.class, nickname = "get-ASUPTransmissionLogFile", extensions = {
    @Extension(properties = {
        @ExtensionProperty(name = "x-mode", value = "embedded")
    })
}) @ApiResponses(value = {
        @ApiResponse(code = 404, message = "File not found."),
        @ApiResponse(code = 501, message = "Device ASUP service not available."),
        @ApiResponse(code = 503, message = "Device ASUP service is initializing.")
    }) public Response getLogFileContents(@PathParam(value = "filename")
            @ApiParam(required = true)
            String filename) throws Exception {

        DeviceAsupService co = (DeviceAsupService)
                ServiceManagerImp.getInstance().getService(
                        Service.ServiceType.deviceAsupService);
        if (co == null || co.isUnavailable()) {
            throw new WebApplicationException(501);
        }
        if (!co.isInitialized()) {
            throw new WebApplicationException(503);
        }
        // The service signals an unknown log file by returning null, which is turned into 404
        // here.
        NamedStreamingOutput nso = co.getLogFileContents(filename);
        if (nso == null) {
            throw new WebApplicationException(404);
        }
        // mkFileResponse, rather than mkResponseAsStream, builds the download from the named
        // stream, so the body is the raw file.
        return mkFileResponse(nso).build();
    }

    /**
     * Accepts and returns JSON only, unlike the other handlers, which declare no media types.
     */
    @POST
    @Path(value = "/maintenance-window")
    @Consumes(value = MediaType.APPLICATION_JSON)
    @Produces(value = MediaType.APPLICATION_JSON)
    @ApiOperation(
            value = "Set the storage system ASUP maintenance window configuration",
            notes = "Sets the ASUP maintenance window configuration",
            response = AsupMaintenanceWindowResponse.class,
            nickname = "set-AsupMaintenanceWindow",
            extensions = {
        @Extension(
                properties = {
        @ExtensionProperty(name = "x-mode", value = "embedded")}
        )
    }
    )
    @ApiResponses(value = {
        @ApiResponse(code = 422, message = "ASUP maintenance window configuration error."),
        @ApiResponse(code = 501, message = "Device ASUP service not available."),
        @ApiResponse(code = 503, message = "Device ASUP service is initializing.")
    }
    )
    public Response setAsupMaintenanceWindow(AsupMaintenanceWindowRequest bean) throws Exception {
        // Validation runs before the service lookup, so an invalid window configuration is
        // rejected whatever state the service is in.
        validateParameter(bean);

        DeviceAsupService co = (DeviceAsupService) ServiceManagerImp.getInstance().getService(
                Service.ServiceType.deviceAsupService);
        // NOT_IMPLEMENTED and SERVICE_UNAVAILABLE are the same 501 and 503 codes the other
        // handlers pass as numbers.
        if (co == null || co.isUnavailable()) {
            throw new WebApplicationException(Response.Status.NOT_IMPLEMENTED);
        }
        if (!co.isInitialized()) {
            throw new WebApplicationException(Response.Status.SERVICE_UNAVAILABLE);
        }

        return mkResponseAsStream(co.setMaintenanceWindow(bean)).build();
    }
}
