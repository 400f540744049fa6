/*
 * Configures the Jersey application by loading webserver properties, registering one Jackson JSON
 * provider shared by all instances, and registering the resource classes that
 * getRestResourceClasses returns; the base set is empty, so overrides supply the resources.
 */
package com.ni.eseries.aa.restapi;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.glassfish.jersey.server.ResourceConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPCAppConfigV1 extends ResourceConfig {
    private final Logger LOG = LoggerFactory.getLogger(IPCAppConfigV1.class);
    private static final JacksonJaxbJsonProvider jsonProvider = new JacksonJaxbJsonProvider();
    protected Properties webserverProperties = new Properties();
    public IPCAppConfigV1() {
        InitServlet.loadWebserverEnvProperties(webserverProperties);
        // Runs after the properties load, so an override can read webserverProperties, but
        // subclass fields are not yet initialized here.
        Set<Class<?>> ipcRESTResources = getRestResourceClasses();
        register(jsonProvider);
        registerClasses(ipcRESTResources);
    }

    protected Set<Class<?>> getRestResourceClasses() {
        Set<Class<?>> ipcResources = new HashSet<>();
        return ipcResources;
    }


    static {
        jsonProvider.setMapper(ObjectMapperFactory.getObjectMapper());
    }
}
