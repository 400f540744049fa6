/*
 * Reuses the volume averaging statistics unchanged for pools, adding no members.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.average;

public class AverageAnalysedPoolStats extends AverageAnalysedVolumeStats {

}
