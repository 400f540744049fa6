/*
 * Adds a URI for the file to the inherited size and name fields; the full constructor fills all
 * three public fields directly.
 */
package com.ni.eseries.aa.devicemgt.model;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.net.URI;

/**
 * Defines a POJO that describes a file by its size, name and URL.
 */
@ApiModel(description = "")
public class FileInfoExtended extends FileInfo {

    @ApiModelProperty(required = true, value = "")
    public URI fileURL;

    /**
     * Leaves fileURL null, fileSize 0 and fileName null.
     */
    public FileInfoExtended() {
    }

    @SuppressFBWarnings(
            value = {"URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD"},
            justification = "11/12/14:Intentional:devuser")
    public FileInfoExtended(final long fileSize, final String fileName, final URI fileURL) {
        // Assigns the inherited fields here rather than calling the parent's two-argument
        // constructor, so the parent's no-argument constructor runs first.
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.fileURL = fileURL;
    }
}
