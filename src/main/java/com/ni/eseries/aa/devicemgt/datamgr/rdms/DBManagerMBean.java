package com.ni.eseries.aa.devicemgt.datamgr.rdms;

/**
 * JMX view of the database connection pool. The maximum can be changed at run time through the
 * setter.
 */
public interface DBManagerMBean {

    /**
     * @return the number of active connections to the database.
     */
    int getActiveConnectionCount();

    /**
     * @return the maximum number of connections to the database.
     */
    int getMaxConnectionCount();

    /**
     * Sets the maximum number of connections the db pool will allow.
     * @param maxConnections the maximum number of connections.
     */
    void setMaxConnectionCount(int maxConnections);

}
