/*
 * Holds the per-interval figures of one host-side or drive-side interface, on top of the fields
 * inherited from AnalysedStatistics. The counts are doubles because they are values for an
 * interval rather than raw counters. The accessors are plain bean getters and setters for XML and
 * API binding.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import devmgr.api.symbol.ChannelType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Analysed (per interval) statistics of one host or drive interface.
 */
@XmlRootElement
@ApiModel(description = "Interface statistics for storage system.")
public class AnalyzedInterfaceStatistics extends AnalysedStatistics {
    /**
     * Fixed so that serialised forms stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(required = true, value = "Id of the interface.")
    private String interfaceId;

    /**
     * Selects host or drive side; combined with channelNumber it identifies the channel.
     */
    @ApiModelProperty(required = true, value = "Type of the channel: host side or drive side.")
    private ChannelType channelType;

    /**
     * A primitive, so it reads 0 until set, and 0 cannot be told apart from an unset value.
     */
    @ApiModelProperty(required = true, value = "Number of the channel.")
    private int channelNumber;

    /**
     * A double, so a per-interval value need not be a whole number.
     */
    @ApiModelProperty(required = true, value = "Number of errors on the channel during the interval.")
    private double channelErrorCounts;

    /**
     * A sum rather than an average: queue depths of 2, 3 and 5 seen in one interval give 10, and
     * an average needs a count taken from elsewhere.
     */
    @ApiModelProperty(required = true, value = "Sum of the queue depths seen during the interval.")
    private double queueDepthTotal;

    /**
     * The highest single depth: for the same 2, 3 and 5 this is 5.
     */
    @ApiModelProperty(required = true, value = "Maximum queue depth.")
    private double queueDepthMax;

    public String getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(String interfaceId) {
        this.interfaceId = interfaceId;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public double getChannelErrorCounts() {
        return channelErrorCounts;
    }

    public void setChannelErrorCounts(double channelErrorCounts) {
        this.channelErrorCounts = channelErrorCounts;
    }

    public double getQueueDepthTotal() {
        return queueDepthTotal;
    }

    public void setQueueDepthTotal(double queueDepthTotal) {
        this.queueDepthTotal = queueDepthTotal;
    }

    public double getQueueDepthMax() {
        return queueDepthMax;
    }

    public void setQueueDepthMax(double queueDepthMax) {
        this.queueDepthMax = queueDepthMax;
    }
}
