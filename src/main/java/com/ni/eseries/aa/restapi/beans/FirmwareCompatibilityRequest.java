/*
 * Request body naming the storage devices to match with compatible firmware, plus a flag that
 * limits the candidates to released builds.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(value = "", description = "")
public class FirmwareCompatibilityRequest {

    /**
     * Public field with no initializer, so it is null when the element is omitted.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "List of storage devices to find compatible firmware " +
            "for.")
    public List<String> storageDeviceIds;

    /**
     * The field initializer makes true the real default for objects built by the no-arg
     * constructor; being a Boolean, it can still be set to false or null.
     */
    @XmlElement(required = false, defaultValue = "true")
    @ApiModelProperty(required = false, value = "Only consider released firmware builds as valid " +
            "firmware files")
    public Boolean releasedBuildsOnly = true;
}
