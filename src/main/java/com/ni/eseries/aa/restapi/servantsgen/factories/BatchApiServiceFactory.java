/*
 * Holds one BatchApiServiceImpl built when the class loads and returns that same instance to every
 * getBatchApi caller.
 */
package com.ni.eseries.aa.restapi.servantsgen.factories;

import com.ni.eseries.aa.restapi.servantsgen.BatchApiService;
import com.ni.eseries.aa.restapi.servantsgen.impl.BatchApiServiceImpl;

public class BatchApiServiceFactory {
   private final static BatchApiService service = new BatchApiServiceImpl();

   public static BatchApiService getBatchApi()
   {
      return service;
   }
}
