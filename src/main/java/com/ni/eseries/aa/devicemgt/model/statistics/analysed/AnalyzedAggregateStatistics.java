/*
 * Adds physical read and write IO rates to the counters inherited from AnalysedStatistics, as a
 * shared base for statistics aggregated over groups of volumes; the application and workload
 * subclasses each add only an identifier. Instances are created either empty, with both rates at
 * 0.0, or with both rates given, and are changed afterwards through the setters.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import io.swagger.annotations.ApiModelProperty;

import javax.annotation.Nonnull;

public class AnalyzedAggregateStatistics extends AnalysedStatistics {
    @Nonnull
    @ApiModelProperty(required = true, value = "Physical read operations per second.")
    protected Double readPhysicalIOps = (double) 0;

    @Nonnull
    @ApiModelProperty(required = true, value = "Physical write operations per second.")
    protected Double writePhysicalIOps = (double) 0;


    /**
     * Declaring the two-argument constructor removes the implicit no-argument one, so it is
     * written out for JAXB and bean tools that need it; both rates keep their 0.0 initialisers.
     */
    public AnalyzedAggregateStatistics() {
    }

    public AnalyzedAggregateStatistics(@Nonnull  Double readPhysicalIOps,  @Nonnull  Double writePhysicalIOps) {
        // Field initialisers run before this body, so the given values replace the 0.0 defaults,
        // including a null if one is passed.
        this.readPhysicalIOps = readPhysicalIOps;
        this.writePhysicalIOps = writePhysicalIOps;
    }

    /**
     * @return the readPhysicalIOps
     */
    public Double getReadPhysicalIOps() {
        return readPhysicalIOps;
    }

    /**
     * @param readPhysicalIOps the readPhysicalIOps to set
     */
    public void setReadPhysicalIOps(Double readPhysicalIOps) {
        this.readPhysicalIOps = readPhysicalIOps;
    }

    /**
     * @return the writePhysicalIOps
     */
    public Double getWritePhysicalIOps() {
        return writePhysicalIOps;
    }

    /**
     * @param writePhysicalIOps the writePhysicalIOps to set
     */
    public void setWritePhysicalIOps(Double writePhysicalIOps) {
        this.writePhysicalIOps = writePhysicalIOps;
    }

    @Override
    public String toString() {
        // Reads the inherited counters directly, adding quotes only around sourceController; a
        // null rate prints as "null".
        return "AnalyzedAggregateStatistics{" +
                "readPhysicalIOps=" + readPhysicalIOps +
                ", writePhysicalIOps=" + writePhysicalIOps +
                ", observedTime=" + observedTime +
                ", observedTimeInMS=" + observedTimeInMS +
                ", sourceController='" + sourceController + '\'' +
                ", readIOps=" + readIOps +
                ", writeIOps=" + writeIOps +
                ", otherIOps=" + otherIOps +
                ", combinedIOps=" + combinedIOps +
                ", readThroughput=" + readThroughput +
                ", writeThroughput=" + writeThroughput +
                ", combinedThroughput=" + combinedThroughput +
                ", readResponseTime=" + readResponseTime +
                ", readResponseTimeStdDev=" + readResponseTimeStdDev +
                ", writeResponseTime=" + writeResponseTime +
                ", writeResponseTimeStdDev=" + writeResponseTimeStdDev +
                ", combinedResponseTime=" + combinedResponseTime +
                ", combinedResponseTimeStdDev=" + combinedResponseTimeStdDev +
                ", averageReadOpSize=" + averageReadOpSize +
                ", averageWriteOpSize=" + averageWriteOpSize +
                ", readOps=" + readOps +
                ", writeOps=" + writeOps +
                '}';
    }
}
