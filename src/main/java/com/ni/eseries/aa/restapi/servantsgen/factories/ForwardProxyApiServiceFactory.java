/*
 * Builds a single ForwardProxyApiServiceImpl at class load, and getStorageSystemsApi hands that
 * one shared instance to each caller.
 */
package com.ni.eseries.aa.restapi.servantsgen.factories;

import com.ni.eseries.aa.restapi.servantsgen.ForwardProxyApiService;
import com.ni.eseries.aa.restapi.servantsgen.impl.ForwardProxyApiServiceImpl;

public class ForwardProxyApiServiceFactory {
   private final static ForwardProxyApiService service = new ForwardProxyApiServiceImpl();

   public static ForwardProxyApiService getStorageSystemsApi()
   {
      return service;
   }
}
