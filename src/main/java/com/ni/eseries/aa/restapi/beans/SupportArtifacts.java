/*
 * Groups support artifacts of one kind under a single SupportArtifactType as a plain bean with no
 * defaults.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@ApiModel(description = "API object that includes information about all support artifacts of a single type.")
public class SupportArtifacts {
	@ApiModelProperty(required = true, value = "Type of support artifacts.")
	private SupportArtifactType type;

	@ApiModelProperty(required= true, value = "Array of support artifacts of the specified type.")
	private Collection<SupportArtifact> artifacts;

	public SupportArtifactType getType() {
		return type;
	}

	public void setType(SupportArtifactType type) {
		this.type = type;
	}

	public Collection<SupportArtifact> getArtifacts() {
		return artifacts;
	}

	public void setArtifacts(Collection<SupportArtifact> artifacts) {
		this.artifacts = artifacts;
	}
}
