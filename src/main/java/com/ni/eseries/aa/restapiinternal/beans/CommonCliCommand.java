/*
 * XML-root bean holding one CLI command's text and the script line and column it came from. Both
 * positions default to zero when unset. The command handlers reject null or blank text.
 */
package com.ni.eseries.aa.restapiinternal.beans;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CommonCliCommand {

    private String command;

    private int scriptLine;

    private int scriptColumn;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getScriptLine() {
        return scriptLine;
    }

    public void setScriptLine(int scriptLine) {
        this.scriptLine = scriptLine;
    }

    public int getScriptColumn() {
        return scriptColumn;
    }

    public void setScriptColumn(int scriptColumn) {
        this.scriptColumn = scriptColumn;
    }


}
