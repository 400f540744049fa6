/*
 * Serializable bean pairing a zero-based CSV column index with the configuration item type that
 * the column feeds, exposed to JAXB and Swagger through its annotations.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "An element describing what column in a CSV file maps to what configuration item")
public class FileConfigItem implements Serializable {

    //the column (zero based) in the CSV file
    @ApiModelProperty(required = true, value = "The  column in the CSV File.  0 based value")
    private int column;

    //the type of configuration item type that this column is mapped to.
    private ConfigureItemType type;

    public FileConfigItem(int column, ConfigureItemType type) {
        this.column = column;
        this.type = type;
    }

    /**
     * JAXB needs this no-arg constructor to build the bean; it leaves column at 0 and type null
     * until the setters run.
     */
    public FileConfigItem() {
    }

    @ApiModelProperty(required = true, value = "The  column in the CSV File.  0 based value")
    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public ConfigureItemType getType() {
        return type;
    }

    public void setType(ConfigureItemType type) {
        this.type = type;
    }
}
