package com.ni.eseries.aa.devicemgt.devicemgt;

/**
 * The MXBean suffix makes JMX expose these attributes with standard open types, so clients need
 * none of this code's classes. Every attribute here is read-only.
 */
public interface DeviceManagerMXBean {

    /**
     * @return the number of connection pools associated with a particular device.
     */
    int getNumberOfSelectChannels();

    /**
     * @return the size of the thread pool used for executing the queued requests.
     */
    int getThreadPoolSize();

    /**
     * @return the size of the queue that holds requests waiting to be performed.
     */
    int getQueuedTaskCount();

    /**
     * @return the number of threads executing queued requests.
     */
    int getProcessingTaskCount();

    /**
     * @return the number tasks completed.
     */
    long getTotalTasksCompleted();

    /**
     * @return the total number of request.
     */
    long getRequestCount();

    /**
     * @return the number of symbol calls that have been made.
     */
    long getSymbolCallCount();

    /**
     * @return the number of connection failures.
     */
    long getConnectionFailureCount();

}
