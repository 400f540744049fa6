/*
 * Request body for building a FlashCache from SSD drive refs, with an optional name, a cache type
 * hidden from the API docs, and a flag for enabling the cache on volumes already mapped. Fields
 * are private and reached through accessors, and toString reports only a count of drives rather
 * than the refs themselves.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.FlashCacheType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel
public class FlashCacheCreateRequest {

    /**
     * Declared required, but the bean itself keeps null when the element is absent.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "A list of one or more drive refs belonging to " +
            "SSD drives that will be utilized in the FlashCache")
    private List<String> driveRefs;

    /**
     * The field has no initializer, so it stays null unless something sets it, whatever the
     * annotation declares.
     */
    @XmlElement(required = false, defaultValue = "flashCache")
    @ApiModelProperty(value = "The user label for the FlashCache")
    private String name;

    /**
     * Hidden from the Swagger model, so clients are not shown it, though it still binds like the
     * other fields.
     */
    @ApiModelProperty(required = false, hidden = true)
    @XmlElement(required = false, defaultValue = "readOnlyCache")
    private FlashCacheType cacheType;

    /**
     * A boxed Boolean, so an omitted value is null and distinct from false.
     */
    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(value = "If true, all existing volumes that are mapped will have flash " +
            "cache enabled")
    private Boolean enableExistingVolumes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDriveRefs() {
        return driveRefs;
    }

    public void setDriveRefs(List<String> driveRefs) {
        this.driveRefs = driveRefs;
    }

    public FlashCacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(FlashCacheType cacheType) {
        this.cacheType = cacheType;
    }

    /**
     * Returns the boxed value, so a caller that unboxes a null into a boolean gets a
     * NullPointerException.
     */
    public Boolean isEnableExistingVolumes() {
        return enableExistingVolumes;
    }

    public void setEnableExistingVolumes(Boolean enableExistingVolumes) {
        this.enableExistingVolumes = enableExistingVolumes;
    }

    @Override
    public String toString() {
        // Null-guarded so toString never throws: three refs print driveCount=3, and a null list
        // prints driveCount=0.
        int driveCount = (driveRefs != null ? driveRefs.size() : 0);
        return "FlashCacheCreateRequest{" +
                "driveCount=" + driveCount +
                ", name='" + name + '\'' +
                ", cacheType=" + cacheType +
                ", enableExistingVolumes=" + enableExistingVolumes +
                '}';
    }
}
