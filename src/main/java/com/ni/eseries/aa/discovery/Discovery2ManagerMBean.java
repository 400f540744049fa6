/*
 * Only getters are declared, so JMX clients can read progress and settings but change nothing.
 */
package com.ni.eseries.aa.discovery;

/**
 * JMX view of a running address-range discovery.
 */
public interface Discovery2ManagerMBean
{
	int getTotalDone();

	int getTotal();

	long getConnectTimeout();

	int getMaxChannels();

	int getCuurentCount();

	long getTimeSinceLastRelease();

	String getLastIterationPoint();
}
