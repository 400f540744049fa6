/*
 * Holds one process-wide set of debug failure strings that can be added, removed and listed, and
 * exposes it as a JMX MBean. init must run before getInstance, which otherwise throws
 * IllegalStateException. init is synchronized and only its first call builds the instance, so a
 * logger passed to a later call is ignored. The constructor registers the new instance on the
 * platform MBean server.
 */
package com.ni.eseries.aa.devicemgt.failures;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;

public class FailureManager implements FailureManagerMBean {
    private static FailureManagerMBean ourInstance = null;
    Logger debugLog;
    Set<String> debugFailures = new HashSet<String>();

    public static FailureManagerMBean getInstance() {
        if (ourInstance == null) {
            throw new IllegalStateException("Must Call Init First");
        }
        return ourInstance;
    }

    private FailureManager(Logger debugLog) {
        this.debugLog = debugLog;
        initMBean();
    }

    public static synchronized void init(Logger debugLog) {
        if (ourInstance == null) {
            ourInstance = new FailureManager(debugLog);
        }
    }

    @Override
    public void addDebugEntry(String x) {
        // Adding a string that is already present changes nothing, because entries live in a set.
        debugFailures.add(x);
    }
    @Override
    public void removeDebugEntry(String x) {
        debugFailures.remove(x);
    }

    @Override
    public List<String> getDebugFailureEntries() {
        // Returns a copy, so callers cannot change the set through it, and the order of the list
        // is unspecified.
        return new ArrayList<String>(debugFailures);
    }

    private void initMBean() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            try {
                // If this instance gets exposed in different ways, then this must be
                // updated.
                ObjectName name = new ObjectName("com.ni.eseries:type=Failure Manager");
                try {
                    // Drops any MBean already under this name so the register call below does not
                    // fail as a duplicate; the exception raised when none exists is ignored.
                    server.unregisterMBean(name);
                } catch (Throwable ignore) {
                }
                server.registerMBean(this,name);
            } catch (Throwable t) {
                // Registration failures are only logged, so construction and init still complete
                // without JMX.
                this.debugLog.info("Unable register Device Mgr MBean",t);
            }
        } catch (Throwable t) {
            this.debugLog.info("Unable register Device Mgr MBean",t);
        }
    }//initMBean()
}
