/*
 * Names a file in a request body through one optional string. The bean accepts null or any text
 * and checks neither.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Names a file.")
public class FileRequest {

    @ApiModelProperty(value = "The name to give the file")
    private String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
