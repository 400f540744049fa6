// Stand-in for the controller platform's IOM service (IomService): keeps whether automatic IOM firmware
// synchronization is enabled.
package com.loem.aa.services;

import com.ni.eseries.aa.restapi.beans.IomServiceInfoResponse;
import com.ni.eseries.aa.restapi.beans.IomServiceUpdateRequest;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.IomService;

public class StandInIomService implements IomService {
    private volatile boolean enabled;

    @Override
    public ServiceType getType() {
        return ServiceType.iomService;
    }

    @Override
    public void updateIomService(IomServiceUpdateRequest iomServiceUpdateRequest) {
        enabled = iomServiceUpdateRequest.isEnable();
    }

    @Override
    public IomServiceInfoResponse getIomServiceInfo() {
        IomServiceInfoResponse response = new IomServiceInfoResponse();
        response.setEnabled(enabled);
        return response;
    }
}
