package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.restapi.beans.KeyValuePair;

import java.util.List;

/**
 * Operations the manager exposes through JMX. Counter methods and key-value methods act on
 * separate stores: remove deletes only a key-value pair, and removeCounter deletes only a counter.
 * Reading a missing key never creates a record.
 */
public interface KeyValuePairManagerMBean {

    /**
     * increment the counter for key and returns the updated value
     *
     * @param key to increment
     * @return updated value after increment
     */
    public int increment( String key );

    /**
     * decrement the counter for key and returns the updated value
     *
     * @param key to decrement
     * @return updated value after decrement
     */
    public int decrement( String key );

    /**
     * sets the counter for key to specified value
     */
    public void setCounter( String key, int value );

    /**
     * retrieves all counters in a list
     */
    public List<KeyValuePair> getAllCounters();

    /**
     * retrieves the counter value for key
     */
    public int getCounter( String key );

    /**
     * stores the key value pair
     */
    public void setKeyValue( String key, String value );

    /**
     * retrieves the value for specified key
     *
     * @return value for key
     */
    public String getKeyValue( String key );

    /**
     * retrieves all key value pairs stored in the service
     *
     * @return all key values in a list
     */
    public List<KeyValuePair> getAllKeyValues();

    /**
     * removes record for specified key
     */
    public void remove( String key );

    /**
     * removes counter record for specified key
     */
    public void removeCounter( String key );

}
