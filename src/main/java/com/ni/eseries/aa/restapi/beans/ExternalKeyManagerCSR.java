/*
 * Holds the subject fields a client supplies for a certificate signing request to an external key
 * manager, one string per X.500 attribute. Common name, organization, locality and country are
 * marked required for XML binding and Swagger, while organizational unit and state or province are
 * optional. The bean only stores the values and builds no request itself.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The subject of a certificate signing request for the external key manager.")
public class ExternalKeyManagerCSR {

    /**
     * The required flag only shapes the schema and the API docs. The class itself rejects nothing,
     * so a null common name is still stored and returned.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The common name (CN) of the certificate")
    private String commonName;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The organization name (O)")
    private String organizationName;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The organizational unit name (OU)")
    private String organizationalUnitName;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The locality name (L)")
    private String localityName;

    @XmlElement(required = false)
    @ApiModelProperty(value = "The state or province name (ST)")
    private String stateProvinceName;

    /**
     * Stored as given. No length or format check is made here, even though certificate country
     * names are two-letter codes.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The country name (C)")
    private String countryName;

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getOrganizationalUnitName() {
        return organizationalUnitName;
    }

    public void setOrganizationalUnitName(String organizationalUnitName) {
        this.organizationalUnitName = organizationalUnitName;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public String getStateProvinceName() {
        return stateProvinceName;
    }

    public void setStateProvinceName(String stateProvinceName) {
        this.stateProvinceName = stateProvinceName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
