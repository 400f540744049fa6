package com.ni.eseries.aa.devicemgt.model.statistics.average;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/////////////////////////////////////////////////////////////////////////////
// Classname:       AverageAnalysedValue
//
// Description:     The arithmetic mean of the analyzed values.
/////////////////////////////////////////////////////////////////////////////
@XmlRootElement
@ApiModel(description = "Statistics data averaged over a time range.")
public class AverageAnalysedValue implements Serializable {
    
    //
    // Private data
    //
    private double min = 0.0;
    private double max = 0.0;
    private int count = 0;
    private double mean = 0;
    private double variance = 0.0;
    /**
     * Running sums across all samples. getValue divides these totals, so it is weighted by each
     * sample's denominator. Min, max and std instead see one ratio per sample.
     */
    private double numerator = 0.0;
    private double denominator = 0.0;
    private boolean isPercent = false;
    private boolean isDecimal = false;
    
    /**
     * Normally percentage values are a simple average every time they are updated
     * but we need to want to weight them by the number of (say io) events that
     * they represent. Therefore we maintain a numerator [the sum of the elements] 
     * and denominator [see above] so that we can get the average. We also 
     * keep track of inputs are in Percent, Decimal percentages are 
     * multiplied * by one hundred, others remain untouched. Output is clamped
     * at 100. Percent values are assumed positive.
     * @param isPercent whether to treat the output like a percentage between
     *  zero and one hundred.
     * @param isDecimal should the values be multiple * 100. For example, 
     *  values of 0.99 need a factor of 100 applied and is truncated
     *  to 100.0 if necessary.
     */
    public AverageAnalysedValue(boolean isPercent, boolean isDecimal) {
        this.isPercent = isPercent;
        this.isDecimal = isDecimal;
    }

    public AverageAnalysedValue() {
    }
    
    /**
     * Represent this value as part of the statistics.
     * @param value the value to fold in to the average.
     */
    public void addValue(double value) {
        this.numerator += value;
        // A plain value carries weight one, so for values added here getValue is their arithmetic
        // mean.
        this.denominator += 1;
        updateValue(value, 1);
    }
    
    /**
     * Represent this value as part of the statistics.
     * @param numerator value to fold in to the average.
     * @param denominator value to fold in to the average.
     */
    public void addValue(double numerator, double denominator) {
        this.numerator += numerator;
        this.denominator += denominator;
        updateValue(numerator, denominator);
    }
    
    /**
     * 
     * @param n the numerator
     * @param d the denominator
     * @return the computed or adjusted average (clamped to 100 if percent)
     */
    private double getAverageValue(double n, double d) {
        // A zero denominator yields 0.0 rather than NaN or infinity. That 0.0 still counts as a
        // sample in min, max and std.
        double rv = d != 0 ? (n / d) : 0.0; 
        // isDecimal only matters when isPercent is set. Without isPercent the ratio is neither
        // scaled nor clamped.
        if (isPercent == true) {
            if (isDecimal == true) {
                rv *= 100.0;
            }
            // Clamping happens after scaling. For example, 0.995 becomes 99.5, and 1.2 becomes 120
            // and then 100.
            rv = Math.min(Math.max(rv, 0.0), 100.0);
        }
        return rv;
    }
    
    /**
     * Update the value from the controller. Can be calculated by the numerator 
     * and the denominator. Min, max, mean and variance are updated
     * incrementally.
     * 
     * @param n the numerator of the value to fold in to the average.
     * @param d the denominator of the value to fold in to the average.
     */
    private void updateValue(double n, double d) {
        final double delta;
        final double value = getAverageValue(n, d);
        // delta must be taken against the mean before it is updated. The variance step below
        // multiplies this old-mean delta by the distance from the new mean (Welford's running
        // update).
        delta = value - this.mean;
        // The first sample seeds min and max. Without this, the initial 0.0 would stay as min for
        // all-positive inputs, or as max for all-negative ones.
        if (this.count > 0) {
            if (value < this.min) {
                this.min = value;
            }
            if (value > this.max) {
                this.max = value;
            }   
        }
        else {
            this.min = value;
            this.max = value;
        }
        this.count += 1;
        this.mean += delta / this.count;
        // variance holds the running sum of squared deviations, not the variance itself. getStd
        // divides it by count.
        this.variance += delta * (value - this.mean);
    }

    /**
     * @return the standard deviation over the time range.
     */
    @ApiModelProperty(required = true, value = "")
    public double getStd() {
        // Population standard deviation, dividing by count rather than count - 1. With zero or one
        // sample it is 0.0.
        if (this.count > 1) {
            return Math.sqrt(this.variance / this.count);
        }
        return 0.0;
    }

    /**
     * @return the average over the time range.
     */
    @ApiModelProperty(required = true, value = "")
    public double getValue() {
        // Samples (10, 1) and (0, 9) give 10 / 10 = 1.0 here, while the per-sample mean that feeds
        // std is (10 + 0) / 2 = 5.
        return getAverageValue(this.numerator, this.denominator);
    }

    /**
     * @return the minimum over the time range.
     */
    @ApiModelProperty(required = true, value = "")
    public double getMin() {
        return this.min;
    }

    /**
     * @return the maximum over the time range.
     */
    @ApiModelProperty(required = true, value = "")
    public double getMax() {
        return this.max;
    }

}
