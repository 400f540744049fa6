/*
 * Request fragment holding optional cache choices for a thin volume, which build turns into a
 * VolumeCacheSettings. Only read caching, write caching and the flush modifier can be chosen.
 * build fixes the other settings it writes.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.CacheFlushModifier;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Java POJO used to specify the cache settings for a new volume.
 */
@ApiModel
@XmlRootElement
public class ThinVolumeCacheSettings {

    /**
     * A boxed Boolean, so an omitted value stays null rather than false.
     */
    @ApiModelProperty(value = "Indicates whether read caching should be enabled for the volume.")
    @XmlElement(required=false)
    private Boolean readCacheEnable;

    @ApiModelProperty(value = "Indicates whether write-back caching should be enabled for the volume.")
    @XmlElement(required=false)
    private Boolean writeCacheEnable;

    /**
     * Also null when omitted, and copied unchanged into the built settings.
     */
    @ApiModelProperty(value = "The cache flush modifier value, which is used to specify the maximum amount of "
            + "time that dirty data for this volume may be retained in the controller's write cache prior to being "
            + "flushed to disk.")
    @XmlElement(required=false)
    private CacheFlushModifier cacheFlushModifier;

    /**
     * XmlTransient keeps build from being bound as a property. Each call creates a new
     * VolumeCacheSettings and copies read caching and the flush modifier across. It always turns
     * off caching without batteries and read-ahead. The write-cache flag drives both mirroring and
     * write caching. For example, writeCacheEnable true gives mirroring on, write cache on and
     * read-ahead off.
     */
    @XmlTransient
    public VolumeCacheSettings build() {
        VolumeCacheSettings cacheSettings = new VolumeCacheSettings();
        cacheSettings.setCacheFlushModifier(cacheFlushModifier);
        cacheSettings.setReadCacheEnable(readCacheEnable);
        cacheSettings.setCacheWithoutBatteries(false);
        cacheSettings.setReadAheadEnable(false);
        // Mirroring follows the write-cache choice, so enabling write caching also enables
        // mirroring, and disabling it disables both.
        cacheSettings.setMirrorEnable(writeCacheEnable);
        cacheSettings.setWriteCacheEnable(writeCacheEnable);
        return cacheSettings;
    }

    public CacheFlushModifier getCacheFlushModifier() {
        return cacheFlushModifier;
    }

    public void setCacheFlushModifier(CacheFlushModifier cacheFlushModifier) {
        this.cacheFlushModifier = cacheFlushModifier;
    }

    public Boolean getWriteCacheEnable() {
        return writeCacheEnable;
    }

    public void setWriteCacheEnable(Boolean writeCacheEnable) {
        this.writeCacheEnable = writeCacheEnable;
    }

    public Boolean getReadCacheEnable() {
        return readCacheEnable;
    }

    public void setReadCacheEnable(Boolean readCacheEnable) {
        this.readCacheEnable = readCacheEnable;
    }
}
