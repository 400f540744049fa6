package com.ni.eseries.aa.devicemgt.devicemgt;

import java.util.Map;

/**
 * Management bean for the multi device manager.
 */
public interface MultiDeviceManagerMXBean extends DeviceManagerMXBean {
    /**
     * @return the number of managed systems
     */
    public int getSystemCount();

    /**
     * @return returns the number of NIO SelectorLoops running in the system.
     */
    @Override
    public int getNumberOfSelectChannels();
    
    /**
     * @return API request thread pool size
     */
    @Override
    public int getThreadPoolSize();
    
    /**
     * @return API request thread pool queued task count
     */
    @Override
    public int getQueuedTaskCount();
    
    /**
     * @return API request thread pool processing Task count
     */
    @Override
    public int getProcessingTaskCount();
    
    /**
     * @return Returns the total count of all tasks that have been completed.
     */
    @Override
    public long getTotalTasksCompleted();

    /**
     * @return Returns the total count of all requests that have been processed.
     */
    @Override
    public long getRequestCount();

    /**
     * @return Returns the total count of invocations of the symbol API to run internal queries
     */
    @Override
    public long getSymbolCallCount();
    /**
     * Redeclared from DeviceManagerMXBean, like the other overrides here; it is exposed as a
     * read-only attribute.
     */
    @Override
    public long getConnectionFailureCount();
    
    /**
     * As an MXBean, these maps are exposed to JMX clients as TabularData, with one row per key.
     */
    public Map<String, Integer> getNumberOfActiveConnections();
    public Map<String, Integer> getNumberOfOpenConnections();    
    
    /**
     * The "is" getter and setter pair make UseConnectionPool a writable boolean attribute.
     */
    public boolean isUseConnectionPool();
    public void setUseConnectionPool(boolean use);

    /**
     * Forces to update the graph for the specified system id
     * @param id the ID of a device
     * @return true if updated, false if not existed or already updating 
     */
    public boolean forceGraphUpdate(final String id);
    
    /**
     * @return Number of systems that are responding to API requests
     */
    int getOnlineSystemCount();

}
