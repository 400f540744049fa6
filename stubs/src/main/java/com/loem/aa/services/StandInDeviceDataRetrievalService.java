// Stand-in for the controller platform's device data retrieval service (DeviceDataRetrievalService):
// answers a device profile or firmware inventory request with that part of the array's state as JSON.
package com.loem.aa.services;

import com.ni.eseries.aa.devicemgt.model.SupportFileType;
import com.ni.eseries.aa.restapi.beans.DeviceDataResponse;
import com.ni.eseries.aa.restapi.beans.DiagnosticDataRequest;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DeviceDataRetrievalService;

import java.util.Locale;

public class StandInDeviceDataRetrievalService implements DeviceDataRetrievalService {

    @Override
    public ServiceType getType() {
        return ServiceType.deviceDataRetrievalService;
    }

    @Override
    public DeviceDataResponse retrieveData(String deviceId, DiagnosticDataRequest request, Locale locale) throws Exception {
        DeviceDataResponse response = new DeviceDataResponse();
        response.setResponseData(StandInDiagDataCollectionService.collect(deviceId,
                SupportFileType.valueOf(request.getRequestType().name()), null));
        return response;
    }
}
