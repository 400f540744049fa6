/*
 * Same job-based shape as the CSB collection contract: start a collection for a device under a
 * caller-supplied job id and temp directory, then query by that id. Starting may throw any
 * exception.
 */
package com.ni.eseries.aa.servicemanager.serviceInterfaces;

import com.ni.eseries.aa.devicemgt.model.AsyncResponse;
import com.ni.eseries.aa.devicemgt.model.SupportDataCollectionResult;
import com.ni.eseries.aa.restapi.beans.SupportDataRequest;
import com.ni.eseries.aa.servicemanager.Service;

import java.nio.file.Path;

public interface DiagDataCollectionService extends Service {

    AsyncResponse initiateCollection(String deviceId, SupportDataRequest request, long jobId, Path tempDir) throws Exception;

    SupportDataCollectionResult getStatus(long jobId);

    boolean jobExists(long jobId);

}
