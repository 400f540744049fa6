package com.ni.eseries.aa.devicemgt.model.statistics;

/**
 * Shared base for the resources of the statistics that storage systems with the newer (Lehigh)
 * statistics interface report: controller and interface statistics.
 */
public interface LehighStatistics extends Statistics {
}
