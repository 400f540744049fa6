/*
 * Carries a request to pick one concat volume candidate, with candidates to exclude and a flag for
 * reusing free repository volumes. The no-argument constructor keeps the defaults of true and an
 * empty exclusion list. The full constructor replaces all three with the values it is given.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;

import io.swagger.annotations.ApiModel;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class CVCandidateSelectionRequest {

  public CVCandidateSelectionRequest() {
  }

  @XmlElement(required = false, defaultValue = "true")
  public boolean isUseFreeRepositoryVolumes() {
    return useFreeRepositoryVolumes;
  }

  public void setUseFreeRepositoryVolumes(boolean useFreeRepositoryVolumes) {
    this.useFreeRepositoryVolumes = useFreeRepositoryVolumes;
  }

  public void setCandidateRequest(ConcatVolumeCandidateRequest candidateRequest) {
    this.candidateRequest = candidateRequest;
  }

  public ConcatVolumeCandidateRequest getCandidateRequest() {
    return candidateRequest;
  }

  /**
   * Initialized to true to match the default declared on the getter's element.
   */
  private boolean useFreeRepositoryVolumes = true;

  @XmlElement(required = true)
  private ConcatVolumeCandidateRequest candidateRequest;

  /**
   * The shared list from Collections.emptyList cannot be modified, so callers must replace it
   * through the setter rather than add to it.
   */
  @XmlElement(required = false)
  private List<ConcatVolumeCandidate> exclusions = Collections.emptyList();

  @XmlElement(required = false)
  public List<ConcatVolumeCandidate> getExclusions() {
    return exclusions;
  }

  public void setExclusions(List<ConcatVolumeCandidate> exclusions) {
    this.exclusions = exclusions;
  }

  public CVCandidateSelectionRequest(
      ConcatVolumeCandidateRequest candidateRequest,
      List<ConcatVolumeCandidate> exclusions,
      boolean useFreeRepositoryVolumes) {
    // Stores whatever is passed, including null, which overrides the empty-list default.
    this.exclusions = exclusions;
    this.candidateRequest = candidateRequest;
    this.useFreeRepositoryVolumes = useFreeRepositoryVolumes;

  }
}
