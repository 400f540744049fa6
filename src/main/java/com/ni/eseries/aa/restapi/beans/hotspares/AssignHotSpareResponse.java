/*
 * Response bean that returns the drive ref of the drive assigned as a hot spare. It can be built
 * empty and filled through the setter, or built directly from a ref.
 */
package com.ni.eseries.aa.restapi.beans.hotspares;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(
    description =
        "A global hot spare is a drive dedicated to a RAID volume group which serves as a temporary replacement drive in the event that a"
            + " drive in the RAID group fails or becomes out of service.")
public class AssignHotSpareResponse implements Serializable {

  @ApiModelProperty(
      required = true,
      value = "The drive ref of the drive that was assigned as a hot spare.")
  private String driveRef;

  public AssignHotSpareResponse() {}

  public AssignHotSpareResponse(String driveRef) {
    this.driveRef = driveRef;
  }

  public String getDriveRef() {
    return driveRef;
  }

  public void setDriveRef(String driveRef) {
    this.driveRef = driveRef;
  }

  @Override
  public String toString() {
    // For driveRef d7 this returns AssignHotSpareResponse{, driveRef=d7}; a null ref prints as
    // null.
    return "AssignHotSpareResponse{" + ", driveRef=" + driveRef + '}';
  }
}
