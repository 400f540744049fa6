/*
 * Describes one discovered certificate: whether it belongs to an array that was already added, the
 * IP it was found at, the related controller and the certificate details. Each field starts null,
 * and the Boolean wrapper lets the association flag stay unset instead of defaulting to false.
 * Values are set with plain setters, or for the certificate also with a chaining method.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Provides information for the discovered certificates")
public class ManagementCertificates  {
  
  @ApiModelProperty(required = true, value = "Indicates if the certificate is associated with an already added array.")
  private Boolean storageArrayAssociation = null;

  @ApiModelProperty(required = true, value = "The IP associated with the certificate")
  private String associatedIP = null;
  
  @ApiModelProperty(value = "The controller information associated with the certificate.")
  private StorageSystemController controller = null;
  
  @ApiModelProperty(required = true, value = "Information regarding the certificate.")
  private X509CertInfo certificate = null;
  
  
   /**
   * @return the storageArrayAssociation
   */
  public Boolean getStorageArrayAssociation() {
    return storageArrayAssociation;
  }

  /**
   * @param storageArrayAssociation the storageArrayAssociation to set
   */
  public void setStorageArrayAssociation(Boolean storageArrayAssociation) {
    this.storageArrayAssociation = storageArrayAssociation;
  }

  /**
   * @return the associatedIP
   */
  public String getAssociatedIP() {
    return associatedIP;
  }

  /**
   * @param associatedIP the associatedIP to set
   */
  public void setAssociatedIP(String associatedIP) {
    this.associatedIP = associatedIP;
  }

  /**
   * @return the controller
   */
  @ApiModelProperty(value = "")

  public StorageSystemController getController() {
    return controller;
  }

  /**
   * @param controller the controller to set
   */
  public void setController(StorageSystemController controller) {
    this.controller = controller;
  }

  /**
   * Fluent setter: stores the certificate and returns this same object, so calls chain. For
   * example, new ManagementCertificates().certificate(info) yields an instance whose
   * getCertificate() returns info.
   */
  public ManagementCertificates certificate(X509CertInfo certificate) {
    this.certificate = certificate;
    return this;
  }

  /**
   * Get certificate
   * @return certificate
  **/
  @ApiModelProperty(required = true, value = "")
  public X509CertInfo getCertificate() {
    return certificate;
  }

  /**
   * Plain bean setter for the same field that certificate(...) writes, but it returns nothing.
   */
  public void setCertificate(X509CertInfo certificate) {
    this.certificate = certificate;
  }


}
