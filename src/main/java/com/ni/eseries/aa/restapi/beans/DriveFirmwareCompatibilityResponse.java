/*
 * Reports which drives each uploaded drive firmware file fits, together with four flags describing
 * the state of the storage system's controllers. It is a plain getter and setter bean, marked
 * Serializable and as a JAXB root element.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Drive firmware compatibility of a storage system.")
public class DriveFirmwareCompatibilityResponse implements Serializable {

    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * this response.
     */
    @ApiModelProperty(required = true, value = "The compatible drives of each uploaded drive firmware file")
    private List<DriveFirmwareCompatiblitySet> compatibilities;

    /**
     * The four booleans are independent. Nothing here keeps them consistent with each other, so
     * simplexMode and controllerMissing, for example, may both be true.
     */
    @ApiModelProperty(required = true, value = "True if the storage system has a single controller")
    private boolean simplexMode;

    @ApiModelProperty(required = true, value = "True if a controller is missing")
    private boolean controllerMissing;

    @ApiModelProperty(required = true, value = "True if a controller is offline")
    private boolean controllerOffline;

    @ApiModelProperty(required = true, value = "True if a controller is in service mode")
    private boolean controllerServiceMode;

    public List<DriveFirmwareCompatiblitySet> getCompatibilities() {
        return compatibilities;
    }

    public void setCompatibilities(List<DriveFirmwareCompatiblitySet> compatibilities) {
        this.compatibilities = compatibilities;
    }

    public boolean isSimplexMode() {
        return simplexMode;
    }

    public void setSimplexMode(boolean simplexMode) {
        this.simplexMode = simplexMode;
    }

    public boolean isControllerMissing() {
        return controllerMissing;
    }

    public void setControllerMissing(boolean controllerMissing) {
        this.controllerMissing = controllerMissing;
    }

    public boolean isControllerOffline() {
        return controllerOffline;
    }

    public void setControllerOffline(boolean controllerOffline) {
        this.controllerOffline = controllerOffline;
    }

    public boolean isControllerServiceMode() {
        return controllerServiceMode;
    }

    public void setControllerServiceMode(boolean controllerServiceMode) {
        this.controllerServiceMode = controllerServiceMode;
    }
}
