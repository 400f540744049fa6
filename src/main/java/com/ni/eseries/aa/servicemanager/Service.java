/*
 * Common contract for pluggable services, each naming one ServiceType so a registry can key it by
 * that type.
 */
package com.ni.eseries.aa.servicemanager;

public interface Service {
    /**
     * Different ServiceTypes defined in ArrayAdmin
     */
    enum ServiceType {
        csbCollectionService,
        diagDataCollectionService,
        deviceAsupService,
        deviceAlertService,
        deviceDataRetrievalService,
        supportArtifactsService,
        iomService,
        deviceCliService
    }

    ServiceType getType();
}
