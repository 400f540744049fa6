/*
 * Reply to a compatibility check on a firmware or NVSRAM file, held in three public fields: a
 * signature pre-check flag, an overall compatibility flag and a list comparing versions.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Reports the compatibility of the firmware/nvsram file " +
		                  "and whether a signature is present on the file")
public class EmbeddedCompatibilityCheckResponse implements Serializable {
	
	/**
	 * The explicit false is the same as the primitive default. By its doc, passing here is only a
	 * first check before the controller's own check.
	 */
	@ApiModelProperty(required = true, 
			value = "Indicates if the initial signature validation test passed or not.  " +
                    "Full validation will still be performed by the controller before the download can complete.")
	public boolean signatureTestingPassed = false;
	
	@ApiModelProperty(required = true, value = "If the file is compatible")
	public boolean fileCompatible;
		
	/**
	 * Has no initial list, so it is null until one is assigned.
	 */
	@ApiModelProperty(required = true, 
	     value = "Enumerates all the versions on the bundle/nvsram file and what is on the controller")
	public List<VersionContent> versionContents;

}
