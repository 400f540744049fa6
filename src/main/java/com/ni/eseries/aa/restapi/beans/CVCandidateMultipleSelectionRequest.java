/*
 * Carries a request to pick concat volume candidates for several requests at once, with optional
 * candidates to leave out and a flag for reusing free repository volumes. Constructors or setters
 * fill it, and the flag starts true.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;

import io.swagger.annotations.ApiModel;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel
public class CVCandidateMultipleSelectionRequest {

  /**
   * A set, so repeated requests collapse according to ConcatVolumeCandidateRequest's equals and
   * hashCode.
   */
  private Set<ConcatVolumeCandidateRequest> candidateRequests;
  /**
   * Null unless a constructor or setter supplies it; unlike the single-selection request, it has
   * no empty-list default.
   */
  @XmlElement(required = false)
  private List<ConcatVolumeCandidate> exclusions;


  public boolean isUseFreeRepositoryVolumes() {
    return useFreeRepositoryVolumes;
  }

  public Set<ConcatVolumeCandidateRequest> getCandidateRequests() {
    return candidateRequests;
  }

  public void setCandidateRequests(Set<ConcatVolumeCandidateRequest> candidateRequests) {
    this.candidateRequests = candidateRequests;
  }

  public List<ConcatVolumeCandidate> getExclusions() {
    return exclusions;
  }

  public void setExclusions(List<ConcatVolumeCandidate> exclusions) {
    this.exclusions = exclusions;
  }

  public void setUseFreeRepositoryVolumes(boolean useFreeRepositoryVolumes) {
    this.useFreeRepositoryVolumes = useFreeRepositoryVolumes;
  }

  /**
   * Initialized to true to match the declared default.
   */
  @XmlElement(required = false, defaultValue = "true")
  private boolean useFreeRepositoryVolumes = true;


  public CVCandidateMultipleSelectionRequest(
      Set<ConcatVolumeCandidateRequest> candidateRequests, boolean useFreeRepositoryVolumes) {
    this.candidateRequests = candidateRequests;
    this.useFreeRepositoryVolumes = useFreeRepositoryVolumes;
  }

  /**
   * Sets only the flag and leaves candidateRequests and exclusions null.
   */
  public CVCandidateMultipleSelectionRequest(boolean useFreeRepositoryVolumes) {
    this.useFreeRepositoryVolumes = useFreeRepositoryVolumes;
  }

  public CVCandidateMultipleSelectionRequest(
      Set<ConcatVolumeCandidateRequest> candidateRequests,
      List<ConcatVolumeCandidate> exclusions,
      boolean useFreeRepositoryVolumes) {

    this.candidateRequests = candidateRequests;
    this.exclusions = exclusions;
    this.useFreeRepositoryVolumes = useFreeRepositoryVolumes;
  }

  /**
   * Field initializers run before any constructor body, wherever the field is written, so this
   * constructor leaves the flag true while the others overwrite it.
   */
  public CVCandidateMultipleSelectionRequest() {
  }

}
