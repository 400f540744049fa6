/*
 * Serves the REST endpoints for batch jobs and system replication by turning HTTP requests into
 * calls on BatchService and SysReplicationService, and turning their status objects back into
 * response beans. Starting a batch first validates the body and copies every request header. It
 * then builds one HTTP job config, checks the caller's roles against that job's verb and URL,
 * registers the batch, starts it, and returns 202 with the batch id. Status reads map BatchStatus
 * and its JobStepStatus list into BatchResponse, and can add each step's HTTP result. User and
 * roles come from the session attributes "user" and "role", and service exceptions are rethrown as
 * SanModelException carrying the service's reason, parameters and HTTP status.
 */
package com.ni.eseries.aa.restapi.servantsgen.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.ni.eseries.aa.batch.BatchService;
import com.ni.eseries.aa.batch.BatchServiceException;
import com.ni.eseries.aa.batch.BatchStatus;
import com.ni.eseries.aa.batch.HttpJobBuilder;
import com.ni.eseries.aa.batch.HttpJobConfig;
import com.ni.eseries.aa.batch.HttpJobStepResult;
import com.ni.eseries.aa.batch.HttpVerb;
import com.ni.eseries.aa.batch.JobConfig;
import com.ni.eseries.aa.batch.JobStateEnum;
import com.ni.eseries.aa.batch.JobStepStatus;
import com.ni.eseries.aa.batch.ReplicationServiceException;
import com.ni.eseries.aa.batch.SysReplicationService;
import com.ni.eseries.aa.batch.URLUtils;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.AsyncStringResponse;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.RolePermissions;
import com.ni.eseries.aa.restapi.beans.InitialAsyncResponse;
import com.ni.eseries.aa.restapi.beansgen.BatchInfo;
import com.ni.eseries.aa.restapi.beansgen.BatchJobDetails;
import com.ni.eseries.aa.restapi.beansgen.BatchJobStepStatus;
import com.ni.eseries.aa.restapi.beansgen.BatchMetadata;
import com.ni.eseries.aa.restapi.beansgen.BatchResponse;
import com.ni.eseries.aa.restapi.beansgen.JobDescriptor;
import com.ni.eseries.aa.restapi.beansgen.Pair;
import com.ni.eseries.aa.restapi.beansgen.StartBatchRequest;
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationRequest;
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationResponseData;
import com.ni.eseries.aa.restapi.client.HttpStatusCodes;
import com.ni.eseries.aa.restapi.servants.ArrayDataHandlers;
import com.ni.eseries.aa.restapi.servantsgen.BatchApiService;
import com.ni.eseries.aa.restapi.servantsgen.BatchApiUtils;
import com.ni.eseries.aa.restapi.servantsgen.NotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class BatchApiServiceImpl extends BatchApiService {

   private Logger logger = LoggerFactory.getLogger(this.getClass());
   /**
    * Parameter checker shared by both start endpoints; the override only defers to
    * ArrayDataHandlers.validateParameter, so any InvalidParameterException it raises leaves the
    * method before headers are copied or a job is built.
    */
   private ArrayDataHandlers validator = new ArrayDataHandlers() {
      @Override
      public void validateParameter(Object req) throws InvalidParameterException {
         super.validateParameter(req);
      }
   };

   public BatchApiServiceImpl() {
   }

   @Override
   public Response getAllBatchJobMedatada(SecurityContext securityContext) throws NotFoundException {
      List<BatchStatus> batches = BatchService.getAllBatches();
      // A null or empty batch list still answers 200, with an empty BatchInfo rather than a 404.
      if (batches == null || batches.size() < 1) {
         return Response.ok().entity(new BatchInfo()).build();
      } else {
         return Response.ok().entity(makeBatchInfo(batches)).build();
      }
   }

   @Override
   public Response getBatchStatus(Integer batchId, Boolean returnJobResultData, SecurityContext securityContext) throws NotFoundException {
      BatchStatus status = BatchService.getBatchStatus(batchId);
      // An unknown batchId gives a bare 404 with no body.
      if (status == null) {
         return Response.status(404).build();
      }
      BatchResponse br = generateBatchResponse(status, returnJobResultData);
      return Response.ok(br).build();
   }

   /**
    * Static and public so a BatchResponse can be built from any BatchStatus without an instance;
    * the batch id is narrowed by an int cast, and batchComplete is true only when the state is
    * exactly JobStateEnum.complete, whatever percentComplete says.
    */
   public static BatchResponse generateBatchResponse(BatchStatus batchStatus, boolean returnJobResultData) {
      BatchResponse br= new BatchResponse();
      br.setBatchId((int) batchStatus.getBatchId());
      br.setBatchComplete(batchStatus.getBatchState() == JobStateEnum.complete);
      br.setBatchName(batchStatus.getBatchName());
      br.setBatchGroupId(batchStatus.getBatchGroupId());
      br.setBatchState(BatchApiUtils.mapBatchState(batchStatus.getBatchState()));
      br.setStartTime(batchStatus.getStartTime());
      br.setNumberJobs(batchStatus.getNumberJobs());
      br.setNumberJobSteps(batchStatus.getNumberJobSteps());
      br.setNumberSystemIds(batchStatus.getNumberSystemIds());
      br.setPercentComplete(batchStatus.getPercentComplete());

      // The step list is always filled; each step's HTTP result is added only when
      // returnJobResultData is true.
      br.setJobStepStatus(buildJobStepStatus(batchStatus.getJobStepStatus(), returnJobResultData));
      return br;
   }

   @Override
   public Response initiateBatchOperation(StartBatchRequest body, SecurityContext securityContext, HttpServletRequest servletRequest) throws Exception {
      // Collects every incoming header with all of its values, and the job builder receives the
      // map as the job's input headers.
      MultivaluedMap<String, Object> headerMap = new MultivaluedHashMap<>();
      String principal = getUserFromContext(servletRequest);
      List<String> roles = getRolesFromContext(servletRequest);
      HttpVerb jobType = null;
      JobConfig batchConfigInfo = null;
      Locale locale = servletRequest.getLocale();
      InitialAsyncResponse response = new InitialAsyncResponse();
      // Validation runs before anything else, so a rejected body fails with
      // InvalidParameterException rather than a SanModelException.
      validator.validateParameter(body);

      for (String v : Collections.list(servletRequest.getHeaderNames())) {
         // Collections.list turns the servlet Enumerations into lists, so a header sent twice
         // keeps both values under one name.
         List<Object> vals = Collections.list(servletRequest.getHeaders(v)).stream().collect(Collectors.toList());
         headerMap.put(v, vals);
      }

      Long batchId = null;
      try {
         // Anything other than exactly one job description is rejected with batchOneJobAllowed.
         if (body.getJobDescription()==null || body.getJobDescription().size() != 1) {
            throw new BatchServiceException("Only 1 Batch Job Allowed", ExceptionTypes.batchOneJobAllowed);
         }
         // Safe to index 0 because the check above guarantees exactly one descriptor.
         JobDescriptor jobDesc = body.getJobDescription().get(0);

         // The batch name becomes the job name, and the verb is converted through
         // BatchApiUtils.mapHttpVerb. Retries, timeout, system ids and URL come from the single
         // descriptor, while roles, locale and user id come from the servlet request and session.
         HttpJobBuilder hjb = new HttpJobBuilder()
               .newJob()
               .setJobName(body.getBatchName())
               .setInputHeaders(headerMap)
               .setJobType(BatchApiUtils.mapHttpVerb(jobDesc.getHttpVerb()))
               .setNumberRetries(jobDesc.getNumberRetries())
               .setTimeout(jobDesc.getTimeoutSeconds())
               .setRoles(roles)
               .setSystemIds(jobDesc.getSystemIds())
               .setUrl(jobDesc.getApiURL())
               .setLocale(locale)
               .setUserId(principal);

         String body2 = jobDesc.getRequestBodyDocument();
         // A null or zero-length request body document is not set on the builder at all.
         if (body2!=null && body2.length() > 0) {
            hjb.setBodyPayload(body2);
         }
         // URLs are checked against the device manager before build, so a bad URL fails before any
         // batch is registered.
         hjb.validateUrls(DeviceManagerFactory.getInstance().getDeviceManager());

         batchConfigInfo = hjb.build();
         // Runs on the built config because it reads the role list, URL and verb from it; a denial
         // throws BatchServiceException batchNoPerms, which the catch below converts.
         validateUserPermissions(batchConfigInfo);
         // The batch must be registered first because startBatch needs the id that
         // newBatchOperation returns.
         batchId = BatchService.newBatchOperation(body.getBatchName(), body.getBatchGroupId(), batchConfigInfo, null);
         BatchService.startBatch(batchId);
      } catch (Exception e) {
         // A BatchServiceException keeps its reason, parameters and return status in the
         // SanModelException. Any other exception, including a builder or device-manager failure,
         // becomes unexpectedError.
         if (e instanceof BatchServiceException) {
            BatchServiceException bse = (BatchServiceException) e;
            SanModelException sme = SanModelException.mkDevlibException(bse.getReason(), bse, bse.getParams());
            sme.setHttpStatus(bse.getReturnStatus());
            throw sme;
         } else {
            SanModelException sanModelException = SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, e);
            throw sanModelException;
         }
      }
      // Every failure path in the try throws, so reaching here means both newBatchOperation and
      // startBatch returned.
      assert (batchId != null);
      response.setRequestId(batchId);

      // Answers 202 with only the batch id; progress is then read through getBatchStatus with that
      // id.
      return Response.status(Response.Status.ACCEPTED).entity(response).build();
   }

   @Override
   public Response startSystemReplication(int timeoutMinutes, SystemReplicationRequest replicationRequest, SecurityContext securityContext, HttpServletRequest req) throws Exception {
      validator.validateParameter(replicationRequest);
      String user = getUserFromContext(req);
      List<String> roles = getRolesFromContext(req);

      String jobId = null;
      try {
         // The timeout in minutes, user and roles are passed straight to SysReplicationService,
         // which returns the job id as a string.
         jobId = SysReplicationService.startReplicationJob(replicationRequest, timeoutMinutes, user, roles);
      } catch (Throwable e) {
         // Mirrors the batch start path: a ReplicationServiceException keeps its reason,
         // parameters and HTTP status, and any other Exception becomes unexpectedError.
         if (e instanceof ReplicationServiceException) {
            ReplicationServiceException rse = (ReplicationServiceException) e;
            SanModelException sme = SanModelException.mkDevlibException(rse.getReason(), rse, rse.getParams());
            sme.setHttpStatus(rse.getReturnStatus());
            throw sme;
         } else if (e instanceof Exception) {
            SanModelException sanModelException = SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, e);
            throw sanModelException;
         }
      }

      // create a basic AsyncStringResponse object to return the jobID for this Replication Request
      AsyncStringResponse resp = new AsyncStringResponse() {
         // This field shadows the outer jobId local and holds only the value given to setRequestId
         // below.
         private String jobId;

         @Override
         public String getRequestId() {
            return jobId;
         }

         @Override
         public void setRequestId(String id) {
            jobId = id;
         }
      };

      assert (jobId != null);
      resp.setRequestId(jobId);

      // Answers 202 with the replication job id, which getSystemReplicationJobStatus later
      // accepts.
      return Response.status(Response.Status.ACCEPTED).entity(resp).build();
   }

   @Override
   public Response getSystemReplicationJobStatus(String jobId, Boolean includeDetail, SecurityContext securityContext, HttpServletRequest req) throws Exception {

      Locale locale = req.getLocale();
      Optional<SystemReplicationResponseData> resp;
      resp = SysReplicationService.getReplicationJobData(jobId,  locale);

      // An id with no job data answers 204 No Content, not 404.
      if (!resp.isPresent()) {
         return Response.noContent().build();
      }

      // Without detail the failure entries are replaced by an empty list, so only the summary
      // fields are returned.
      if (!includeDetail) {
         resp.get().setFailureEntries(Collections.EMPTY_LIST);
      }

      return Response.ok(resp.get()).build();
   }

   /**
    * Package-visible for tests. The cast means only HttpJobConfig instances can be checked, and
    * the denial message carries the job's original URL, not the form used for the role lookup.
    */
   @VisibleForTesting
   void validateUserPermissions(JobConfig jc) throws BatchServiceException {
      HttpJobConfig batchConfigInfo = (HttpJobConfig)jc;
      List<String> roles = batchConfigInfo.getRoleList();

      // Allowed roles are looked up by the upper-cased verb name plus the URL as returned by
      // URLUtils.getResourceMatchUrl, and checkSessionAuth then compares them with the caller's
      // roles.
      String url = URLUtils.getResourceMatchUrl(batchConfigInfo.getUrl());
      String verb = batchConfigInfo.getHttpVerb().name().toUpperCase();
      List<String> allowedRoles = RolePermissions.getAllowedRoles(verb, url);
      if (!RolePermissions.checkSessionAuth(verb, allowedRoles, roles)) {
         throw new BatchServiceException("Insufficient permissions for URL requested", ExceptionTypes.batchNoPerms, batchConfigInfo.getUrl());
      }
   }

   /**
    * Produces one BatchJobStepStatus per JobStepStatus, in list order, with execution millis
    * narrowed to int. When details are requested, each step result is cast to HttpJobStepResult,
    * so every step is expected to carry an HTTP result.
    */
   private static List<BatchJobStepStatus> buildJobStepStatus(ArrayList<JobStepStatus> jobStepStatus, boolean returnJobResultDetails) {
      List<BatchJobStepStatus> steps = new ArrayList<>();
      jobStepStatus.forEach(js -> {
         BatchJobStepStatus bjs = new BatchJobStepStatus();
         bjs.setJobId(js.getJobStepId());
         bjs.setExecutionMillis((int) js.getStepExecutionTimeMillis());
         bjs.setJobComplete(js.getComplete());
         bjs.setPercentComplete(js.getPercentComplete());
         bjs.setResultStatus(BatchApiUtils.mapResultStatus(js.getJobStepResultStatus()));
         bjs.setJobName(js.getJobName());
         bjs.setRetriesAttempted(js.getRetriesAttempted());
         bjs.setSystemId(js.getSystemID());
         bjs.setSystemName(js.getSystemName());
         bjs.setExecutionUrl(js.getExecPath());
         bjs.setHttpVerb(js.getVerb());

         if (returnJobResultDetails) {
            BatchJobDetails bjd = new BatchJobDetails();
            HttpJobStepResult hjsr = (HttpJobStepResult) js.getStepResult();
            int statusCode = hjsr.getHttpStatusCode();
            bjd.setHttpStatusCode(hjsr.getHttpStatusCode());
            // A status code of -1 gets an empty phrase instead of a lookup; any other code gets
            // its reason phrase in Locale.US, whatever the request locale.
            if (statusCode == -1) {
               bjd.setHttpStatusPhrase("");
            } else {
               bjd.setHttpStatusPhrase(HttpStatusCodes.getLocalizedReasonPhrase(statusCode, Locale.US));
            }
            bjd.setHttpResultHeaders(genHeaderPairs(hjsr.getResultHttpHeaders()));
            bjd.setHttpReturnBody(hjsr.getHttpReturnBody());
            bjs.setStepResult(bjd);
         }
         steps.add(bjs);
      });
      return steps;
   }

   /**
    * Flattens the multimap into one Pair per value, so {"Accept": ["a", "b"]} becomes (Accept, a)
    * and (Accept, b); each value is cast to String.
    */
   private static List<Pair> genHeaderPairs(MultivaluedMap<String, Object> resultHttpHeaders) {
      List<Pair> headers = new ArrayList<>();
      resultHttpHeaders.forEach((s,objects) -> {
         headers.addAll(objects.stream().map(o -> {
            Pair p = new Pair();
            p.setKey(s);
            p.setValue((String)o);
            return p;
         }).collect(Collectors.toList()));
      });
      return headers;
   }

   /**
    * Builds one BatchMetadata per status in list order, and apiUrl is a one-element list holding
    * that batch's single URL.
    */
   private BatchInfo makeBatchInfo(List<BatchStatus> statuses) {
      BatchInfo bi = new BatchInfo();
      bi.setInfo(statuses.stream().map(s -> {
         BatchMetadata bm = new BatchMetadata();
         bm.setBatchId((int) s.getBatchId());
         bm.setBatchName(s.getBatchName());
         bm.setBatchGroupId(s.getBatchGroupId());
         bm.setState(BatchApiUtils.mapBatchState(s.getBatchState()));
         bm.setSystemIds(s.getSystemIds());
         bm.setApiUrl(Lists.newArrayList(s.getUrl()));
         return bm;
      }).collect(Collectors.toList()));
      return bi;
   }

   String getUserFromContext(HttpServletRequest servletRequest) {
      // HttpServletRequest.getSession() creates a session when none exists, so the lookup never
      // sees a null session; a missing "user" attribute yields "invalidUser".
      HttpSession session = servletRequest.getSession();
      Object oPrincipal = session.getAttribute("user");
      return (oPrincipal != null) ? (String) oPrincipal : "invalidUser";
   }

   // this returns List<String>
   List<String> getRolesFromContext(HttpServletRequest servletRequest) {
      HttpSession session = servletRequest.getSession();
      Object oRoles = session.getAttribute("role");
      // A missing "role" attribute yields a one-element list holding "invalidRole", so callers
      // always receive a role list with at least one entry.
      return (oRoles != null) ? (List<String>) oRoles : Lists.newArrayList("invalidRole");
   }
}
