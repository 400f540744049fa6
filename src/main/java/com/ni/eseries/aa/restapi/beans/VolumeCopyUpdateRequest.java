/*
 * Request bean with two optional public fields for changing a volume copy job: its priority and
 * whether the target volume is write-protected.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.VolumeCopyPriority;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Updates a Volume Copy.
 *  
 */
@XmlRootElement
@ApiModel(description = "Updates a Volume Copy.")
public class VolumeCopyUpdateRequest {

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The priority of the copy job (0 is the lowest priority, 4 is the highest priority). Defaults to priority 2.")
    public VolumeCopyPriority copyPriority;
    
    /**
     * Boxed Boolean, so an omitted field stays null and can be told apart from an explicit false.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Specifies whether to block write I/O to the target volume while the "
                + "      copy job exists.")
    public Boolean targetWriteProtected;
    
}
