/*
 * Signals a configuration change whose event type defaults to asupConfigChangeEvent but can be
 * chosen at construction or changed later through setEventType.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;

/**
 * This event is triggered when there is any change in the system configuration
 *
 */
@ApiModel(description = "System configuration change event")
public class ConfigurationChangeEvent extends Event{


    private EventType eventType;

    /**
     * Neither constructor sets a timestamp, so it stays null until setTimestamp is called.
     */
    public ConfigurationChangeEvent() { 
        this.eventType = EventType.asupConfigChangeEvent; 
    }

    public ConfigurationChangeEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

}
