/*
 * Selects which parts of the storage system configuration to save, as four independent booleans;
 * unlike the other beans here it carries only the Swagger model annotation, with no
 * @XmlRootElement. A new spec includes nothing, since every flag starts false. For example,
 * setting only hostTopology and lunMappings asks for hosts, host groups and volume mappings but
 * not system settings or volumes.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Specifies which parts of the storage system configuration to save.")
public class SaveConfigSpec {

    @ApiModelProperty(required = true, value = "Include the storage system settings")
    private boolean globalSettings;

    @ApiModelProperty(required = true, value = "Include the pools, volumes and their settings")
    private boolean volumeConfigAndSettings;

    @ApiModelProperty(required = true, value = "Include the hosts and host groups")
    private boolean hostTopology;

    /**
     * Set independently of hostTopology; nothing here requires one when the other is set.
     */
    @ApiModelProperty(required = true, value = "Include the volume mappings")
    private boolean lunMappings;

    public boolean isGlobalSettings() {
        return globalSettings;
    }

    public void setGlobalSettings(boolean globalSettings) {
        this.globalSettings = globalSettings;
    }

    public boolean isVolumeConfigAndSettings() {
        return volumeConfigAndSettings;
    }

    public void setVolumeConfigAndSettings(boolean volumeConfigAndSettings) {
        this.volumeConfigAndSettings = volumeConfigAndSettings;
    }

    public boolean isHostTopology() {
        return hostTopology;
    }

    public void setHostTopology(boolean hostTopology) {
        this.hostTopology = hostTopology;
    }

    public boolean isLunMappings() {
        return lunMappings;
    }

    public void setLunMappings(boolean lunMappings) {
        this.lunMappings = lunMappings;
    }
}
