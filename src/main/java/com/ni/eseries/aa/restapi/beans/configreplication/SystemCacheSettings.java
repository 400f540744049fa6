/*
 * Plain bean describing the storage system's cache tuning for configuration replication, with
 * Swagger annotations on the fields and accessors for each property.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Storage system cache settings")
public class SystemCacheSettings {

    /**
     * All four properties are primitives, so an unset value reads as 0 or false and cannot be told
     * apart from an explicit zero or false.
     */
    @ApiModelProperty(required = false, value = "Cache block size")
    private int blockSize;

    /**
     * Stored as given; any range or ordering between flushStart and flushStop is left to the code
     * that applies them.
     */
    @ApiModelProperty(required = false, value = "Cache flush start: the percentage of unwritten data in the cache that starts a flush")
    private int flushStart;

    @ApiModelProperty(required = false, value = "Cache flush stop: the percentage of unwritten data in the cache that stops a flush")
    private int flushStop;

    @ApiModelProperty(required = false, value = "Indicates whether cache mirroring protection information is enabled")
    private boolean mirroringProtectionInformationEnabled;

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public int getFlushStart() {
        return flushStart;
    }

    public void setFlushStart(int flushStart) {
        this.flushStart = flushStart;
    }

    public int getFlushStop() {
        return flushStop;
    }

    public void setFlushStop(int flushStop) {
        this.flushStop = flushStop;
    }

    public boolean isMirroringProtectionInformationEnabled() {
        return mirroringProtectionInformationEnabled;
    }

    public void setMirroringProtectionInformationEnabled(boolean mirroringProtectionInformationEnabled) {
        this.mirroringProtectionInformationEnabled = mirroringProtectionInformationEnabled;
    }
}
