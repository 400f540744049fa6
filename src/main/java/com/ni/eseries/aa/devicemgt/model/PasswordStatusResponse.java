/*
 * Reports whether the admin and read-only passwords are set on a storage array, as two booleans
 * with getters and setters.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Indicate if the passwords are set on the storage array")
public class PasswordStatusResponse implements Serializable {

  @ApiModelProperty(required = true, value = "")
  private boolean adminPasswordSet;

  @ApiModelProperty(required = true, value = "")
  private boolean readOnlyPasswordSet;

  /**
   * Leaves both flags false until the setters run.
   */
  public PasswordStatusResponse(){}

  public PasswordStatusResponse(boolean adminPasswordSet, boolean readOnlyPasswordSet) {
    this.adminPasswordSet = adminPasswordSet;
    this.readOnlyPasswordSet = readOnlyPasswordSet;
  }

  public boolean isAdminPasswordSet() {
    return adminPasswordSet;
  }

  public void setAdminPasswordSet(boolean adminPasswordSet) {
    this.adminPasswordSet = adminPasswordSet;
  }

  public boolean isReadOnlyPasswordSet() {
    return readOnlyPasswordSet;
  }

  public void setReadOnlyPasswordSet(boolean readOnlyPasswordSet) {
    this.readOnlyPasswordSet = readOnlyPasswordSet;
  }

}
