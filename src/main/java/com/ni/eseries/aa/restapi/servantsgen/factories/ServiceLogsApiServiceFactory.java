/*
 * Keeps one ServiceLogsApiServiceImpl created at class load and returns that shared instance from
 * every getServiceLogsApi call.
 */
package com.ni.eseries.aa.restapi.servantsgen.factories;

import com.ni.eseries.aa.restapi.servantsgen.ServiceLogsApiService;
import com.ni.eseries.aa.restapi.servantsgen.impl.ServiceLogsApiServiceImpl;

public class ServiceLogsApiServiceFactory {
   private final static ServiceLogsApiService service = new ServiceLogsApiServiceImpl();

   public static ServiceLogsApiService getServiceLogsApi()
   {
      return service;
   }
}
