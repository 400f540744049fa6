/*
 * After the scan, this walks each path's operation map and gives x-mode a default wherever the key
 * is absent. It logs each addition at debug level with the method and path, and beforeScan does
 * nothing.
 */
package com.ni.eseries.aa.restapi.doc;

import io.swagger.jaxrs.Reader;
import io.swagger.jaxrs.config.ReaderListener;
import io.swagger.models.HttpMethod;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Swagger;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Adds the swagger attribute 'x-mode' to every operation that doesn't have one yet,
 * defaulting it to 'both'.
 *
 */
public class SwaggerXmodeWriter implements ReaderListener {
    final Logger LOG = LoggerFactory.getLogger(SwaggerXmodeWriter.class);

    @Override
    public void beforeScan(Reader reader, Swagger swagger) {
        // Do nothing.
    }

    @Override
    public void afterScan(Reader reader, Swagger swagger) {
        if (swagger.getPaths() != null) {
            for (Map.Entry<String, Path> pathEntry : swagger.getPaths().entrySet()) {
                Path path = pathEntry.getValue();
                for (Map.Entry<HttpMethod, Operation> entry : path.getOperationMap().entrySet()) {
                    Operation operation = entry.getValue();

                    Map<String, Object> vendorExtensions =
                            (operation.getVendorExtensions() != null) ? operation.getVendorExtensions() : new HashMap<>();

                    // Only absent keys are filled, so any value already set by annotations
                    // survives. An explicit null mapping counts as present.
                    if (!vendorExtensions.containsKey("x-mode")) {
                        vendorExtensions.put("x-mode", "both");
                        LOG.debug("Added 'x-mode':'both' vendorExtension to endpoint - " + entry.getKey()
                                + " " + pathEntry.getKey());
                    }

                }
            }
        }
    }
}
