/*
 * JAXB bean that pairs a server-side output name with the name the client saves the file under;
 * the two are set separately and never checked against each other.
 */
package com.ni.eseries.aa.restapiinternal.beans;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A file a CLI command produced: the client fetches it by outputFileName through the output-file
 * endpoint and saves it as userFile.
 */
@XmlRootElement
public class CommonCliOutputFile {
    private String userFile;
    private String outputFileName;

    public String getUserFile() {
        return userFile;
    }

    public void setUserFile(String userFile) {
        this.userFile = userFile;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }
}
