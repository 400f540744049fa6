/*
 * Converts Jersey's exception-mapper monitoring data into a plain getter/setter bean. The static
 * builder reads one ExceptionMapperStatistics snapshot, turns each mapper-class-to-count entry
 * into a JerseyExceptionMapperExecutionStatistics holding the class name and count, and copies the
 * three mapping totals across. The setters only store what they receive, so a bean made with the
 * default constructor holds nulls until the builder or a caller fills it.
 */
package com.ni.eseries.aa.devicemgt.jersey;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.glassfish.jersey.server.monitoring.ExceptionMapperStatistics;

public class JerseyExceptionMapperStatistics {

    /**
     * List containing the accumulated executions of the exception mappers. The execution of 1 mapper is represented by
     * an entry holding the mapper class name and its execution count.
     */
    private List<JerseyExceptionMapperExecutionStatistics> jerseyExceptionMapperExecutionStatistics;

    /**
     * The count of the successful exception mappings.
     */
    private Long successfulMappings;

    /**
     * The count of the unsuccessful exception mappings.
     */
    private Long unsuccessfulMappings;

    /**
     * The total count of exception mapping executions.
     */
    private Long totalMappings;

    /**
     * The list is returned as stored, not copied, so changes a caller makes to it show up in this
     * bean.
     */
    public List<JerseyExceptionMapperExecutionStatistics> getExecptionMapperExecutions() {
        return jerseyExceptionMapperExecutionStatistics;
    }

    public void setExecptionMapperExecutions(final List<JerseyExceptionMapperExecutionStatistics> jerseyExceptionMapperStatistics) {
        this.jerseyExceptionMapperExecutionStatistics = jerseyExceptionMapperStatistics;
    }

    public Long getSuccessfulMappings() {
        return successfulMappings;
    }

    public void setSuccessfulMappings(final Long successfulMappings) {
        this.successfulMappings = successfulMappings;
    }

    public Long getUnsuccessfulMappings() {
        return unsuccessfulMappings;
    }

    public void setUnsuccessfulMappings(final Long unsuccessfulMappings) {
        this.unsuccessfulMappings = unsuccessfulMappings;
    }

    public Long getTotalMappings() {
        return totalMappings;
    }

    public void setTotalMappings(final Long totalMappings) {
        this.totalMappings = totalMappings;
    }

    @Nonnull
    public static JerseyExceptionMapperStatistics buildExceptionMapperStatistics(@Nonnull final ExceptionMapperStatistics exceptionMapperStatistics) {
        final JerseyExceptionMapperStatistics jerseyExceptionMapperStatistics = new JerseyExceptionMapperStatistics();
        final List<JerseyExceptionMapperExecutionStatistics> jerseyExceptionMapperExecutionStatistics = new ArrayList<>();
        // Each map entry becomes one list entry, in the map's iteration order. The key is the
        // mapper class, reduced to its name by getName, and the value is its execution count. For
        // example, two mappers run 3 and 1 times give two entries with counts 3 and 1, and an
        // empty map gives an empty list rather than null.
        exceptionMapperStatistics.getExceptionMapperExecutions().forEach((k, v) -> {
            final JerseyExceptionMapperExecutionStatistics statistics = new JerseyExceptionMapperExecutionStatistics();
            statistics.setName(k.getName());
            statistics.setCount(v);
            jerseyExceptionMapperExecutionStatistics.add(statistics);
        });
        jerseyExceptionMapperStatistics.setExecptionMapperExecutions(jerseyExceptionMapperExecutionStatistics);
        // The totals are copied unchanged from Jersey and are not recomputed from the per-mapper
        // list above.
        jerseyExceptionMapperStatistics.setSuccessfulMappings(exceptionMapperStatistics.getSuccessfulMappings());
        jerseyExceptionMapperStatistics.setUnsuccessfulMappings(exceptionMapperStatistics.getUnsuccessfulMappings());
        jerseyExceptionMapperStatistics.setTotalMappings(exceptionMapperStatistics.getTotalMappings());
        return jerseyExceptionMapperStatistics;
    }
}
