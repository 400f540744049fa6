/*
 * Carries one controller shell command plus up to two optional arguments as a bound request body;
 * the fields are plain state filled through the setters, with no checks or defaults applied here.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A controller shell command.")
public class ShellCmdRequest {

    /**
     * Only this field is marked required; arg0 and arg1 may each be null on their own,
     * independently of each other.
     */
    @ApiModelProperty(required = true, value = "The controller shell command")
    private String command;

    @ApiModelProperty(value = "The first argument of the command")
    private String arg0;

    @ApiModelProperty(value = "The second argument of the command")
    private String arg1;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getArg0() {
        return arg0;
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }
}
