/*
 * Request body that switches the AutoSupport maintenance window on or off, names who gets
 * confirmation emails and sets its length in hours. Values pass through plain getter/setter pairs
 * with no validation.
 */
package com.ni.eseries.aa.restapi.beans.asup;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AsupMaintenanceWindowRequest implements Serializable {

    /**
     * The accessors below use the name maintenanceWindowEnabled rather than this field's name, so
     * keep both in mind when renaming.
     */
    @ApiModelProperty(value = "This field determines whether the maintenance " +
    		"window will be enabled or disabled. When enabled, the AutoSupport maintenance window will suppress the " +
    		"auto creation of support cases when critical events are detected. This feature is typically used when " +
    		"performing maintenance on the storage array. To enable the maintenance window, set this field to true; " +
    		"false to disable.", required = true)
    private boolean enableMaintenanceWindow;    
    
    /**
     * The five-address cap is only stated in the API description; the setter keeps the caller's
     * list reference with no count or null check.
     */
    @ApiModelProperty(value = "The list of email addresses to send confirmation the " +
    		"AutoSupport backend processed the configuration request. The maximum number of email addresses allowed is " +
    		"limited to 5.", required = true)
    private List<String> emailAddresses;   
    
    /**
     * 72 is declared only as element metadata; the int field itself starts at 0, so an object
     * built in code without setDuration carries 0, outside the range 1 to 72.
     */
    @XmlElement(defaultValue = "72")
	@ApiModelProperty(value = "The duration in hours to enable AutoSupport maintenance mode " +
			"(if not provided, the maximum supported duration will be used)", required = false, 
			allowableValues = "range[1,72]")
    private int duration;

	public boolean isMaintenanceWindowEnabled() {
		return enableMaintenanceWindow;
	}

	public void setMaintenanceWindowEnabled(boolean isMaintenanceWindowEnabled) {
		this.enableMaintenanceWindow = isMaintenanceWindowEnabled;
	}
	
	public List<String> getEmailAddresses() {
		return emailAddresses;
	}

	public void setEmailAddresses(List<String> newEmailAddresses) {
		this.emailAddresses = newEmailAddresses;
	}
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int newDuration) {
		this.duration = newDuration;
	}    
}
