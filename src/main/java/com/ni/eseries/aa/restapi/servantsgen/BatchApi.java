/*
 * Exposes batch and system replication operations as a JAX-RS resource, with Swagger annotations
 * describing each operation, its basic-auth requirement and its documented status codes. Each
 * endpoint passes its path, query and body parameters plus the SecurityContext to a single
 * BatchApiService delegate and returns that delegate's Response unchanged. The replication status,
 * batch submission and replication start endpoints also pass the injected HttpServletRequest.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.model.AsyncResponse;
import com.ni.eseries.aa.devicemgt.model.AsyncStringResponse;
import com.ni.eseries.aa.restapi.beans.InitialAsyncResponse;
import com.ni.eseries.aa.restapi.beansgen.BatchInfo;
import com.ni.eseries.aa.restapi.beansgen.BatchResponse;
import com.ni.eseries.aa.restapi.beansgen.StartBatchRequest;
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationRequest;
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationResponseData;
import com.ni.eseries.aa.restapi.servantsgen.factories.BatchApiServiceFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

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
import javax.ws.rs.core.SecurityContext;

/**
 * Routes under this path: GET /batch/info, GET /batch/{batch-id}, GET
 * /batch/system-config/{job-id}, POST /batch and POST /batch/system-config.
 */
@Path("/batch")

@V2
@Api(description = "the batch API")
public class BatchApi {
    /**
     * Obtained once per resource instance from BatchApiServiceFactory; all behaviour, including
     * which status code is returned, lives in that delegate.
     */
    private final BatchApiService delegate = BatchApiServiceFactory.getBatchApi();

    /**
     * Injected by the JAX-RS runtime; only the replication-status, batch-submit and
     * replication-start calls forward it to the delegate.
     */
    @Context
    HttpServletRequest servletRequest;

    /**
     * GET /batch/info takes no parameters. The documented outcomes are 200 with BatchInfo, 204
     * when there are no batches, and 503.
     */
    @GET
    @Path("/info")

    @Produces({"application/json"})
    @ApiOperation(value = "Retrieve metadata associated with all existing batches.  If no data exists a 204 status is returned.", notes = "Mode: Proxy only. ", response = BatchInfo.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ "Configuration", }, extensions = {
        @Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "proxy")
        })
    })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Successful, batch metadata returned.", response = BatchInfo.class),
        @ApiResponse(code = 204, message = "No batches associated with the user.", response = BatchInfo.class),
        @ApiResponse(code = 503, message = "Service not available.", response = BatchInfo.class) })
    public Response getAllBatchJobMedatada(@Context SecurityContext securityContext)
    throws Exception {
        return delegate.getAllBatchJobMedatada(securityContext);
    }
    /**
     * batch-id is converted to Integer by JAX-RS, so a non-numeric id is rejected with 404 before
     * the delegate runs. returnJobResultData is false unless the query sets it.
     */
    @GET
    @Path("/{batch-id}")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @ApiOperation(value = "Retrieve the status of a batch based on the Batch ID passed in.", notes = "Mode: Proxy only. ", response = BatchResponse.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ "Configuration", }, extensions = {
        @Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "proxy")
        })
    })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "successful operation", response = BatchResponse.class),
        @ApiResponse(code = 404, message = "Batch ID not found.", response = BatchResponse.class),
        @ApiResponse(code = 503, message = "Service not available.", response = BatchResponse.class) })
    public Response getBatchStatus(@ApiParam(value = "The Batch ID to retrieve status for.",required=true ) @PathParam("batch-id") Integer batchId
,@ApiParam(value = "True if detailed job result data should be returned in response.", defaultValue="false") @DefaultValue("false") @QueryParam("returnJobResultData") Boolean returnJobResultData
, @Context SecurityContext securityContext)
    throws Exception {
        return delegate.getBatchStatus(batchId,returnJobResultData, securityContext);
    }
    /**
     * job-id is passed as a string, and includeDetail defaults to false. An unknown job id is
     * documented as 204 here, while an unknown batch id above is documented as 404.
     */
    @GET
    @Path("/system-config/{job-id}")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @ApiOperation(value = "Retrieve the status of a specific system configuration job by Job Id.", notes = "Mode: Proxy only. ", response = SystemReplicationResponseData.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ "Configuration", }, extensions = {
        @Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "proxy")
        })
    })
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "successful operation", response = SystemReplicationResponseData.class),
        @ApiResponse(code = 204, message = "Job ID not found.", response = SystemReplicationResponseData.class),
        @ApiResponse(code = 503, message = "Service not available.", response = SystemReplicationResponseData.class) })
    public Response getSystemReplicationJobStatus(@ApiParam(value = "The job ID to fetch status for.",required=true ) @PathParam("job-id") String jobId
,@ApiParam(value = "Include detailed data about the job.", defaultValue="false") @DefaultValue("false") @QueryParam("includeDetail") Boolean includeDetail
, @Context SecurityContext securityContext)
    throws Exception {
        return delegate.getSystemReplicationJobStatus(jobId,includeDetail, securityContext, servletRequest);
    }
    /**
     * POST /batch reads a StartBatchRequest from the JSON body and documents 202 with the new
     * batch ID on success.
     */
    @POST
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @ApiOperation(value = "Submit a new batch operation.", notes = "Mode: Proxy only.", response = InitialAsyncResponse.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ "Configuration", }, extensions = {
        @Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "proxy")
        })
    })
    @ApiResponses(value = { 
        @ApiResponse(code = 202, message = "Batch operation successfully initiated.  Batch ID returned.", response = InitialAsyncResponse.class),
        @ApiResponse(code = 400, message = "Request has invalid parameters.", response = Integer.class),
        @ApiResponse(code = 503, message = "Service not available.Included with this set of errors are too many concurrent batch requests, and too many System ID's to be executed against.", response = Integer.class) })
    public Response initiateBatchOperation(@ApiParam(value = "" ,required=true) StartBatchRequest body
, @Context SecurityContext securityContext)
    throws Exception {
        return delegate.initiateBatchOperation(body, securityContext, servletRequest);
    }
    @POST
    @Path("/system-config")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @ApiOperation(value = "Invokes a new system replication job.", notes = "Mode: Proxy only. ", response = AsyncStringResponse.class, authorizations = {
        @Authorization(value = "basicAuth")
    }, tags={ "Configuration", }, extensions = {
        @Extension(properties = {
            @ExtensionProperty(name = "x-mode", value = "proxy")
        })
    })
    @ApiResponses(value = { 
        @ApiResponse(code = 202, message = "System replication operation successfully initiated. Job ID returned.", response = AsyncStringResponse.class),
        @ApiResponse(code = 400, message = "Request has invalid parameters.", response = Integer.class),
        @ApiResponse(code = 503, message = "Service not available. Included with this set of errors are too many concurrent batch requests, and too many System ID's to be executed against.", response = AsyncResponse.class) })
    public Response startSystemReplication(@ApiParam(value = "The timeout value for the operation in minutes. If not supplied a default timeout value is provided.", required=false, defaultValue="40") @QueryParam("timeout") int timeoutMinutes
,@ApiParam(value = "" ,required=true) SystemReplicationRequest body
, @Context SecurityContext securityContext)
    throws Exception {
        return delegate.startSystemReplication(timeoutMinutes,body, securityContext, servletRequest);
    }
}
