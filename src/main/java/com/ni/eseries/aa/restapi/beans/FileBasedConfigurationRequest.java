/*
 * Request body for bulk configuration from an uploaded CSV file: which file to read, whether its
 * first line is a header, and which columns map to which settings.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Defines the parameters for a file based bulk configuration request")
public class FileBasedConfigurationRequest implements Serializable {

	/**
	 * Primitive, so leaving it out gives false, which by its doc means the first line is not a
	 * header.
	 */
	@ApiModelProperty(
			value = "Indicates the first line of the file is a header line and should be skipped",
			required = false
    )
	public boolean skipHeader;

	@ApiModelProperty(
			value = "The name of a previously uploaded CSV file from which to pull configuration data",
			required = true
    )
	public String fileName;
	
	/**
	 * An array that is null until set. Entries are kept in the order the request sends them.
	 */
	@ApiModelProperty(
			value = "A list of column to configuration items pairs",
			required = true
    )
	public FileConfigItem[] configItems;
	
}
