/*
 * Lists each storage device health check type and binds it to a fixed severity, which getValue
 * returns. Of the eighteen constants, four are fatal: storageDeviceAccessible,
 * spmDatabaseVerification, validPassword and configurationDatabaseCheck. The other fourteen are
 * medium.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModelProperty;

public enum HealthCheckType {
    melEventCheck(HealthCheckSeverity.medium),
    cntrlSyncCheck(HealthCheckSeverity.medium),
    storageDeviceAccessible(HealthCheckSeverity.fatal),
    spmDatabaseVerification(HealthCheckSeverity.fatal),
    validPassword(HealthCheckSeverity.fatal),
    configurationDatabaseCheck(HealthCheckSeverity.fatal),
    objectGraphSyncCheck(HealthCheckSeverity.medium),
    nvsramMatches(HealthCheckSeverity.medium),
    volumeGroupsComplete(HealthCheckSeverity.medium),
    controllerStatusOptimal(HealthCheckSeverity.medium),
    hotSparesInUse(HealthCheckSeverity.medium),
    failedDrivesPresent(HealthCheckSeverity.medium),
    driveCheck(HealthCheckSeverity.medium),
    missingVolumes(HealthCheckSeverity.medium),
    exclusiveOperations(HealthCheckSeverity.medium),
    dbSubRecordsValidation(HealthCheckSeverity.medium),
    nvsramDisableCfwDownloads(HealthCheckSeverity.medium),
    integratedHealthCheck(HealthCheckSeverity.medium);

    /**
     * Runs once for each constant when the enum is initialised; no method here changes the
     * severity afterwards.
     */
    HealthCheckType(HealthCheckSeverity severityLevel) {
        this.severityLevel = severityLevel;
    }

    @ApiModelProperty(required = true, value = "")
    private HealthCheckSeverity severityLevel;

    /**
     * Returns the constant's severity level, not its name.
     */
    public HealthCheckSeverity getValue() {
        return severityLevel;
    }
}
