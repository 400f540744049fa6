/*
 * Serves the local-users REST resource for one storage system: listing users, setting their
 * passwords, reporting password information and setting the minimum password length. Every
 * operation is delegated to the shared LocalUserService. Password changes are also written to the
 * audit log, one record per updated user, unless the audit log is full.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.LocalUserService;
import com.ni.eseries.aa.devicemgt.LocalUserServiceFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.restapi.RestapiUtilities;
import com.ni.eseries.aa.restapi.beans.LocalUserInfoResponse;
import com.ni.eseries.aa.restapi.beans.LocalUserPasswordRequest;
import com.ni.eseries.aa.restapi.beans.LocalUserRequest;
import com.ni.eseries.aa.restapi.beans.LocalUserResponse;
import com.ni.eseries.aa.restapi.beans.LocalUsersMinPasswordRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V3
@V2
@Path("storage-systems/{system-id}/local-users/")
@Api("Administration")
public class EmbeddedLocalUsersImpl extends ArrayDataHandlers {
    private final static Logger LOG = LoggerFactory
            .getLogger(EmbeddedLocalUsersImpl.class);

    /**
     * Obtained from the factory once per resource instance and only assigned in the constructor.
     */
    private LocalUserService service;

    /**
     * The resolved device is not kept, so the endpoints below act only through the service.
     */
    public EmbeddedLocalUsersImpl(@ApiParam @PathParam("system-id") String arrayIdOrWwn) {
        //getDeviceOrThrowException is needed here to perform validation
        getDeviceOrThrowException(arrayIdOrWwn);
        this.service = LocalUserServiceFactory.getService();
    }

    @GET
    @ApiOperation(
            value = "Retrieve the local users and if their password is set",
            nickname = "get-EmbeddedLocalUsers",
            response = LocalUserResponse.class,
            responseContainer = "List",
            extensions = {@Extension(name = "", properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({"application/json"})
    public List<LocalUserResponse> getLocalUsers() {
        return service.getLocalUsers(LOG);
    }

    @POST
    @ApiOperation(
            value = "Update/set the passwords for local users",
            nickname = "set-EmbeddedLocalUsers",
            extensions = {@Extension(name = "", properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "Successfully set the password for local users."),
            @ApiResponse(code = 404, message = "An error occurred while attempting to set the password.")
    })
    @Produces({"application/json"})
    public Response setLocalUserPassword(LocalUserRequest embeddedRequest) throws Exception {
        // The client type comes from a request header and is null when that header is absent.
        String remoteIp = request.getRemoteAddr();
        String agent = request.getHeader("netapp-client-type");
        String requestMethod = request.getMethod();
        String accessedUrl= RestapiUtilities.getAccessedUrl(request, 1000);
        // getSession() creates a session if none exists; an attribute that is missing or not a
        // String leaves the audit user null.
        Object userString = request.getSession().getAttribute("user");

        String user = null;
        if ( userString instanceof String)
            user = userString.toString();
        // Runs before any audit logging, so the audit records describe a completed update.
        this.service.setLocalUserPassword(embeddedRequest);

        AuditLogService auditLogService = AuditLogServiceFactory.getService();
        /*
        The session information is read before the password update, while the audit records are built after it.
        If setLocalUserPassword throws, no record is logged.
         */
        if (!auditLogService.isAuditLogFull()) {
            ResourceBundle resourceBundle = auditLogService.getResourceBundle();
            // One builder is reused; only the optional text changes per user, so every record
            // shares the caller's address, user, agent, method and URL.
            AuditLogRecord.AuditLogRecordBuilder builder = new AuditLogRecord.AuditLogRecordBuilder(remoteIp, user, agent).method(requestMethod).accessedUrl(accessedUrl).isFederated(false);
            //log one record per updated user name; the password itself is not logged
            for (LocalUserPasswordRequest localUserPasswordRequest : embeddedRequest.getUpdates()) {
                // The user name is inserted into the localized success message taken from the
                // audit log's resource bundle.
                builder.optionalText(MessageFormat.format(resourceBundle.getString("AUDIT_LOG_LOCAL_USER_CHANGE_PASSWORD_SUCCESS"), localUserPasswordRequest.getUserName()));
                auditLogService.logRecord(builder.build());
            }
        }
        // 204 with no body is returned whether or not any audit record was written.
        return Response.status(204).build();
    }

    @GET
    @ApiOperation(
            value = "Shows if the admin password is set and the minimum password length value",
            nickname = "get-EmbeddedLocalUsersInfo",
            response = LocalUserInfoResponse.class,
            extensions = {@Extension(name = "", properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Produces({"application/json"})
    @Path("/info")
    public LocalUserInfoResponse getInfo() throws Exception {
        // Admin-password status and minimum length both come from the service in one call.
        return this.service.getLocalUserInfo();
    }

    @POST
    @ApiOperation(
            value = "Set the minimum password length",
            nickname = "set-MinimumPasswordLength",
            extensions = {@Extension(name = "", properties = {@ExtensionProperty(name = "x-mode", value = "embedded")})}
    )
    @ApiResponses({
            @ApiResponse(code = 204, message = "Successfully set the new minimum password length."),
            @ApiResponse(code = 422, message = "An invalid minimum password length was supplied.")
    })
    @Produces({"application/json"})
    @Path("/password-length")
    public Response setMinimumPasswordLength(LocalUsersMinPasswordRequest embeddedRequest) throws Exception {

        // Validation of the requested length is left to the service; this method only maps success
        // to 204.
        this.service.setMinPasswordLength(embeddedRequest);
        return Response.status(204).build();
    }
}
