/*
 * Extends a drive group with settings specific to a storage pool: utilization warning and critical
 * thresholds, priorities for background and reconstruction work, and a count of drives reserved
 * for reconstruction. SystemConfig holds a list of these among the parts of a configuration. Every
 * field is a primitive or an enum, and the setters store values without validation. Primitive
 * fields read 0 and enum fields read null until they are set.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Storage pool for configuring volumes")
public class PoolConfig extends DriveGroup {

    /**
     * A percentage of total user configurable capacity. For example, 80 on a pool with 10 TB
     * configurable means a warning at 8 TB used. Nothing here checks that it lies within 0 to 100
     * or below the critical threshold.
     */
    @ApiModelProperty(required = true, value = "The pool utilization warning threshold as a percentage of the total user configurable capacity")
    private int utilizationWarningThreshold;

    @ApiModelProperty(required = true, value = "The pool utilization critical threshold as a percentage of the total user configurable capacity")
    private int utilizationCriticalThreshold;

    @ApiModelProperty(required = true, value = "Priority of operations that are not reconstruct, such as volume expansion")
    private OperationPriority backgroundOperationPriority;

    /**
     * Critical covers two failed drives and degraded covers one. Both use the OperationPriority
     * scale, in which defaultPriority is a separate value from the five ranked levels from highest
     * to lowest.
     */
    @ApiModelProperty(required = true, value = "Priority of critical reconstruction operations (two failed drives)")
    private OperationPriority criticalReconstructionPriority;

    @ApiModelProperty(required = true, value = "Priority of degraded reconstruction operations (one failed drive)")
    private OperationPriority degradedReconstructionPriority;

    /**
     * Counts whole drives. It is separate from the inherited reservedSpaceAllocated flag, which
     * concerns space on the drives during volume creation.
     */
    @ApiModelProperty(required = true, value = "The number of drives reserved for reconstruction of failed drives")
    private int reservedDriveCount;

    public int getUtilizationWarningThreshold() {
        return utilizationWarningThreshold;
    }

    public void setUtilizationWarningThreshold(int utilizationWarningThreshold) {
        this.utilizationWarningThreshold = utilizationWarningThreshold;
    }

    public int getUtilizationCriticalThreshold() {
        return utilizationCriticalThreshold;
    }

    public void setUtilizationCriticalThreshold(int utilizationCriticalThreshold) {
        this.utilizationCriticalThreshold = utilizationCriticalThreshold;
    }

    public OperationPriority getBackgroundOperationPriority() {
        return backgroundOperationPriority;
    }

    public void setBackgroundOperationPriority(OperationPriority backgroundOperationPriority) {
        this.backgroundOperationPriority = backgroundOperationPriority;
    }

    public OperationPriority getCriticalReconstructionPriority() {
        return criticalReconstructionPriority;
    }

    public void setCriticalReconstructionPriority(OperationPriority criticalReconstructionPriority) {
        this.criticalReconstructionPriority = criticalReconstructionPriority;
    }

    public OperationPriority getDegradedReconstructionPriority() {
        return degradedReconstructionPriority;
    }

    public void setDegradedReconstructionPriority(OperationPriority degradedReconstructionPriority) {
        this.degradedReconstructionPriority = degradedReconstructionPriority;
    }

    public int getReservedDriveCount() {
        return reservedDriveCount;
    }

    public void setReservedDriveCount(int reservedDriveCount) {
        this.reservedDriveCount = reservedDriveCount;
    }
}
