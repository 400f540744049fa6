/*
 * Carries the body of a request that adds a storage system, with public fields filled directly by
 * binding or by the caller. Only the three-argument constructor sets anything; every other field
 * keeps its default until it is assigned.
 */
package com.ni.eseries.aa.devicemgt.model;

import com.ni.eseries.aa.restapi.beans.KeyValue;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Adds a storage system to the managed set, by its controller addresses or by an explicit id.
 */
@XmlRootElement
@ApiModel(description = "Adds a storage system to the managed set.")
public class StorageSystemCreateRequest {

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "An optional id for the storage system; a UUID is made when absent.")
    public String id;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The management addresses of the controllers; required without an id.")
    public List<String> controllerAddresses;

    /**
     * A primitive, so an omitted value reads as false and cannot be told apart from an explicit
     * false.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Connect and check the password before the storage system is kept.")
    public boolean validate;

    /**
     * Held as plain text in a public field.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The storage system's administrator password.")
    public String password;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The world wide name of the storage system.")
    public String wwn;

    /**
     * A Boolean rather than a boolean, so null shows that the client made no choice.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Enable tracing of the storage system's requests.")
    public Boolean enableTrace;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Metadata tags for the storage system.")
    public List<KeyValue> metaTags;

    /**
     * Also a primitive, so it is false when omitted.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Accept the controllers' certificates into the truststore.")
    public boolean acceptCertificate;

    public StorageSystemCreateRequest() {
    }

    /**
     * Leaves id null, so controllerAddresses must be given; validate and acceptCertificate stay
     * false.
     */
    public StorageSystemCreateRequest(List<String> controllerAddresses, String password, String wwn) {
        this.controllerAddresses = controllerAddresses;
        this.password = password;
        this.wwn = wwn;
    }
}
