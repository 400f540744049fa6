/*
 * Contract for retrieving diagnostic data from one device for a request, with a Locale passed
 * along; any exception may propagate.
 */
package com.ni.eseries.aa.servicemanager.serviceInterfaces;

import com.ni.eseries.aa.restapi.beans.DeviceDataResponse;
import com.ni.eseries.aa.restapi.beans.DiagnosticDataRequest;
import com.ni.eseries.aa.servicemanager.Service;

import java.util.Locale;

public interface DeviceDataRetrievalService extends Service {

    DeviceDataResponse retrieveData(String deviceId, DiagnosticDataRequest request, Locale locale) throws Exception;

}
