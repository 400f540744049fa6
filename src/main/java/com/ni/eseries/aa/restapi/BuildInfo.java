/*
 * Holds a process-wide list of component name and version pairs describing the build. initialize()
 * must be called exactly once before getInstance(); a second initialize() or an early
 * getInstance() throws IllegalStateException. The constructor fills the list from the supplied
 * properties, package manifest versions, fixed values and the JVM. getComponentVersion() looks a
 * name up and returns null when it is absent or on any error.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.restapi.beans.BuildInfoComponent;
import com.ni.eseries.aa.restapi.servants.AboutImpl;

import devmgr.api.symbol.ObjectBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage REST API build information
 */
public class BuildInfo
{
    private static final Logger LOG = LoggerFactory.getLogger(BuildInfo.class);

    /**
     * Substituted whenever a version is null, for example when a jar manifest has no
     * implementation version.
     */
    private static final String DEFAULT_VERSION  = "dev";

    private static final String WEBSERVER_NAME   = "webserver";
    public static final String RESTAPI_NAME     = "restapi";
    private static final String SYMBOLJSDK_NAME  = "symboljsdk";
    private static final String SYMBOLAPI_NAME   = "symbolapi";
    private static final String SYMBOLAPI_VERSION = "symbolversion";
    private static final String JVM_NAME        = "jvm";

    /**
     * Read and written only inside the synchronized static methods.
     */
    private static BuildInfo instance = null;

    /**
     * getComponents returns a read-only view, which still reflects components added later through
     * addComponent.
     */
    private List<BuildInfoComponent> components;

    public static synchronized BuildInfo initialize(Properties properties)
    {
        if (instance != null)
        {
            throw new IllegalStateException("BuildInfo already initialized");
        }
        instance = new BuildInfo(properties);
        return instance;
    }

    public static synchronized BuildInfo getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("BuildInfo not initialized");
        }
        return instance;
    }

    private BuildInfo(Properties properties)
    {
        components = new ArrayList<>();

        addComponent(WEBSERVER_NAME, properties.getProperty("webserver.version"));

        Package pkg = AboutImpl.class.getPackage();
        addComponent(RESTAPI_NAME, pkg.getImplementationVersion());

        pkg = ObjectBundle.class.getPackage();
        addComponent(SYMBOLJSDK_NAME, pkg.getImplementationVersion());

        // Splitting on literal dots gives [devmgr, v1153api1, Manager], so v1153api1 is recorded;
        // the fallback keeps the whole name if there are fewer than two parts.
        String[] mgmtClass = "devmgr.v1153api1.Manager".split("\\.");
        addComponent(SYMBOLAPI_NAME,
                (mgmtClass.length >= 2) ? mgmtClass[1] : "devmgr.v1153api1.Manager");
        addComponent(SYMBOLAPI_VERSION, "200");

        addComponent(JVM_NAME, System.getProperty("java.version"));
    }

    /**
     * Duplicate names are appended, not replaced, so lookups return the first one added.
     */
    public void addComponent(String name, String version)
    {
        if (version == null)
        {
            version = DEFAULT_VERSION;
        }
        BuildInfoComponent component = new BuildInfoComponent();
        component.name = name;
        component.version = version;

        components.add(component);
    }

    public List<BuildInfoComponent> getComponents()
    {
        return Collections.unmodifiableList(components);
    }


    /**
     * Method used to return component version for a given component name. This method will
     * safely catch any exception.
     * @param componentName must not be null.
     * @return the version of the named component. Will return null
     *         if the component is not found or the build information cant be loaded.
     */
    @Nullable
    public static String getComponentVersion(@Nonnull String componentName) {
        // Any exception, including the IllegalStateException thrown before initialization, is
        // logged and turned into null.
        try {
            Iterator<BuildInfoComponent> iterator = getInstance().getComponents().iterator();
            while(iterator.hasNext()) {
                BuildInfoComponent tmp = iterator.next();
                // Names are compared case-sensitively, and the first match in insertion order
                // wins.
                if (tmp.name.equals(componentName)) {
                    LOG.info("Retrieving rest API version: {}", tmp);
                    return tmp.version;
                }
            }

            LOG.warn("Could not find rest API version from build information.");
        } catch (Exception e)
        {
            LOG.warn("An error occurred attempting to find rest API version from build information.");
        }
        return null;
    }
}
