/*
 * Tracks a file based configuration run. It records how many systems the file lists, how many are
 * done, whether the run finished or was cancelled, when a cancelled run ended, and one result per
 * processed system. The copy constructor builds a separate object from a live one.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Progress and results of a file based configuration run. The public fields are serialized and
 * bound directly, with no accessors.
 */
@XmlRootElement
@ApiModel(description = "Holds the results of a configuration operation")
public class ConfigurationResult implements Serializable {
    /**
     * Progress is numberDone out of totalSystems: with 8 systems and 6 done, that is 6 / 8 = 75
     * percent. A totalSystems of 0 must be handled before dividing.
     */
    @ApiModelProperty(value = "The number of storage systems in the configuration file")
    public int totalSystems;
    @ApiModelProperty(value = "The number of storage systems processed so far")
    public int numberDone;
    @ApiModelProperty(value = "True once the operation has finished or was cancelled")
    public boolean operationDone;
    @ApiModelProperty(value = "The time a cancelled operation ended")
    public Date endDate;
    @ApiModelProperty(value = "The result for each storage system processed so far")
    public List<ConfigurationResultItem> currentResults;

    /**
     * A no-argument constructor is declared explicitly because the copy constructor would
     * otherwise remove the default one that binding needs. Every field starts at 0, false or null.
     */
    public ConfigurationResult() {
    }

    /**
     * A snapshot of other: the result list is copied, so later additions to other don't show here.
     */
    public ConfigurationResult(ConfigurationResult other) {
        this.totalSystems = other.totalSystems;
        this.numberDone = other.numberDone;
        this.operationDone = other.operationDone;
        // Only the Date reference is copied, so the new object shares that Date instance with
        // other.
        this.endDate = other.endDate;
        // The copy is shallow: the ConfigurationResultItem objects themselves are shared. A null
        // list stays null instead of becoming empty.
        this.currentResults = other.currentResults == null ? null : new ArrayList<>(other.currentResults);
    }
}
