package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.VolumeAction;
import devmgr.api.symbol.VolumeActionProgress;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object to represent a volume action along with progress for it.
 */
@XmlRootElement
@ApiModel(description = "Object to represent an operation (VolumeAction) on a Volume along with operational data.")
public class VolumeActionProgressResponse extends VolumeActionProgress {
    /** What is being done to the volume. */
    @ApiModelProperty(required = true, value = "Enum defining the current volume action in progress.")
    private VolumeAction action;

    /**
     * getting.
     * 
     * @return VolumeAction
     */
    public VolumeAction getAction() {
        // Returns null when the object was built with the no-argument constructor and setAction
        // was never called.
        return this.action;
    }


    /**
     * setting.
     * 
     * @param action the current action or task on the volume.
     */
    public void setAction(final VolumeAction action) {
        this.action = action;
    }

    /**
     * No-argument constructor for binding frameworks; action stays null until setAction is called.
     */
    public VolumeActionProgressResponse() {
    }

    /**
     * Creates a {@link VolumeActionProgressResponse} bean out of a {@link VolumeActionProgress}
     * instance and a {@link VolumeAction} instance.
     * 
     * @param old {@link VolumeActionProgress} instance which provides progress info.
     * @param action {@link VolumeAction} instance which provides the action.
     */
    public VolumeActionProgressResponse(final VolumeActionProgress old, final VolumeAction action) {
        // Only time-to-completion and percent-complete are taken from old. A null old throws
        // NullPointerException; a null action is stored as given.
        super();

        // copy old data over to the new object
        this.setTimeToCompletion(old.getTimeToCompletion());
        this.setPercentComplete(old.getPercentComplete());

        // set the action
        this.setAction(action);
    }
}
