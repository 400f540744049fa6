package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * API response object returned that can include an indicator of success or failure. Also, this rest
 * object is an extension that will report back the storage device that the user will cause to
 * update.
 */
@XmlRootElement()
@ApiModel(description = "An extension of CallResponse used to report errors back to the user.")
public class CallResponseExt extends CallResponse {

  /**
   * Both fields are required in the API model, but the constructor leaves them null. Set them
   * before the response is returned.
   */
  @ApiModelProperty(value = "The storage device world wide name.",
      required = true)
  private String storageDeviceWwn;

  @ApiModelProperty(value = "The storage device name.", required = true)
  private String storageDeviceName;

  /**
   * Default Constructor
   */
  public CallResponseExt() {
    super();
  }

  /**
   * Getter for world wide name
   *
   * @return String
   */
  public String getStorageDeviceWwn() {
    return storageDeviceWwn;
  }

  /**
   * Setter for world wide name
   *
   * @param storageDeviceWwn the storage device world wide name.
   */
  public void setStorageDeviceWwn(String storageDeviceWwn) {
    this.storageDeviceWwn = storageDeviceWwn;
  }

  /**
   * Getter for the storage device name
   *
   * @return String
   */
  public String getStorageDeviceName() {
    return storageDeviceName;
  }

  /**
   * Setter for storage device name
   *
   * @param storageDeviceName the storage device name.
   */
  public void setStorageDeviceName(String storageDeviceName) {
    this.storageDeviceName = storageDeviceName;
  }
}
