/*
 * Declares the operations that ContainersApi delegates to, one abstract method per endpoint. Each
 * receives the integer container id, plus the request body where one exists, and the
 * SecurityContext and servlet request and response, and returns the finished JAX-RS Response.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.ni.eseries.aa.restapi.beansgen.ContainerOperationRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

/**
 * Subclasses must check the id themselves; the resource only converts it to an Integer.
 */
public abstract class ContainersApiService {
  public abstract Response deleteContainerPackage(Integer id, SecurityContext securityContext,
                                                  HttpServletRequest servletRequest,
                                                  HttpServletResponse servletResponse) throws Exception;

  /**
   * The only operation that takes a request body, and that body may be null.
   */
  public abstract Response performContainerOperation(Integer id, ContainerOperationRequest body,
                                                     SecurityContext securityContext,
                                                     HttpServletRequest servletRequest,
                                                     HttpServletResponse servletResponse) throws Exception;

  /**
   * The three upload methods get no file arguments, so an implementation has to read the multipart
   * parts from servletRequest.
   */
  public abstract Response updateContainerEnvironment(Integer id, SecurityContext securityContext,
                                                      HttpServletRequest servletRequest,
                                                      HttpServletResponse servletResponse) throws Exception;

  public abstract Response uploadContainer(Integer id, SecurityContext securityContext,
                                           HttpServletRequest servletRequest,
                                           HttpServletResponse servletResponse) throws Exception;

  public abstract Response uploadContainerPackage(Integer id, SecurityContext securityContext,
                                                  HttpServletRequest servletRequest,
                                                  HttpServletResponse servletResponse) throws Exception;
}
