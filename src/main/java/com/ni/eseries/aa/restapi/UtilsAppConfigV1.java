/*
 * Configures the utils REST application: it reports ApplicationVersion.utils and adds four
 * resource classes to the set the base configuration builds.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;
import com.ni.eseries.aa.restapi.servants.AboutImpl;
import com.ni.eseries.aa.restapi.servants.BuildInfoImpl;
import com.ni.eseries.aa.restapi.servants.DocImpl;
import com.ni.eseries.aa.restapi.servants.LoginImpl;

import java.util.Properties;
import java.util.Set;

public class UtilsAppConfigV1 extends BaseApplicationConfig {

    public UtilsAppConfigV1() {
    }

    public UtilsAppConfigV1(Properties properties) {
        super(properties);
    }

    @Override
    public Set<Class<?>> getRestResourceClasses() {
        // The base class's set is changed in place with add, so it must be mutable; adding a class
        // that is already present has no effect.
        Set<Class<?>> resources = super.getRestResourceClasses();

        resources.add(LoginImpl.class);
        resources.add(AboutImpl.class);
        resources.add(BuildInfoImpl.class);
        resources.add(DocImpl.class);

        return resources;
    }

    @Override
    public ApplicationVersion getApplicationVersion() {
        return ApplicationVersion.utils;
    }
}
