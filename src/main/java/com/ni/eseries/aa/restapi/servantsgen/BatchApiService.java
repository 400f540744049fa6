/*
 * Abstract contract behind BatchApi, with one method per endpoint. Each takes the same parameters
 * as its endpoint, plus the HttpServletRequest for the three that need it, and returns the JAX-RS
 * Response sent to the client.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.ni.eseries.aa.restapi.beansgen.StartBatchRequest;
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationRequest;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class BatchApiService {
    public abstract Response getAllBatchJobMedatada(SecurityContext securityContext)
    throws Exception;
    public abstract Response getBatchStatus(Integer batchId,Boolean returnJobResultData, SecurityContext securityContext)
    throws Exception;
    public abstract Response getSystemReplicationJobStatus(String jobId,Boolean includeDetail, SecurityContext securityContext, HttpServletRequest servletRequest)
    throws Exception;
    /**
     * Implementations choose the status code themselves, and BatchApi returns their Response as
     * is.
     */
    public abstract Response initiateBatchOperation(StartBatchRequest body, SecurityContext securityContext, HttpServletRequest servletRequest)
    throws Exception;
    public abstract Response startSystemReplication(int timeoutMinutes,SystemReplicationRequest body, SecurityContext securityContext, HttpServletRequest servletRequest)
    throws Exception;
}
