/*
 * Builds the Jersey application. Each constructor obtains the webserver properties, then sets
 * server properties, registers providers and filters, and binds shared objects for injection, in
 * that order. The webserver.embedded property chooses between the inter-controller filter with
 * WADL disabled and, elsewhere, optional Jersey monitoring statistics. Subclasses supply the
 * application version and may extend the class set. Both hooks are called from this class's
 * constructor, so overrides run before subclass fields are initialized.
 */
package com.ni.eseries.aa.restapi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;
import com.ni.eseries.aa.restapi.providers.exceptions.ExceptionHandler;
import com.ni.eseries.aa.restapi.providers.exceptions.ForwardingExceptionHandler;
import com.ni.eseries.aa.restapi.providers.exceptions.SanModelExceptionHandler;

import io.swagger.jaxrs.listing.SwaggerSerializers;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseApplicationConfig extends ResourceConfig implements RestApplication
{
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, the statistics refresh interval of one hour.
     */
    private static final int MILLISECONDS_PER_HOUR = 60 * 60 * 1000;
    private static final String DEFAULT_JERSEY_STATISTICS_ENABLED = "true";
    private static final JacksonJaxbJsonProvider jsonProvider = new JacksonJaxbJsonProvider();
    private static final ObjectMapper mapper = ObjectMapperFactory.makeObjectMapper();
    private final Logger debugLog = LoggerFactory.getLogger("trace");

    /**
     * Runs once per class load; makeSmileMapper is called only for its effect, and its return
     * value is ignored.
     */
    static
    {
        jsonProvider.setMapper(mapper);
        ObjectMapperFactory.makeSmileMapper();
    }

    /**
     * Must be set before any configure step, since all of them read it.
     */
    protected Properties webserverProperties;

    public BaseApplicationConfig()
    {
        webserverProperties = new Properties();
        InitServlet.loadWebserverEnvProperties(webserverProperties);
        // Server properties come first; the resource classes and bindings depend on
        // webserverProperties, which is already loaded at this point.
        configureServerProperties();
        configureResourceClasses();
        configureDependencyInjection();
    }

    /**
     * Constructor for configuring the application with a supplied {@link Properties}
     * instance instead of loading the webserver environment properties.
     *
     * @param properties properties used to configure the application
     */
    public BaseApplicationConfig(Properties properties)
    {
        // Used as given, not copied; it must not be null, since configureServerProperties reads it
        // at once.
        webserverProperties = properties;
        configureServerProperties();
        configureResourceClasses();
        configureDependencyInjection();
    }

    private void configureResourceClasses()
    {
        Set<Class<?>> resources = getRestResourceClasses();
        registerClasses(resources);
    }

    /**
     * @return a set of JAX-RS annotated classes.  Subclasses may override this method
     * and append additional classes to register.
     */
    @Override
    public Set<Class<?>> getRestResourceClasses()
    {
        // The JSON provider instance is registered directly here, while the returned classes are
        // registered by configureResourceClasses.
        Set<Class<?>> resources = new HashSet<>();
        // Resources
        register(jsonProvider);

        resources.add(AuthFilter.class);

        // Boolean.valueOf gives true only for the text true, ignoring case; an absent property
        // means false.
        boolean isEmbedded = Boolean.valueOf(webserverProperties.getProperty("webserver.embedded", "false"));
        if (isEmbedded)
        {
            // Consumes and forwards inter-controller requests.
            resources.add(InterControllerFilter.class);
        }
        else
        {
            // Do not enable Jersey statistics on embedded.
            boolean isJerseyStatsEnabled = Boolean.valueOf(webserverProperties.getProperty("enable.jersey.statistics", DEFAULT_JERSEY_STATISTICS_ENABLED));
            // Statistics default to enabled when the property is absent.
            if (isJerseyStatsEnabled)
            {
                resources.add(ApplicationMonitoringStatisticsListener.class);
            }
        }
        resources.add(ResponseFilter.class);
        resources.add(ExceptionHandler.class);
        resources.add(SanModelExceptionHandler.class);
        resources.add(ForwardingExceptionHandler.class);
        resources.add(MultiPartFeature.class);
        resources.add(SwaggerSerializers.class);
        resources.add(LoggingFilter.class);
        resources.add(HttpServletRequestFilter.class);

        return resources;
    }

    protected void configureServerProperties()
    {
        boolean isEmbedded = Boolean.valueOf(webserverProperties.getProperty("webserver.embedded", "false"));
        if (isEmbedded)
        {
            property("jersey.config.server.wadl.disableWadl", true);
        }
        else
        {
            // Do not enable Jersey statistics on embedded.
            boolean isJerseyStatsEnabled = Boolean.valueOf(webserverProperties.getProperty("enable.jersey.statistics", DEFAULT_JERSEY_STATISTICS_ENABLED));
            if (isJerseyStatsEnabled)
            {
                property("jersey.config.server.monitoring.statistics.enabled", true);
                property("jersey.config.server.monitoring.statistics.refresh.interval", MILLISECONDS_PER_HOUR);
            }
        }

        // With service lookup and auto-discovery disabled, only the explicitly registered classes
        // and instances take effect.
        property("jersey.config.server.disableMetainfServicesLookup", true);
        property("jersey.config.server.disableAutoDiscovery", true);
        property("jersey.config.beanValidation.disable.server", true);
        property("jersey.config.server.monitoring.statistics.mbeans.enabled", false);
        property("jersey.config.server.provider.scanning.recursive", false);
        property("jersey.config.server.disableJsonProcessing", true);
        property("jersey.config.server.resource.validation.disable", true);
    }

    @Override
    public abstract ApplicationVersion getApplicationVersion();

    private void configureDependencyInjection()
    {
        register(new AbstractBinder()
        {
            @Override
            protected void configure()
            {
                // The injected ObjectMapper comes from getObjectMapper(), while the JSON provider
                // uses the static makeObjectMapper() result.
                bind(ObjectMapperFactory.getObjectMapper()).to(ObjectMapper.class);
                bind(debugLog).to(Logger.class);
                // A copy is bound, so injected users see a snapshot taken when configure() runs,
                // not later changes to webserverProperties.
                Properties props = new Properties();
                props.putAll(webserverProperties);
                bind(props).to(Properties.class);
                bind(getApplicationVersion()).to(ApplicationVersion.class);

            }
        });
    }
}
