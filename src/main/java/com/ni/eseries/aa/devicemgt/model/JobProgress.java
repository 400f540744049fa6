/*
 * Reports how far a job has progressed: the identifier of the object it works on and its
 * percentage complete. It is built empty for deserialization or filled in fully through the
 * two-argument constructor.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description =
    "A Volume Copy Job Control provides the start-stop operation for a   <a href=\"VolumeCopyPair.html\">Volume Copy Job</a> and reports the copy" +
        "   progress of the volume copy job. <br/>" +
        "<br/>" +
        "  The valid values for the PUT control attribute are \"start\" and \"stop\"")
public class JobProgress
    implements Serializable {

  @ApiModelProperty(required = true, value = "")
  private String objectId;

  /**
   * Stored as given with no bounds check, so values outside 0 to 100 are kept unchanged. It is 0
   * after the no-argument constructor.
   */
  @ApiModelProperty(required = true, value = "")
  private int percentComplete;

  public JobProgress() {
  }

  public JobProgress(String objectId, int percentComplete) {
    this.objectId = objectId;
    this.percentComplete = percentComplete;
  }

  public String getObjectId() {
    return objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  public int getPercentComplete() {
    return percentComplete;
  }

  public void setPercentComplete(int percentComplete) {
    this.percentComplete = percentComplete;
  }
}
