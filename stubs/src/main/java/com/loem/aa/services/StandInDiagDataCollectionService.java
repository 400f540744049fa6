// Stand-in for the controller platform's diagnostic data collection service (DiagDataCollectionService):
// writes the requested part of the array's state (its object graph, as the webapp holds it) as JSON
// to the requested file; data the object graph does not hold (trace buffers, dumps, ...) is refused.
package com.loem.aa.services;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.AsyncResponse;
import com.ni.eseries.aa.devicemgt.model.SupportDataCollectionResult;
import com.ni.eseries.aa.devicemgt.model.SupportFileType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.SaveConfigSpec;
import com.ni.eseries.aa.restapi.beans.SupportDataRequest;
import com.ni.eseries.aa.restapi.beans.SupportDataResponse;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DiagDataCollectionService;

import devmgr.api.model.DriveEx;
import devmgr.api.symbol.ObjectBundle;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInDiagDataCollectionService implements DiagDataCollectionService {
    private final Map<Long, SupportDataCollectionResult> jobs = new ConcurrentHashMap<>();

    @Override
    public ServiceType getType() {
        return ServiceType.diagDataCollectionService;
    }

    @Override
    public AsyncResponse initiateCollection(String deviceId, SupportDataRequest request, long jobId, Path tempDir) throws Exception {
        Files.write(tempDir, collect(deviceId, request.getType(), request).getBytes(StandardCharsets.UTF_8));
        SupportDataCollectionResult result = new SupportDataCollectionResult(jobId);
        SupportDataResponse response = result.getResponse();
        response.setType(request.getType());
        response.setFilename(tempDir.getFileName().toString());
        response.setSizeInBytes(Files.size(tempDir));
        response.getProgress().setPercentComplete(100);
        jobs.put(jobId, result);
        return response;
    }

    @Override
    public SupportDataCollectionResult getStatus(long jobId) {
        return jobs.get(jobId);
    }

    @Override
    public boolean jobExists(long jobId) {
        return jobs.containsKey(jobId);
    }

    /** The part of the array's state a request of this type asks for, as JSON. */
    static String collect(String wwn, SupportFileType type, SupportDataRequest request) throws Exception {
        StorageDevice device = StandInServices.device(wwn);
        ObjectBundle graph = device == null ? null : device.getGraph();
        if (graph == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, null);
        }
        ObjectNode data = ObjectMapperFactory.getObjectMapper().createObjectNode();
        switch (type) {
            case deviceProfile:
                return ObjectMapperFactory.getObjectMapper().writeValueAsString(graph);
            case driveData:
                List<String> wanted = request.getDriveSpec() == null || request.getDriveSpec().getDriveRef() == null
                        || request.getDriveSpec().getDriveRef().length == 0 ? null : Arrays.asList(request.getDriveSpec().getDriveRef());
                data.putPOJO("drive", Arrays.stream(graph.getDrive())
                        .filter(d -> wanted == null || wanted.contains(d.getDriveRef())).toArray(DriveEx[]::new));
                break;
            case firmwareInventory:
                data.putPOJO("saData", graph.getSa().getSaData());
                data.putPOJO("controller", graph.getController());
                data.putPOJO("drive", graph.getDrive());
                break;
            case storageArrayConfiguration:
                SaveConfigSpec spec = request.getSaveConfigSpec();
                if (spec == null || spec.isGlobalSettings()) {
                    data.putPOJO("sa", graph.getSa());
                }
                if (spec == null || spec.isVolumeConfigAndSettings()) {
                    data.putPOJO("volumeGroup", graph.getVolumeGroup());
                    data.putPOJO("volume", graph.getVolume());
                }
                if (spec == null || spec.isHostTopology()) {
                    data.putPOJO("host", graph.getStoragePoolBundle().getHost());
                    data.putPOJO("cluster", graph.getStoragePoolBundle().getCluster());
                    data.putPOJO("hostPort", graph.getStoragePoolBundle().getHostPort());
                }
                if (spec == null || spec.isLunMappings()) {
                    data.putPOJO("lunMapping", graph.getStoragePoolBundle().getLunMapping());
                }
                break;
            default:
                throw SanModelException.mkDevlibException(ExceptionTypes.callNotSupportedOnStorageDevice, null);
        }
        return ObjectMapperFactory.getObjectMapper().writeValueAsString(data);
    }
}
