/*
 * Copies Jersey's response monitoring data into a bean holding the code of the last response sent
 * and a list with one entry per response code and its count. buildResponseStatistics reads both
 * from a single ResponseStatistics snapshot and builds a new list on every call.
 */
package com.ni.eseries.aa.devicemgt.jersey;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.glassfish.jersey.server.monitoring.ResponseStatistics;

public class JerseyResponseStatistics {
    /**
     * Response code of the last sent out response.
     */
    private Integer lastResponseCode;

    /**
     * The statistics of the sent out responses, per response code.
     */
    private List<JerseyResponseCodeStatistics> responseCodeStatistics;

    public Integer getLastResponseCode() {
        return lastResponseCode;
    }

    public void setLastResponseCode(final Integer lastResponseCode) {
        this.lastResponseCode = lastResponseCode;
    }

    public List<JerseyResponseCodeStatistics> getResponseCodeStatistics() {
        return responseCodeStatistics;
    }

    public void setResponseCodeStatistics(final List<JerseyResponseCodeStatistics> responseCodeStatistics) {
        this.responseCodeStatistics = responseCodeStatistics;
    }

    @Nonnull
    public static JerseyResponseStatistics buildResponseStatistics(@Nonnull final ResponseStatistics responseStatistics) {
        final JerseyResponseStatistics jerseyResponseStatistics = new JerseyResponseStatistics();
        // The last response code is passed through as an Integer object, without being unboxed.
        jerseyResponseStatistics.setLastResponseCode(responseStatistics.getLastResponseCode());
        final List<JerseyResponseCodeStatistics> jerseyResponseCodeStatistics = new ArrayList<>();
        // Each code-to-count map entry becomes one JerseyResponseCodeStatistics, in map iteration
        // order. For example, counts of 10 for code 200 and 2 for code 404 give two entries. A map
        // with no responses gives an empty list.
        responseStatistics.getResponseCodes().forEach((k, v) -> {
            final JerseyResponseCodeStatistics statistics = new JerseyResponseCodeStatistics();
            statistics.setResponseCode(k);
            statistics.setCount(v);
            jerseyResponseCodeStatistics.add(statistics);
        });
        jerseyResponseStatistics.setResponseCodeStatistics(jerseyResponseCodeStatistics);
        return jerseyResponseStatistics;
    }
}
