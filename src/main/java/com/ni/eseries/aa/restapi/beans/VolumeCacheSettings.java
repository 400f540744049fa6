/*
 * Accepts optional cache changes for a volume and turns them into an update descriptor for that
 * volume. Each of the six settings is a Boolean or an enum that may be null. build merges them
 * with the volume's current cache state, taking the request value where one is given and the
 * current value otherwise. Callers fill the fields, then call build with the volume to change.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.UserVolume;
import devmgr.api.symbol.CacheFlushModifier;
import devmgr.api.symbol.VolumeCache;
import devmgr.api.symbol.VolumeCacheParamsUpdateDescriptor;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Java POJO used to specify the cache settings of a volume.
 */
@XmlRootElement
@ApiModel(description = "The cache settings of a volume.")
public class VolumeCacheSettings {

    @XmlElement(required = false)
    @ApiModelProperty(value = "Indicates whether read caching should be enabled for the volume.")
    private Boolean readCacheEnable;

    /**
     * Sent as a switch but carried in the descriptor as a read-ahead multiplier; build maps true
     * to 1 and false to 0.
     */
    @XmlElement(required = false)
    @ApiModelProperty(value = "Indicates whether automatic cache read-ahead should be enabled for the volume.")
    private Boolean readAheadEnable;

    @XmlElement(required = false)
    @ApiModelProperty(value = "Indicates whether write-back caching should be enabled for the volume.")
    private Boolean writeCacheEnable;

    @XmlElement(required = false)
    @ApiModelProperty(value = "Indicates whether write cache mirroring should be enabled for the volume.")
    private Boolean mirrorEnable;

    @XmlElement(required = false)
    @ApiModelProperty(value = "Indicates whether write caching should continue while the cache batteries are not usable.")
    private Boolean cacheWithoutBatteries;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The cache flush modifier value, the maximum time dirty data for this volume may stay in the write cache before it is flushed to disk.")
    private CacheFlushModifier cacheFlushModifier;

    public Boolean getReadCacheEnable() {
        return readCacheEnable;
    }

    public void setReadCacheEnable(Boolean readCacheEnable) {
        this.readCacheEnable = readCacheEnable;
    }

    public Boolean getReadAheadEnable() {
        return readAheadEnable;
    }

    public void setReadAheadEnable(Boolean readAheadEnable) {
        this.readAheadEnable = readAheadEnable;
    }

    public Boolean getWriteCacheEnable() {
        return writeCacheEnable;
    }

    public void setWriteCacheEnable(Boolean writeCacheEnable) {
        this.writeCacheEnable = writeCacheEnable;
    }

    public Boolean getMirrorEnable() {
        return mirrorEnable;
    }

    public void setMirrorEnable(Boolean mirrorEnable) {
        this.mirrorEnable = mirrorEnable;
    }

    public Boolean getCacheWithoutBatteries() {
        return cacheWithoutBatteries;
    }

    public void setCacheWithoutBatteries(Boolean cacheWithoutBatteries) {
        this.cacheWithoutBatteries = cacheWithoutBatteries;
    }

    public CacheFlushModifier getCacheFlushModifier() {
        return cacheFlushModifier;
    }

    public void setCacheFlushModifier(CacheFlushModifier cacheFlushModifier) {
        this.cacheFlushModifier = cacheFlushModifier;
    }

    /**
     * The settings left null keep the volume's current values.
     */
    public VolumeCacheParamsUpdateDescriptor build(UserVolume volume) {
        // The current settings are only dereferenced in the branches where a field is null,
        // because each ternary evaluates its fallback lazily; with all six fields set, a null
        // current does not throw.
        VolumeCache current = volume.getCacheSettings();
        VolumeCacheParamsUpdateDescriptor desc = new VolumeCacheParamsUpdateDescriptor();
        // Ties the descriptor to the volume passed in; volume must not be null, since it is used
        // unconditionally here and above.
        desc.setVolumeRef(volume.getId());
        // The null check comes first, so a null request value never reaches the setter; the four
        // Boolean lines below follow the same pattern.
        desc.setReadCacheEnable(readCacheEnable != null ? readCacheEnable : current.isReadCacheEnable());
        desc.setWriteCacheEnable(writeCacheEnable != null ? writeCacheEnable : current.isWriteCacheEnable());
        desc.setMirrorEnable(mirrorEnable != null ? mirrorEnable : current.isMirrorEnable());
        desc.setCwob(cacheWithoutBatteries != null ? cacheWithoutBatteries : current.isCwob());
        // For example, readAheadEnable true gives 1, false gives 0, and null copies the current
        // multiplier unchanged, so a volume with a larger multiplier keeps it unless the client
        // sends a value.
        desc.setReadAheadMultiplier(readAheadEnable != null ? (readAheadEnable ? 1 : 0) : current.getReadAheadMultiplier());
        // The enum follows the same fallback, so a null here keeps the volume's current flush
        // modifier.
        desc.setCacheFlushModifier(cacheFlushModifier != null ? cacheFlushModifier : current.getCacheFlushModifier());
        return desc;
    }
}
