/*
 * Pairs a context name with a version string; both are set once by the constructor and only read
 * afterwards, as there are no setters.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The version of one software context, such as a component of the web services or an API.
 */
@XmlRootElement
@ApiModel(description = "The version of a software context.")
public class SoftwareVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(required = true, value = "The software context the version applies to.")
    private String context;

    @ApiModelProperty(required = true, value = "The version of the context.")
    private String version;

    /**
     * Used for binding; both fields start null.
     */
    public SoftwareVersion() {
    }

    /**
     * Neither argument is checked, so null or empty values are stored as given.
     */
    public SoftwareVersion(String context, String version) {
        this.context = context;
        this.version = version;
    }

    public String getContext() {
        return context;
    }

    public String getVersion() {
        return version;
    }
}
