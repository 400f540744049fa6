package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;

import java.util.Properties;
import java.util.Set;

/**
 * Serves exactly the V2 resource set; only the reported application version differs.
 */
public class ApplicationConfigV3 extends ApplicationConfigV2 {

    public ApplicationConfigV3() {
        super();
    }

    public ApplicationConfigV3(Properties customProperties) {
        super(customProperties);
    }

    @Override
    public ApplicationVersion getApplicationVersion() {
        return ApplicationVersion.V3;
    }

    @Override
    public Set<Class<?>> getRestResourceClasses() {
        // Adds nothing beyond V2.
        Set<Class<?>> resources = super.getRestResourceClasses();
        return resources;
    }
}
