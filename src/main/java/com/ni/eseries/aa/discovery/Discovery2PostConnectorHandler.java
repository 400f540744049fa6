package com.ni.eseries.aa.discovery;

/**
 * Optional hook a Discovery2Manager holds for work to be done on a connection after discovery
 * has connected it.
 */
public interface Discovery2PostConnectorHandler
{
}
