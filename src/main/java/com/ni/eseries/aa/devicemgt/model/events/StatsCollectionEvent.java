/*
 * Event describing a statistics collection on one storage system. It records the collection type
 * plus the previous and current collection timestamps, carries the owning system id for
 * StorageDeviceEvent, and reports statisticsCollectionEvent as its type. Every value arrives
 * through a setter. No constructor is declared here, so unlike several sibling events this class
 * does not set the inherited timestamp itself.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import com.ni.eseries.aa.devicemgt.model.statistics.StatisticsCollectionType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(
        description = "Statistics change event"
)
public class StatsCollectionEvent extends Event implements Serializable, StorageDeviceEvent {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(
            required = true,
            value = ""
    )
    private EventType eventType = EventType.statisticsCollectionEvent;

    @Override
    public EventType getEventType()
    {
        return eventType;
    }

    @ApiModelProperty(required = true, value = "")
    private String storageSystemId;



    @Override
    public String getStorageSystemId()
    {
        return storageSystemId;
    }

    @Override
    public void setStorageSystemId(String storageSystemId)
    {
        this.storageSystemId = storageSystemId;
    }

    /**
     * Returns the boxed value as stored, so unboxing it while it is unset throws a
     * NullPointerException.
     */
    public Long getLastCollectionTime() {
        return lastCollectionTime;
    }

    public void setLastCollectionTime(Long lastCollectionTime) {
        this.lastCollectionTime = lastCollectionTime;
    }

    public Long getCurrentCollectionTime() {
        return currentCollectionTime;
    }

    public void setCurrentCollectionTime(Long currentCollectionTime) {
        this.currentCollectionTime = currentCollectionTime;
    }

    /**
     * Both times are boxed Long values that stay null until set. This class neither checks that
     * the last time precedes the current one nor fixes their unit.
     */
    @ApiModelProperty(
            required = true,
            value = "Last collection timestamp"
    )
    private Long lastCollectionTime;
    
    @ApiModelProperty(
            required = true,
            value = "Collection timestamp"
    )
    private Long currentCollectionTime;

    @ApiModelProperty(required = true, value = "")
    private StatisticsCollectionType collectionType;

    public StatisticsCollectionType getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(StatisticsCollectionType collectionType) {
        this.collectionType = collectionType;
    }
}
