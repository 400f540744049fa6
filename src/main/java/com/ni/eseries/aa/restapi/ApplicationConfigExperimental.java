/*
 * Experimental variant of the base REST application configuration: it reports
 * ApplicationVersion.experimental and registers DocImpl in addition to the resource classes
 * returned by the base class.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;
import com.ni.eseries.aa.restapi.servants.DocImpl;

import java.util.Properties;
import java.util.Set;

public class ApplicationConfigExperimental extends BaseApplicationConfig {

    public ApplicationConfigExperimental() {
        super();
    }
    
    public ApplicationConfigExperimental(Properties properties) {
        super(properties);
    }
    
    @Override
    public ApplicationVersion getApplicationVersion() {
        return ApplicationVersion.experimental;
    }


    @Override
    public Set<Class<?>> getRestResourceClasses() {
        Set<Class<?>> resources = super.getRestResourceClasses();
        // The set returned by the base class is modified in place, so it must be mutable.
        resources.add(DocImpl.class);
        return resources;
    }
    
}
