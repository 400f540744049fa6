package com.ni.eseries.aa.restapi.doc;

import com.google.common.base.Predicates;
import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;
import com.ni.eseries.aa.restapi.servants.SwaggerScanner;
import com.ni.eseries.aa.restapi.servants.SymbolTunnelEx;

import io.swagger.converter.ModelConverters;
import io.swagger.jaxrs.Reader;
import io.swagger.models.Info;
import io.swagger.models.Swagger;
import io.swagger.util.Json;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For all end-point-types, generate JSON documentation.  This includes the support (sub) spec used
 * to support tunneled messages in the symbol-proxy.
 */
public class SwaggerDocumentationGenerator {
  private static final Logger LOG = LoggerFactory.getLogger(SwaggerDocumentationGenerator.class);
  
  private SwaggerDocumentationGenerator() {
    //NOP
  }

    private static final class AnnotationPresent implements Predicate<Class<?>> {
        private final Class<? extends Annotation> annotation;

        public AnnotationPresent(Class<? extends Annotation> annotation) {
            this.annotation = annotation;
        }

        @Override
        public boolean test(Class cls) {
            // A null class is never accepted. getAnnotation sees annotations from superclasses
            // only when the annotation type is marked @Inherited.
            if (cls != null) {
                return (cls.getAnnotation(annotation) != null);
            } else {
                return false;
            }
        }
    }

    /**
     * Generate Swagger documentation.
     * @param version The version of endpoint to document.
     * @param apiVersion Api version loaded from either a resource or the manifest jar.
     *                   This value may be null.
     * @return A documentation JSON object.
     */
    public static Swagger generateDocumentation(ApplicationVersion version, @Nullable String apiVersion) {
        Predicate<Class<?>> classFilter = new AnnotationPresent(version.getResourceAnnotation());
        return makeSwagger(version, classFilter, apiVersion);
    }

    /**
     * Builds the swagger json object, with the configured version 'apiVersion'.
     * Only classes accepted by 'classFilter' will be written to the documentation
     * @param version The version of endpoint to document.
     * @param classFilter Class filter.
     * @param apiVersion Api version loaded from either a resource or the manifest jar.
     *                   This value may be null.
     * @return A documentation JSON object.
     */
    private static Swagger makeSwagger(ApplicationVersion version,
                                       Predicate<Class<?>> classFilter,
                                       @Nullable String apiVersion) {

        Swagger swagger = new Swagger();
        // Computed on every call, so in development builds each generated document carries its own
        // timestamp.
        String docVersion = getRestapiVersion(apiVersion);

        // Configure the mapper and converters for swagger output
        ModelConverters.getInstance().addPackageToSkip("java.lang");
        // The ModelConverters registry is process-wide. These registrations persist across calls
        // and apply to every later generation in the same process.
        ModelConverters.getInstance().addConverter(new SwaggerLongConverter());

        // Configure the optional classes for the swagger output
        SwaggerScanner cfg = new SwaggerScanner(classFilter);

        Info info = generateInfo(docVersion);
        swagger.setInfo(info);

        // Generate basic api/swagger metadata
        cfg.setInfo(info);
        cfg.setVersion(docVersion);
        cfg.setBasePath(version.getBasePath());
        // Both packages are listed in one comma-separated string; the class filter then narrows
        // what gets documented.
        cfg.setResourcePackage("com.ni.eseries.aa.restapi.servants,com.ni.eseries.aa.restapi.servantsgen");
        cfg.setPrettyPrint(true);
        
        // Configure listeners
        cfg.addReadListener(SwaggerAuthWriter.class);
        cfg.addReadListener(SwaggerRbacWriter.class);
        cfg.addReadListener(SwaggerXmodeWriter.class);
        cfg.addReadListener(SwaggerDocWriter.class);
        
        // Create the JSON.
        Reader reader = new Reader(swagger);
        swagger = reader.read(cfg.classes());
        // configure runs after read so the scanner's settings are applied to the scanned result.
        swagger = cfg.configure(swagger);

        return swagger;
    }
    
    private static String getRestapiVersion(@Nullable String apiVersion) {
      // Examples: null gives "dev." followed by current milliseconds, "2.1-dev" gives "2.1-dev."
      // plus milliseconds, and "2.1" is kept unchanged. contains matches "dev" anywhere in the
      // string.
      String docVersion;
      if (apiVersion == null) {
          // No version given: development build.
          LOG.info("Development build used for documentation generation.");
          docVersion = "dev." + System.currentTimeMillis();
      } else if (apiVersion.contains("dev")) {
          // Development version: append a timestamp.
          docVersion = apiVersion + "." + System.currentTimeMillis();
      } else {
          docVersion = apiVersion;
      }
      
      return docVersion;
    }

    private static Info generateInfo(String version) {
      Info info = new Info();

      info.setTitle("NetApp SANtricity Web Services API Documentation");
      String desc = "Documentation for the RESTful API provided for management and " +
              "monitoring of E-Series storage-systems.";
      info.setDescription(desc);
      info.setVersion(version);      
      return info;
    }

    /**
     * Generate Swagger documentation, relevant to the i/o messaging over the tunnels.
     * @param version The version of endpoint to document.
     * @param apiVersion Api version loaded from either a resource or the manifest jar.
     *                   This value may be null.
     * @return A documentation JSON object.
     */
    public static Swagger generateSymbolDocumentation(ApplicationVersion version,
                                                      @Nullable String apiVersion) {
        // Only subtypes of SymbolTunnelEx are documented.
        Predicate<Class<?>> classFilter =
                Predicates.subtypeOf(SymbolTunnelEx.class)::apply;

        // Guava's subtypeOf accepts SymbolTunnelEx itself as well as its subclasses.
        return makeSwagger(version, classFilter, apiVersion);
    }

    private static void writeStaticJson(String filename, Swagger swagger)
            throws IOException {
        // Overwrites any existing file at this path, relative to the working directory.
        Json.mapper().writeValue(new File(filename), swagger);
    }

    /**
     * Writes the swagger documentation files.
     * @param args API Version
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        final String prefix = "swagger_";
        final String suffix = ".json";
        final String prefixPosh = "posh_";
        String apiVersion = null;

        // The first argument, if present, is the API version; further arguments are ignored.
        if (args.length > 0) {
            apiVersion = args[0];
        }
        
        for (ApplicationVersion version: EnumSet.of(ApplicationVersion.V2)) {
            Swagger swagger = generateDocumentation(version, apiVersion);
            Swagger swaggerSymbol = generateSymbolDocumentation(version, apiVersion);
            // The posh_ file and the plain file are written from the same object, so their
            // contents match.
            writeStaticJson(prefixPosh + prefix +
              version.name().toLowerCase() + suffix, swagger);
            writeStaticJson(prefix +
              version.name().toLowerCase() + suffix, swagger);
            writeStaticJson(prefix + version.name().toLowerCase()
                    + "_symbol" + suffix, swaggerSymbol);
        }

        // The utils document is written once, outside the loop, as swagger_utils.json.
        Swagger swagger = generateDocumentation(ApplicationVersion.utils, apiVersion);
        writeStaticJson(prefix + ApplicationVersion.utils.name().toLowerCase() + suffix, swagger);
    }
}
