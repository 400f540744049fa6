/*
 * Exposes GET /service-logs as a JAX-RS resource producing JSON log records for one logger type
 * over a range of record numbers, with all work done by a ServiceLogsApiService from
 * ServiceLogsApiServiceFactory. The runtime binds the query parameters and the security context,
 * the method adds the injected servlet request, and the delegate's Response or exception is
 * returned unchanged.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.restapi.beans.LoggerRecordResponse;
import com.ni.eseries.aa.restapi.servantsgen.factories.ServiceLogsApiServiceFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/service-logs")
@V2
@Api(description = "the service-logs API")
public class ServiceLogsApi  {

	/**
	 * Injected by the runtime for the current request and used only as an argument to the
	 * delegate.
	 */
	@Context private HttpServletRequest request;

   /**
    * Obtained once from the factory when this resource is constructed and shared by every
    * getEvents call on that instance.
    */
   private final ServiceLogsApiService delegate = ServiceLogsApiServiceFactory.getServiceLogsApi();

    @GET
    @Produces({ "application/json" })
    @ApiOperation(value = "Get a list of log messages for a Logging component.",
                  notes = "Localized Logger retrieval API for proxy server.",
                  response = LoggerRecordResponse.class, authorizations = {
    		  @Authorization(value = "basicAuth") }, tags={ "Monitoring", },
    		  extensions = {@Extension(properties = {@ExtensionProperty(name = "x-mode", value = "proxy")})})
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Successful, log records returned.", response = LoggerRecordResponse.class),
        @ApiResponse(code = 204, message = "Logger type invalid.", response = LoggerRecordResponse.class),
        @ApiResponse(code = 503, message = "Service not available.",  response = LoggerRecordResponse.class) })
    public Response getEvents(@ApiParam(value = "The LoggerType to retrieve log records for.",required=true,
    		allowableValues="batchLogger, systemReplLogger, cfwBatchUpgradeLogger", defaultValue="batchLogger")
    		@DefaultValue("batchLogger") @QueryParam("loggerType")  String loggerType,
    		@ApiParam(value = "Starting record number", required = false, defaultValue = "0") @DefaultValue("0") @QueryParam("startRecord") Integer startRecord,
            @ApiParam(value = "Ending record number", required = false, defaultValue = "50") @DefaultValue("50") @QueryParam("endingRecord") Integer endingRecord,
    		@Context SecurityContext securityContext)
    throws Exception {
        // Missing parameters take their defaults, so a bare GET passes loggerType "batchLogger",
        // startRecord 0 and endingRecord 50; allowableValues and the documented 200, 204 and 503
        // codes are not enforced here, so any loggerType string reaches the delegate.
        return delegate.getEvents(loggerType, startRecord, endingRecord, securityContext, request);
    }
}
