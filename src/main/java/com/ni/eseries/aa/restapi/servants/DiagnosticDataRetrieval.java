/*
 * Returns diagnostic data for one storage system from a single POST handler. The request body is
 * validated first, then the system id or WWN is resolved to a device, and only then is
 * DeviceDataRetrievalService looked up. So a bad body fails before an unknown device, and an
 * unknown device fails before a missing service. The service receives the device WWN, the request
 * and the caller's locale, and its result is streamed back on a 200 builder.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beans.DeviceDataResponse;
import com.ni.eseries.aa.restapi.beans.DiagnosticDataRequest;
import com.ni.eseries.aa.servicemanager.Service;
import com.ni.eseries.aa.servicemanager.ServiceManagerImp;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DeviceDataRetrievalService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2 @V3
@Api("Diagnostics")
@Path(value = "storage-systems/{system-id}/diagnostic-data/")
public class DiagnosticDataRetrieval extends ArrayDataHandlers {

    @POST
    @ApiOperation(value = "Retrieve diagnostic data about the managed device", response = DeviceDataResponse.class, nickname = "get-DeviceDiagnosticData", notes = "", extensions = {
    @Extension(properties = {
        @ExtensionProperty(name = "x-mode", value = "embedded")
    })
}) @ApiResponses(value = {
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 501, message = "Service not available")
    }) public Response getDiagData(@PathParam(value = "system-id") String arrayIdOrWWN,
            @ApiParam(value = "Diagnostic data request", name = "dataRequest", required = true) DiagnosticDataRequest request,
            @Context HttpServletRequest req) throws Exception {
        validateParameter(request);

        // The path value may be an id or a WWN; only the device's WWN is passed on to the service.
        StorageDevice device = getDeviceOrThrowException(arrayIdOrWWN);

        DeviceDataRetrievalService co = (DeviceDataRetrievalService)
                ServiceManagerImp.getInstance()
                .getService(Service.ServiceType.deviceDataRetrievalService);

        // Only a missing service is rejected here, with 501; no availability or initialization
        // state is checked.
        if (co == null) {
            throw new WebApplicationException(501);
        }

        // Response.ok() is the base builder; the locale from the servlet request goes to
        // retrieveData so the service can localize its output.
        return mkResponseAsStream(co.retrieveData(device.getWWN(),
                request,
                req.getLocale()), Response.ok()).build();
    }
}
