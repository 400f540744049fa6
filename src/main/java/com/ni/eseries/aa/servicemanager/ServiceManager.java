/*
 * Contract for registering, looking up and removing services keyed by their ServiceType.
 */
package com.ni.eseries.aa.servicemanager;

/**
 * Registry of the services of ArrayAdmin, one per ServiceType.
 */
public interface ServiceManager {
    boolean registerService(Service svc);

    <T extends Service> T getService(Service.ServiceType svcType);

    boolean removeService(Service.ServiceType svcType);
}
