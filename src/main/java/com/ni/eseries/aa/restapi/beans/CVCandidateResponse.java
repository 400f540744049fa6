/*
 * Describes one candidate volume for a concat volume: the candidate itself, its type and capacity,
 * the pool it lives in, and flags recording how it matches the base volume on capacity, QoS, drive
 * type, security, Data Assurance and RAID level. Setters fill the flags one by one. Identity is
 * narrower than the data: equals and hashCode look only at the candidate and the base mappable
 * object id. isExistingCandidate is derived from the candidate type rather than stored.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.ConcatVolumeCandidateType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This rest object represents a candidate for a concat volume.
 */
@ApiModel
@XmlRootElement
public class CVCandidateResponse {

  public boolean isSamePool() {
    return samePool;
  }

  public void setSamePool(boolean samePool) {
    this.samePool = samePool;
  }

  /**
   * Starts true, and no method in this class changes it.
   */
  @ApiModelProperty(value = "True if the repository candidate is valid and usable, false if no "
      + "candidate was available.")
  @SuppressFBWarnings(
      value = "URF_UNREAD_FIELD",
      justification = "01/23/15:Intentional:devuser"
  )
  private boolean validCandidate = true;
  /**
   * Together with baseMappableObjectId, the only state used for equality and hashing.
   */
  private ConcatVolumeCandidate candidate;
  private String volumeGroupId;
  private boolean capacityMatch;
  private boolean qosMatch;
  private boolean diskPool;
  private boolean samePool;
  /**
   * A primitive, so an unset capacity reads as 0 rather than null.
   */
  private long capacity;
  private String baseMappableObjectId;
  /**
   * Read by isExistingCandidate, where a null type counts as an existing candidate.
   */
  private ConcatVolumeCandidateType candidateType;
  private boolean securityMatch;
  private boolean daMatch;
  private boolean driveTypeMatch;
  private boolean raidLevelMatch;

  public boolean isDiskPool() {
    return diskPool;
  }

  public boolean isCapacityMatch() {
    return capacityMatch;
  }

  public void setCapacityMatch(boolean capacityMatch) {
    this.capacityMatch = capacityMatch;
  }

  public void setDiskPool(boolean diskPool) {
    this.diskPool = diskPool;
  }

  public String getBaseMappableObjectId() {
    return baseMappableObjectId;
  }

  public void setBaseMappableObjectId(String baseMappableObjectId) {
    this.baseMappableObjectId = baseMappableObjectId;
  }

  public boolean isQosMatch() {
    return qosMatch;
  }

  public void setQosMatch(boolean qosMatch) {
    this.qosMatch = qosMatch;
  }

  public long getCapacity() {
    return capacity;
  }

  public void setCapacity(long capacity) {
    this.capacity = capacity;
  }

  public String getVolumeGroupId() {
    return volumeGroupId;
  }

  public void setVolumeGroupId(String volumeGroupId) {
    this.volumeGroupId = volumeGroupId;
  }

  public ConcatVolumeCandidate getCandidate() {
    return candidate;
  }

  public void setCandidate(ConcatVolumeCandidate candidate) {
    this.candidate = candidate;
  }

  public ConcatVolumeCandidateType getCandidateType() {
    return candidateType;
  }

  public void setCandidateType(ConcatVolumeCandidateType candidateType) {
    this.candidateType = candidateType;
  }

  @ApiModelProperty(value = "True if the drives for the base pool and the candidate's pool match.")
  public boolean isDriveTypeMatch() {
    return driveTypeMatch;
  }

  public void setDriveTypeMatch(boolean driveTypeMatch) {
    this.driveTypeMatch = driveTypeMatch;
  }

  @ApiModelProperty(value = "True if the DataAssurance settings for the base and the candidate "
      + "match.")
  public boolean isDaMatch() {
    return daMatch;
  }

  public void setDaMatch(boolean daMatch) {
    this.daMatch = daMatch;
  }

  @ApiModelProperty(value = "True if the drive security settings for the base pool and the "
      + "candidate's pool match.")
  public boolean isSecurityMatch() {
    return securityMatch;
  }

  public void setSecurityMatch(boolean securityMatch) {
    this.securityMatch = securityMatch;
  }

  /**
   * Two responses with the same candidate and base id are equal even if every flag and the
   * capacity differ. In a set, the first one added stays and later ones are dropped.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof CVCandidateResponse)) {
      return false;
    } else {
      CVCandidateResponse that = (CVCandidateResponse) o;
      // Null-safe comparison: two null ids match, but one null id against a non-null id does not.
      if (this.baseMappableObjectId != null
          ? !this.baseMappableObjectId.equals(that.baseMappableObjectId)
          : that.baseMappableObjectId != null) {
        return false;
      } else {
        return this.candidate != null ? this.candidate.equals(that.candidate) :
            that.candidate == null;
      }
    }
  }

  /**
   * Built from the same two fields as equals, so equal objects land in the same hash bucket.
   * Example: a null candidate and a null id give 31 * 0 + 0 = 0.
   */
  @Override
  public int hashCode() {
    int result = this.candidate != null ? this.candidate.hashCode() : 0;
    result = 31 * result + (this.baseMappableObjectId != null ? this.baseMappableObjectId.hashCode()
        : 0);
    return result;
  }

  @ApiModelProperty(value = "True if the repository candidate is based on an existing volume and "
      + "does not require a volume creation to occur.")
  public boolean isExistingCandidate() {
    // Calls equals on the newVol constant, so a null candidateType compares false there and this
    // method returns true.
    return !ConcatVolumeCandidateType.newVol.equals(candidateType);
  }

  public void setRaidLevelMatch(boolean raidLevelMatch) {
    this.raidLevelMatch = raidLevelMatch;
  }

  public boolean isRaidLevelMatch() {
    return raidLevelMatch;
  }
}
