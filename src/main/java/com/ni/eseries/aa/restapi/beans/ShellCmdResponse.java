/*
 * Wraps a shell command's output lines for the response body; the no-arg constructor serves the
 * binder, and the one-argument constructor stores the given list reference as is.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The output of a controller shell command.")
public class ShellCmdResponse {

    @ApiModelProperty(required = true, value = "The output of the command, one entry per non-empty line")
    private List<String> result;

    public ShellCmdResponse() {
    }

    public ShellCmdResponse(List<String> result) {
        this.result = result;
    }

    public List<String> getResult() {
        return result;
    }

    public void setResult(List<String> result) {
        this.result = result;
    }
}
