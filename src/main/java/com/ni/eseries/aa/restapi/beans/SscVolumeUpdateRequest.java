/*
 * Describes a partial update of an existing volume: rename, resize, flash cache membership, owning
 * controller, media scan, read and write caching, and metadata tags. Every field is a reference
 * type and starts null, so a request carries only the changes the client chose to send. The resize
 * is split across two fields, a count in newSize and its unit in sizeUnit, which are read
 * together.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.VolumeMetadataItem;
import devmgr.api.symbol.VolumeMediaScanParams;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values; newSize needs sizeUnit.
 */
@XmlRootElement
@ApiModel(description = "Update an existing volume")
public class SscVolumeUpdateRequest {

    @XmlElement(required = false)
    @ApiModelProperty(value = "The new name of the volume")
    private String name;

    /**
     * Long rather than long, so that null (no resize) differs from 0; for example, newSize 20
     * together with a sizeUnit asks for twenty of that unit.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "The new size of the volume in sizeUnit units")
    private Long newSize;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The unit of newSize")
    private SizeUnit sizeUnit;

    /**
     * Boxed so that null is a third state that leaves the flash cache membership alone.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "True to add the volume to the flash cache, false to remove it")
    private Boolean flashCache;

    /**
     * A null id leaves ownership where it is.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "The controller to own the volume")
    private String owningControllerId;

    /**
     * The imported media-scan descriptor is stored whole; null leaves the scan settings unchanged.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "The media scan settings of the volume")
    private VolumeMediaScanParams scanSettings;

    /**
     * Uses the same switch as the create request, but here null keeps the current setting rather
     * than meaning a default; writeCacheEnable works alike.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "Enable or disable read caching")
    private Boolean readCacheEnable;

    @XmlElement(required = false)
    @ApiModelProperty(value = "Enable or disable write caching")
    private Boolean writeCacheEnable;

    /**
     * Null means no tag change; an empty set is non-null and is therefore not the same as leaving
     * the tags out.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "Metadata tags of the volume")
    private Set<VolumeMetadataItem> metaTags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getNewSize() {
        return newSize;
    }

    public void setNewSize(Long newSize) {
        this.newSize = newSize;
    }

    public SizeUnit getSizeUnit() {
        return sizeUnit;
    }

    public void setSizeUnit(SizeUnit sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    public Boolean getFlashCache() {
        return flashCache;
    }

    public void setFlashCache(Boolean flashCache) {
        this.flashCache = flashCache;
    }

    public String getOwningControllerId() {
        return owningControllerId;
    }

    public void setOwningControllerId(String owningControllerId) {
        this.owningControllerId = owningControllerId;
    }

    public VolumeMediaScanParams getScanSettings() {
        return scanSettings;
    }

    public void setScanSettings(VolumeMediaScanParams scanSettings) {
        this.scanSettings = scanSettings;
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
