/*
 * Extends the V2 configuration with one more resource, SynchronousMirroringImpl, and reports
 * ApplicationVersion.V3. The embedded or non-embedded resource choice is made entirely in
 * ApplicationConfigV2.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;
import com.ni.eseries.aa.restapi.servants.SynchronousMirroringImpl;

import java.util.Properties;
import java.util.Set;

/**
 * Serves the V2 resource set and the V3-only resources; the reported application version differs.
 */
public class ApplicationConfigV3 extends ApplicationConfigV2 {

    /**
     * Adds nothing; construction goes through ApplicationConfigV2 to the base class.
     */
    public ApplicationConfigV3() {
        super();
    }

    /**
     * Forwards customProperties unchanged through ApplicationConfigV2.
     */
    public ApplicationConfigV3(Properties customProperties) {
        super(customProperties);
    }

    @Override
    public ApplicationVersion getApplicationVersion() {
        return ApplicationVersion.V3;
    }

    @Override
    public Set<Class<?>> getRestResourceClasses() {
        Set<Class<?>> resources = super.getRestResourceClasses();
        // Added after the full V2 set has been built, so the mirroring resource is present in both
        // embedded and non-embedded mode.
        resources.add(SynchronousMirroringImpl.class);
        return resources;
    }
}
