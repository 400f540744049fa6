/*
 * Holds a single completion percentage that can be copied into a new instance; the setter stores
 * any int as given.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * How far an asynchronous operation has got, in percent.
 */
@ApiModel(description = "The progress of an operation.")
public class Progress implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(required = true, value = "The percentage of the operation completed, 0 to 100.")
    private int percentComplete;

    public Progress() {
    }

    /**
     * Copies the percentage; a null argument throws NullPointerException.
     */
    public Progress(Progress progress) {
        this.percentComplete = progress.percentComplete;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * Keeping the value within 0 to 100 is up to the caller.
     */
    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }
}
