/*
 * Response bean listing the version descriptors of the array's code modules.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.VersionDescriptor;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Class that holds details on the Firmware on the array.")
public class CurrentFirmwareResponse {

    @ApiModelProperty(value = "Version descriptors for code modules", required = true)
    private List<VersionDescriptor> codeVersions = new ArrayList<>();

    public List<VersionDescriptor> getCodeVersions() { return codeVersions; }

    public void setCodeVersions(List<VersionDescriptor> x) { codeVersions = x; }
}
