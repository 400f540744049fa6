/*
 * Configures the internal flavour of the REST application on top of the base configuration. It
 * adds the CLI and symbol RPC tunnel resources to whatever set the base returns, and reports the
 * internal application version. Both constructors run the base constructor first and then register
 * one injection binder.
 */
package com.ni.eseries.aa.restapiinternal;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.SAMDeviceManager;
import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;
import com.ni.eseries.aa.restapi.BaseApplicationConfig;
import com.ni.eseries.aa.restapiinternal.servants.DeviceCliImpl;
import com.ni.eseries.aa.restapiinternal.servants.SymbolRpcTunnelImpl;
import com.ni.eseries.aa.symbolproxy.SymbolProxy;

import java.util.Properties;
import java.util.Set;

import org.glassfish.hk2.utilities.binding.AbstractBinder;

public class InternalAppConfigV1 extends BaseApplicationConfig {
    public InternalAppConfigV1() {
        super();
        // Registration happens in each constructor after super, so the default and
        // properties-based configurations both get the same binder.
        configureDependencyInjection();
    }

    public InternalAppConfigV1(Properties config) {
        super(config);
        configureDependencyInjection();
    }

    @Override
    public Set<Class<?>> getRestResourceClasses() {
        // Adding to the base set rather than building a new one keeps every common resource
        // registered alongside the two internal ones.
        Set<Class<?>> restResourceClasses = super.getRestResourceClasses();
        restResourceClasses.add(DeviceCliImpl.class);
        restResourceClasses.add(SymbolRpcTunnelImpl.class);
        return restResourceClasses;
    }

    @Override
    public ApplicationVersion getApplicationVersion() {
        return ApplicationVersion.internal;
    }

    private void configureDependencyInjection() {
        register(new AbstractBinder() {
            @Override
            protected void configure() {
                DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
                // SymbolProxy is bound only when the process-wide device manager is a
                // SAMDeviceManager; with any other manager this binder binds nothing at all.
                if (deviceManager instanceof SAMDeviceManager) {
                    SymbolProxy symbolProxy = ((SAMDeviceManager) deviceManager).getSymbolProxy();
                    bind(symbolProxy).to(SymbolProxy.class);
                }
            }
        });
    }
}
