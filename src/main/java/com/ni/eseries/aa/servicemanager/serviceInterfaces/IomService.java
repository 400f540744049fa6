/*
 * Contract for reading and updating the IOM service settings. Both operations declare a bare
 * Exception, so callers must handle any failure.
 */
package com.ni.eseries.aa.servicemanager.serviceInterfaces;

import com.ni.eseries.aa.restapi.beans.IomServiceInfoResponse;
import com.ni.eseries.aa.restapi.beans.IomServiceUpdateRequest;
import com.ni.eseries.aa.servicemanager.Service;

public interface IomService extends Service {

    void updateIomService(IomServiceUpdateRequest iomServiceUpdateRequest) throws Exception;

    IomServiceInfoResponse getIomServiceInfo() throws Exception;

}
