/*
 * Exposes support artifact files for listing, download and deletion. Each handler fetches the
 * support artifacts service from the service manager on every call and answers 501 when it is
 * absent. Download and delete first classify the identifier. They refuse with 403 when it is a
 * database capture and the caller, judged from the injected servlet request, lacks the security
 * admin role. Download answers 404 when the service returns no contents, and delete answers 404
 * when the service reports failure.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.RolePermissions;
import com.ni.eseries.aa.restapi.beans.SupportArtifactType;
import com.ni.eseries.aa.restapi.beans.SupportArtifacts;
import com.ni.eseries.aa.servicemanager.Service;
import com.ni.eseries.aa.servicemanager.ServiceManagerImp;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.SupportArtifactsService;

import devmgr.api.model.ldap.Role;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@V2
@V3
@Api(value = "File-Management")
@Path("support-data/files")
public class SupportArtifactsImpl extends ArrayDataHandlers {

    /**
     * The stored servlet request is what the role checks in the download and delete handlers read.
     */
    public SupportArtifactsImpl(@Context HttpServletRequest request) {
        this.request = request;
    }

    @GET
    @ApiOperation(value = "Retrieve the list of support artifacts by type", response = SupportArtifacts.class,
        responseContainer = "Array", nickname = "get-AllSupportArtifacts", notes = "",
        extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")}))
    @ApiResponses(value = {
        @ApiResponse(code = 501, message = "Support artifacts service not available.")
    })
    public Response getSupportArtifacts() throws Exception {
        // Looked up per request rather than cached, so the 501 answer tracks whether the service
        // is currently registered.
        SupportArtifactsService service = (SupportArtifactsService) ServiceManagerImp.getInstance().getService(Service.ServiceType.supportArtifactsService);
        if (service == null) {
            throw new WebApplicationException(501);
        }
        Collection<SupportArtifacts> supportArtifacts = service.getSupportArtifacts();

        return mkResponseAsStream(supportArtifacts).build();
    }

    /**
     * The .+? pattern needs at least one character and also accepts slashes, so a nested
     * identifier such as dir/file.log reaches the method as one value.
     */
    @GET
    @Path("/{identifier: .+?}")
    @Produces("application/octet-stream")
    @ApiOperation(value = "Retrieve a specific support artifact.", response = File.class,
            nickname = "get-SupportArtifacts", notes = "",
            extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")}))
    @ApiResponses(value = {
        @ApiResponse(code = 501, message = "Support artifacts service not available."),
        @ApiResponse(code = 403, message = "Support artifact not accessible with current roles."),
        @ApiResponse(code = 404, message = "Support artifact not found.")
    })
    public Response getSupportArtifactContents(@PathParam("identifier")String identifier) throws Exception {
        SupportArtifactsService service = (SupportArtifactsService) ServiceManagerImp.getInstance().getService(Service.ServiceType.supportArtifactsService);
        if (service == null) {
            throw new WebApplicationException(501);
        }
        // db capture artifacts require the security admin role
        if (service.classify(identifier) == SupportArtifactType.dbCapture && !RolePermissions.hasUserRole(request, Role.security_admin)) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        NamedStreamingOutput contents = service.getSupportArtifactContents(identifier);
        if (contents == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // The named streaming output is wrapped as a file response; the data is produced while the
        // response is written.
        return mkFileResponse(contents).build();
    }

    @DELETE
    @Path("/{identifier: .+?}")
    @ApiOperation(value = "Deletes a specific support artifact.", nickname = "remove-SupportArtifact", notes = "",
        extensions = @Extension(properties = {@ExtensionProperty(name = "x-mode", value = "embedded")}))
    @ApiResponses(value = {
        @ApiResponse(code = 501, message = "Support artifacts service not available."),
        @ApiResponse(code = 403, message = "Support artifact not accessible with current roles."),
        @ApiResponse(code = 404, message = "Support artifact not found.")
    })
    public Response deleteSupportArtifact(@PathParam("identifier")String identifier) throws Exception {
        SupportArtifactsService service = (SupportArtifactsService) ServiceManagerImp.getInstance().getService(Service.ServiceType.supportArtifactsService);
        if (service == null) {
            throw new WebApplicationException(501);
        }
        // db capture artifacts require the security admin role
        if (service.classify(identifier) == SupportArtifactType.dbCapture && !RolePermissions.hasUserRole(request, Role.security_admin)) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        // The service's false result is reported to the caller as 404.
        if (!service.deleteSupportArtifact(identifier)) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok().build();
    }
}
