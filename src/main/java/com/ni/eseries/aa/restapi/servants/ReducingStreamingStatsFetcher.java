/*
 * Base for fetchers that reduce collected statistics into one value per key in objectMap, then
 * write all values at the end instead of writing per record. collectData delegates to
 * collectStatisticsData. streamData sets the shared stream and writes each map value as JSON.
 */
package com.ni.eseries.aa.restapi.servants;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

abstract class ReducingStreamingStatsFetcher<S> extends StreamedStatsFetcher {
	final Map<String, S> objectMap = new HashMap <> ();

	@Override
	public void collectData() {
		collectStatisticsData();
	}

	@Override
	public void streamData(OutputStream out) {
		this.out = out;
		try {			
			// Values come out in HashMap iteration order.
			for (S value : objectMap.values()) {
				writeDelimiter();				
				mapper.writeValue(out, value);				
			}
		} catch (IOException e) {
			debugLog.info("Unable to write stats values. ", e);
		}
	}
}
