/*
 * Carries the outcome of a SAML test as a status plus a start time, with equality and hashing over
 * both fields.
 */
package com.ni.eseries.aa.restapi.beans.saml;

import com.ni.eseries.aa.devicemgt.model.saml.SamlTestStatus;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Response for SAML test")
public class SamlTestResponse {
	@ApiModelProperty(value = "The status of the test", required = true)
	private SamlTestStatus status;

	/**
	 * The start time is a primitive long, so it reads as 0 rather than null when it has never been
	 * set.
	 */
	@ApiModelProperty(value = "Start time of the test", required = true)
	private long startTime;

	public SamlTestStatus getStatus() {
		return status;
	}

	public void setStatus(SamlTestStatus status) {
		this.status = status;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SamlTestResponse samlTestResponse = (SamlTestResponse) o;
		// Objects.equals autoboxes both long start times to Long before comparing, which gives the
		// same result as comparing them with ==.
		return Objects.equals(status, samlTestResponse.status) &&
				Objects.equals(startTime, samlTestResponse.startTime);
	}

	@Override
	public int hashCode() {
		return Objects.hash(status, startTime);
	}
}
