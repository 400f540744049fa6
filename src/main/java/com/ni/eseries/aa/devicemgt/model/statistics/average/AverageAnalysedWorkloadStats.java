package com.ni.eseries.aa.devicemgt.model.statistics.average;

import java.io.Serializable;

// Classname:       AverageAnalysedWorkloadStats
/////////////////////////////////////////////////////////////////////////////
@SuppressWarnings("serial")
public class AverageAnalysedWorkloadStats extends AverageAnalysedVolumeStats
    implements Serializable {
    

}
