/*
 * Request body for growing a thin volume, holding an optional unit and optional new virtual and
 * repository sizes as public fields.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Expands a Thin Volume.")
public class ThinVolumeExpansionRequest {

  /**
   * The gb default is declared only in the annotation; the field itself is null until it is set.
   */
  @XmlElement(defaultValue = "gb", required = false)
  @ApiModelProperty(required = false, value = "Unit for \"size\"")
  public SizeUnit sizeUnit;

  /**
   * A boxed Long, so an omitted size is null and can be told apart from zero.
   */
  @XmlElement(required = false)
  @ApiModelProperty(required = false, value = "The new virtual capacity for the thin volume. New virtual capacity cannot be smaller "
          + "     than original value!")
  public Long newVirtualSize;

  /**
   * Also nullable, so a request may change only the virtual size, only the repository size, or
   * both.
   */
  @XmlElement(required = false)
  @ApiModelProperty(required = false, value = "The new repository capacity of the thin volume. If expansion policy is Automatic, this "
          + "     will increase the maximum repository capacity. If the expansion policy is Manual, this will increase the "
          + "     capacity of the repository directly.")
  public Long newRepositorySize;

  public ThinVolumeExpansionRequest() {}

  /**
   * Stores the arguments as given, without checking the sizes against each other or against zero.
   */
  public ThinVolumeExpansionRequest(SizeUnit sizeUnit, Long newVirtualSize, Long newRepositorySize) {
    this.sizeUnit = sizeUnit;
    this.newVirtualSize = newVirtualSize;
    this.newRepositorySize = newRepositorySize;
  }
}
