/*
 * JAXB bean that holds one command string for the client to run; it has no other state and does no
 * checks.
 */
package com.ni.eseries.aa.restapiinternal.beans;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A command the client runs itself, sent back with the clientCommand status.
 */
@XmlRootElement
public class CommonCliClientCommand {
    private String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
