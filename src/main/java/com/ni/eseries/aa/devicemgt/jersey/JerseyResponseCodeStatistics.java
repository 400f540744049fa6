/*
 * Holds one row of response statistics: a response code and the number of responses sent with it;
 * both start null and are filled through setters.
 */
package com.ni.eseries.aa.devicemgt.jersey;

/**
 * How many responses were sent with one response code.
 */
public class JerseyResponseCodeStatistics {
    private Integer responseCode;
    private Long count;

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(final Integer responseCode) {
        this.responseCode = responseCode;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(final Long count) {
        this.count = count;
    }
}
