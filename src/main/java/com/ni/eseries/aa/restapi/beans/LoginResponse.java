/*
 * Carries what a successful login returns: the user ID, the user's roles, two long counters and an
 * optional session inactive period, shaped for XML binding and Swagger documentation. The
 * four-argument constructor fills every field except the session period, which only its setter
 * sets.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Successful login response.
 */
@XmlRootElement
@ApiModel(description="Response to a successful login")
public class LoginResponse implements Serializable {

    /**
     * JAXB needs this no-argument constructor to build the object when unmarshalling; every field
     * keeps its default, null for objects and 0 for the longs.
     */
    public LoginResponse(){}

    /**
     * Stores the roles list reference as given, without copying it, and maps lastEvent to
     * lastKnownEvent and changeCount to globalInventoryChangeCount.
     */
    public LoginResponse(String userId, List<String> roles, long lastEvent, long changeCount){
      this.userId      = userId;
      this.roles       = roles;
      lastKnownEvent = lastEvent;
      globalInventoryChangeCount = changeCount;
    }

    @ApiModelProperty(required=true, value="The user Id")
    private String userId;

    @ApiModelProperty(required=true, value="Roles assigned to the user")
    private List<String> roles;

    @ApiModelProperty(required=true, value="")
    private long lastKnownEvent;
    
    @ApiModelProperty(required=true, value="")
    private long globalInventoryChangeCount;
    
    @ApiModelProperty(required=true, value="Current session inactive period")
    private Integer sessionInactivePeriod;
  
    /**
     * Boxes the primitive field, so this never returns null; an object built with the no-argument
     * constructor reports 0.
     */
    @XmlElement
    public Long getLastKnownEvent(){
      return lastKnownEvent;
    }
    
    public void setLastKnownEvent(long evt){
      lastKnownEvent = evt;
    }
    
    @XmlElement
    public Long getGlobalInventoryChangeCount(){
      return globalInventoryChangeCount;
    }
    
    public void setGlobalInventoryChangeCount(long changeCount){
      globalInventoryChangeCount = changeCount;
    }
    
    public void setSessionInactivePeriod(Integer sessionInactivePeriod) {
    	this.sessionInactivePeriod = sessionInactivePeriod;
    }
    
    /**
     * May return null, because the Integer field has no default and the constructors never set it.
     */
    @XmlElement
    public Integer getSessionInactivePeriod() {
    	return sessionInactivePeriod;
    }
    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the roles
     */
    public List<String> getRoles() {
        return roles;
    }

    /**
     * @param roles the roles to set
     */
    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
    
    
}
