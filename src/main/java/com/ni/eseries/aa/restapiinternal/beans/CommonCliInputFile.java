/*
 * XML-root bean pairing a user file name with an int maximum size. Neither field is validated
 * here, and the size defaults to zero.
 */
package com.ni.eseries.aa.restapiinternal.beans;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CommonCliInputFile {
    private String userFile;
    private int maximumSize;

    public String getUserFile() {
        return userFile;
    }

    public void setUserFile(String userFile) {
        this.userFile = userFile;
    }

    public int getMaximumSize() {
        return maximumSize;
    }

    public void setMaximumSize(int maximumSize) {
        this.maximumSize = maximumSize;
    }
}
