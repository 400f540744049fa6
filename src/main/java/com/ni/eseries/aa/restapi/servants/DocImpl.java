/*
 * Serves the API's Swagger description as JSON at two endpoints, one for the REST API and one for
 * the symbol API. Each handler calls getSwagger. It first tries a pregenerated JSON resource on
 * the classpath, chosen by the injected application version. Only when none is found and the
 * cluster manager reports it is not in dom0 does it build the description with
 * SwaggerDocumentationGenerator. The resulting Swagger object is written with the shared Json
 * mapper through the inherited streaming helper, and nothing is cached, so every request repeats
 * the lookup or generation.
 */
package com.ni.eseries.aa.restapi.servants;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManager;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.BuildInfo;
import com.ni.eseries.aa.restapi.doc.SwaggerDocumentationGenerator;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;
import io.swagger.models.Swagger;
import io.swagger.util.Json;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;
import javax.inject.Singleton;
import javax.servlet.ServletContext;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ExtendedUriInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api(
    value = "Docs",
    description = "Retrieve information about the running Webservice.",
    hidden = true
)
@Path("swagger")
@Singleton
public class DocImpl extends ArrayDataHandlers {
  private static final Logger LOG = LoggerFactory.getLogger(DocImpl.class);

  /**
   * Selects which description is wanted; for every type except rest, its lower-cased name is also
   * appended to the resource file name.
   */
  private enum DocumentationType {
    rest, symbol
;  }

  @Context
  ExtendedUriInfo info;
  @Context
  ServletContext servletContext;

  /**
   * Injected by JAX-RS; its lower-cased name picks the static resource and it is also handed to
   * the generator, so it decides both documents.
   */
  @Context
  ApplicationVersion applicationVersion;

  /**
   * Returns null both when the resource is absent and when reading or parsing it fails, so callers
   * cannot tell the two apart and must treat null as no static document.
   */
  @Nullable
  private Swagger readStaticJson(DocumentationType docType) {
    String prefix = "/swagger/swagger_";

    String suffix = ".json";

    String archString;

    // The rest type uses the bare version name and other types append their own name; for a
    // version named AB this gives /swagger/swagger_ab.json for rest and
    // /swagger/swagger_ab_symbol.json for symbol.
    if (DocumentationType.rest.equals(docType)) {
      archString = applicationVersion.name().toLowerCase();
    } else {
      archString = applicationVersion.name().toLowerCase() + "_" + docType.name().toLowerCase();
    }
    String path = prefix + archString + suffix;

    // try-with-resources closes the stream on every path; a null stream means the resource was not
    // found and falls through to the null return.
    try (InputStream stream = this.getClass().getClassLoader().getResourceAsStream(path)) {
      if (null != stream) {
        return Json.mapper().readValue(stream, Swagger.class);
      }
    } catch (IOException ex) {
      // Jackson's parse and mapping errors are IOExceptions too, so a malformed file is logged
      // here and treated like a missing one rather than failing the request.
      LOG.warn("Failure reading static documentation with path: {}", path, ex);
    }
    return null;
  }

  /**
   * Synchronized on the singleton so concurrent requests read or generate one at a time; with no
   * static file inside dom0 it throws objectNotFound instead of returning null.
   */
  private synchronized Swagger getSwagger(DocumentationType docType) throws SanModelException {
    Swagger swagger = readStaticJson(docType);

    ClusterManager manager = ClusterManagerFactory.getClusterManager();
    // don't generate if running in dom0 or have pregenerated
    if (swagger == null && !manager.isInDom0()) {
      LOG.info("No static API documentation was available, so it is being generated.");
      // The version passed to the generator is the build's restapi component version, separate
      // from the injected application version.
      String apiVersion = com.ni.eseries.aa.restapi.BuildInfo.getComponentVersion("restapi");

      if (DocumentationType.rest == docType) {
        swagger = SwaggerDocumentationGenerator.generateDocumentation(applicationVersion, apiVersion);
      } else {
        swagger = SwaggerDocumentationGenerator.generateSymbolDocumentation(applicationVersion, apiVersion);
      }
    } else if (swagger == null) {
      throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
    }
    return swagger;
  }

  @GET
  @Path("symbol")
  @ApiOperation(
      value = "Retrieve raw doc info for symbol.",
      response = Swagger.class,
      nickname = "get-SymbolDocInfo",
      notes = "",
      extensions = {
          @Extension(
              properties = {
                  @ExtensionProperty(name = "x-mode", value = "both")
              })
      })
  public Response handleSymbolGet() throws SanModelException {
    // Returns the symbol description, or propagates the objectNotFound exception raised by
    // getSwagger.
    Swagger swagger = getSwagger(DocumentationType.symbol);
    return mkResponseAsStream(Json.mapper(), swagger).build();
  }

  @GET
  @ApiOperation(
      value = "Retrieve raw doc info.",
      response = Swagger.class,
      nickname = "get-DocInfo",
      notes = "",
      extensions = {
          @Extension(
              properties = {
                  @ExtensionProperty(name = "x-mode", value = "both")
              })
      })
  public Response handleGet()
      throws JsonProcessingException, SanModelException {
    Swagger swaggerDocumentation = getSwagger(DocumentationType.rest);
    return mkResponseAsStream(Json.mapper(), swaggerDocumentation).build();
  }
}
