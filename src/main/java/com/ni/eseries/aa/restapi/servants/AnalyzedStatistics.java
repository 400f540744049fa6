/*
 * A Statistics subtype holding the 503 message text used in these resources' response docs.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.model.statistics.Statistics;

public interface AnalyzedStatistics extends Statistics {
	public static final String ERROR_SERVICE_UNAVAILABLE_503 = "Statistics service is not running";
}
