/*
 * Serves the container-service endpoints under /containers: delete the service files, run an
 * operation described in a JSON body, and upload package or environment files. Each handler binds
 * the integer path id, then forwards it with the SecurityContext and the injected servlet request
 * and response to one delegate, returning its Response unchanged. The upload handlers declare no
 * file parameters, so the multipart content travels to the delegate only inside servletRequest.
 * The Swagger annotations, including the form-field names taken from this class's constants, only
 * describe the API.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.restapi.beansgen.ContainerOperationRequest;
import com.ni.eseries.aa.restapi.beansgen.ContainerOperationResponse;
import com.ni.eseries.aa.restapi.servantsgen.impl.ContainersApiServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@V2
@V3
@Path("/containers")
@Api(description = "containers")
@Produces({ "application/json" })
public class ContainersApi  {
    // The multipart form field names for the package file and the environment file. Here they
    // appear only in the @ApiImplicitParam entries, which keeps the documented field names in one
    // place.
    public static final String CONTAINER_PACKAGE_PARAM = "containerFile";
    public static final String CONTAINER_ENV_PARAM = "environmentFile";

    // Built with new, so every handler in this resource goes to the same ContainersApiServiceImpl
    // instance.
    private final ContainersApiService delegate = new ContainersApiServiceImpl();

    // Injected by JAX-RS and passed to every delegate call; for the upload routes it is the only
    // way the delegate receives the uploaded files.
    @Context
    private HttpServletRequest servletRequest;

    @Context
    private HttpServletResponse servletResponse;

    // The id is bound as an Integer, so a non-numeric path segment fails conversion in JAX-RS
    // before this method runs. The 404 for an unknown id has to come from the delegate.
    @DELETE
    @Path("/{id}")
    @ApiOperation(value = "Used to delete container service files",
            authorizations = {
                    @Authorization(value = "basicAuth")
            }, notes = "This operation is controller specific", response = Void.class, tags={ "Containers" },
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "embedded")
                    })
            })
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Operation completed successfully", response = Void.class),
            @ApiResponse(code = 404, message = "Unknown container id", response = Void.class),
            @ApiResponse(code = 422, message = "An unexpected error occurred", response = Void.class) })

    public Response deleteContainerPackage(@ApiParam(value = "ID of the container service. Currently only \"1\" is supported.", required = true)
            @PathParam("id") Integer id, @Context SecurityContext securityContext)
            throws Exception
    {
        // The delete carries no body, so only the id and the request context reach the delegate.
        return delegate.deleteContainerPackage(id, securityContext, servletRequest, servletResponse);
    }
    // The request body is not marked required, so the delegate can receive a null
    // ContainerOperationRequest when the client sends no entity.
    @POST
    @Path("/{id}")
    @Consumes({ "application/json" })

    @ApiOperation(value = "Used to perform operations on the container service",
            authorizations = {
                    @Authorization(value = "basicAuth")
            },
            notes = "This operation is controller specific",
            response = com.ni.eseries.aa.restapi.beansgen.ContainerOperationResponse.class,
            tags = {"Containers"},
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "embedded")
            })
        })
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Request successfully processed", response = com.ni.eseries.aa.restapi.beansgen.ContainerOperationResponse.class),
        @ApiResponse(code = 404, message = "Unknown container id", response = Void.class),
        @ApiResponse(code = 422, message = "An unexpected error occurred", response = Void.class) })

    public Response performContainerOperation(
            @ApiParam(value = "ID of the container service. Currently only \"1\" is supported.",required=true)
            @PathParam("id") Integer id,  @ApiParam("")ContainerOperationRequest body
            , @Context SecurityContext securityContext)
            throws Exception
    {
        // The id and the body are forwarded as they are; this method adds no checks.
        return delegate.performContainerOperation(id,body, securityContext, servletRequest, servletResponse);
    }

    // Kept only for older clients; it uploads just the environment file, and the /upload route
    // accepts both files in one request.
    @Deprecated
    @POST
    @Path("/{id}/upload-environment")
    @Consumes({ "multipart/form-data" })

    @ApiOperation(value = "Used to upload container service environment files",
            authorizations = {
        @Authorization(value = "basicAuth")
    }, notes = "This operation is controller specific. Deprecated: Use upload instead.",
            response = Void.class, tags={ "Containers", },
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "embedded")
            })
        })
    @ApiResponses(value = { 
        @ApiResponse(code = 204, message = "Operation completed successfully", response = Void.class),
        @ApiResponse(code = 422, message = "An unexpected error occurred", response = Void.class) })
    @ApiImplicitParams({
            // Documents a form field that is not bound to any method parameter, so the generated
            // API description still shows the upload field.
            @ApiImplicitParam(dataType = "java.io.File", name = CONTAINER_ENV_PARAM, paramType = "form"),

        })
    public Response updateContainerEnvironment( @ApiParam(value = "ID of the container package. Currently only \"1\" is supported",required=true)
            @PathParam("id") Integer id , @Context SecurityContext securityContext)
            throws Exception
    {
        // The multipart body is left unread here and reaches the delegate through servletRequest.
        return delegate.updateContainerEnvironment(id, securityContext, servletRequest, servletResponse);
    }
    // Accepts the package file, the environment file or both. The documented 400 for a request
    // with no files can only come from the delegate, since nothing here inspects the parts.
    @POST
    @Path("/{id}/upload")
    @Consumes({ "multipart/form-data" })

    @ApiOperation(value = "Used to upload container service files",
            authorizations = {
        @Authorization(value = "basicAuth")
            }, notes = "At least one file must be specified. This operation is controller specific",
            response = Void.class, tags={ "Containers", },
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "embedded")
                    })
            })
    @ApiResponses(value = { 
        @ApiResponse(code = 204, message = "Operation completed successfully", response = Void.class),
        @ApiResponse(code = 400, message = "No files were specified", response = Void.class),
        @ApiResponse(code = 422, message = "An unexpected error occurred", response = Void.class) })
    @ApiImplicitParams({
            // Both form fields are listed so the API description shows that either file may be
            // sent.
            @ApiImplicitParam(dataType = "java.io.File", name = CONTAINER_PACKAGE_PARAM, paramType = "form"),
            @ApiImplicitParam(dataType = "java.io.File", name = CONTAINER_ENV_PARAM, paramType = "form"),

    })
    public Response uploadContainer( @ApiParam(value = "ID of the container service. Currently only \"1\" is supported.",required=true)
            @PathParam("id") Integer id, @Context SecurityContext securityContext)
            throws Exception
    {
        // As with the other upload routes, the delegate reads the parts itself from
        // servletRequest.
        return delegate.uploadContainer(id, securityContext, servletRequest, servletResponse);
    }
    // Kept only for older clients; it is the package-only counterpart of the deprecated
    // environment upload, and /upload replaces it.
    @Deprecated
    @POST
    @Path("/{id}/upload-package")
    @Consumes({ "multipart/form-data" })

    @ApiOperation(value = "Used to upload container service package files",
            authorizations = {
        @Authorization(value = "basicAuth")
    }, notes = "This operation is controller specific. Deprecated: Use upload instead.", response = Void.class, tags={ "Containers"  },
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "embedded")
                    })
            })
    @ApiResponses(value = { 
            @ApiResponse(code = 204, message = "Operation completed successfully", response = Void.class),
            @ApiResponse(code = 422, message = "An unexpected error occurred", response = Void.class) })
    @ApiImplicitParams({
            @ApiImplicitParam(dataType = "java.io.File", name = CONTAINER_PACKAGE_PARAM, paramType = "form"),

    })
    public Response uploadContainerPackage( @ApiParam(value = "ID of the container service. Currently only \"1\" is supported",required=true)
            @PathParam("id") Integer id, @Context SecurityContext securityContext)
            throws Exception
    {
        // The id is forwarded unchanged and the multipart body stays inside servletRequest.
        return delegate.uploadContainerPackage(id, securityContext, servletRequest, servletResponse);
    }
}
