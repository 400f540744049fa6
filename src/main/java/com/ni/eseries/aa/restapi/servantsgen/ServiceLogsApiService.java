/*
 * Declares the one operation ServiceLogsApi hands each service-log request to; the factory
 * supplies the concrete subclass that builds the Response.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public abstract class ServiceLogsApiService {

    public abstract Response getEvents(String loggerType,Integer startRecord, Integer endingRecord,SecurityContext securityContext, HttpServletRequest request)
    throws Exception;
}
