/*
 * Carries a client's request to copy one volume onto another. It is bound from the request body by
 * JAXB, and Swagger annotations describe each field. The service reads the public fields directly.
 * sourceId and targetId are required, and the other fields fall back to their field defaults when
 * omitted.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.VolumeCopyPriority;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Creates a Volume Copy.")
public class VolumeCopyCreateRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The source volume, snapshot volume or legacy snapshot of the copy")
    public String sourceId;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The target volume; it must be of greater or equal size to the source")
    public String targetId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The priority of the copy job (0 is the lowest priority, 4 is the highest priority)")
    public VolumeCopyPriority copyPriority;

    /**
     * The initializer runs in the no-arg constructor, so a body that omits this field keeps true.
     * By contrast, onlineCopy is a primitive with no initializer and stays false, and copyPriority
     * stays null.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Specifies whether to block write I/O to the target volume while the copy job exists. Defaults to true.")
    public boolean targetWriteProtected = true;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to copy a volume that stays online, through a snapshot of it")
    public boolean onlineCopy;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository candidate for the snapshot of an online copy; by default the best candidate is selected")
    public ConcatVolumeCandidate repositoryCandidate;
}
