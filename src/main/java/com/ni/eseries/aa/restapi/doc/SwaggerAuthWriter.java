/*
 * Registers an HTTP basic authentication scheme in the Swagger document that the JAX-RS reader
 * builds.
 */
package com.ni.eseries.aa.restapi.doc;

import io.swagger.jaxrs.Reader;
import io.swagger.jaxrs.config.ReaderListener;
import io.swagger.models.Swagger;
import io.swagger.models.auth.BasicAuthDefinition;

/**
 * Declares the security definition that the resources name in their
 * {@code @Authorization(value = "basicAuth")} annotations, so the generated document resolves it.
 */
public class SwaggerAuthWriter implements ReaderListener {

    @Override
    public void beforeScan(Reader reader, Swagger swagger) {
        BasicAuthDefinition basicAuth = new BasicAuthDefinition();
        basicAuth.setDescription("HTTP basic authentication with a user name and password");
        // The key under which the scheme is stored must match the value the resources'
        // @Authorization annotations give, or their references stay unresolved.
        swagger.addSecurityDefinition(AuthorizationType.BASIC, basicAuth);
    }

    @Override
    public void afterScan(Reader reader, Swagger swagger) {
        // Nothing to do; the definition is in place before the scan.
    }
}
