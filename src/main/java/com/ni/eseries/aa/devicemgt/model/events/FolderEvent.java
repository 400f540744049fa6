/*
 * A folder-specific form of ObjectChangeEvent whose only addition is a fixed folderEvent type,
 * reported through getEventType.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "Events for a folder")
public class FolderEvent extends ObjectChangeEvent implements Serializable{

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(required = true, value = "")
    private EventType eventType = EventType.folderEvent;

    @Override
    public EventType getEventType() { return eventType; }

}
