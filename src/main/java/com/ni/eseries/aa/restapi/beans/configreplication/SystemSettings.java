/*
 * Holds array-wide settings carried in a system configuration: cache settings, the media scan
 * period and the auto load balancing flag. It is a mutable bean with unchecked setters.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Storage system settings")
public class SystemSettings {

    @ApiModelProperty(required = false, value = "System cache settings")
    private SystemCacheSettings cacheSettings;

    /**
     * A primitive, so an unset period reads 0. This class does not fix its unit.
     */
    @ApiModelProperty(required = false, value = "Media scan period")
    private int mediaScanPeriod;

    /**
     * A primitive, so it reads false when it is never set.
     */
    @ApiModelProperty(required = false, value = "Indicates whether auto load balancing is enabled")
    private boolean autoLoadBalancingEnabled;

    public SystemCacheSettings getCacheSettings() {
        return cacheSettings;
    }

    public void setCacheSettings(SystemCacheSettings cacheSettings) {
        this.cacheSettings = cacheSettings;
    }

    public int getMediaScanPeriod() {
        return mediaScanPeriod;
    }

    public void setMediaScanPeriod(int mediaScanPeriod) {
        this.mediaScanPeriod = mediaScanPeriod;
    }

    public boolean isAutoLoadBalancingEnabled() {
        return autoLoadBalancingEnabled;
    }

    public void setAutoLoadBalancingEnabled(boolean autoLoadBalancingEnabled) {
        this.autoLoadBalancingEnabled = autoLoadBalancingEnabled;
    }
}
