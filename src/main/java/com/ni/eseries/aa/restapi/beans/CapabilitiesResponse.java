/*
 * Gathers a storage system's feature bundle, capabilities, product capabilities, feature states,
 * feature parameters and system attributes into one response. It is a mutable bean that starts
 * with every field null and is filled through setters. Nothing here derives one field from another
 * or checks that they agree. It carries no XmlRootElement annotation and does not implement
 * Serializable.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.Capability;
import devmgr.api.symbol.FeatureBundle;
import devmgr.api.symbol.FeatureParams;
import devmgr.api.symbol.FeatureState;
import devmgr.api.symbol.ProductCapability;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * This Storage System object Provides all Feature bundle    information,  Capabilities,   Product    Capabilities,   Feature States   and   Feature Parameters (such as storage system attributes).
 */
@ApiModel(description = "Information on StorageSystem capabilities, features, and limits.")
public class CapabilitiesResponse {
  /**
   * Marked required in the Swagger model with an empty description; the requirement is
   * documentation only, and a null value is not rejected here.
   */
  @ApiModelProperty(required = true, value = "")
  private FeatureBundle featureBundle;

  @ApiModelProperty(required = true, value = "")
  private List<Capability> capabilities;

  @ApiModelProperty(required = true, value = "")
  private List<ProductCapability> productCapabilities;

  @ApiModelProperty(required = true, value = "")
  private List<FeatureState> featureStates;

  /**
   * The only field whose type comes from this package; the others use devmgr.api.symbol types.
   */
  @ApiModelProperty(required = true, value = "Configuration parameters, constants, and other "
      + "useful information for clients that may vary between storage-systems.")
  private StorageSystemAttributes storageSystemAttributes;

  @ApiModelProperty(required = true, value = "")
  private FeatureParams featureParameters;

  /**
   * Default constructor for an object of type CapabilitiesResponse
   */
  public CapabilitiesResponse() {
  }

  public FeatureParams getFeatureParameters() {
    return featureParameters;
  }

  public void setFeatureParameters(FeatureParams featureParameters) {
    this.featureParameters = featureParameters;
  }

  public List<FeatureState> getFeatureStates() {
    return featureStates;
  }

  public void setFeatureStates(List<FeatureState> featureStates) {
    this.featureStates = featureStates;
  }

  public FeatureBundle getFeatureBundle() {
    return featureBundle;
  }

  public void setFeatureBundle(FeatureBundle featureBundle) {
    this.featureBundle = featureBundle;
  }

  /**
   * Returns the stored list itself, so changes made by the caller reach this response.
   */
  public List<Capability> getCapabilities() {
    return capabilities;
  }

  public void setCapabilities(List<Capability> capabilities) {
    this.capabilities = capabilities;
  }

  public List<ProductCapability> getProductCapabilities() {
    return productCapabilities;
  }

  public void setProductCapabilities(List<ProductCapability> productCapabilities) {
    this.productCapabilities = productCapabilities;
  }

  public StorageSystemAttributes getStorageSystemAttributes() {
    return storageSystemAttributes;
  }

  public void setStorageSystemAttributes(StorageSystemAttributes storageSystemAttributes) {
    this.storageSystemAttributes = storageSystemAttributes;
  }
}
