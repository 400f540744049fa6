/*
 * Acts as a Swagger reader hook: after scanning, it replaces the description of the system-id path
 * parameter on every operation whose URL starts with /storage-systems/{system-id}. beforeScan does
 * nothing.
 */
package com.ni.eseries.aa.restapi.doc;

import io.swagger.jaxrs.Reader;
import io.swagger.jaxrs.config.ReaderListener;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Swagger;
import io.swagger.models.parameters.Parameter;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hook that changes descriptions for some auto generated documentation.
 */
public class SwaggerDocWriter implements ReaderListener {
  final Logger LOG = LoggerFactory.getLogger(SwaggerDocWriter.class);
  
  private static final String SYSTEM_ID_DESC = "The unique identifier of the storage-system. This may be the id or the WWN.";

  @Override
  public void beforeScan(Reader reader, Swagger swagger) {
    //NOP
  }

  @Override
  public void afterScan(Reader reader, Swagger swagger) {
    // A document with no paths is left unchanged.
    if (swagger.getPaths() != null) {
      for (Map.Entry<String, Path> pathEntry: swagger.getPaths().entrySet()) {
        String url = pathEntry.getKey();
        Path path = pathEntry.getValue();
        for (Operation op: path.getOperations()) {
          if (op.getParameters() != null) {
            for (Parameter param: op.getParameters()) {
              // All three conditions must hold. A system-id query or body parameter keeps its
              // description, and so does any parameter on a URL outside that prefix. The "path"
              // location is matched without regard to case.
              if ("system-id".equals(param.getName()) &&
                  url.startsWith("/storage-systems/{system-id}") &&
                  "path".equalsIgnoreCase(param.getIn())) {
                param.setDescription(SYSTEM_ID_DESC);
              }
            }
          }
        }
      }    
    }
  }

}
