/*
 * Declares the operations that CfwBatchDownloadApi forwards to, one abstract method per endpoint.
 * Each method receives the bound request values plus the SecurityContext and servlet request and
 * response, and must return a complete JAX-RS Response.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeRequest;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/**
 * Subclasses decide status codes and bodies, and any checked exception they throw propagates out
 * through the resource method.
 */
public abstract class CfwBatchDownloadApiService {
  public abstract Response cancelBatchFirmwareUpgrade(String jobId, SecurityContext securityContext,
                                                      HttpServletRequest servletRequest,
                                                      HttpServletResponse servletResponse) throws Exception;

  public abstract Response getCodeVersions(Boolean stagedOnly, SecurityContext securityContext,
                                           HttpServletRequest servletRequest,
                                           HttpServletResponse servletResponse) throws Exception;

  /**
   * The only operation that takes its id as an Optional; the resource wraps the path value before
   * calling.
   */
  public abstract Response getFirmwareUpgradeStatus(Optional<String> jobId, Boolean includeDetail,
                                                    SecurityContext securityContext, HttpServletRequest servletRequest,
                                                    HttpServletResponse servletResponse) throws Exception;

  /**
   * Takes no job id, so the implementation must locate the relevant job on its own.
   */
  public abstract Response getLastFirmwareUpgradeStatus(Boolean includeDetail, SecurityContext securityContext,
                                                        HttpServletRequest servletRequest,
                                                        HttpServletResponse servletResponse) throws Exception;

  public abstract Response upgradeBatchControllerFirmware(CFWBatchUpgradeRequest body,
                                                          SecurityContext securityContext,
                                                          HttpServletRequest servletRequest,
                                                          HttpServletResponse servletResponse) throws Exception;
}
