/*
 * Holds the configuration of one volume in plain fields with getter and setter pairs. It refers to
 * its volume group or pool only by a label string, volumeGroupLabel, and not by an object
 * reference. The cache options and the media-scan options sit in nested VolumeCacheConfig and
 * VolumeMediaScanSettings objects. Those objects are stored by reference, so changes made to them
 * after they are set also show through this object. No setter validates or copies its input.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Configuration data for volumes in volume groups and pools")
public class VolumeConfig {

  @ApiModelProperty(required = true, value = "A label for the volume")
  private String label;

  @ApiModelProperty(
      required = true,
      value = "The label of the volume group or pool the volume is in")
  private String volumeGroupLabel;

  /**
   * A boxed Long, so an unset capacity is null, while the int fields read 0 when unset. Unboxing a
   * null result of getCapacity() into a long throws a NullPointerException.
   */
  @ApiModelProperty(required = true, value = "The capacity of the volume")
  private Long capacity;

  /**
   * No range check: zero, negative and other values are all stored as given.
   */
  @ApiModelProperty(required = true, value = "The segment size of the volume")
  private int segmentSize;

  @ApiModelProperty(required = true, value = "The controller that owns the volume")
  private ControllerLocation owningController;

  @ApiModelProperty(
      required = true,
      value = "T10 protection information type for the volume")
  private T10ProtectionType t10ProtectionType;

  @ApiModelProperty(
      required = true,
      value = "Indicates whether the DSS preallocation calculation is used for the volume")
  private boolean dssPreallocateEnabled;

  /**
   * Null until setCacheSettings is called; callers that read through getCacheSettings() must
   * handle that case.
   */
  @ApiModelProperty(required = true, value = "Cache settings for the volume")
  private VolumeCacheConfig cacheSettings;

  @ApiModelProperty(
      required = true,
      value =
          "Indicates the storage controller will, on read operations, verify the consistency of RAID redundancy data for the stripe(s) containing the READ data")
  private boolean preReadRedundancyCheckEnabled;

  @ApiModelProperty(
      required = true,
      value = "Background media scan settings for a volume")
  private VolumeMediaScanSettings mediaScanSettings;

  /**
   * Any int is accepted; no bounds are checked here.
   */
  @ApiModelProperty(required = true, value = "Reconstruction priority")
  private int reconstructionPriority;

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getVolumeGroupLabel() {
    return volumeGroupLabel;
  }

  public void setVolumeGroupLabel(String volumeGroupLabel) {
    this.volumeGroupLabel = volumeGroupLabel;
  }

  public Long getCapacity() {
    return capacity;
  }

  public void setCapacity(Long capacity) {
    this.capacity = capacity;
  }

  public int getSegmentSize() {
    return segmentSize;
  }

  public void setSegmentSize(int segmentSize) {
    this.segmentSize = segmentSize;
  }

  public ControllerLocation getOwningController() {
    return owningController;
  }

  public void setOwningController(ControllerLocation owningController) {
    this.owningController = owningController;
  }

  public T10ProtectionType getT10ProtectionType() {
    return t10ProtectionType;
  }

  public void setT10ProtectionType(T10ProtectionType t10ProtectionType) {
    this.t10ProtectionType = t10ProtectionType;
  }

  public boolean isDssPreallocateEnabled() {
    return dssPreallocateEnabled;
  }

  public void setDssPreallocateEnabled(boolean dssPreallocateEnabled) {
    this.dssPreallocateEnabled = dssPreallocateEnabled;
  }

  public VolumeCacheConfig getCacheSettings() {
    return cacheSettings;
  }

  /**
   * Keeps the caller's object itself, so later calls to that object's setters change this volume's
   * settings too.
   */
  public void setCacheSettings(VolumeCacheConfig cacheSettings) {
    this.cacheSettings = cacheSettings;
  }

  public boolean isPreReadRedundancyCheckEnabled() {
    return preReadRedundancyCheckEnabled;
  }

  /**
   * The parameter name leaves off the Enabled suffix, but the setter writes the
   * preReadRedundancyCheckEnabled field.
   */
  public void setPreReadRedundancyCheckEnabled(boolean preReadRedundancyCheck) {
    this.preReadRedundancyCheckEnabled = preReadRedundancyCheck;
  }

  public VolumeMediaScanSettings getMediaScanSettings() {
    return mediaScanSettings;
  }

  /**
   * Stored by reference like cacheSettings; passing null removes the media-scan settings.
   */
  public void setMediaScanSettings(VolumeMediaScanSettings mediaScanSettings) {
    this.mediaScanSettings = mediaScanSettings;
  }

  public int getReconstructionPriority() {
    return reconstructionPriority;
  }

  public void setReconstructionPriority(int reconstructionPriority) {
    this.reconstructionPriority = reconstructionPriority;
  }
}
