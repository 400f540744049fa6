/*
 * Management operations for stopping a redirector, editing a whitelist given as strings (add and
 * remove may throw UnknownHostException) and reading connection and command counts.
 */
package com.ni.eseries.aa.symbolproxy;

import java.net.UnknownHostException;
import java.util.List;

public interface SymbolRedirectMBean {
    void stop();

    void addWhitelistEntry(String entry) throws UnknownHostException;

    void removeWhitelistEntry(String entry) throws UnknownHostException;

    void clearWhitelist();

    List<String> getWhitelist();

    int getCurrentConnectionCount();

    int getMaxCurrentConnectionCount();

    long getTotalConnectionCount();

    long getTotalCommandCount();
}
