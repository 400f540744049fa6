/*
 * Serializable response bean with one flag telling whether a volume deletion goes on in the
 * background; the flag is set through the one-argument constructor or the setter.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Object to indicate whether a background operation is taking place for a volume deletion.")
public class VolumeDeleteResponse implements Serializable {
    @ApiModelProperty(required = true, value = "The boolean indicating whether a deletion is happening in the background or not.")
    private boolean backgroundOperation;

    /**
     * No-argument constructor for binding; backgroundOperation starts false, the Java default for
     * a boolean field.
     */
    public VolumeDeleteResponse() {
    }

    public VolumeDeleteResponse(final boolean backgroundOperation) {
        super();
        this.backgroundOperation = backgroundOperation;
    }

    public boolean isBackgroundOperation() {
        return this.backgroundOperation;
    }

    public void setBackgroundOperation(final boolean backgroundOperation) {
        this.backgroundOperation = backgroundOperation;
    }
}
