/*
 * Reports a batch job's id, name and JobState as an event whose type is fixed to
 * batchSystemChangeEvent by a field initializer. The constructor stamps the creation time, and the
 * batch fields stay null until they are set.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import com.ni.eseries.aa.restapi.beansgen.JobState;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * State change of a batch job that runs across several systems. Like the other batch events it
 * carries no single system id.
 */
@ApiModel
public class BatchSystemChangeEvent extends Event {
    /**
     * Has no setter; getEventType returns this field, so only binding could change it.
     */
    @ApiModelProperty(required = true, value = "")
    private EventType eventType = EventType.batchSystemChangeEvent;

    @ApiModelProperty(required = true, value = "")
    private Long batchId;

    @ApiModelProperty(required = true, value = "")
    private String batchName;

    @ApiModelProperty(required = true, value = "")
    private JobState batchState;

    public BatchSystemChangeEvent() {
        // Marks when the event object was made, not when the batch state changed.
        this.setTimestamp(new Date());
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    public Long getBatchId() {
        return batchId;
    }

    public void setBatchId(Long batchId) {
        this.batchId = batchId;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public JobState getBatchState() {
        return batchState;
    }

    public void setBatchState(JobState batchState) {
        this.batchState = batchState;
    }
}
