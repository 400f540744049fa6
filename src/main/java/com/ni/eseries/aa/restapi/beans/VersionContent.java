package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.CodeModule;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object that contains definitions for on board and bundled code module versions
 */
@XmlRootElement
@ApiModel(description = "Object that contains definitions for on board and bundled code module versions")
public class VersionContent implements Serializable {

    /**
     * No-argument constructor for binding; every field starts null until set. The required flags
     * on the fields shape the schema and docs, but nothing here rejects null.
     */
    public VersionContent() {
    }

    /**
     * The code module described.
     */
    @ApiModelProperty(value = "The code module described", required = true)
    @XmlElement(required = true)
    private CodeModule module;

    /**
     * Code bundled with firmware file
     */
    @ApiModelProperty(value = " Code bundled with firmware file", required = true)
    @XmlElement(required = true)
    private String bundledVersion;

    /**
     * Code active on storage system
     */
    @ApiModelProperty(value = " Code active on storage system", required = true)
    @XmlElement(required = true)
    private String onboardVersion;

    /**
     * @return the module
     */
    public CodeModule getModule() {
        return this.module;
    }

    /**
     * @param module the module
     */
    public void setModule(final CodeModule module) {
        this.module = module;
    }

    /**
     * @return the bundledVersion
     */
    public String getBundledVersion() {
        return this.bundledVersion;
    }

    /**
     * @param bundledVersion the bundledVersion
     */
    public void setBundledVersion(final String bundledVersion) {
        // Versions are kept as plain strings; nothing in this class parses or compares them.
        this.bundledVersion = bundledVersion;
    }

    /**
     * @return the onboardVersion
     */
    public String getOnboardVersion() {
        return this.onboardVersion;
    }

    /**
     * @param onboardVersion the onboardVersion
     */
    public void setOnboardVersion(final String onboardVersion) {
        this.onboardVersion = onboardVersion;
    }

}
