/*
 * Holds one row of exception mapper statistics: a mapper's name and how many times it ran, both
 * null until their setters run.
 */
package com.ni.eseries.aa.devicemgt.jersey;

/**
 * How often one exception mapper ran, named by the mapper's fully qualified class name.
 */
public class JerseyExceptionMapperExecutionStatistics {
    private String name;
    private Long count;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(final Long count) {
        this.count = count;
    }
}
