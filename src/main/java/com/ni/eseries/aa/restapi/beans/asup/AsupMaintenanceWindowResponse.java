/*
 * Reply body reporting whether the AutoSupport maintenance window is on, its length in hours and
 * the confirmation email list. It is filled either by the three-argument constructor or by the
 * empty constructor plus setters; the fields mirror the request type, but here the duration has no
 * range or default.
 */
package com.ni.eseries.aa.restapi.beans.asup;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AsupMaintenanceWindowResponse implements Serializable {

		public AsupMaintenanceWindowResponse() {
		}

		/**
		 * Arguments come as enabled, duration, emails, unlike the field order; e.g. (true, 24,
		 * list) gives a 24-hour window with the list kept by reference, not copied.
		 */
		public AsupMaintenanceWindowResponse(boolean isEnabled, int duration, List<String> emailAddresses) {
			this.enableMaintenanceWindow = isEnabled;
			this.duration = duration;
			this.emailAddresses = emailAddresses;
		}
		
	    @ApiModelProperty(value = "This field determines whether the maintenance" +
	    		" window will be enabled or disabled. When enabled, the AutoSupport maintenance window will suppress " +
	    		"the auto creation of support cases when critical events are detected. This feature is typically used " +
	    		"when performing maintenance on the storage array. To enable the maintenance window, set this field to " +
	    		"true; false to disable.", required = true)
	    private boolean enableMaintenanceWindow;    
	    
	    @ApiModelProperty(value = "The list of email addresses to send confirmation the " +
	    		"AutoSupport backend processed the configuration request", required = true)
	    private List<String> emailAddresses;   
	    
		/**
		 * With no default, a response built with the empty constructor reports 0 until setDuration
		 * is called.
		 */
		@ApiModelProperty(value = "The duration in hours to enable AutoSupport the maintenance " +
				"window (if not provided, the maximum supported duration will be used)", required = false)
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
