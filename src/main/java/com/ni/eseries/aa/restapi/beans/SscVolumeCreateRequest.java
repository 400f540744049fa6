/*
 * Gathers what is needed to define a volume on a pool and set its caching, flash cache, data
 * assurance and metadata options, through private fields with getters and setters. The type of
 * each field decides how an absent value reads: primitives fall back to 0 or false, while the
 * Boolean cache switches and the tag set stay null. This lets the consumer tell a value that was
 * not given apart from an explicit choice.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.VolumeMetadataItem;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Define a new volume and configure its QOS parameters")
public class SscVolumeCreateRequest {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The pool to create the volume on")
    private String poolId;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The name of the new volume")
    private String name;

    /**
     * A long with no required marker on the binding side, so a body without it yields 0; the value
     * counts units of sizeUnit, so size 10 means ten of whatever unit sizeUnit names.
     */
    @ApiModelProperty(required = true, value = "The size of the volume in sizeUnit units")
    private long size;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The unit of the size")
    private SizeUnit sizeUnit;

    /**
     * Primitive: an absent value reads as false, which gives a volume that is not
     * thin-provisioned. The two flags below behave the same way.
     */
    @ApiModelProperty(value = "True to create a thin volume")
    private boolean thinProvision;

    @ApiModelProperty(value = "True to enable data assurance (T10 PI)")
    private boolean dataAssuranceEnable;

    @ApiModelProperty(value = "True to add the volume to the flash cache")
    private boolean flashCacheEnable;

    /**
     * A boxed Boolean has three states, and null stays distinct from an explicit false;
     * writeCacheEnable below follows the same rule.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "Enable or disable read caching; the volume default when left out")
    private Boolean readCacheEnable;

    @XmlElement(required = false)
    @ApiModelProperty(value = "Enable or disable write caching; the volume default when left out")
    private Boolean writeCacheEnable;

    /**
     * Stored as given; being a Set, it holds no duplicate items as judged by the element type's
     * equals.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "Metadata tags of the volume")
    private Set<VolumeMetadataItem> metaTags;

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public SizeUnit getSizeUnit() {
        return sizeUnit;
    }

    public void setSizeUnit(SizeUnit sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    public boolean isThinProvision() {
        return thinProvision;
    }

    public void setThinProvision(boolean thinProvision) {
        this.thinProvision = thinProvision;
    }

    public boolean isDataAssuranceEnable() {
        return dataAssuranceEnable;
    }

    public void setDataAssuranceEnable(boolean dataAssuranceEnable) {
        this.dataAssuranceEnable = dataAssuranceEnable;
    }

    public boolean isFlashCacheEnable() {
        return flashCacheEnable;
    }

    public void setFlashCacheEnable(boolean flashCacheEnable) {
        this.flashCacheEnable = flashCacheEnable;
    }

    public Boolean getReadCacheEnable() {
        return readCacheEnable;
    }

    public void setReadCacheEnable(Boolean readCacheEnable) {
        this.readCacheEnable = readCacheEnable;
    }

    public Boolean getWriteCacheEnable() {
        return writeCacheEnable;
    }

    public void setWriteCacheEnable(Boolean writeCacheEnable) {
        this.writeCacheEnable = writeCacheEnable;
    }

    public Set<VolumeMetadataItem> getMetaTags() {
        return metaTags;
    }

    public void setMetaTags(Set<VolumeMetadataItem> metaTags) {
        this.metaTags = metaTags;
    }
}
