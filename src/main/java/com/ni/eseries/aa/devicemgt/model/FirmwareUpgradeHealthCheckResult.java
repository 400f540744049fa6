/*
 * Collects the per-check outcomes of one pre-upgrade health check, together with the identity of
 * the storage system, the elapsed time and the completion flags. Every check object is created
 * with the result and exposed only through a getter, so whoever runs the checks updates those
 * objects in place rather than swapping them. The plain fields are set through setters as the run
 * goes on. Generic StorageDeviceHealthCheck objects are told apart only by the HealthCheckType
 * given when they are built, while the other checks have their own types.
 */
package com.ni.eseries.aa.devicemgt.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The checks run on one storage system before a controller firmware upgrade, each starting at
 * notCompleted, and the overall outcome. Fields are read and written directly when the result is
 * exchanged as JSON, so every check survives the round trip.
 */
@XmlRootElement
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@ApiModel(description = "Results of the health check run on a storage system before a firmware upgrade.")
public class FirmwareUpgradeHealthCheckResult implements Serializable {
  /**
   * Java serialization rejects a stream whose value differs, so changing it breaks reading results
   * written before.
   */
  private static final long serialVersionUID = 1L;

  @ApiModelProperty(required = true, value = "The id of the storage system checked.")
  private String storageDeviceId;

  @ApiModelProperty(required = true, value = "The world wide name of the storage system checked.")
  private String storageDeviceWWN;

  @ApiModelProperty(required = true, value = "The name of the storage system checked.")
  private String storageDeviceName;

  /**
   * Starts false, so a result read before anything sets it reports failure.
   */
  @ApiModelProperty(required = true, value = "True when every check passed or was not run.")
  private boolean successful;

  /**
   * Holds a duration in milliseconds, not a timestamp; it starts at 0.
   */
  @ApiModelProperty(required = true, value = "Milliseconds spent on the checks so far.")
  private long processingTimeMS;

  /**
   * Starts false; successful and the check outcomes may still change while it is false.
   */
  @ApiModelProperty(required = true, value = "True once the checks have completed.")
  private boolean finished;

  /**
   * Has only a setter here; it starts false and reaches clients through the serialized field.
   */
  @ApiModelProperty(required = true, value = "True when this result comes from a rerun of the checks.")
  private boolean rerun;

  /**
   * Starts at noRecommendation and, like rerun, has only a setter; a null passed to that setter is
   * stored as is.
   */
  @ApiModelProperty(required = true, value = "The recovery recommended by the storage system.")
  private HealthCheckRecommendedRecovery recommendedRecovery = HealthCheckRecommendedRecovery.noRecommendation;

  /**
   * Each check below is created once with its result and has no setter, so its getter returns the
   * same object for the life of the result unless deserialization replaces the field.
   */
  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck storageDeviceAccessible = new StorageDeviceHealthCheck(HealthCheckType.storageDeviceAccessible);

  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck validPasswordSet = new StorageDeviceHealthCheck(HealthCheckType.validPassword);

  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck controllerStatusOptimal = new StorageDeviceHealthCheck(HealthCheckType.controllerStatusOptimal);

  /**
   * These checks use their own types, built with no arguments, instead of a typed
   * StorageDeviceHealthCheck.
   */
  @ApiModelProperty(required = true, value = "")
  private ConfigurationDbValidationCheck configurationDatabaseCheck = new ConfigurationDbValidationCheck();

  @ApiModelProperty(required = true, value = "")
  private ObjectGraphSyncCheck objectGraphSyncCheck = new ObjectGraphSyncCheck();

  @ApiModelProperty(required = true, value = "")
  private SpmDatabaseHealthCheck spmDatabaseVerification = new SpmDatabaseHealthCheck();

  /**
   * Another typed StorageDeviceHealthCheck; the HealthCheckType it carries is the only thing that
   * tells these generic checks apart when they are read back.
   */
  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck hotSparesInUse = new StorageDeviceHealthCheck(HealthCheckType.hotSparesInUse);

  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck driveCheck = new StorageDeviceHealthCheck(HealthCheckType.driveCheck);

  @ApiModelProperty(required = true, value = "")
  private ExclusiveOperationCheck exclusiveOperations = new ExclusiveOperationCheck();

  @ApiModelProperty(required = true, value = "")
  private MelEventHealthCheck melCheck = new MelEventHealthCheck();

  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck volumeGroupsComplete = new StorageDeviceHealthCheck(HealthCheckType.volumeGroupsComplete);

  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck failedDrivesPresent = new StorageDeviceHealthCheck(HealthCheckType.failedDrivesPresent);

  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck missingVolumes = new StorageDeviceHealthCheck(HealthCheckType.missingVolumes);

  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck dbSubRecordsValidation = new StorageDeviceHealthCheck(HealthCheckType.dbSubRecordsValidation);

  @ApiModelProperty(required = true, value = "")
  private StorageDeviceHealthCheck nvsramDisableCfwDownloads = new StorageDeviceHealthCheck(HealthCheckType.nvsramDisableCfwDownloads);

  @ApiModelProperty(required = true, value = "")
  private IntegratedHealthCheck integratedHealthCheck = new IntegratedHealthCheck();

  public String getStorageDeviceId() {
    return storageDeviceId;
  }

  public void setStorageDeviceId(String storageDeviceId) {
    this.storageDeviceId = storageDeviceId;
  }

  public String getStorageDeviceWWN() {
    return storageDeviceWWN;
  }

  public void setStorageDeviceWWN(String storageDeviceWWN) {
    this.storageDeviceWWN = storageDeviceWWN;
  }

  public String getStorageDeviceName() {
    return storageDeviceName;
  }

  public void setStorageDeviceName(String storageDeviceName) {
    this.storageDeviceName = storageDeviceName;
  }

  /**
   * Returns the flag the setter stored; nothing here derives it from the individual checks.
   */
  public boolean isSuccessful() {
    return successful;
  }

  public void setSuccessful(boolean successful) {
    this.successful = successful;
  }

  public long getProcessingTimeMS() {
    return processingTimeMS;
  }

  public void setProcessingTimeMS(long processingTimeMS) {
    this.processingTimeMS = processingTimeMS;
  }

  public boolean isFinished() {
    return finished;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  public void setRerun(boolean rerun) {
    this.rerun = rerun;
  }

  public void setRecommendedRecovery(HealthCheckRecommendedRecovery recommendedRecovery) {
    this.recommendedRecovery = recommendedRecovery;
  }

  /**
   * Returns the live check object, so changes made through it show up in this result.
   */
  public StorageDeviceHealthCheck getStorageDeviceAccessible() {
    return storageDeviceAccessible;
  }

  public StorageDeviceHealthCheck getValidPasswordSet() {
    return validPasswordSet;
  }

  public StorageDeviceHealthCheck getControllerStatusOptimal() {
    return controllerStatusOptimal;
  }

  public ConfigurationDbValidationCheck getConfigurationDatabaseCheck() {
    return configurationDatabaseCheck;
  }

  public ObjectGraphSyncCheck getObjectGraphSyncCheck() {
    return objectGraphSyncCheck;
  }

  public SpmDatabaseHealthCheck getSpmDatabaseVerification() {
    return spmDatabaseVerification;
  }

  public StorageDeviceHealthCheck getHotSparesInUse() {
    return hotSparesInUse;
  }

  public StorageDeviceHealthCheck getDriveCheck() {
    return driveCheck;
  }

  public ExclusiveOperationCheck getExclusiveOperations() {
    return exclusiveOperations;
  }

  public MelEventHealthCheck getMelCheck() {
    return melCheck;
  }

  public StorageDeviceHealthCheck getVolumeGroupsComplete() {
    return volumeGroupsComplete;
  }

  public StorageDeviceHealthCheck getFailedDrivesPresent() {
    return failedDrivesPresent;
  }

  public StorageDeviceHealthCheck getMissingVolumes() {
    return missingVolumes;
  }

  public StorageDeviceHealthCheck getDbSubRecordsValidation() {
    return dbSubRecordsValidation;
  }

  public StorageDeviceHealthCheck getNvsramDisableCfwDownloads() {
    return nvsramDisableCfwDownloads;
  }

  public IntegratedHealthCheck getIntegratedHealthCheck() {
    return integratedHealthCheck;
  }
}
