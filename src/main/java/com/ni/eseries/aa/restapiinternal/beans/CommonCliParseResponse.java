/*
 * JAXB bean that carries the result of parsing a script: the list of parsed commands and, on
 * failure, an error message.
 */
package com.ni.eseries.aa.restapiinternal.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A script split into its commands, each with its place in the script. errorMessage is set when
 * the script does not parse.
 */
@XmlRootElement
public class CommonCliParseResponse {
    /**
     * Stored by reference as given, and null until a list is set.
     */
    private List<CommonCliCommand> commands;
    private String errorMessage;

    public List<CommonCliCommand> getCommands() {
        return commands;
    }

    public void setCommands(List<CommonCliCommand> commands) {
        this.commands = commands;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
