/*
 * Holds a statistics snapshot's observation time and last-reset time, each stored as a Date and as
 * epoch milliseconds, plus the controller that collected it. The two time setters refresh the
 * millisecond copy whenever the Date changes. canSubtract compares the reset milliseconds and the
 * controller to decide whether one snapshot can be subtracted from another.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(
	description = ""
)
public abstract class ModelStatistics implements Serializable {
	@ApiModelProperty( required = true,
			value = "End time for this collection as measured by the number of seconds since baseTime.")
	protected Date observedTime = new Date(0);

	@ApiModelProperty( required = true, value = "" )
	protected long observedTimeInMS;

	@ApiModelProperty( required = true, value = "" )
	protected Date lastResetTime = new Date(0);
	@ApiModelProperty( required = true, value = "" )
	protected long lastResetTimeInMS;

	@ApiModelProperty( required = false, hidden = true, value = "The controller that performed the collection" )
	protected String sourceController = "";

	public Date getObservedTime() {
		return observedTime;
	}
	public void setObservedTime(Date observedTime) {
		this.observedTime = observedTime;
		// A null argument throws NullPointerException here, after the field has already been
		// assigned.
		this.observedTimeInMS = this.observedTime.getTime();
	}

	public long getObservedTimeInMS() {
		return observedTimeInMS;
	}

	public Date getLastResetTime() {
		return lastResetTime;
	}
	public void setLastResetTime(Date lastResetTime) {
		this.lastResetTime = lastResetTime;
		this.lastResetTimeInMS = this.lastResetTime.getTime();
	}

	public long getLastResetTimeInMS() {
		return lastResetTimeInMS;
	}

	public String getSourceController() {
		return sourceController;
	}
	public void setSourceController(String collectingController) {
		this.sourceController = collectingController;
	}

	/**
	 * Indicates whether the receiver may be subtracted by the parameter
	 * to generate a valid result.
	 * @param prior the delta to check against the receiver
	 * @return true when the receiver may be subtracted by the parameter
	 */
	public boolean canSubtract(@Nullable ModelStatistics prior) {
		if (prior == null) {
			return false;
		}
		// Snapshots with different reset times were not taken since the same reset, so no
		// difference is allowed.
		if (this.getLastResetTimeInMS() != prior.getLastResetTimeInMS()) {
			return false;
		}

		// Objects.equals treats two null controllers as a match.
		return Objects.equals(this.getSourceController(), prior.getSourceController());
	}
}
