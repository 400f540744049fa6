/*
 * Contract for starting a support-data collection on a device as a caller-numbered job in a given
 * temporary directory. That job is then polled for status, or checked for existence, by the same
 * id.
 */
package com.ni.eseries.aa.servicemanager.serviceInterfaces;

import com.ni.eseries.aa.devicemgt.model.AsyncResponse;
import com.ni.eseries.aa.devicemgt.model.SupportDataCollectionResult;
import com.ni.eseries.aa.restapi.beans.SupportDataRequest;
import com.ni.eseries.aa.servicemanager.Service;

import java.nio.file.Path;

public interface CSBCollectionService extends Service {

    AsyncResponse initiateCollection(String deviceId, SupportDataRequest request, long jobId, Path tempDir);

    SupportDataCollectionResult getStatus(long jobId);

    boolean jobExists(long jobId);
}
