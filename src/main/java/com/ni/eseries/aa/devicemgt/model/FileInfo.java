/*
 * Plain holder for a file's size and name, kept in public fields that callers can read or set
 * directly.
 */
package com.ni.eseries.aa.devicemgt.model;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Defines a POJO that describes a file by its size and name.
 */
@ApiModel(description = "")
public class FileInfo {

    @ApiModelProperty(required = true, value = "")
    public long fileSize;

    @ApiModelProperty(required = true, value = "")
    public String fileName;

    /**
     * Leaves fileSize at 0 and fileName null until they are assigned.
     */
    public FileInfo() {
    }

    /**
     * The suppressed warning concerns public fields that are written here but never read inside
     * this class.
     */
    @SuppressFBWarnings(
            value = {"URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD"},
            justification = "11/12/14:Intentional:devuser")
    public FileInfo(final long fileSize, final String fileName) {
        this.fileSize = fileSize;
        this.fileName = fileName;
    }
}
