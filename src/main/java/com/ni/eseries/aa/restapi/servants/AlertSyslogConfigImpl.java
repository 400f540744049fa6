/*
 * Reads, updates and tests the syslog settings used for device alerts. Each handler looks up the
 * device alert service from the service manager singleton on every call, so a missing service is
 * detected per request: the get and set handlers answer 501, while the test handler throws a
 * serviceNotFound SanModelException. Whatever the service returns is passed to the inherited
 * stream builder as the response body.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AlertSyslogConfiguration;
import com.ni.eseries.aa.restapi.beans.AlertSyslogResponse;
import com.ni.eseries.aa.servicemanager.Service;
import com.ni.eseries.aa.servicemanager.ServiceManagerImp;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DeviceAlertService;
import com.ni.eseries.aa.utils.IpAddressUtilities;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Diagnostics")
@Path("storage-systems/{system-id}/device-alerts")
public class AlertSyslogConfigImpl extends ArrayDataHandlers {

    @GET
    @ApiOperation(
            value = "Retrieve the syslog configuration",
            response = AlertSyslogConfiguration.class,
            nickname = "get-SyslogConfiguration",
            notes = "",
            extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})
    )
    @ApiResponses(@ApiResponse(code = 501, message = "Syslog service not available."))
    @Path("/alert-syslog")
    public Response getSyslogConfiguration(@PathParam("system-id") String idOrWWN) throws Exception {

        // The service may be absent, so it is fetched and checked on each request rather than held
        // in a field.
        final DeviceAlertService service = (DeviceAlertService) ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceAlertService);
        if (service == null) {
            // A missing service yields HTTP 501 directly rather than a SanModelException.
            throw new WebApplicationException(501);
        }
        // The settings come from the service alone; the system id in the path is bound but not
        // used to look anything up.
        return mkResponseAsStream(service.getSyslogProperties()).build();
    }

    @POST
    @ApiOperation(
            value = "Update the syslog configuration",
            response = AlertSyslogConfiguration.class,
            nickname = "set-SyslogConfiguration",
            notes = "",
            extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})
    )
    @ApiResponses(@ApiResponse(code = 501, message = "Syslog service not available."))
    @Path("/alert-syslog")
    public Response setSyslogConfiguration(@PathParam("system-id") String idOrWWN, AlertSyslogConfiguration config) throws Exception {

        final DeviceAlertService service = (DeviceAlertService) ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceAlertService);
        if (service == null) {
            throw new WebApplicationException(501);
        }

        // The body returned is whatever the service produces after applying config, not the
        // request body echoed back.
        return mkResponseAsStream(service.setSyslogProperties(config)).build();
    }

    @POST
    @ApiOperation(
            value = "Initiate sending test syslog messages using the syslog settings",
            response = AlertSyslogResponse.class,
            nickname = "test-SyslogSend",
            notes = "",
            extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})
    )
    @ApiResponses(@ApiResponse(code = 501, message = "Device Alert service not available."))
    @Path("/alert-syslog-test")
    public Response testSyslogSend(@PathParam("system-id") String idOrWWN) throws Exception {

        final DeviceAlertService service = (DeviceAlertService) ServiceManagerImp.getInstance().getService(Service.ServiceType.deviceAlertService);
        // The device is resolved before the service check, so the device lookup runs even when the
        // service turns out to be missing.
        final StorageDevice device = getDeviceOrThrowException(idOrWWN);
        final String nodeName = device.getMetaData().getArrayName();

        if (service == null) {
            // mkDevlibException only builds the exception; it is thrown here, unlike the 501 used
            // by the other two handlers.
            throw SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound, null);
        }
        // Test messages are labelled with the array name; a null or empty name falls back to the
        // host's external IP address, so an unnamed array still has a sender identity.
        return mkResponseAsStream(service.testSyslog(nodeName == null || nodeName.length() < 1 ? IpAddressUtilities.getExternalIpAddress() : nodeName)).build();
    }
}
