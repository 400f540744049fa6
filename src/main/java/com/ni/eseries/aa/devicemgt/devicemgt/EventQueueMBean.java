/*
 * JMX management interface; each getter becomes a read-only attribute, and the three timings are
 * in nanoseconds.
 */
package com.ni.eseries.aa.devicemgt.devicemgt;

/**
 * What the EventQueue exposes over JMX: the current event number and processing times.
 */
public interface EventQueueMBean {

    long getCurrentEvent();

    long getLongestProcessingTimeNS();

    long getShortestProcessingTimeNS();

    long getLastProcessingTimeNS();
}
