/*
 * Holds the two inputs for exporting or importing a security key file, a file name and the key's
 * passphrase, both marked required in the XML binding and in the API model.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class contains the options needed to export or import a security key file.
 */

@XmlRootElement
@ApiModel(
    description = "This class describes the input for a obtaining a security key file")
public class SecurityKeyFileRequest implements Serializable {
    /**
     * The required markings are metadata only; the class performs no check of its own, so an
     * omitted name or passphrase stays null.
     */
    @XmlElement(
        required = true)
    @ApiModelProperty(
        required = true,
        value = "The name that the exported file should be given")
    private String fileName;

    @XmlElement(
        required = true)
    @ApiModelProperty(
        required = true,
        value = "The passphrase for the security key")
    private String passPhrase;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }

}
