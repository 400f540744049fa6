/*
 * XML-root bean that the CLI service returns for an executed command, and that the handlers send
 * back as the JSON body. A fresh instance reads as status complete with output type none. The
 * output value, error message and the three lists stay null until set.
 */
package com.ni.eseries.aa.restapiinternal.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CommonCliCommandResponse {

    /**
     * The command handlers copy name() of this value into a request attribute, so renaming a
     * constant also changes that stored string, for example "filesRequired".
     */
    public enum Status {
        complete,
        filesRequired,
        clientCommand,
        retryAlternate,
        parseException,
        executionError,
        invalidParameter,
        missingParameter,
        fatalError,
        systemError,
        permissionDenied
    }

    public enum OutputType {
        none,
        text,
        file
    }

    /**
     * With these defaults, a response built without any setter calls reports success with no
     * output.
     */
    private Status status = Status.complete;
    private OutputType outputType = OutputType.none;
    private String outputValue;
    private String errorMessage;
    /**
     * These lists are left null rather than empty when unset, so any code reading them must handle
     * null.
     */
    private List<CommonCliOutputFile> outputFiles;
    private List<CommonCliInputFile> inputFiles;
    private List<CommonCliClientCommand> clientCommands;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public OutputType getOutputType() {
        return outputType;
    }

    public void setOutputType(OutputType outputType) {
        this.outputType = outputType;
    }

    public String getOutputValue() {
        return outputValue;
    }

    public void setOutputValue(String outputValue) {
        this.outputValue = outputValue;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<CommonCliOutputFile> getOutputFiles() {
        return outputFiles;
    }

    public void setOutputFiles(List<CommonCliOutputFile> outputFiles) {
        this.outputFiles = outputFiles;
    }

    public List<CommonCliInputFile> getInputFiles() {
        return inputFiles;
    }

    public void setInputFiles(List<CommonCliInputFile> inputFiles) {
        this.inputFiles = inputFiles;
    }

    public List<CommonCliClientCommand> getClientCommands() {
        return clientCommands;
    }

    public void setClientCommands(List<CommonCliClientCommand> clientCommands) {
        this.clientCommands = clientCommands;
    }
}
