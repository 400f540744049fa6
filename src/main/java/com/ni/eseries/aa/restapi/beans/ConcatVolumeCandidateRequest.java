/*
 * Request bean naming a base volume and asking which expansion candidates fit a repository built
 * on it. It also carries the share of that volume's capacity to use and the kind of object the
 * repository will serve. Its accessors and constructors only store values, and equality and
 * hashing look at the base volume reference alone.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.ConcatVolumeType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Used to determine what kind of expansion candidates can be expanded for a repository.
 *
 */
@XmlRootElement
@ApiModel
public class ConcatVolumeCandidateRequest {

    @XmlElement(required = true)
    public String getBaseVolumeRef() {
        return baseVolumeRef;
    }

    public void setBaseVolumeRef(String baseVolumeRef) {
        this.baseVolumeRef = baseVolumeRef;
    }

    @XmlElement(required = false, defaultValue = "20.0")
    @ApiModelProperty(required = false, value = "Percent capacity of the baseVolume to use for the repository.")
    public Double getPercentCapacity() {
        return percentCapacity;
    }

    public void setPercentCapacity(Double percentCapacity) {
        this.percentCapacity = percentCapacity;
    }

    public ConcatVolumeType getConcatVolumeType() {
        return concatVolumeType;
    }

    public void setConcatVolumeType(ConcatVolumeType concatVolumeType) {
        this.concatVolumeType = concatVolumeType;
    }

    @XmlElement(required = false, defaultValue = "snapshot")
    @ApiModelProperty(required = false, value = "Define the type of object the repository will be utilized for. This will allow the capacity to be adjusted to meet required minimums.")
    private ConcatVolumeType concatVolumeType = ConcatVolumeType.snapshot;

    private String baseVolumeRef;

    /**
     * No initializer, so a request built in Java keeps null here until set, including one made by
     * the two-argument constructor with null. The 20.0 default lives only in the annotations.
     */
    @XmlElement(required = false, defaultValue = "20.0")
    private Double percentCapacity;

    @Override
    public String toString() {
        return "CVCandidateRequest{"
                + "baseVolumeRef='" + baseVolumeRef + '\''
                + ", percentCapacity=" + percentCapacity
                + '}';
    }

    /**
     * Only baseVolumeRef is compared, so two requests with the same reference but a different
     * percentCapacity or concatVolumeType are equal. baseVolumeRef must be non-null on this object
     * for the comparison to run.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConcatVolumeCandidateRequest)) return false;

        ConcatVolumeCandidateRequest that = (ConcatVolumeCandidateRequest) o;

        if (!baseVolumeRef.equals(that.baseVolumeRef)) return false;

        return true;
    }

    /**
     * Hashes baseVolumeRef alone, which keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return baseVolumeRef.hashCode();
    }

    public ConcatVolumeCandidateRequest() {

    }

    public ConcatVolumeCandidateRequest(ConcatVolumeCandidateRequest other) {
        this.baseVolumeRef = other.baseVolumeRef;
        this.percentCapacity = other.percentCapacity;
        this.concatVolumeType = other.concatVolumeType;
    }

    /**
     * concatVolumeType stays at its snapshot default here.
     */
    public ConcatVolumeCandidateRequest(String baseVolumeRef, Double percentCapacity) {
        this.baseVolumeRef = baseVolumeRef;
        this.percentCapacity = percentCapacity;
    }
}
