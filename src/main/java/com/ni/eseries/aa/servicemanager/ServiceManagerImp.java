/*
 * Lazily created singleton registry holding at most one Service per ServiceType and returning it
 * with a caller-chosen cast.
 */
package com.ni.eseries.aa.servicemanager;

import java.util.HashMap;
import java.util.Map;

public class ServiceManagerImp implements ServiceManager {

    private static ServiceManagerImp instance = null;

    private static Map<Service.ServiceType, Service> serviceMap = new HashMap<Service.ServiceType, Service>();

    private ServiceManagerImp() {
    }

    public static synchronized ServiceManagerImp getInstance() {
        if (instance == null) {
            instance = new ServiceManagerImp();
        }
        return instance;
    }

    @Override
    public boolean registerService(Service svc) {
        // A second registration with the same type replaces the first; the result is true in every
        // case.
        serviceMap.put(svc.getType() ,svc );
        return true;
    }

    @Override
    public <T extends Service> T  getService(Service.ServiceType svcType) {
        // Unchecked cast: a wrong T fails only where the caller uses the result, and an
        // unregistered type yields null.
        return (T) serviceMap.get(svcType);
    }

    @Override
    public boolean  removeService(Service.ServiceType svcType) {
        serviceMap.remove(svcType);
        return true;
    }
}
