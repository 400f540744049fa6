/*
 * Serializable bean with public fields describing one parsed row of a configuration spreadsheet:
 * its row number, item type and text.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "This object contains the results of a spread sheet parse to allow the user to test without configuring systems")
public class ValidateConfigurationFileResponseItem implements Serializable
{
    @ApiModelProperty(value = "The 1 based row identifier.  Row 0 is the header row and is not returned")
    public int row;

    @ApiModelProperty(value = "The configuration item type")
    public ConfigureItemType type;

    /**
     * Kept as a plain string; this bean does no parsing or checking of the row data.
     */
    @ApiModelProperty(value = "The data found for the row")
    public String value;
}
