package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.DriveSpindleSpeed;
import devmgr.api.model.VolumeGroupEx;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Model for Storage Pool SSC characteristics model for Symbol-based SE systems.
 *
 */
@XmlRootElement
@ApiModel
public class PoolQosResponse implements Serializable{

  /**
   * Empty constructor for JAXB and serializers, which need one to create the bean.
   */
  public PoolQosResponse() {  
  }

  @ApiModelProperty("The pool unique identifier")
  private String poolId;

  @ApiModelProperty("The pool name")
  private String name;
    
  /**
   * Carries the full VolumeGroupEx alongside the summary fields. Unlike them, it has no API model
   * description.
   */
  private VolumeGroupEx pool;

  /**
   * The four capability flags are primitives, so each reads false until its setter runs.
   */
  @ApiModelProperty("True if the pool supports flashCaching created volumes")
  private boolean flashCacheCapable;

  @ApiModelProperty("True if created volumes can have dataAssurance enabled")
  private boolean dataAssuranceCapable;

  @ApiModelProperty("True if the pool supports encryption")
  private boolean encrypted;

  @ApiModelProperty("True if thin provisioned volumes can be defined on this pool")
  private boolean thinProvisioningCapable;

  @ApiModelProperty("The normalized spindle speed for the drives on this pool")
  private DriveSpindleSpeed spindleSpeed; 

  @ApiModelProperty("The normalized RAID Level")
  private SscRAIDLevel raidLevel;
  
  /**
   * The setter does not sort. Whoever fills this must pass the list already in descending order,
   * for example [500, 200, 50].
   */
  @ApiModelProperty("The available sections of freeSpace available, in descending order")
  private List<Long> availableFreeExtentCapacities;

  /**
   * @return the pool
   */
  public VolumeGroupEx getPool() {
    return pool;
  }

  /**
   * @param pool the pool to set
   */
  public void setPool(VolumeGroupEx pool) {
    this.pool = pool;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the flashCacheCapable
   */
  public boolean isFlashCacheCapable() {
    return flashCacheCapable;
  }

  /**
   * @param flashCacheCapable the flashCacheCapable to set
   */
  public void setFlashCacheCapable(boolean flashCacheCapable) {
    this.flashCacheCapable = flashCacheCapable;
  }

  /**
   * @return the dataAssuranceCapable
   */
  public boolean isDataAssuranceCapable() {
    return dataAssuranceCapable;
  }

  /**
   * @param dataAssuranceCapable the dataAssuranceCapable to set
   */
  public void setDataAssuranceCapable(boolean dataAssuranceCapable) {
    this.dataAssuranceCapable = dataAssuranceCapable;
  }

  /**
   * @return the spindleSpeed
   */
  public DriveSpindleSpeed getSpindleSpeed() {
    return spindleSpeed;
  }

  /**
   * @param spindleSpeed the spindleSpeed to set
   */
  public void setSpindleSpeed(DriveSpindleSpeed spindleSpeed) {
    this.spindleSpeed = spindleSpeed;
  }

  /**
   * @return the encrypted
   */
  public boolean isEncrypted() {
    return encrypted;
  }

  /**
   * @param encrypted the encrypted to set
   */
  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
  }

  /**
   * @return the thinProvisioningCapable
   */
  public boolean isThinProvisioningCapable() {
    return thinProvisioningCapable;
  }

  /**
   * @param thinProvisioningCapable the thinProvisioningCapable to set
   */
  public void setThinProvisioningCapable(boolean thinProvisioningCapable) {
    this.thinProvisioningCapable = thinProvisioningCapable;
  }

  /**
   * @return the raidLevel
   */
  public SscRAIDLevel getRaidLevel() {
    return raidLevel;
  }

  /**
   * @param raidLevel the raidLevel to set
   */
  public void setRaidLevel(SscRAIDLevel raidLevel) {
    this.raidLevel = raidLevel;
  }

/**
   * @return the poolId
   */
public String getPoolId() {
    return poolId;
}

/**
 * @param poolId the poolId to set
 */
public void setPoolId(String poolId) {
    this.poolId = poolId;
}

  /**
   * Never returns null. An unset list comes back as an empty immutable list, so add or remove on
   * it throws UnsupportedOperationException. A list that was set comes back as the same instance.
   */
  public List<Long> getAvailableFreeExtentCapacities() {
    return availableFreeExtentCapacities != null ? availableFreeExtentCapacities : Collections.emptyList();
  }

  /**
   * Null is accepted here and reads back as an empty list through the getter.
   */
  public void setAvailableFreeExtentCapacities(List<Long> availableFreeExtentCapacities) {
    this.availableFreeExtentCapacities = availableFreeExtentCapacities;
  }
}
