package com.ni.eseries.aa.devicemgt.model.statistics.analysed;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base for analysed per-interval I/O metrics, shared by concrete statistics types and
 * serialised through JAXB and Java serialisation. Every metric starts at 0.0, so an object never
 * filled in reports zeros rather than nulls.
 */
@XmlRootElement
@ApiModel(description = "")
public abstract class AnalysedStatistics implements Serializable
{

    @ApiModelProperty(required = true, value = "A timestamp representing when the data was collected")
    protected Date observedTime = new Date();

    @ApiModelProperty(required = true, value = "The time in which this data was polled and generated in milliseconds")
    protected long observedTimeInMS = this.observedTime.getTime();

    @ApiModelProperty(required = false, hidden = true, value = "The controller that collected the statistics")
    protected String sourceController;

    @Nonnull
    @ApiModelProperty(required = true, value = "Read operations per second.")
    protected Double readIOps = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "Write operations per second.")
    protected Double writeIOps = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "SCSI Operations to the disk that are not read/write operations. Example: Test Unit Ready.")
    protected Double otherIOps = 0.0;

    /**
     * Stored independently, not computed from read, write and other IOps. A setter changing one of
     * those leaves this value unchanged.
     */
    @Nonnull
    @ApiModelProperty(required = true, value = "All operations per second.")
    protected Double combinedIOps = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "Read throughput in MB/s.")
    protected Double readThroughput = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "Write throughput in MB/s.")
    protected Double writeThroughput = 0.0;

    /**
     * Stored independently as well; setting read or write throughput does not update it.
     */
    @Nonnull
    @ApiModelProperty(required = true, value = "Combined read/write throughput in MB/s.")
    protected Double combinedThroughput = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "Read response time average in milliseconds.")
    protected Double readResponseTime = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "The standard deviation of read response times. ")
    protected Double readResponseTimeStdDev = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "Write response time average in milliseconds.")
    protected Double writeResponseTime = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "The standard deviation of write response times. ")
    protected Double writeResponseTimeStdDev = 0.0;

    /**
     * Set independently of readResponseTime and writeResponseTime; nothing here averages them.
     */
    @Nonnull
    @ApiModelProperty(required = true, value = "Combined average response time in milliseconds.")
    protected Double combinedResponseTime = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "The standard deviation of combined response times. ")
    protected Double combinedResponseTimeStdDev = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "Average read operation size in bytes.")
    protected Double averageReadOpSize = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "Average write operation size in bytes.")
    protected Double averageWriteOpSize = 0.0;

    /**
     * Holds a count as a Double, so a fractional total is possible.
     */
    @Nonnull
    @ApiModelProperty(required = true, value = "The amount of read operations in this analysed interval.")
    protected Double readOps = 0.0;

    @Nonnull
    @ApiModelProperty(required = true, value = "The amount of write operations in this analysed interval.")
    protected Double writeOps = 0.0;


    /**
     * Leaves every field at its declared default, with observedTime set to the time of
     * construction.
     */
    public AnalysedStatistics()
    {
        super();
    }


    /**
     * Sets the amount of reads in this analysed statistics object.
     * 
     * @param readOps the read operations that occured.
     */
    public void setReadOps(@NotNull Double readOps)
    {
        this.readOps = readOps;
    }


    @NotNull
    public Double getReadOps()
    {
        return this.readOps;
    }


    /**
     * Sets the amount of writes in this analysed statistics object.
     * 
     * @param writeOps
     */
    public void setWriteOps(@NotNull Double writeOps)
    {
        this.writeOps = writeOps;
    }


    @NotNull
    public Double getWriteOps()
    {
        return this.writeOps;
    }


    /**
     * @return readIOps - See {@link AnalysedStatistics#readIOps}
     */
    @NotNull

    public Double getReadIOps()
    {

        return readIOps;
    }


    /**
     * @param readIOps the readIOps to set. See {@link AnalysedStatistics#readIOps}
     */
    public void setReadIOps(@NotNull Double readIOps)
    {

        this.readIOps = readIOps;
    }


    /**
     * @return writeIOps - See {@link AnalysedStatistics#writeIOps}
     */
    @NotNull

    public Double getWriteIOps()
    {

        return writeIOps;
    }


    /**
     * @param writeIOps the writeIOps to set. See {@link AnalysedStatistics#writeIOps}
     */
    public void setWriteIOps(@NotNull Double writeIOps)
    {

        this.writeIOps = writeIOps;
    }


    /**
     * @return otherIOps - See {@link AnalysedStatistics#otherIOps}
     */
    @NotNull

    public Double getOtherIOps()
    {

        return otherIOps;
    }


    /**
     * @param otherIOps the otherIOps to set. See {@link AnalysedStatistics#otherIOps}
     */
    public void setOtherIOps(@NotNull Double otherIOps)
    {

        this.otherIOps = otherIOps;
    }


    /**
     * @return combinedIOps - See {@link AnalysedStatistics#combinedIOps}
     */
    @NotNull

    public Double getCombinedIOps()
    {

        return combinedIOps;
    }


    /**
     * @param combinedIOps the combinedIOps to set. See {@link AnalysedStatistics#combinedIOps}
     */
    public void setCombinedIOps(@NotNull Double combinedIOps)
    {

        this.combinedIOps = combinedIOps;
    }


    /**
     * @return readThroughput - See {@link AnalysedStatistics#readThroughput}
     */
    @NotNull

    public Double getReadThroughput()
    {

        return readThroughput;
    }


    /**
     * @param readThroughput the readThroughput to set. See {@link AnalysedStatistics#readThroughput}
     */
    public void setReadThroughput(@NotNull Double readThroughput)
    {

        this.readThroughput = readThroughput;
    }


    /**
     * @return writeThroughput - See {@link AnalysedStatistics#writeThroughput}
     */
    @NotNull

    public Double getWriteThroughput()
    {

        return writeThroughput;
    }


    /**
     * @param writeThroughput the writeThroughput to set. See {@link AnalysedStatistics#writeThroughput}
     */
    public void setWriteThroughput(@NotNull Double writeThroughput)
    {

        this.writeThroughput = writeThroughput;
    }


    /**
     * @return combinedThroughput - See {@link AnalysedStatistics#combinedThroughput}
     */
    @NotNull

    public Double getCombinedThroughput()
    {

        return combinedThroughput;
    }


    /**
     * @param combinedThroughput the combinedThroughput to set. See {@link AnalysedStatistics#combinedThroughput}
     */
    public void setCombinedThroughput(@NotNull Double combinedThroughput)
    {

        this.combinedThroughput = combinedThroughput;
    }

    /**
     * @return readResponseTimeStdDev - See {@link AnalysedStatistics#readResponseTimeStdDev}
     */
    @NotNull

    public Double getReadResponseTimeStdDev()
    {

        return readResponseTimeStdDev;
    }


    /**
     * @param additional the amount to add to {@link AnalysedStatistics#readResponseTimeStdDev}
     */
    public void accumulateReadResponseTimeStdDev(double additional)
    {

        // Adds to the running value instead of replacing it. Starting from the 0.0 default, adding
        // 1.5 and then 2.0 gives 3.5. Reset with setReadResponseTimeStdDev before reusing an
        // object. Unboxing throws NullPointerException if the field was set to null.
        this.readResponseTimeStdDev = this.readResponseTimeStdDev + additional;
    }


    /**
     * @param readResponseTimeStdDev the readResponseTimeStdDev to set. See
     *        {@link AnalysedStatistics#readResponseTimeStdDev}
     */
    public void setReadResponseTimeStdDev(@NotNull Double readResponseTimeStdDev)
    {

        this.readResponseTimeStdDev = readResponseTimeStdDev;
    }


    /**
     * @return writeResponseTimeStdDev - See {@link AnalysedStatistics#writeResponseTimeStdDev}
     */
    @NotNull
    public Double getWriteResponseTimeStdDev()
    {

        return writeResponseTimeStdDev;
    }


    /**
     * @param writeResponseTimeStdDev the writeResponseTimeStdDev to set. See
     *        {@link AnalysedStatistics#writeResponseTimeStdDev}
     */
    public void setWriteResponseTimeStdDev(@NotNull Double writeResponseTimeStdDev)
    {

        this.writeResponseTimeStdDev = writeResponseTimeStdDev;
    }


    /**
     * @param additional the amount to add to {@link AnalysedStatistics#writeResponseTimeStdDev}
     */
    public void accumulateWriteResponseTimeStdDev(double additional)
    {

        // Same running sum as accumulateReadResponseTimeStdDev, applied to
        // writeResponseTimeStdDev. Each call stores a new boxed Double.
        this.writeResponseTimeStdDev = this.writeResponseTimeStdDev + additional;
    }


    /**
     * @return combinedResponseTimeStdDev - See {@link AnalysedStatistics#combinedResponseTimeStdDev}
     */
    @NotNull

    public Double getCombinedResponseTimeStdDev()
    {

        return combinedResponseTimeStdDev;
    }


    /**
     * @param combinedResponseTimeStdDev the combinedResponseTimeStdDev to set. See
     *        {@link AnalysedStatistics#combinedResponseTimeStdDev}
     */
    public void setCombinedResponseTimeStdDev(@NotNull Double combinedResponseTimeStdDev)
    {

        this.combinedResponseTimeStdDev = combinedResponseTimeStdDev;
    }


    /**
     * Adds additional to combinedResponseTimeStdDev, which starts at 0.0. It fails on unboxing if
     * the field has been set to null.
     */
    public void accumulateCombinedResponseTimeStdDev(double additional)
    {

        this.combinedResponseTimeStdDev = this.combinedResponseTimeStdDev + additional;
    }


    /**
     * Returns the stored Date itself. Mutating it desynchronises it from observedTimeInMS.
     */
    public Date getObservedTime()
    {
        return observedTime;
    }


    /**
     * Stores the caller's Date reference, not a copy. Changing that Date afterwards changes
     * observedTime but not observedTimeInMS. The date must be non-null because getTime() is called
     * on it.
     */
    public void setObservedTime(Date observedTime)
    {
        this.observedTime = observedTime;
        this.observedTimeInMS = observedTime.getTime();
    }


    /**
     * Builds a new Date from the millisecond value. For example, 1500L leaves
     * getObservedTimeInMS() and getObservedTime().getTime() both at 1500.
     */
    public void setObservedTime(long observedTimeInMS)
    {
        this.observedTime = new Date(observedTimeInMS);
        this.observedTimeInMS = observedTimeInMS;
    }


    public long getObservedTimeInMS()
    {
        return observedTimeInMS;
    }


    public String getSourceController()
    {
        return this.sourceController;
    }


    public void setSourceController(String collectingController)
    {
        this.sourceController = collectingController;
    }


    /**
     * @return readResponseTime - See {@link AnalysedStatistics#readResponseTime}
     */
    @NotNull

    public Double getReadResponseTime()
    {

        return readResponseTime;
    }


    /**
     * @param readResponseTime the readResponseTime to set. See {@link AnalysedStatistics#readResponseTime}
     */
    public void setReadResponseTime(@NotNull Double readResponseTime)
    {

        this.readResponseTime = readResponseTime;
    }


    /**
     * @return writeResponseTime - See {@link AnalysedStatistics#writeResponseTime}
     */
    @NotNull

    public Double getWriteResponseTime()
    {

        return writeResponseTime;
    }


    /**
     * @param writeResponseTime the writeResponseTime to set. See {@link AnalysedStatistics#writeResponseTime}
     */
    public void setWriteResponseTime(@NotNull Double writeResponseTime)
    {

        this.writeResponseTime = writeResponseTime;
    }


    /**
     * @return combinedResponseTime - See {@link AnalysedStatistics#combinedResponseTime}
     */
    @NotNull

    public Double getCombinedResponseTime()
    {

        return combinedResponseTime;
    }


    /**
     * @param combinedResponseTime the combinedResponseTime to set. See {@link AnalysedStatistics#combinedResponseTime}
     */
    public void setCombinedResponseTime(@NotNull Double combinedResponseTime)
    {

        this.combinedResponseTime = combinedResponseTime;
    }


    /**
     * @param averageReadOpSize the averageReadOpSize to set. See {@link AnalysedStatistics#averageReadOpSize}
     */
    public void setAverageReadOpSize(double averageReadOpSize)
    {

        this.averageReadOpSize = averageReadOpSize;
    }


    /**
     * @return averageReadOpSize - See {@link AnalysedStatistics#averageReadOpSize}
     */
    public double getAverageReadOpSize()
    {

        return averageReadOpSize;
    }


    /**
     * @param averageWriteOpSize the averageWriteOpSize to set. See {@link AnalysedStatistics#averageWriteOpSize}
     */
    public void setAverageWriteOpSize(@NotNull Double averageWriteOpSize)
    {

        this.averageWriteOpSize = averageWriteOpSize;
    }


    /**
     * @return averageWriteOpSize - See {@link AnalysedStatistics#averageWriteOpSize}
     */
    @NotNull
    public Double getAverageWriteOpSize()
    {

        return averageWriteOpSize;
    }


    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // The label is fixed as "AnalysedStatistics", so subclasses print the same prefix unless
        // they override this method.
        final StringBuilder sb = new StringBuilder("AnalysedStatistics{");
        sb.append("observedTime=").append(observedTime);
        sb.append(", observedTimeInMS=").append(observedTimeInMS);
        sb.append(", sourceController='").append(sourceController).append('\'');
        sb.append(", readIOps=").append(readIOps);
        sb.append(", writeIOps=").append(writeIOps);
        sb.append(", otherIOps=").append(otherIOps);
        sb.append(", combinedIOps=").append(combinedIOps);
        sb.append(", readThroughput=").append(readThroughput);
        sb.append(", writeThroughput=").append(writeThroughput);
        sb.append(", combinedThroughput=").append(combinedThroughput);
        sb.append(", readResponseTime=").append(readResponseTime);
        sb.append(", readResponseTimeStdDev=").append(readResponseTimeStdDev);
        sb.append(", writeResponseTime=").append(writeResponseTime);
        sb.append(", writeResponseTimeStdDev=").append(writeResponseTimeStdDev);
        sb.append(", combinedResponseTime=").append(combinedResponseTime);
        sb.append(", combinedResponseTimeStdDev=").append(combinedResponseTimeStdDev);
        sb.append(", averageReadOpSize=").append(averageReadOpSize);
        sb.append(", averageWriteOpSize=").append(averageWriteOpSize);
        sb.append(", readOps=").append(readOps);
        sb.append(", writeOps=").append(writeOps);
        sb.append('}');
        return sb.toString();
    }
}
