/*
 * Turns a configuration database validation status into a health check result. Setting the status
 * also sets the inherited result: ok and noDrives pass, __UNDEFINED means not completed, and any
 * other value fails.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.symbol.DbmValidationStatus;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class ConfigurationDbValidationCheck extends StorageDeviceHealthCheck implements Serializable {

    @ApiModelProperty(required = true, value = "Status of the database validation check")
    private DbmValidationStatus status;

    /**
     * Leaves status null, so the inherited result keeps whatever value the superclass constructor
     * gives it.
     */
    public ConfigurationDbValidationCheck() {
        super(HealthCheckType.configurationDatabaseCheck);
    }

    /**
     * Goes through setStatus so the result is derived at construction time.
     */
    public ConfigurationDbValidationCheck(DbmValidationStatus status) {
        super(HealthCheckType.configurationDatabaseCheck);
        this.setStatus(status);
    }

    public DbmValidationStatus getStatus() {
        return status;
    }

    public void setStatus(DbmValidationStatus status) {
        this.status = status;

        // A null status is stored but leaves the previous result unchanged.
        if (status != null) {
            if (isDBMValidationStatusOk(status)) {
                super.setResult(HealthCheckResult.ok);
            } else if (DbmValidationStatus.__UNDEFINED.equals(status)) {
                super.setResult(HealthCheckResult.notCompleted);
            } else {
                super.setResult(HealthCheckResult.failed);
            }
        }
    }

    /**
     * Calls equals on status, so a null argument throws NullPointerException; setStatus only calls
     * it after its null check.
     */
    static public boolean isDBMValidationStatusOk(DbmValidationStatus status) {
        if (status.equals(DbmValidationStatus.ok) || status.equals(DbmValidationStatus.noDrives)) {
            return true;
        }
        return false;
    }
}
