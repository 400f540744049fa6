/*
 * Keeps workloads as records in a local key-value store rather than on the array, and tags each
 * record with the owning device's id. Each public method opens its own data manager through
 * getDataManager and closes it with try-with-resources, so no store handle outlives a call.
 * Listing and bulk deletion select records by the arrayId secondary key. Single-record reads,
 * updates and deletes go by the workload id alone.
 */
package com.ni.eseries.aa.devicemgt.workloads;

import com.google.common.base.Preconditions;
import com.google.errorprone.annotations.MustBeClosed;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.WorkloadCreateRequest;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;
import com.ni.eseries.aa.restapi.beans.WorkloadUpdateRequest;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

class DBWorkloadManager implements WorkloadManager {
    /**
     * Owning array; its id becomes the arrayId of created records and the value every lookup
     * filters on.
     */
    private final StorageDevice device;

    public DBWorkloadManager(@Nonnull StorageDevice device) {
        Preconditions.checkNotNull(device);
        this.device = device;
    }

    /**
     * Selects records whose arrayId equals this device's id, so workloads of other arrays in the
     * same store are left out.
     */
    private SecondaryLookup<String> buildArrayLookup() {
        return new SecondaryLookup<>(String.class, "arrayId", device.getId());
    }

    @Nonnull
    @Override
    public List<WorkloadModel> getWorkloads() throws SanModelException {
        // The collector runs inside streamRecords, so the list is built while the manager is still
        // open.
        try (DataManagerV2<String, WorkloadModel> dataManager = getDataManager()) {
            return dataManager.streamRecords(buildArrayLookup(),
                                             null,
                                             null,
                                             false,
                                             stream -> stream.collect(Collectors.toList()));
        }
    }

    @Override
    public void deleteWorkload(String workloadId) {
        try (DataManagerV2<String, WorkloadModel> dataManager = getDataManager()) {
            dataManager.deleteRecord(workloadId);
        }
    }

    @Override
    public void deleteAllWorkloads() {
        try (DataManagerV2<String, WorkloadModel> dataManager = getDataManager()) {
            dataManager.deleteRecords(buildArrayLookup(), null, null, true);
        }
    }

    @Nonnull
    @Override
    public WorkloadModel updateWorkload(String workloadId,
                                        WorkloadUpdateRequest updateRequest) throws SanModelException {
        try (DataManagerV2<String, WorkloadModel> dataManager = getDataManager()) {
            Optional<WorkloadModel> workloadModel = dataManager.getRecord(workloadId);
            // A missing id raises invalidReference with the model class name and the id; no record
            // is created.
            WorkloadModel updated = workloadModel.orElseThrow(() -> SanModelException.mkDevlibException(
                    ExceptionTypes.invalidReference,
                    null,
                    WorkloadModel.class.getSimpleName(),
                    workloadId));
            // Only the attributes are replaced: the stored id, array id and name are kept, and the
            // whole record is written back.
            updated.setWorkloadAttributes(updateRequest.getWorkloadAttributes());
            dataManager.putRecord(updated);
            return updated;

        }

    }

    @Nonnull
    @Override
    public WorkloadModel createWorkload(WorkloadCreateRequest createRequest) {
        // Ids are random UUID strings made here, not by the store, so the returned model already
        // holds its final id.
        String workloadId = UUID.randomUUID().toString();
        WorkloadModel workload = new WorkloadModel(workloadId, device.getId(), createRequest.getName(), createRequest
                .getWorkloadAttributes());
        try (DataManagerV2<String, WorkloadModel> dataManager = getDataManager()) {
            dataManager.putRecord(workload);
            return workload;
        }
    }

    @SuppressWarnings("AutoCloseableResource")
    @MustBeClosed
    private DataManagerV2<String, WorkloadModel> getDataManager() {
        return DataManagerV2Factory.getInstance(String.class, WorkloadModel.class).build();
    }

}
