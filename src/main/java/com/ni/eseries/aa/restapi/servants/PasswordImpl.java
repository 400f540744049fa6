/*
 * Reports and changes the passwords of one storage system through the device's SecurityService.
 * The constructor resolves the device from the path id. GET returns the password status from the
 * service. POST validates the request body, then sets either the admin (read/write) or the
 * read-only password, passing along a checking level taken from a request header. Both handlers
 * fail with serviceNotFound when the device has no security service.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.SecurityService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.PasswordStatusResponse;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.PasswordSetRequest;
import com.ni.eseries.aa.utils.PasswordCheckingLevel;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "Storage-Systems")
@Path("storage-systems/{system-id}/passwords/")
public class PasswordImpl extends ArrayDataHandlers {

    //	------------------------------------------------
    //	member variables
    // ------------------------------------------------
    private StorageDevice device;

    //	------------------------------------------------
    //	member methods
    // ------------------------------------------------
    public PasswordImpl(@Context HttpServletRequest request,
                        @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        // Uses the two-argument lookup with true, unlike the graph and persistent-record
        // resources, which call the one-argument form.
        this.device = getDeviceOrThrowException(arrayIdOrWwn, true);
    }

    @GET
    @ApiOperation(value = "Get the password status of the StorageDevice", response = PasswordStatusResponse.class, nickname = "get-PasswordStatus", notes = "", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    public Response getData() throws Exception {
        SecurityService service = device.getSecurityService();
        // A device without a security service becomes a serviceNotFound error instead of a
        // NullPointerException on the next line.
        if (service == null)
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);

        PasswordStatusResponse status = service.checkPasswordStatus();
        // Streams the service's status object as the response body.
        return mkResponseAsStream(status).build();
    }

    @POST
    @ApiOperation(value = "Set the password of the StorageDevice", nickname = "set-Password", notes = "", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "both")})})
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
    public void updateObject(@Nonnull PasswordSetRequest data, @DefaultValue("simple") @HeaderParam("x-netapp-password-validate-method") PasswordCheckingLevel level) throws Exception {
        // Runs before the service lookup, so an invalid body is rejected even on a device that has
        // no security service.
        validateParameter(data);

        SecurityService service = device.getSecurityService();
        if (service == null)
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);

        // adminPassword chooses the target: true sets the read/write password, false the read-only
        // one, with the same request and level passed either way.
        if (data.adminPassword) {
            service.setRWPassword(data, level);
        } else {
            service.setROPassword(data, level);
        }
    }
}
