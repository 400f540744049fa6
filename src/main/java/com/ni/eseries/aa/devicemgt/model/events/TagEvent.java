/*
 * Object change event for tags that reuses the added, modified and deleted object lists of
 * ObjectChangeEvent. It only overrides the type, which it reports as metadataTagEvent.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(
        description = "Tag Event"
)
public class TagEvent extends ObjectChangeEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    @ApiModelProperty(
            required = true,
            value = ""
    )
    private EventType eventType = EventType.metadataTagEvent;


    @Override
    public EventType getEventType()
    {
        return eventType;
    }
}
