/*
 * Reuses the volume averaging statistics unchanged for applications, adding no members.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.average;

import java.io.Serializable;

public class AverageAnalysedApplicationStats extends AverageAnalysedVolumeStats implements Serializable {
}
