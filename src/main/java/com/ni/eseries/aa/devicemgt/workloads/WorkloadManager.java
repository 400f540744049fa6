/*
 * Contract shared by the array-backed and store-backed implementations that the factory selects,
 * used to list, create, update and delete workload models for a storage device.
 */
package com.ni.eseries.aa.devicemgt.workloads;

import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.WorkloadCreateRequest;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;
import com.ni.eseries.aa.restapi.beans.WorkloadUpdateRequest;

import java.util.List;

import javax.annotation.Nonnull;

public interface WorkloadManager {
    @Nonnull
    List<WorkloadModel> getWorkloads() throws SanModelException;

    void deleteWorkload(String workloadId) throws Exception;

    void deleteAllWorkloads() throws Exception;

    /**
     * Implementations throw when the id is unknown and otherwise return the model after the
     * change.
     */
    @Nonnull
    WorkloadModel updateWorkload(String workloadId,
                                 WorkloadUpdateRequest updateRequest) throws Exception;

    @Nonnull
    WorkloadModel createWorkload(WorkloadCreateRequest createRequest) throws Exception;
}
