/*
 * Reports the progress of the current action on one volume: the volume reference, the action, a
 * completion percentage and an estimated time to completion. The fields are plain, and each setter
 * stores its value as given, without checks.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.VolumeAction;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description="")
public class OperationProgress
{
  @ApiModelProperty(required=true, value="")
  private String volumeRef;
  
  /**
   * @return the volumeRef
   */
  public String getVolumeRef() {
    return volumeRef;
  }

  /**
   * @param volumeRef the volumeRef to set
   */
  public void setVolumeRef(String volumeRef) {
    this.volumeRef = volumeRef;
  }

  /**
   * @return the currentAction
   */
  public VolumeAction getCurrentAction() {
    return currentAction;
  }

  /**
   * @param currentAction the currentAction to set
   */
  public void setCurrentAction(VolumeAction currentAction) {
    this.currentAction = currentAction;
  }

  
  /**
   * Starts as VolumeAction.none, so a new object reports no running action rather than null.
   */
  @ApiModelProperty(required=true, value="")
  private VolumeAction currentAction = VolumeAction.none;
  
  /**
   * Defaults to 0, and nothing here keeps it within 0 to 100.
   */
  @ApiModelProperty(required=true, value="")
  private int progressPercentage;
  
  /**
   * Defaults to 0 until set; its unit is whatever the caller supplies.
   */
  @ApiModelProperty(required=true, value="")
  private int estimatedTimeToCompletion;
  
  public int getEstimatedTimeToCompletion()
  {
    return estimatedTimeToCompletion;
  }
  
  public void setEstimatedTimeToCompletion(int eta)
  {
    estimatedTimeToCompletion = eta;
  }
  
  public int getProgressPercentage()
  {
    return progressPercentage;
  }
  
  public void setProgressPercentage(int progress)
  {
    progressPercentage = progress;
  }
  

}
