/*
 * Serves the controller-firmware batch endpoints: it starts, cancels and reports upgrade jobs
 * through CFWBatchUpgradeService, and lists staged and installed firmware versions per managed
 * storage device. The version listing walks the device manager's devices and reads each one's
 * ObjectBundle, leaving out devices whose graph is stale or missing. Starting an upgrade validates
 * the request, takes user and roles from the session attributes "user" and "role", and returns 202
 * with the job id. Status reads return 204 when no job data exists and can strip per-entry detail,
 * while service exceptions become SanModelException with the service's type, parameters and HTTP
 * status.
 */
package com.ni.eseries.aa.restapi.servantsgen.impl;

import com.google.common.collect.Lists;
import com.ni.eseries.aa.batch.CFWBatchUpgradeException;
import com.ni.eseries.aa.batch.CFWBatchUpgradeService;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.AsyncStringResponse;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.StagedFirmwareResponse;
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeRequest;
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeResponse;
import com.ni.eseries.aa.restapi.beansgen.CFWBatchVersionsResponse;
import com.ni.eseries.aa.restapi.servants.ArrayDataHandlers;
import com.ni.eseries.aa.restapi.servantsgen.CfwBatchDownloadApiService;

import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.StagedFirmware;
import devmgr.api.symbol.VersionDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class CfwBatchDownloadApiServiceImpl extends CfwBatchDownloadApiService {
  /**
   * Only defers to ArrayDataHandlers.validateParameter; it is used before starting an upgrade, so
   * an invalid request fails before the session is read.
   */
  private ArrayDataHandlers validator = new ArrayDataHandlers() {
    @Override
    public void validateParameter(Object req) throws InvalidParameterException {
       super.validateParameter(req);
    }
 };

	public CfwBatchDownloadApiServiceImpl() {
	}

  @Override
  public Response cancelBatchFirmwareUpgrade(String jobId, SecurityContext securityContext, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
    boolean jobDeleteSuccessful = CFWBatchUpgradeService.deleteCFWUpgrade(jobId);

    // A false result from deleteCFWUpgrade maps to 404; success answers 202 with no body.
    if (!jobDeleteSuccessful) {
      return Response.status(Response.Status.NOT_FOUND).build();
    }

    return Response.accepted().build();
  }

   @Override
   public Response getCodeVersions(Boolean stagedOnly, SecurityContext securityContext, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws Exception {
      DeviceManager dm = DeviceManagerFactory.getInstance().getDeviceManager();
      List<CFWBatchVersionsResponse> responseList = new ArrayList<CFWBatchVersionsResponse>();

      Collection<StorageDevice> devices = dm.getDevices();
      for (StorageDevice dev : devices) {
         ObjectBundle bundle = dev.getGraph();
         // Devices whose object graph is not current, or is null, are left out entirely, even when
         // stagedOnly is false.
         if (dev.getStatus().isObjectGraphCurrent() && (bundle != null)) {
            StagedFirmware stagedFirmware = bundle.getSa().getStagedFirmware();
            // A staged image counts as valid only when its valid flag is set and its timestamp is
            // nonzero.
            boolean stagedValid = stagedFirmware.isStagedFwValid() && stagedFirmware.getTimeStamp() != 0;

           // With stagedOnly true, a device without a valid staged image is skipped; with
           // stagedOnly false, it is still listed, with isStagedValid false.
           if (!stagedValid && stagedOnly) {
             continue;
           }

           CFWBatchVersionsResponse response = new CFWBatchVersionsResponse();
           response.setIsStagedValid(stagedValid);
           response.setSystemId(dev.getId());

           // get the staged versions of the controller (if any exist)
           VersionDescriptor[] versionDescriptors = stagedFirmware.getCodeVersions();
           List<VersionDescriptor> versionDescriptorList = new ArrayList<VersionDescriptor>();
           // A null version array becomes an empty list, so every listed device carries list
           // values for both staged and installed versions.
           if (versionDescriptors != null) {
             versionDescriptorList.addAll(Arrays.asList(versionDescriptors));
           }

           StagedFirmwareResponse stagedFirmwareResponse = new StagedFirmwareResponse();
           stagedFirmwareResponse.setCodeVersions(versionDescriptorList);
           stagedFirmwareResponse.setTimeStamp(stagedFirmware.getTimeStamp());
           response.setStagedVersions(stagedFirmwareResponse);

           // get the currently installed versions on the controller
           VersionDescriptor[] currentVersionDescriptors = CommonFunctions.getSaCodeVersionsFromObjectBundle(bundle);
           List<VersionDescriptor> currentVersionDescriptorList = new ArrayList<VersionDescriptor>();
           if (currentVersionDescriptors != null) {
             currentVersionDescriptorList.addAll(Arrays.asList(currentVersionDescriptors));
           }
           response.setInstalledVersions(currentVersionDescriptorList);

           responseList.add(response);
         }
      }

      // Turn the final list response into an array of CFWBatchVersionsResponse objects.
      CFWBatchVersionsResponse[] responseArray = new CFWBatchVersionsResponse[responseList.size()];
      responseArray = responseList.toArray(responseArray);

      // Answers 200 even when no device qualifies, with an empty array.
      return Response.ok(responseArray).build();
  }

  @Override
  public Response getFirmwareUpgradeStatus(Optional<String> jobId, Boolean includeDetail, SecurityContext securityContext, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {

    Locale locale = httpServletRequest.getLocale();
    Optional<CFWBatchUpgradeResponse> resp;

    // The caller's Optional job id is passed through unchanged; getLastFirmwareUpgradeStatus makes
    // the same call with an empty Optional.
    resp = CFWBatchUpgradeService.getCFWUpgradeJobData(jobId,  locale);

    // No job data answers 204 No Content rather than 404.
    if (!resp.isPresent()) {
      return Response.noContent().build();
    }

    if (!includeDetail) {
      // Without detail, the per-entry status list is replaced by an empty list so only the summary
      // fields are returned.
      resp.get().setStatusEntries(Collections.EMPTY_LIST);
    }

    return Response.ok(resp.get()).build();
  }


  @Override
  public Response getLastFirmwareUpgradeStatus(Boolean includeDetail, SecurityContext securityContext, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
    Locale locale = httpServletRequest.getLocale();
    Optional<CFWBatchUpgradeResponse> resp;

    // Optional.ofNullable(null) is an empty Optional, so no job id reaches the service.
    resp = CFWBatchUpgradeService.getCFWUpgradeJobData(Optional.ofNullable(null), locale);

    if (!resp.isPresent()) {
      return Response.noContent().build();
    }

    if (!includeDetail) {
      resp.get().setStatusEntries(Collections.EMPTY_LIST);
    }

    return Response.ok(resp.get()).build();
  }

  @Override
  public Response upgradeBatchControllerFirmware(CFWBatchUpgradeRequest cfwBatchUpgradeRequest, SecurityContext securityContext, HttpServletRequest servletRequest, HttpServletResponse httpServletResponse) throws Exception {
    validator.validateParameter(cfwBatchUpgradeRequest);
    String user = getUserFromContext(servletRequest);
    List<String> roles = getRolesFromContext(servletRequest);

    String jobId = null;
    try {
        // The service receives the validated request plus the session user and roles, and returns
        // the new job's id as a string.
        jobId = CFWBatchUpgradeService.startCFWBatchUpgradeJob(cfwBatchUpgradeRequest, user, roles);
    } catch (Throwable e) {
      // A CFWBatchUpgradeException keeps its exception type, parameters and return status. Any
      // other Exception is wrapped in a new Exception and passed to mkAndThrowDevlibException as
      // unexpectedError.
      if (e instanceof CFWBatchUpgradeException) {
        CFWBatchUpgradeException bue = (CFWBatchUpgradeException) e;
        SanModelException sme = SanModelException.mkDevlibException(bue.getExceptionType(), bue, bue.getParams());
        sme.setHttpStatus(bue.getReturnStatus());
        throw sme;
      } else if (e instanceof Exception) {
        SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, new Exception(e));
      }
    }

    // create a basic AsyncStringResponse object to return the jobID for this Controller firmware Batch upgrade operation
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

    resp.setRequestId(jobId);

    // Answers 202 with the job id, which getFirmwareUpgradeStatus and cancelBatchFirmwareUpgrade
    // take as their job id.
    return Response.accepted().entity(resp).build();
  }

  private String getUserFromContext(HttpServletRequest servletRequest) {
    // getSession() creates a session when none exists; a missing "user" attribute yields
    // "invalidUser".
    HttpSession session = servletRequest.getSession();
    Object oPrincipal = session.getAttribute("user");
    return (oPrincipal != null) ? (String) oPrincipal : "invalidUser";
  }

  private List<String> getRolesFromContext(HttpServletRequest servletRequest) {
    HttpSession session = servletRequest.getSession();
    Object oRoles = session.getAttribute("role");
    // A missing "role" attribute yields a one-element list holding "invalidRole", so the upgrade
    // service always receives at least one role.
    return (oRoles != null) ? (List<String>) oRoles : Lists.newArrayList("invalidRole");
  }
}
