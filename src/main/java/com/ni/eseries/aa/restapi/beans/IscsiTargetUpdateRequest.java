/*
 * Partial update of the iSCSI target, read from the request body into public fields: a new alias
 * and an optional switch of CHAP authentication.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values; chapSecret is used only when CHAP is enabled.
 */
@XmlRootElement
@ApiModel(description = "Update the iSCSI target.")
public class IscsiTargetUpdateRequest {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The new alias of the target")
    public String alias;

    /**
     * A wrapper so three states exist: null, true, and an explicit false that turns CHAP off.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to enable CHAP authentication, false to disable it")
    public Boolean enableChapAuthentication;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The CHAP secret to use; a strong one is generated when left out")
    public String chapSecret;
}
