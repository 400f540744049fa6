/*
 * Holds the timestamp and event number that every subclass shares; subclasses add getEventType and
 * their own fields. Equality uses the class, the number and the timestamp, while ordering uses the
 * number alone.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Base class for events sent from the server to the clients.
 */

@XmlRootElement
// SWAGGER
@ApiModel(description = "Base event object", discriminator = "eventType", subTypes = {
        ObjectChangeEvent.class, PasswordStatusEvent.class, StorageDeviceStatusEvent.class,
        ObjectGraphChangeEvent.class 
})
public abstract class Event implements Serializable, Comparable<Event> {
    private static final long serialVersionUID = 1L;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means two different subclasses are never
        // equal, even with the same number and timestamp.
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;
        if (getEventNumber() != event.getEventNumber()) return false;
        return getTimestamp() != null ? getTimestamp().equals(event.getTimestamp()) : event.getTimestamp() == null;

    }
    
    @Override
    public int hashCode() {
        int result = getTimestamp() != null ? getTimestamp().hashCode() : 0;
        // Folds the 64-bit number into an int by XOR of its high and low halves; with eventNumber
        // 5 and a null timestamp the hash is 31*0 + 5 = 5.
        result = 31 * result + (int) (getEventNumber() ^ (getEventNumber() >>> 32));
        return result;
    }

    @Override
    public int compareTo(Event other) {
        // Ignores timestamp and class, so two events with the same number compare as 0 even when
        // equals returns false for them.
        return Long.compare(eventNumber, other.eventNumber);
    }
    
    /**
     * The discriminator passed to swagger so that it can build polymorphic support
     */
    
    public abstract EventType getEventType();

    @ApiModelProperty(required = true, value="")
    private Date timestamp;
    @ApiModelProperty(required = true, value="")
    private long eventNumber;

    public long getEventNumber() {
        return eventNumber;
    }

    public void setEventNumber(long eventNumber) {
        this.eventNumber = eventNumber;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

}
