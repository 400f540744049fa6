/*
 * Abstracts how a DatabaseManager is obtained, so implementations can be swapped.
 */
package com.ni.eseries.aa.devicemgt.bdb;

public interface DatabaseManagerFactory {
    DatabaseManager getDatabaseManager();
}
