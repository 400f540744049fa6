/*
 * Request body for a partial update of a mirror group: a name plus four interval and threshold
 * settings, all optional. A null field marks that setting as not supplied. The constructors build
 * a full update, a rename only, or an empty object for the binder to fill.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description="")
public class AsyncMirrorGroupUpdateRequest {
    @XmlElement(required=false)
    @ApiModelProperty(required=false,value="")    
    public String      name;

    /**
     * This interval and the two minute thresholds around it are in minutes. They are boxed, so
     * absence is null rather than zero.
     */
    @XmlElement(required=false)
    @ApiModelProperty(required=false,value="Sync interval (minutes)")    
    public Integer     syncIntervalMinutes;
    
    @XmlElement(required=false)
    @ApiModelProperty(required=false,value="Recovery point warning threshold (minutes)")    
    public Integer     recoveryWarnThresholdMinutes;

    
    /**
     * Annotated as a percentage, unlike the minute-based fields beside it.
     */
    @XmlElement(required=false)
    @ApiModelProperty(required=false,value="Recovery point warning threshold (percentage)")    
    public Integer     repoUtilizationWarnThreshold;

    
    @XmlElement(required=false)
    @ApiModelProperty(required=false,value="")    
    public Integer     syncWarnThresholdMinutes;

    

    /**
     * Sets all five fields in declaration order. Passing null for any argument leaves that setting
     * unsupplied.
     */
    public AsyncMirrorGroupUpdateRequest(String name, Integer syncIntervalMinutes, Integer recoveryWarnThresholdMinutes, Integer repoUtilizationWarnThreshold, Integer syncWarnThresholdMinutes) {
        this.name = name;
        this.syncIntervalMinutes = syncIntervalMinutes;
        this.recoveryWarnThresholdMinutes = recoveryWarnThresholdMinutes;
        this.repoUtilizationWarnThreshold = repoUtilizationWarnThreshold;
        this.syncWarnThresholdMinutes = syncWarnThresholdMinutes;
    }

    /**
     * Rename-only request: the four numeric settings stay null.
     */
    public AsyncMirrorGroupUpdateRequest(String name) {
        this.name = name;
    }

    /**
     * No-argument constructor that XML binding needs, since it creates the object first and then
     * fills the public fields.
     */
    public AsyncMirrorGroupUpdateRequest() {
    }
    
    



    
    
    
    

    
    
    
    

    
    
    
}
