// Stand-in for the controller platform's support bundle collection service (CSBCollectionService):
// writes a zip of the array's object graph and event log to the requested file, its comment naming
// it a support bundle (see StandInSupportArtifactsService).
package com.loem.aa.services;

import com.fasterxml.jackson.core.JsonGenerator;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.AsyncResponse;
import com.ni.eseries.aa.devicemgt.model.SupportDataCollectionResult;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SupportDataException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.SupportArtifactType;
import com.ni.eseries.aa.restapi.beans.SupportDataRequest;
import com.ni.eseries.aa.restapi.beans.SupportDataResponse;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.CSBCollectionService;

import devmgr.api.symbol.ObjectBundle;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInCSBCollectionService implements CSBCollectionService {
    private static final int MAX_EVENTS = 10000;

    private final Map<Long, SupportDataCollectionResult> jobs = new ConcurrentHashMap<>();

    @Override
    public ServiceType getType() {
        return ServiceType.csbCollectionService;
    }

    @Override
    public AsyncResponse initiateCollection(String deviceId, SupportDataRequest request, long jobId, Path tempDir) {
        SupportDataCollectionResult result = new SupportDataCollectionResult(jobId);
        SupportDataResponse response = result.getResponse();
        response.setType(request.getType());
        response.setFilename(tempDir.getFileName().toString());
        StorageDevice device = StandInServices.device(deviceId);
        ObjectBundle graph = device == null ? null : device.getGraph();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(tempDir))) {
            if (graph == null) {
                throw new SupportDataException(ExceptionTypes.supportBundleUnknownError, "The storage system's state is not available");
            }
            zip.setComment(SupportArtifactType.supportBundle.name());
            entry(zip, "object-graph.json", graph);
            entry(zip, "events.json", device.getEventLogService().getMelEntries(MAX_EVENTS));
        } catch (Exception e) {
            result.setError(e instanceof SupportDataException ? e
                    : new SupportDataException(ExceptionTypes.supportBundleFileOpFailed, e.getMessage(), e));
        }
        if (result.isSuccessful()) {
            response.setSizeInBytes(tempDir.toFile().length());
            response.getProgress().setPercentComplete(100);
        } else {
            tempDir.toFile().delete();
        }
        jobs.put(jobId, result);
        return response;
    }

    private static void entry(ZipOutputStream zip, String name, Object content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        ObjectMapperFactory.getObjectMapper().writer().without(JsonGenerator.Feature.AUTO_CLOSE_TARGET)
                .writeValue((OutputStream) zip, content);
        zip.closeEntry();
    }

    @Override
    public SupportDataCollectionResult getStatus(long jobId) {
        return jobs.get(jobId);
    }

    @Override
    public boolean jobExists(long jobId) {
        return jobs.containsKey(jobId);
    }
}
