package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.DeviceAlertConfiguration;
import com.ni.eseries.aa.restapi.beans.DeviceAlertTestResponse;
import com.ni.eseries.aa.servicemanager.Service;
import com.ni.eseries.aa.servicemanager.ServiceManagerImp;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DeviceAlertService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Device Alert properties
 */
@V2
@V3
@Api(value = "Diagnostics")
@Path("storage-systems/{system-id}/device-alerts/")
public class DeviceAlertImpl extends ArrayDataHandlers {
    /**
     * It fetches the device alert configuration of the storage system.
     *
     * @throws WebApplicationException with status 501 if the device alert service is not available
     */
    @GET
    @ApiOperation(value = "Retrieve the storage system e-mail alert configuration",
            response = DeviceAlertConfiguration.class,
            nickname = "get-AlertConfiguration",
            extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "embedded") }))
    @ApiResponses(value = {@ApiResponse(code = 501, message = "Device Alert service not available.")})
    public Response getProperties(@PathParam("system-id") String arrayIdOrWWN) throws Exception {
        DeviceAlertService service = (DeviceAlertService) ServiceManagerImp.getInstance()
                .getService(Service.ServiceType.deviceAlertService);
        // The device lookup runs before the service check. An unknown system id fails with the
        // lookup's exception even when the service is missing.
        String wwn = getWWN(arrayIdOrWWN);

        if (service == null) {
            throw new WebApplicationException(501);
        }

        return mkResponseAsStream(service.getProperties(wwn)).build();
    }

    /**
     * It creates or updates the device alert configuration of the storage system.
     *
     * @throws WebApplicationException with status 501 if the device alert service is not available
     */
    @POST
    @ApiOperation(value = "Update the storage system e-mail alert configuration",
            response = DeviceAlertConfiguration.class,
            nickname = "update-AlertConfiguration",
            notes = "Once properly configured and enabled, alert e-mails will be sent to the "
                    + "recipient e-mail address from the server and e-mail address provided for "
                    + "all 'alertable' events.  'Alertable' events include all critical events, "
                    + "along with some warning and informational events.",
            extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "embedded") }))
    @ApiResponses(value = {@ApiResponse(code = 501, message = "Device Alert service not available.")})
    public Response setProperties(@PathParam("system-id") String idOrWWN,
                                  @ApiParam(value = "Alert configuration request",
                                            name = "updateRequest", required = true)
                                      DeviceAlertConfiguration request)
            throws Exception {
        // The request is validated before the service or device is looked up, so an invalid body
        // is rejected first.
        validateParameter(request);
        DeviceAlertService service = (DeviceAlertService) ServiceManagerImp.getInstance()
                .getService(Service.ServiceType.deviceAlertService);
        // The id or WWN in the path is turned into the device WWN before the service check, so
        // lookup failures take precedence over the 501.
        String wwn = getWWN(idOrWWN);

        if (service == null) {
            throw new WebApplicationException(501);
        }

        return mkResponseAsStream(service.setProperties(wwn, request)).build();
    }

    /**
     * It sends a test alert e-mail using the device alert settings and returns the test response.
     * The array name is used as node name; if it is not set, the IP of the first out-of-band
     * management path is used instead.
     */
    @POST
    @ApiOperation(value = "Initiate a test email using the storage system e-mail alert settings",
            response = DeviceAlertTestResponse.class,
            nickname = "test-AlertEmail",
            extensions = @Extension(properties = { @ExtensionProperty(name = "x-mode", value = "embedded") }))
    @ApiResponses(value = {@ApiResponse(code = 501, message = "Device Alert service not available.")})
    @Path("/alert-email-test")
    public Response testAlertEmail(@PathParam("system-id") String idOrWWN)
            throws Exception {
        DeviceAlertService service = (DeviceAlertService) ServiceManagerImp.getInstance()
                .getService(Service.ServiceType.deviceAlertService);
        StorageDevice device = getDeviceOrThrowException(idOrWWN);
        String wwn = device.getWWN();
        String nodeName = device.getMetaData().getArrayName();
        // If the array has no name, the node name falls back to the IP of a management path.
        // Discovered out-of-band paths are tried first, then paths derived from the device graph.
        if (nodeName == null || nodeName.length() < 1) {
            List<ManagedPath> paths = device.getDiscoveredOutOfBandManagementPaths();
            if (paths.size() == 0) {
                paths = device.getOutOfBandManagementPaths(device.getGraph(), true);
            }
            // At least one path must exist by this point. An empty list makes get(0) throw
            // IndexOutOfBoundsException before the service check below.
            nodeName = paths.get(0).getIp().toString();
        }

        // Here a missing service raises serviceNotFound, not the 501 used by the other two
        // endpoints. The check only runs after the device lookup and the node name have been
        // resolved.
        if (service == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound, null);
        }

        return mkResponseAsStream(service.testAlertEmail(wwn, nodeName)).build();
    }


    /**
     * It gets the WWN of the storage system based on ID or WWN
     *
     * @param id System ID or WWN
     *
     * @return the WWN of the storage system
     */

    private String getWWN(String id) throws Exception {
        // Callers may pass either a system id or a WWN; both return the device's WWN. Lookup
        // failures propagate to the caller.
        StorageDevice device = getDeviceOrThrowException(id);
        return device.getWWN();
    }

}
