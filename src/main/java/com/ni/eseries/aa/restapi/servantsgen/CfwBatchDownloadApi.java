/*
 * Serves the batch controller-firmware endpoints under /batch through JAX-RS: start an upgrade,
 * poll one job or the latest job, cancel pending phases, and list array code versions. Each
 * handler is a thin pass-through. It takes the path, query or body value that JAX-RS binds, adds
 * the injected SecurityContext and the servlet request and response, and returns whatever Response
 * the shared delegate builds. The Swagger annotations only feed the generated API description, so
 * any status code listed there comes from the delegate, not from this class.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.AsyncStringResponse;
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeRequest;
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeResponse;
import com.ni.eseries.aa.restapi.beansgen.CFWBatchVersionsResponse;
import com.ni.eseries.aa.restapi.servantsgen.impl.CfwBatchDownloadApiServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@V2
@V3
@Path("/batch")
@Api(description = "batch")
public class CfwBatchDownloadApi  {

  /**
   * Built with new rather than injected, so this resource is tied to
   * CfwBatchDownloadApiServiceImpl, and every handler below forwards to this one instance.
   */
  private final CfwBatchDownloadApiService delegate = new CfwBatchDownloadApiServiceImpl();

  @Context
  private HttpServletRequest servletRequest;

  /**
   * Injected like servletRequest and handed to the delegate alongside it, which gives the service
   * direct access to the outgoing servlet response.
   */
  @Context
  private HttpServletResponse servletResponse;

    /**
     * DELETE on a specific job id; the 202, 404 and 503 outcomes documented here must come from
     * the delegate's Response, since this method adds no logic.
     */
    @DELETE
    @Path("/cfw-upgrade/{job-id}")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Cancel any pending phases of the upgrade operation. Will not cancel a phase in progress.",
            notes = "Mode: Proxy only.", response = Void.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ "Firmware", },
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "proxy")
            })
        })
    @ApiResponses(value = { 
        @ApiResponse(code = 202, message = "Operation accepted. Subsequent phases will not be processed.", response = Void.class),
        @ApiResponse(code = 404, message = "Job Id not found.", response = Void.class),
        @ApiResponse(code = 503, message = "Service not available.", response = Void.class) })

    public Response cancelBatchFirmwareUpgrade(@ApiParam(value = "The firmware upgrade batch job Id to cancel.", required = true)@PathParam("job-id") String jobId, 
    	@Context SecurityContext securityContext)
    throws Exception
    {
        // The job id is passed as the raw String taken from the path, unlike the status lookup,
        // which wraps it in an Optional.
        return delegate.cancelBatchFirmwareUpgrade(jobId, securityContext, servletRequest, servletResponse);
    }

    /**
     * This literal path and the GET /cfw-upgrade/{job-id} template can both match
     * /cfw-upgrade/versions; JAX-RS prefers the template with more literal characters, so
     * "versions" is routed here and is never treated as a job id.
     */
    @GET
    @Path("/cfw-upgrade/versions")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Get a list of current code versions for arrays.",
            notes = "Mode: Proxy only.",
            response = com.ni.eseries.aa.restapi.beansgen.CFWBatchVersionsResponse.class, responseContainer = "List",
            authorizations = {
        @Authorization(value = "basicAuth")
    }, tags = {"Firmware", },
            extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "proxy")
            })
        })
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Operation successful.", response = com.ni.eseries.aa.restapi.beansgen.CFWBatchVersionsResponse.class, responseContainer = "List"),
        @ApiResponse(code = 503, message = "Service not available.", response = Void.class)
        })

    public Response getCodeVersions(@ApiParam(value = "Set to true to only retrieve versions of arrays with staged firmware.",
            defaultValue = "false")  @DefaultValue("false")@QueryParam("stagedOnly") Boolean stagedOnly,
            @Context SecurityContext securityContext)
    throws Exception
    {
        // @DefaultValue makes stagedOnly false when the query parameter is absent. A present value
        // is converted through Boolean.valueOf, so ?stagedOnly=yes also arrives as false.
        return delegate.getCodeVersions(stagedOnly, securityContext, servletRequest, servletResponse);
    }


    @GET
    @Path("/cfw-upgrade/{job-id}")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Get the status of a running batch firmware upgrade.",
            authorizations = {
                    @Authorization(value = "basicAuth")
            },
            notes = "Mode: Proxy only.", response = CFWBatchUpgradeResponse.class, tags = {"Firmware"},
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "proxy")
                    })
            })
    @ApiResponses(value = { 
            @ApiResponse(code = 200, message = "Successful operation", response = CFWBatchUpgradeResponse.class),
            @ApiResponse(code = 404, message = "Upgrade firmware job Id not found.", response = Void.class),
            @ApiResponse(code = 503, message = "Service not available.", response = Void.class) })

    public Response getFirmwareUpgradeStatus(
            @ApiParam(value = "The firmware upgrade batch job Id to retrieve status for.", required = true)@PathParam("job-id") String jobId,
            @ApiParam(value = "Set to true for detailed status",
                    defaultValue = "false") @DefaultValue("false") @QueryParam("includeDetail") Boolean includeDetail,
            @Context SecurityContext securityContext)
            throws Exception
    {
        // The service takes Optional<String>, and ofNullable turns a null id into Optional.empty()
        // instead of throwing. includeDetail defaults to false just like stagedOnly.
        return delegate.getFirmwareUpgradeStatus(Optional.ofNullable(jobId), includeDetail, securityContext, servletRequest, servletResponse);
    }

    @GET
    @Path("/cfw-upgrade")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Get the status of the most recent batch firmware upgrade.", authorizations = {
            @Authorization(value = "basicAuth")
    },  notes = "Mode: Proxy only.",
            response = CFWBatchUpgradeResponse.class, tags = { "Firmware" },
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "proxy")
                    })
            })
    @ApiResponses(value = { 
            @ApiResponse(code = 200, message = "Successful operation", response = CFWBatchUpgradeResponse.class),
            @ApiResponse(code = 404, message = "Upgrade firmware job not found.", response = Void.class),
            @ApiResponse(code = 503, message = "Service not available.", response = Void.class) })

    public Response getLastFirmwareUpgradeStatus(
            @ApiParam(value = "Set to true for detailed status",
                    defaultValue = "false") @DefaultValue("false") @QueryParam("includeDetail") Boolean includeDetail,
            @Context SecurityContext securityContext)
            throws Exception
    {
        // No job id is bound on this route; choosing which upgrade counts as the most recent is
        // left to the delegate.
        return delegate.getLastFirmwareUpgradeStatus(includeDetail, securityContext,
                servletRequest, servletResponse);
    }

    /**
     * Starts an asynchronous job. The documented contract is an immediate 202 carrying the job id
     * in an AsyncStringResponse, which clients then poll with the GET routes above.
     */
    @POST
    @Path("/cfw-upgrade")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Download and activate firmware for a set of storage arrays. This operation will return immediately."
            + "  Use the GET endpoint to retrieve status for the operation.",
            authorizations = {
        @Authorization(value = "basicAuth")
    }, notes = "Mode: Proxy only.", response = AsyncStringResponse.class, tags={ "Firmware", },
            extensions = {
                    @Extension(properties = {
                            @ExtensionProperty(name = "x-mode", value = "proxy")
                    })
            })
    @ApiResponses(value = { 
        @ApiResponse(code = 202, message = "Download successfully initiated.  Firmware upgrade Job Id returned.", response = AsyncStringResponse.class),
        @ApiResponse(code = 400, message = "Request has invalid parameters.", response = Void.class),
        @ApiResponse(code = 503, message = "Service not available."
                + "Included with this set of errors are too many concurrent batch requests, and too many System ID's to be executed against.",
                response = Void.class) })

    public Response upgradeBatchControllerFirmware(@ApiParam(value = "",required=true) CFWBatchUpgradeRequest body
    , @Context SecurityContext securityContext)
    throws Exception
        {
    // The body is the JSON entity, bound because it is the only parameter without a JAX-RS
    // annotation; it is forwarded here without any checks.
    return delegate.upgradeBatchControllerFirmware(body, securityContext, servletRequest, servletResponse);
    }
}
