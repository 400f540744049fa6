/*
 * Reports ASUP support and state for one storage system, identified by its world wide name and its
 * name. The capable flags and the enabled flags come in pairs, one pair for AutoSupport and one
 * for OnDemand. Each flag is set on its own through its accessor, with no logic linking them.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "ASUP information of a storage system.")
public class DeviceAsupDevice {

    @ApiModelProperty(required = true, value = "The storage system world wide name")
    private String wwn;

    @ApiModelProperty(required = true, value = "The storage system name")
    private String name;

    /**
     * All four flags are primitives, so a fresh object reads as both features unsupported and
     * disabled until they are set.
     */
    @ApiModelProperty(required = true, value = "AutoSupport is supported")
    private boolean asupCapable;

    @ApiModelProperty(required = true, value = "AutoSupport OnDemand is supported")
    private boolean onDemandCapable;

    @ApiModelProperty(required = true, value = "AutoSupport is enabled or disabled")
    private boolean asupEnabled;

    @ApiModelProperty(required = true, value = "ASUP OnDemand is enabled or disabled")
    private boolean onDemandEnabled;

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAsupCapable() {
        return asupCapable;
    }

    public void setAsupCapable(boolean asupCapable) {
        this.asupCapable = asupCapable;
    }

    public boolean isOnDemandCapable() {
        return onDemandCapable;
    }

    public void setOnDemandCapable(boolean onDemandCapable) {
        this.onDemandCapable = onDemandCapable;
    }

    public boolean isAsupEnabled() {
        return asupEnabled;
    }

    public void setAsupEnabled(boolean asupEnabled) {
        this.asupEnabled = asupEnabled;
    }

    public boolean isOnDemandEnabled() {
        return onDemandEnabled;
    }

    public void setOnDemandEnabled(boolean onDemandEnabled) {
        this.onDemandEnabled = onDemandEnabled;
    }
}
