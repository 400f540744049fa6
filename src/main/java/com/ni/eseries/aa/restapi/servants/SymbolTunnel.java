/*
 * Forwards SYMbol procedure calls, addressed by procId, to a storage system, with the work done by
 * the inherited handlePost. GET is served only for procedures that do not require authentication,
 * and it becomes a POST with no payload. POST selects the device from the path and then passes the
 * procedure id, controller choice, error mode, servlet request and body to handlePost.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.ControllerSelection;

import devmgr.api.runtime.ApiDefinition;

import io.swagger.annotations.ApiParam;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("storage-systems/{system-id}/symbol/")
public class SymbolTunnel extends BaseSymbolTunnel {
    /**
     * Injected by the JAX-RS runtime, so GET and POST both forward the same servlet request to
     * handlePost.
     */
    @Context
    HttpServletRequest req;

	public static final String use422ErrorDescription = "If enabled, translate SYMbol failures as a 422 response status, "
	        + "otherwise, reflect a 200 response status and allow the user to determine the success or failure";

    @GET
    @Produces("application/json")
    @Consumes("application/json")
    @Path("{procId}")
    public Response handleGetRequest(@QueryParam("controller") ControllerSelection controller,
			    		     @QueryParam("verboseErrorResponse") @DefaultValue("true") @ApiParam(value = use422ErrorDescription) boolean use422Error,
			    		     @PathParam("system-id") String arrayIdOrWwn,
			    		     @PathParam("procId") String procId) throws Exception {
        final ApiDefinition.ProcTableEntry proc = getProc(procId);

        if (proc.requiresAuthentication) { // Disallow GET requests directed at protected PROCs
            // Answers 404 rather than an authorization error, so a GET on a protected procedure
            // looks the same as a GET on a path with no matching route.
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        // GET is handled like POST without a payload
        return handlePostRequest(controller, use422Error, arrayIdOrWwn, procId, null);
    }

    @POST
    @Produces("application/json")
    @Consumes("application/json")
    @Path("{procId}")
    public Response handlePostRequest(@QueryParam("controller") ControllerSelection controller,
                                      @QueryParam("verboseErrorResponse") @DefaultValue("true") @ApiParam(value = use422ErrorDescription) boolean use422Error,
                                      @PathParam("system-id") String arrayIdOrWwn,
                                      @PathParam("procId") String procId, @Nullable String payload) throws Exception {
        // The device is chosen from the path before the call is forwarded.
        setDevice(arrayIdOrWwn);
        return handlePost(procId, controller, use422Error, req, payload);
    }
}
