/*
 * Event whose type is melClearEvent, returned as a constant rather than from a field.
 */
package com.ni.eseries.aa.devicemgt.model.events;

public class MelClearEvent extends Event {
    @Override
    public EventType getEventType() {
        return EventType.melClearEvent;
    }
}
