/*
 * JAXB request body that wraps a single CommonCliCommand, which is stored and returned as given
 * and may be null.
 */
package com.ni.eseries.aa.restapiinternal.beans;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A CLI command to execute.
 */
@XmlRootElement
public class CommonCliCommandRequest {
    private CommonCliCommand command;

    public CommonCliCommand getCommand() {
        return command;
    }

    public void setCommand(CommonCliCommand command) {
        this.command = command;
    }
}
