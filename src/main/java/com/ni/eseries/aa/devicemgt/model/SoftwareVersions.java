/*
 * Groups two lists of SoftwareVersion that are created with the object and can never be replaced,
 * only changed.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The software versions now running and those staged for the next upgrade. Both lists start empty
 * and are filled through their getters.
 */
@XmlRootElement
@ApiModel(description = "Current and staged software versions.")
public class SoftwareVersions implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Final, so no setter can swap it and the getter always returns this same list.
     */
    @ApiModelProperty(required = true, value = "The versions currently running.")
    private final List<SoftwareVersion> currentVersions = new ArrayList<>();

    @ApiModelProperty(required = true, value = "The versions staged for the next upgrade.")
    private final List<SoftwareVersion> stagedVersions = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so items added through it become part of this object.
     */
    public List<SoftwareVersion> getCurrentVersions() {
        return currentVersions;
    }

    public List<SoftwareVersion> getStagedVersions() {
        return stagedVersions;
    }
}
