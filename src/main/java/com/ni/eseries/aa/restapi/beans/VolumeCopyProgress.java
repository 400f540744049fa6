package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.VolumeActionProgress;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object to represent the Volume Copy progress.
 */
@XmlRootElement
@ApiModel(description = "Object to represent the Volume Copy progress.")
public class VolumeCopyProgress extends VolumeActionProgress {

    @ApiModelProperty(required = true, value = "")
    private String volumeCopyId;

    
    /**
     * @return the volumeCopyId
     */
    public String getVolumeCopyId() {
        return this.volumeCopyId;
    }

    
    /**
     * @param volumeCopyId the volumeCopyId to set
     */
    public void setVolumeCopyId(final String volumeCopyId) {
        this.volumeCopyId = volumeCopyId;
    }
    
    /**
     * Needed for binding; volumeCopyId stays null until set.
     */
    public VolumeCopyProgress()
    {
        super();
    }
    
    /**
     * Constructor: Initialize with the progress information.
     * 
     * @param volumeCopyId       The identifier for the related Volume Copy job.
     * @param progress           VolumeActionProgress.
     */
    public VolumeCopyProgress(final String volumeCopyId, VolumeActionProgress progress)
    {
        super();
        // A null progress throws NullPointerException here. The two progress values are copied
        // from it, and volumeCopyId is stored as given, even if null.
        this.setPercentComplete(progress.getPercentComplete());
        this.setTimeToCompletion(progress.getTimeToCompletion());
        this.setVolumeCopyId(volumeCopyId);
    }
}
