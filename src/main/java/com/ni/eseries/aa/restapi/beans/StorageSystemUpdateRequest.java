/*
 * Holds optional changes to a registered storage system as public fields. Most are reference types
 * where null means no change, but the two primitive flags can never be null.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values.
 */
@XmlRootElement
@ApiModel(description = "Update a storage system")
public class StorageSystemUpdateRequest {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The storage system password to store")
    public String storedPassword;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The management addresses of the controllers")
    public List<String> controllerAddresses;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Metadata tags to add or update")
    public List<KeyValue> metaTags;

    /**
     * A primitive boolean: omitting it reads as false, so tags are cleared only when the client
     * sends true explicitly.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to remove all metadata tags first")
    public boolean removeAllTags;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to enable tracing of the SYMbol calls to the storage system")
    public Boolean enableTrace;

    /**
     * Also primitive, so an absent value is false, and the certificates are not accepted by
     * default.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to accept the certificates of the controllers")
    public boolean acceptCertificate;
}
